/*
 * Converts FullGif values to and from JSON with Moshi, in one streaming pass each way. fromJson
 * matches each key against a fixed name table and hands the value to a child adapter that Moshi
 * supplies at construction. It keeps the results in local nullable variables until the object
 * closes. A key sent as null fails at once, while a key never sent fails only when FullGif is
 * built after endObject. A repeated key keeps its last value, and toJson always writes dims,
 * preview, size and url in that order.
 */
package me.lordedex.core.utils.data.models.server

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class FullGifJsonAdapter(
    moshi: Moshi
) : JsonAdapter<FullGif>() {
    /**
     * selectName returns the position in this table, so the order here must match the when
     * branches in fromJson: 0 dims, 1 preview, 2 size, 3 url.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("dims", "preview",
        "size", "url")

    /**
     * Int::class.javaObjectType gives the boxed Integer, which a parameterized List type needs as
     * its element type.
     */
    private val listOfIntAdapter: JsonAdapter<List<Int>> = moshi.adapter(Types.newParameterizedType(
        List::class.java, Int::class.javaObjectType), emptySet(), "dims")

    /**
     * This one adapter reads and writes both preview and url.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "preview")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
        "size")

    override fun fromJson(reader: JsonReader): FullGif {
        var dims: List<Int>? = null
        var preview: String? = null
        var size: Int? = null
        var url: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    dims = listOfIntAdapter.fromJson(reader) ?: throw Util.unexpectedNull("dims",
                        "dims", reader)
                }
                1 -> {
                    preview = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("preview",
                        "preview", reader)
                }
                2 -> {
                    size = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("size", "size",
                        reader)
                }
                3 -> {
                    url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url",
                        reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The value must be skipped too, or the next selectName call would land on the
                    // value instead of on a name.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return FullGif(
            dims = dims ?: throw Util.missingProperty("dims", "dims", reader),
            preview = preview ?: throw Util.missingProperty("preview", "preview", reader),
            size = size ?: throw Util.missingProperty("size", "size", reader),
            url = url ?: throw Util.missingProperty("url", "url", reader)
        )
    }

    override fun toJson(writer: JsonWriter, gif: FullGif?) {
        if (gif == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("dims")
        listOfIntAdapter.toJson(writer, gif.dims)
        writer.name("preview")
        stringAdapter.toJson(writer, gif.preview)
        writer.name("size")
        intAdapter.toJson(writer, gif.size)
        writer.name("url")
        stringAdapter.toJson(writer, gif.url)
        writer.endObject()
    }

    override fun toString(): String = StringBuilder(29)
        .append("GeneratedJsonAdapter(").append("FullGif").append(')').toString()
}
