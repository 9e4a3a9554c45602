/*
 * Converts ResponseCategory values to and from JSON objects with the keys categoryId, id and name
 * through Moshi. fromJson matches each key by its index in the options table and hands the value
 * to the adapter for its type. It builds the object only after endObject, so a missing id or name
 * fails only then. toJson always writes all three keys in the same fixed order.
 */
package me.lordedex.core.utils.data.models.server.http.channels

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ResponseCategoryJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ResponseCategory>() {
  /**
   * The index order here must match the when branches 0, 1 and 2 in fromJson; reordering the names
   * without them would assign values to the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("categoryId", "id", "name")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "categoryId")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  override fun toString(): String = "GeneratedJsonAdapter(ResponseCategory)"

  override fun fromJson(reader: JsonReader): ResponseCategory {
    var _reader = reader
    _reader.beginObject()
    // These start as null so that a key absent from the JSON can be told apart after the loop;
    // categoryId may stay null legally.
    var categoryId: Int? = null
    var id: Int? = null
    var name: String? = null
    while (_reader.hasNext()) {
      when (_reader.selectName(options)) {
        0 -> categoryId = nullableIntAdapter.fromJson(_reader)
        // An explicit JSON null for id throws here as unexpectedNull, while a key that never
        // appears throws missingProperty at construction.
        1 -> id = intAdapter.fromJson(_reader) ?: throw Util.unexpectedNull("id", "id", _reader)
        2 -> name = stringAdapter.fromJson(_reader)
                ?: throw Util.unexpectedNull("name", "name", _reader)
        -1 -> {
          // Unknown name, skip it.
          _reader.skipName()
          _reader.skipValue()
        }
      }
    }
    _reader.endObject()
    return ResponseCategory(
        categoryId = categoryId,
        id = id ?: throw Util.missingProperty("id", "id", _reader),
        name = name ?: throw Util.missingProperty("name", "name", _reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: ResponseCategory?) {
    // Nulls are rejected rather than written, so nullable use needs the nullSafe wrapper.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("categoryId")
    nullableIntAdapter.toJson(writer, value.categoryId)
    writer.name("id")
    intAdapter.toJson(writer, value.id)
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.endObject()
  }
}
