/*
 * Reads and writes GifResult as a JSON object with the required keys id, media and created. Each
 * value goes through a child adapter fetched once from Moshi at construction: a String adapter for
 * id, a List<GifMedia> adapter for the media array and a Double adapter for created. Parsing
 * collects the three values first and builds GifResult only after endObject. Any missing key is
 * therefore reported only after the object is fully read.
 */
package me.lordedex.core.utils.data.models.server

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class GifResultJsonAdapter(
  moshi: Moshi
) : JsonAdapter<GifResult>() {
  private val options: JsonReader.Options = JsonReader.Options.of("id", "media", "created")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val listOfGifMediaAdapter: JsonAdapter<List<GifMedia>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, GifMedia::class.java),
      emptySet(), "media")

  /**
   * Double::class.java is the primitive double type; a JSON integer such as 1600000000 is read as
   * 1.6E9.
   */
  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java,
      emptySet(), "created")

  override fun fromJson(reader: JsonReader): GifResult {
    var id: String? = null
    var media: List<GifMedia>? = null
    var created: Double? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
              reader)
        }
        1 -> {
          media = listOfGifMediaAdapter.fromJson(reader) ?: throw Util.unexpectedNull("media",
              "media", reader)
        }
        2 -> {
          created = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("created",
              "created", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping the value keeps the reader on the next key, so extra fields in the input are
          // ignored.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return GifResult(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        media = media ?: throw Util.missingProperty("media", "media", reader),
        created = created ?: throw Util.missingProperty("created", "created", reader)
    )
  }

  override fun toJson(writer: JsonWriter, result: GifResult?) {
    if (result == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, result.id)
    writer.name("media")
    listOfGifMediaAdapter.toJson(writer, result.media)
    writer.name("created")
    doubleAdapter.toJson(writer, result.created)
    writer.endObject()
  }

  /**
   * Capacity 31 is the exact length of GeneratedJsonAdapter(GifResult): 21 + 9 + 1.
   */
  override fun toString(): String = StringBuilder(31)
      .append("GeneratedJsonAdapter(").append("GifResult").append(')').toString()
}
