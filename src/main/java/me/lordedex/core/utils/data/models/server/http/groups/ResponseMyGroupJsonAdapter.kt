/*
 * Converts ResponseMyGroup to and from JSON objects keyed avatarFileId, description, gid,
 * membersCount and subject. fromJson fills nullable locals from the matching adapter and leaves
 * avatarFileId and description null when they are absent or null. It throws for a null or missing
 * gid, membersCount or subject. toJson writes all five keys in the list's order.
 */
package me.lordedex.core.utils.data.models.server.http.groups

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ResponseMyGroupJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ResponseMyGroup>() {

    /**
     * The position in this list is the branch number matched in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "avatarFileId",
        "description",
        "gid",
        "membersCount",
        "subject")

    /**
     * Serves both nullable fields, avatarFileId and description.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "avatarFileId")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "gid")

    /**
     * The label membersCount only names this lookup in Moshi's error messages.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
        "membersCount")

    /**
     * 37 = 21 + 15 + 1, the length of GeneratedJsonAdapter(ResponseMyGroup).
     */
    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("ResponseMyGroup").append(')')
    }

    override fun fromJson(reader: JsonReader): ResponseMyGroup {
        var avatarFileId: String? = null
        var description: String? = null
        var gid: String? = null
        // A boxed Int, so an absent membersCount can be told apart from 0.
        var membersCount: Int? = null
        var subject: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
            0 -> avatarFileId = nullableStringAdapter.fromJson(reader)
            1 -> description = nullableStringAdapter.fromJson(reader)
            2 -> gid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("gid", "gid", reader)
            // A JSON null throws at once, while a missing key is reported by missingProperty after
            // endObject.
            3 -> membersCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("membersCount",
                    "membersCount", reader)
            4 -> subject = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("subject", "subject", reader)
            -1 -> {
                // Unknown name, skip it.
                reader.skipName()
                reader.skipValue()
            }
            }
        }
        reader.endObject()
        // Optional fields pass through as read, and required ones are unwrapped here or throw.
        return ResponseMyGroup(
            avatarFileId = avatarFileId,
            description = description,
            gid = gid ?: throw Util.missingProperty("gid", "gid", reader),
            membersCount = membersCount ?: throw Util.missingProperty("membersCount", "membersCount",
                    reader),
            subject = subject ?: throw Util.missingProperty("subject", "subject", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: ResponseMyGroup?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("avatarFileId")
        nullableStringAdapter.toJson(writer, value_.avatarFileId)
        writer.name("description")
        // A null description is written as null or left out, depending on the writer's
        // serializeNulls setting.
        nullableStringAdapter.toJson(writer, value_.description)
        writer.name("gid")
        stringAdapter.toJson(writer, value_.gid)
        writer.name("membersCount")
        intAdapter.toJson(writer, value_.membersCount)
        writer.name("subject")
        stringAdapter.toJson(writer, value_.subject)
        writer.endObject()
    }
}
