/*
 * Converts TinyGif to and from a JSON object whose four keys are all required and non-null.
 * fromJson reads the keys in any order into nullable locals and skips unknown keys. It throws as
 * soon as a value is null, or after the object ends if any key never appeared. toJson writes the
 * four keys in a fixed order.
 */
package me.lordedex.core.utils.data.models.server

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.util.Objects

internal class TinyGifJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<TinyGif>() {
    /**
     * The index order matches the when branches in fromJson: url is 0, preview 1, dims 2 and size
     * 3.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "url",
        "preview",
        "dims",
        "size",
    )

    /**
     * This one adapter serves both url and preview.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "url",
    )

    /**
     * It is built from a parameterized List-of-Integer type because a plain Class would lose the
     * element type.
     */
    private val listOfIntAdapter: JsonAdapter<List<Int>> = moshi.adapter(
        Types.newParameterizedType(
            List::class.java,
            Int::class.javaObjectType,
        ),
        emptySet(),
        "dims",
    )

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.java,
        emptySet(),
        "size",
    )

    override fun toString(): String = buildString(29) {
        append("GeneratedJsonAdapter(").append("TinyGif").append(')')
    }

    override fun fromJson(reader: JsonReader): TinyGif {
        reader.beginObject()
        var url: String? = null
        var preview: String? = null
        var dims: List<Int>? = null
        var size: Int? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // A JSON null for a required key fails here through unexpectedNull rather than
                    // at the final checks. A repeated key overwrites the earlier value.
                    url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "url",
                        "url",
                        reader,
                    )
                }

                1 -> {
                    preview = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "preview",
                        "preview",
                        reader,
                    )
                }

                2 -> {
                    dims = listOfIntAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "dims",
                        "dims",
                        reader,
                    )
                }

                3 -> {
                    size = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "size",
                        "size",
                        reader,
                    )
                }
            }
        }
        reader.endObject()
        // Missing keys are detected only here. Example: {"url":"a","preview":"b","dims":[1,2]}
        // leaves size null, so missingProperty is thrown for size.
        return TinyGif(
            url = url ?: throw Util.missingProperty("url", "url", reader),
            preview = preview ?: throw Util.missingProperty("preview", "preview",
                reader),
            dims = dims ?: throw Util.missingProperty("dims", "dims", reader),
            size = size ?: throw Util.missingProperty("size", "size", reader),
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value_: TinyGif?,
    ) {
        // Throws on a null value, so writing null needs the adapter wrapped with nullSafe().
        val value = Objects.requireNonNull<TinyGif>(value_) {
            "value_ was null! Wrap in .nullSafe() to write nullable values."
        }
        writer.beginObject()
        writer.name("url")
        stringAdapter.toJson(writer, value.url)

        writer.name("preview")
        stringAdapter.toJson(writer, value.preview)

        writer.name("dims")
        listOfIntAdapter.toJson(writer, value.dims)

        writer.name("size")
        intAdapter.toJson(writer, value.size)

        writer.endObject()
    }
}
