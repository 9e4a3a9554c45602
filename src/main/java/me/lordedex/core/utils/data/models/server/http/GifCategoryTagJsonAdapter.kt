/*
 * Reads and writes GifCategoryTag JSON objects with Moshi, requiring both searchterm and name as
 * strings. fromJson loops over the object's names, maps them through the options table to indices
 * 0 and 1, parses each value with one shared String adapter, and skips unknown names together with
 * their values. Explicit nulls fail inside the loop and absent keys fail when the object is built.
 * toJson always writes searchterm first, then name.
 */
package me.lordedex.core.utils.data.models.server.http

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import com.squareup.moshi.internal.Util

class GifCategoryTagJsonAdapter(moshi: Moshi) : JsonAdapter<GifCategoryTag>() {
    /**
     * Order matters: selectName yields 0 for searchterm and 1 for name, matching the when branches
     * below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("searchterm",
            "name")

    /**
     * One String adapter serves both fields; the "searchterm" argument only labels it.
     */
    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java, emptySet(), "searchterm")

    override fun toString(): String {
        return "GeneratedJsonAdapter(${"GifCategoryTag"})"
    }

    override fun fromJson(reader: JsonReader): GifCategoryTag {
        reader.beginObject()
        var searchterm: String? = null
        var name: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A repeated key overwrites the earlier value, e.g. two searchterm entries keep
                // the second.
                0 -> searchterm = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("searchterm", "searchterm", reader)
                1 -> name = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("name", "name", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return GifCategoryTag(
                searchterm = searchterm ?: throw Util.missingProperty("searchterm", "searchterm",
                        reader),
                name = name ?: throw Util.missingProperty("name", "name", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: GifCategoryTag?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("searchterm")
        stringAdapter.toJson(writer, value_.searchterm)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.endObject()
    }
}
