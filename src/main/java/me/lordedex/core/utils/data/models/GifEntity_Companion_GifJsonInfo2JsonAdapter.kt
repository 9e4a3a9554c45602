/*
 * Reads and writes GifJsonInfo2 as a JSON object with lordedexFileId and dims keys. fromJson
 * accepts the keys in any order and skips unknown ones. It throws if either key is missing or
 * explicitly null. toJson always writes both keys in a fixed order, and the string and
 * integer-list work is delegated to adapters taken from the given Moshi instance.
 */
package me.lordedex.core.utils.data.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import me.lordedex.core.utils.data.models.GifEntity.Companion.GifJsonInfo2
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

internal class GifEntity_Companion_GifJsonInfo2JsonAdapter(
  moshi: Moshi
) : JsonAdapter<GifJsonInfo2>() {
  /**
   * selectName returns the index in this list: 0 for lordedexFileId, 1 for dims. The when branches
   * below depend on this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("lordedexFileId", "dims")

  /**
   * Obtained once at construction and reused for every read and write.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "lordedexFileId")

  /**
   * Int::class.javaObjectType makes the element type the boxed Integer that a List holds.
   */
  private val dimsAdapter: JsonAdapter<List<Int>> = moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType), emptySet(), "dims")

  /**
   * The capacity 54 is the exact length of the result: 21 + 32 + 1 characters.
   */
  override fun toString(): String = buildString(54) {
      append("GeneratedJsonAdapter(").append("GifEntity.Companion.GifJsonInfo2").append(')') }

  /**
   * Locals start null so that a key that never appears can be detected. A key that repeats
   * overwrites its earlier value.
   */
  override fun fromJson(reader: JsonReader): GifJsonInfo2 {
    var lordedexFileId: String? = null
    var dims: List<Int>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> lordedexFileId = stringAdapter.fromJson(reader) ?: throw unexpectedNull("lordedexFileId",
            "lordedexFileId", reader)
        1 -> dims = dimsAdapter.fromJson(reader) ?: throw unexpectedNull("dims", "dims", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue discards the whole value, including nested arrays or objects, and leaves the
          // reader at the next name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Missing keys are detected only after the whole object is read. For example, {"dims":[1,2]}
    // fails because lordedexFileId is missing.
    return GifJsonInfo2(
        lordedexFileId = lordedexFileId ?: throw missingProperty("lordedexFileId", "lordedexFileId",
            reader),
        dims = dims ?: throw missingProperty("dims", "dims", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: GifJsonInfo2?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Both keys are always written, so the output can be read back by fromJson.
    writer.beginObject()
    writer.name("lordedexFileId")
    stringAdapter.toJson(writer, value.lordedexFileId)
    writer.name("dims")
    dimsAdapter.toJson(writer, value.dims)
    writer.endObject()
  }
}
