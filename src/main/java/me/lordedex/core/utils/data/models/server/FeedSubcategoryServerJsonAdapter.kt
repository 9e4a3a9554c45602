/*
 * Converts FeedSubcategoryServer to and from a JSON object with the keys channelsCount, name and
 * id. fromJson matches each key against an option table and keeps each value in a nullable local.
 * It builds the instance after the object closes, and it throws if a value is null or a key is
 * absent. toJson writes the three keys in a fixed order.
 */
package me.lordedex.core.utils.data.models.server

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.`internal`.Util

class FeedSubcategoryServerJsonAdapter(
    moshi: Moshi
) : JsonAdapter<FeedSubcategoryServer>() {

    /**
     * Indexes 0, 1 and 2 here must match the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("channelsCount",
            "name",
            "id")

    /**
     * Used for both channelsCount and id.
     */
    private val longAdapter: JsonAdapter<kotlin.Long> = moshi.adapter(kotlin.Long::class.java,
        emptySet(), "channelsCount")

    private val stringAdapter: JsonAdapter<kotlin.String> = moshi.adapter(kotlin.String::class.java,
            emptySet(), "name")

    /**
     * 43 is the exact length of GeneratedJsonAdapter(FeedSubcategoryServer).
     */
    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("FeedSubcategoryServer").append(')')
    }

    override fun fromJson(reader: JsonReader): FeedSubcategoryServer {
        var channelsCount: kotlin.Long? = null
        var name: kotlin.String? = null
        var id: kotlin.Long? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // An unknown key gives -1 and is skipped together with its value, and a repeated key
            // overwrites the earlier value.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    channelsCount = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("channelsCount", "channelsCount", reader)
                }
                1 -> {
                    name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                }
                2 -> {
                    id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                }
            }
        }
        reader.endObject()
        // A key absent from the object leaves its local null and throws missingProperty here; for
        // example, {"name":"x","id":1} fails on channelsCount.
        return FeedSubcategoryServer(
                channelsCount = channelsCount ?: throw Util.missingProperty("channelsCount", "channelsCount", reader),
                name = name ?: throw Util.missingProperty("name", "name", reader),
                id = id ?: throw Util.missingProperty("id", "id", reader)
        )
    }

    override fun toJson(writer: JsonWriter, server: FeedSubcategoryServer?) {
        // Null input is rejected, so this adapter never writes a JSON null itself; wrapping it
        // with nullSafe() is the way to allow null.
        if (server == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("channelsCount")
        longAdapter.toJson(writer, server.channelsCount)
        writer.name("name")
        stringAdapter.toJson(writer, server.name)
        writer.name("id")
        longAdapter.toJson(writer, server.id)
        writer.endObject()
    }
}
