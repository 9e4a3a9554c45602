/*
 * Reads and writes JoinChannelNotify as a JSON object holding a required string name, skipping
 * other keys and rejecting absent or null names.
 */
package me.lordedex.core.utils.data.models.server.engine

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class JoinChannelNotifyJsonAdapter(moshi: Moshi) : JsonAdapter<JoinChannelNotify>() {
    private val options: JsonReader.Options = JsonReader.Options.of("name")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java, emptySet(), "name"
    )

    override fun toString(): String {
        return "GeneratedJsonAdapter(JoinChannelNotify)"
    }

    override fun fromJson(reader: JsonReader): JoinChannelNotify {
        var name: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null here fails at once with the key's name; a repeated key keeps the
                // last value.
                0 -> name = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("name", "name", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Reached after the object closes, so an absent name is reported as missing rather than
        // null; for example, {} throws while {"name":"a"} gives name a.
        return JoinChannelNotify(name = name ?: throw Util.missingProperty("name", "name", reader))
    }

    /**
     * Null input throws; callers writing nullable values wrap the adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: JoinChannelNotify?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.endObject()
    }
}
