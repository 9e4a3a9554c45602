/*
 * Converts GifCategoryResponse to and from JSON with Moshi. Reading walks the object once, matches
 * each name against a prebuilt options table, hands the tags array to a list adapter obtained from
 * the Moshi instance, and skips every other name. Writing emits a single tags field through the
 * same list adapter, so no response is produced or accepted without tags.
 */
package me.lordedex.core.utils.data.models.server.http

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import com.squareup.moshi.internal.Util

class GifCategoryResponseJsonAdapter(moshi: Moshi) : JsonAdapter<GifCategoryResponse>() {
    /**
     * selectName returns 0 for "tags" and -1 for any name not in this table.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("tags")

    /**
     * Each list element is parsed by whatever adapter Moshi resolves for GifCategoryTag.
     */
    private val listOfGifCategoryTagAdapter: JsonAdapter<List<GifCategoryTag>> =
            moshi.adapter(
                    Types.newParameterizedType(
                            List::class.java,
                            GifCategoryTag::class.java
                    ),
                    emptySet(),
                    "tags"
            )

    override fun toString(): String {
        return "GeneratedJsonAdapter(${"GifCategoryResponse"})"
    }

    override fun fromJson(reader: JsonReader): GifCategoryResponse {
        reader.beginObject()
        var tags: List<GifCategoryTag>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for tags fails here, while an absent key fails after the
                // loop.
                0 -> tags = listOfGifCategoryTagAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("tags", "tags", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If "tags" appears twice, the last value read wins.
        return GifCategoryResponse(
                tags = tags ?: throw Util.missingProperty("tags", "tags", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: GifCategoryResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("tags")
        listOfGifCategoryTagAdapter.toJson(writer, value_.tags)
        writer.endObject()
    }
}
