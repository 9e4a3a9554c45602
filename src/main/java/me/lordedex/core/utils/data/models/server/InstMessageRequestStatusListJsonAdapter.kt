/*
 * Reads and writes InstMessageRequestStatusList as a JSON object with one froms array of strings,
 * and hands the list itself to an adapter obtained from Moshi. fromJson goes through the fields
 * one by one and ignores names it does not know. It builds the result only after the closing
 * brace, so a missing froms is reported only once the whole object has been read.
 */
package me.lordedex.core.utils.data.models.server

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.util.Objects

class InstMessageRequestStatusListJsonAdapter(moshi: Moshi) : JsonAdapter<InstMessageRequestStatusList>() {
    /**
     * selectName returns the index of the matched name here, so froms maps to 0, and any other
     * name gives -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("froms")
    private val listOfStringAdapter: JsonAdapter<List<String>> = moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "froms")
    /**
     * The capacity of 50 is exactly the length of
     * "GeneratedJsonAdapter(InstMessageRequestStatusList)".
     */
    override fun toString(): String = buildString(50) { append("GeneratedJsonAdapter(").append("InstMessageRequestStatusList").append(')') }
    override fun fromJson(reader: JsonReader): InstMessageRequestStatusList {
        reader.beginObject()
        var froms: List<String>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for froms throws at once instead of being stored.
                0 -> froms = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("froms", "froms", reader)
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()
        return InstMessageRequestStatusList(froms ?: throw Util.missingProperty("froms", "froms", reader))
    }
    override fun toJson(writer: JsonWriter, value: InstMessageRequestStatusList?) {
        // A null value throws NullPointerException; callers that need to write null wrap this
        // adapter with nullSafe().
        val value_ = Objects.requireNonNull<InstMessageRequestStatusList>(value, "value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("froms")
        listOfStringAdapter.toJson(writer, value_.froms)
        writer.endObject()
    }
}
