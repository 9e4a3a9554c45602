/*
 * Reads and writes GifMedia as a JSON object with the required keys gif and tinygif. Each nested
 * object goes to the FullGif or TinyGif adapter that Moshi supplies at construction. fromJson
 * collects both values before it builds GifMedia. A missing key therefore fails after the whole
 * object is consumed, while an explicit null fails immediately.
 */
package me.lordedex.core.utils.data.models.server

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class GifMediaJsonAdapter(
  moshi: Moshi
) : JsonAdapter<GifMedia>() {
  /**
   * Index 0 is gif and 1 is tinygif, matching the when branches below; an unmatched key yields -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("gif", "tinygif")

  private val fullGifAdapter: JsonAdapter<FullGif> = moshi.adapter(FullGif::class.java, emptySet(),
      "gif")

  private val tinyGifAdapter: JsonAdapter<TinyGif> = moshi.adapter(TinyGif::class.java,
      emptySet(), "tinygif")

  override fun fromJson(reader: JsonReader): GifMedia {
    var gif: FullGif? = null
    var tinygif: TinyGif? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          gif = fullGifAdapter.fromJson(reader) ?: throw Util.unexpectedNull("gif", "gif", reader)
        }
        1 -> {
          tinygif = tinyGifAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tinygif",
              "tinygif", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return GifMedia(
        gif = gif ?: throw Util.missingProperty("gif", "gif", reader),
        tinygif = tinygif ?: throw Util.missingProperty("tinygif", "tinygif", reader)
    )
  }

  /**
   * A null GifMedia is rejected rather than written as JSON null; callers need nullSafe() for
   * that.
   */
  override fun toJson(writer: JsonWriter, media: GifMedia?) {
    if (media == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("gif")
    fullGifAdapter.toJson(writer, media.gif)
    writer.name("tinygif")
    tinyGifAdapter.toJson(writer, media.tinygif)
    writer.endObject()
  }

  /**
   * Capacity 30 is the exact length of GeneratedJsonAdapter(GifMedia): 21 + 8 + 1 characters.
   */
  override fun toString(): String = StringBuilder(30)
      .append("GeneratedJsonAdapter(").append("GifMedia").append(')').toString()
}
