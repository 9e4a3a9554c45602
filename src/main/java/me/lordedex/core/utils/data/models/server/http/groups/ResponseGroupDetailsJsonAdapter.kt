/*
 * Converts ResponseGroupDetails to and from JSON objects keyed avatarFileId, description, gid,
 * members and subject. fromJson collects each value into a nullable local and skips unknown keys.
 * Only after the closing brace does it check that the four required fields were seen, and then it
 * calls the constructor directly. toJson writes the five keys back in the same order through the
 * same three adapters.
 */
package me.lordedex.core.utils.data.models.server.http.groups

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ResponseGroupDetailsJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ResponseGroupDetails>() {

    /**
     * selectName returns an index into this list, which the branches in fromJson rely on, and -1
     * means an unrecognised key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "avatarFileId",
        "description",
        "gid",
        "members",
        "subject")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "avatarFileId")

    /**
     * Reused for description, gid and subject.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "description")

    private val listOfStringAdapter: JsonAdapter<List<String>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, String::class.java),
        emptySet(), "members")

    /**
     * 42 = 21 for GeneratedJsonAdapter( + 20 for the class name + 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("ResponseGroupDetails").append(')')
    }

    override fun fromJson(reader: JsonReader): ResponseGroupDetails {
        var avatarFileId: String? = null
        var description: String? = null
        var gid: String? = null
        var members: List<String>? = null
        var subject: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key overwrites the earlier value, so the last occurrence wins.
            when (reader.selectName(options)) {
            // avatarFileId accepts JSON null and stays null if the key is absent.
            0 -> avatarFileId = nullableStringAdapter.fromJson(reader)
            // A JSON null for a required field throws here, while a missing key throws only after
            // the loop.
            1 -> description = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("description", "description", reader)
            2 -> gid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("gid", "gid", reader)
            3 -> members = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("members", "members", reader)
            4 -> subject = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("subject", "subject", reader)
            -1 -> {
                // Unknown name, skip it.
                reader.skipName()
                reader.skipValue()
            }
            }
        }
        reader.endObject()
        return ResponseGroupDetails(
            avatarFileId = avatarFileId,
            description = description ?: throw Util.missingProperty("description", "description", reader),
            gid = gid ?: throw Util.missingProperty("gid", "gid", reader),
            members = members ?: throw Util.missingProperty("members", "members", reader),
            subject = subject ?: throw Util.missingProperty("subject", "subject", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: ResponseGroupDetails?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("avatarFileId")
        // Whether a null avatarFileId leaves its key in the output depends on the writer's
        // serializeNulls setting.
        nullableStringAdapter.toJson(writer, value_.avatarFileId)
        writer.name("description")
        stringAdapter.toJson(writer, value_.description)
        writer.name("gid")
        stringAdapter.toJson(writer, value_.gid)
        writer.name("members")
        listOfStringAdapter.toJson(writer, value_.members)
        writer.name("subject")
        stringAdapter.toJson(writer, value_.subject)
        writer.endObject()
    }
}
