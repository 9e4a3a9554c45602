/*
 * Converts a ChannelMember to and from a JSON object by matching the five field names to indices
 * and passing every value through one shared nullable String adapter. fromJson accepts names in
 * any order, leaves absent fields null and drops unknown names along with their values. toJson
 * writes the five names in a fixed order and rejects a null member.
 */
package me.lordedex.core.utils.data.models.db.channels

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ChannelMemberJsonAdapter(moshi: Moshi) : JsonAdapter<ChannelMember>() {
    /**
     * The order here sets the indices selectName returns: 0 for nickname through 4 for username.
     * The branches in fromJson must follow the same order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("nickname", "firstName",
            "lastName", "avatarFileId", "username")

    /**
     * A single adapter serves all five fields because each one is a nullable String.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "nickname")

    override fun toString(): String = "GeneratedJsonAdapter(${"ChannelMember"})"

    override fun fromJson(reader: JsonReader): ChannelMember {
        var nickname: String? = null

        var firstName: String? = null

        var lastName: String? = null

        var avatarFileId: String? = null

        var username: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A name not in options gives -1. A repeated key is read again and the later value
            // wins.
            when (reader.selectName(options)) {
                0 -> {
                    nickname = nullableStringAdapter.fromJson(reader)
                }
                1 -> {
                    firstName = nullableStringAdapter.fromJson(reader)
                }
                2 -> {
                    lastName = nullableStringAdapter.fromJson(reader)
                }
                3 -> {
                    avatarFileId = nullableStringAdapter.fromJson(reader)
                }
                4 -> {
                    username = nullableStringAdapter.fromJson(reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The value must also be consumed, or the next loop step would read it in
                    // place of a name.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Fields missing from the input stay null, so an empty object {} gives a member whose five
        // fields are all null.
        return ChannelMember(
                nickname = nickname,
                firstName = firstName,
                lastName = lastName,
                avatarFileId = avatarFileId,
                username = username
        )
    }

    override fun toJson(writer: JsonWriter, value_: ChannelMember?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("nickname")
        nullableStringAdapter.toJson(writer, value_.nickname)
        writer.name("firstName")
        nullableStringAdapter.toJson(writer, value_.firstName)
        writer.name("lastName")
        nullableStringAdapter.toJson(writer, value_.lastName)
        writer.name("avatarFileId")
        nullableStringAdapter.toJson(writer, value_.avatarFileId)
        writer.name("username")
        nullableStringAdapter.toJson(writer, value_.username)
        writer.endObject()
    }
}
