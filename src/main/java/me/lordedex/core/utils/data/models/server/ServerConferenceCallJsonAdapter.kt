/*
 * Reads and writes ServerConferenceCall as a JSON object whose four keys, startAt, uuid, createdBy
 * and members, are all required and non-null. fromJson collects values into nullable locals while
 * it loops over the keys, and it checks for absent keys only after endObject. toJson writes the
 * keys in declaration order. Member elements are handled by whatever adapter Moshi supplies for
 * Member, which is reached through the list adapter.
 */
package me.lordedex.core.utils.data.models.server

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

class ServerConferenceCallJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ServerConferenceCall>() {
    /**
     * Indices 0 to 3 in fromJson follow this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("startAt", "uuid", "createdBy",
            "members")

    /**
     * Long::class.java is the primitive long type, so values must fit a long, and the reader
     * rejects a fractional number.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java,
        emptySet(), "startAt")

    /**
     * Shared by uuid and createdBy; the uuid label only names the lookup.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "uuid")

    /**
     * A parameterized type is built because List::class.java alone would lose the Member element
     * type to erasure.
     */
    private val listOfMemberAdapter: JsonAdapter<List<ServerConferenceCall.Member>> =
            moshi.adapter(Types.newParameterizedType(List::class.java,
            ServerConferenceCall.Member::class.java), emptySet(), "members")

    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("ServerConferenceCall").append(')')
    }

    override fun fromJson(reader: JsonReader): ServerConferenceCall {
        var startAtValue: Long? = null
        var uuid: String? = null
        var createdBy: String? = null
        var members: List<ServerConferenceCall.Member>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A key that is present but null fails at once with unexpectedNull. An empty
                // members array is accepted and yields an empty list.
                0 -> startAtValue = longAdapter.fromJson(reader) ?:
                        throw unexpectedNull("startAt", "startAt", reader)
                1 -> uuid = stringAdapter.fromJson(reader) ?:
                        throw unexpectedNull("uuid", "uuid", reader)
                2 -> createdBy = stringAdapter.fromJson(reader) ?:
                        throw unexpectedNull("createdBy", "createdBy", reader)
                3 -> members = listOfMemberAdapter.fromJson(reader) ?:
                        throw unexpectedNull("members", "members", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Absent keys are checked here in order, so {"uuid":"u","createdBy":"c","members":[]}
        // fails on startAt first.
        return ServerConferenceCall(
                startAt = startAtValue ?: throw missingProperty("startAt", "startAt", reader),
                uuid = uuid ?: throw missingProperty("uuid", "uuid", reader),
                createdBy = createdBy ?: throw missingProperty("createdBy", "createdBy", reader),
                members = members ?: throw missingProperty("members", "members", reader)
        )
    }

    override fun toJson(writer: JsonWriter, serverConferenceCall: ServerConferenceCall?) {
        if (serverConferenceCall == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("startAt")
        longAdapter.toJson(writer, serverConferenceCall.startAt)
        writer.name("uuid")
        stringAdapter.toJson(writer, serverConferenceCall.uuid)
        writer.name("createdBy")
        stringAdapter.toJson(writer, serverConferenceCall.createdBy)
        writer.name("members")
        listOfMemberAdapter.toJson(writer, serverConferenceCall.members)
        writer.endObject()
    }
}
