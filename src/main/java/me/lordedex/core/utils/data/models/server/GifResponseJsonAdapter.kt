/*
 * Reads and writes GifResponse as a JSON object with a string next and an array results, both
 * required. The results array is handed whole to a List<GifResult> adapter from Moshi, which reads
 * each element as a GifResult object. Key order in the input does not matter, but output always
 * writes next before results.
 */
package me.lordedex.core.utils.data.models.server

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class GifResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<GifResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("next", "results")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "next")

  /**
   * Built from a parameterized List<GifResult> type so Moshi can find an element adapter. An empty
   * array gives an empty list and passes the checks, so {"next":"x","results":[]} yields
   * GifResponse("x", emptyList()).
   */
  private val listOfGifResultAdapter: JsonAdapter<List<GifResult>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, GifResult::class.java),
      emptySet(), "results")

  override fun fromJson(reader: JsonReader): GifResponse {
    var next: String? = null
    var results: List<GifResult>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          next = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("next", "next",
              reader)
        }
        1 -> {
          results = listOfGifResultAdapter.fromJson(reader) ?: throw Util.unexpectedNull("results",
              "results", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // next must be present even when results is, so {"results":[]} alone throws here.
    return GifResponse(
        next = next ?: throw Util.missingProperty("next", "next", reader),
        results = results ?: throw Util.missingProperty("results", "results", reader)
    )
  }

  override fun toJson(writer: JsonWriter, response: GifResponse?) {
    if (response == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("next")
    stringAdapter.toJson(writer, response.next)
    writer.name("results")
    listOfGifResultAdapter.toJson(writer, response.results)
    writer.endObject()
  }

  override fun toString(): String = StringBuilder(33)
      .append("GeneratedJsonAdapter(").append("GifResponse").append(')').toString()
}
