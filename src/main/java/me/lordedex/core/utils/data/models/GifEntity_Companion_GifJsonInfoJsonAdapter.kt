/*
 * Reads and writes GifJsonInfo as a JSON object with id, url, preview and dims. The options list
 * fixes the index each key maps to, and the when branches in fromJson rely on those indexes, so
 * the two must stay aligned. Unknown keys are skipped. If any of the four keys is missing or
 * explicitly null, fromJson throws instead of returning a partial object.
 */
package me.lordedex.core.utils.data.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import me.lordedex.core.utils.data.models.GifEntity.Companion.GifJsonInfo
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

internal class GifEntity_Companion_GifJsonInfoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<GifJsonInfo>() {
  /**
   * selectName returns 0 for id, 1 for url, 2 for preview, 3 for dims, and -1 for any other key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "url", "preview", "dims")

  /**
   * One string adapter serves id, url and preview alike.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  /**
   * Int::class.javaObjectType makes the element type the boxed Integer that a List holds.
   */
  private val dimsAdapter: JsonAdapter<List<Int>> = moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType), emptySet(), "dims")

  /**
   * The capacity 53 is the exact length of the result: 21 + 31 + 1 characters.
   */
  override fun toString(): String = buildString(53) {
      append("GeneratedJsonAdapter(").append("GifEntity.Companion.GifJsonInfo").append(')') }

  /**
   * Values go into nullable locals because keys may arrive in any order. A key seen twice keeps
   * its last value.
   */
  override fun fromJson(reader: JsonReader): GifJsonInfo {
    var id: String? = null
    var url: String? = null
    var preview: String? = null
    var dims: List<Int>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null throws at once, before the rest of the object is read.
        0 -> id = stringAdapter.fromJson(reader) ?: throw unexpectedNull("id", "id", reader)
        1 -> url = stringAdapter.fromJson(reader) ?: throw unexpectedNull("url", "url", reader)
        2 -> preview = stringAdapter.fromJson(reader) ?: throw unexpectedNull("preview", "preview",
            reader)
        3 -> dims = dimsAdapter.fromJson(reader) ?: throw unexpectedNull("dims", "dims", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Missing keys are checked in declaration order, so when several are absent the error names
    // the first of id, url, preview and dims.
    return GifJsonInfo(
        id = id ?: throw missingProperty("id", "id", reader),
        url = url ?: throw missingProperty("url", "url", reader),
        preview = preview ?: throw missingProperty("preview", "preview", reader),
        dims = dims ?: throw missingProperty("dims", "dims", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: GifJsonInfo?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // All four keys are written in a fixed order. Reading the result back through fromJson gives
    // an equal GifJsonInfo.
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("url")
    stringAdapter.toJson(writer, value.url)
    writer.name("preview")
    stringAdapter.toJson(writer, value.preview)
    writer.name("dims")
    dimsAdapter.toJson(writer, value.dims)
    writer.endObject()
  }
}
