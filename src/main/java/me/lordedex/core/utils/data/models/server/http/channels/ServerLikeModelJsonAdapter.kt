/*
 * Reads and writes ServerLikeModel as a JSON object with Moshi. fromJson collects each known key
 * into a local, skips unknown keys and builds the model with named arguments once the object ends;
 * msgId is the only required key. toJson writes all five keys in a fixed order, with
 * currentLikeState under tumbState.
 */
package me.lordedex.core.utils.data.models.server.http.channels

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util.unexpectedNull
import com.squareup.moshi.internal.Util.missingProperty

class ServerLikeModelJsonAdapter(moshi: Moshi) : JsonAdapter<ServerLikeModel>() {
    /**
     * Index order here must match the when branches in fromJson; tumbState is the JSON name for
     * currentLikeState.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("msgId",
            "channelId", "tumbState", "likes", "dislikes")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "msgId")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
            "channelId")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
            "currentLikeState")

    /**
     * Shared by likes and dislikes.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(),
            "likes")

    override fun fromJson(reader: JsonReader): ServerLikeModel {
        var msgId: String? = null
        var channelId: String? = null
        var currentLikeState: Int? = null
        var likes: Long? = null
        var dislikes: Long? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unrecognised keys are skipped with their values, so extra fields do not stop
                    // parsing.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    msgId = stringAdapter.fromJson(reader)
                    // A JSON null for msgId fails here; an absent msgId fails after the loop with
                    // missingProperty.
                    if (msgId == null) {
                        throw unexpectedNull("msgId", "msgId", reader)
                    }
                }
                1 -> channelId = nullableStringAdapter.fromJson(reader)
                // The remaining four fields accept null and stay null when absent, because the
                // constructor receives every argument explicitly.
                2 -> currentLikeState = nullableIntAdapter.fromJson(reader)
                3 -> likes = nullableLongAdapter.fromJson(reader)
                4 -> dislikes = nullableLongAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        return ServerLikeModel(
                msgId = msgId ?: throw missingProperty("msgId", "msgId", reader),
                channelId = channelId,
                currentLikeState = currentLikeState,
                likes = likes,
                dislikes = dislikes
        )
    }

    /**
     * A null model is rejected rather than written; key names and order mirror options.
     */
    override fun toJson(writer: JsonWriter, value: ServerLikeModel?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("msgId")
        stringAdapter.toJson(writer, value.msgId)
        writer.name("channelId")
        nullableStringAdapter.toJson(writer, value.channelId)
        writer.name("tumbState")
        nullableIntAdapter.toJson(writer, value.currentLikeState)
        writer.name("likes")
        nullableLongAdapter.toJson(writer, value.likes)
        writer.name("dislikes")
        nullableLongAdapter.toJson(writer, value.dislikes)
        writer.endObject()
    }

    override fun toString(): String {
        // 37 is the exact length of GeneratedJsonAdapter(ServerLikeModel): 21 + 15 + 1 characters.
        return (37).let {
            StringBuilder(it).apply {
                append("GeneratedJsonAdapter(").append("ServerLikeModel").append(')')
            }.toString()
        }
    }
}
