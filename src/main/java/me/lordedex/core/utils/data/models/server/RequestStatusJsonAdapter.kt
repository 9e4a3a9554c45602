/*
 * Converts RequestStatus to and from a JSON object with two required string keys, from and to.
 * fromJson matches each key against options and fills local nullable slots, and it builds the
 * object only after the whole JSON object has been read. toJson writes both keys in a fixed order.
 * Both directions share one String adapter, which is taken from the Moshi instance at
 * construction.
 */
package me.lordedex.core.utils.data.models.server

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

class RequestStatusJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RequestStatus>() {
    /**
     * The key order here fixes the indices that fromJson matches: 0 is from and 1 is to.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("from", "to")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "from")

    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("RequestStatus").append(')')
    }

    override fun fromJson(reader: JsonReader): RequestStatus {
        var from: String? = null
        var to: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A present key holding JSON null fails here with unexpectedNull, and a repeated
                // key overwrites the earlier value.
                0 -> from = stringAdapter.fromJson(reader) ?:
                        throw unexpectedNull("from", "from", reader)
                1 -> to = stringAdapter.fromJson(reader) ?:
                        throw unexpectedNull("to", "to", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An absent key is caught only here, so {"from":"a"} fails with missingProperty for to.
        return RequestStatus(
                from = from ?: throw missingProperty("from", "from", reader),
                to = to ?: throw missingProperty("to", "to", reader)
        )
    }

    override fun toJson(writer: JsonWriter, requestStatus: RequestStatus?) {
        if (requestStatus == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("from")
        stringAdapter.toJson(writer, requestStatus.from)
        writer.name("to")
        stringAdapter.toJson(writer, requestStatus.to)
        writer.endObject()
    }
}
