/*
 * Converts ServerResponseCategory to and from a JSON object with the keys channels, id, name and
 * totalCount. Reading collects each field in a nullable local and builds the object only after the
 * whole JSON object has been read. Writing emits all four keys in a fixed order. The Moshi
 * instance is used once, at construction, to get the nested adapters, and those are reused on
 * every call.
 */
package me.lordedex.core.utils.data.models.server.http.channels

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

class ServerResponseCategoryJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ServerResponseCategory>() {
  /**
   * The position of each name here is the number that selectName returns, so this list must keep
   * the same order as the branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("channels", "id", "name",
      "totalCount")

  private val listOfChannelAdapter: JsonAdapter<List<Channel>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Channel::class.java), emptySet(),
      "channels")

  /**
   * Shared by id and totalCount, because both are plain Int.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  /**
   * The capacity 44 is the exact length of "GeneratedJsonAdapter(ServerResponseCategory)".
   */
  override fun toString(): String = buildString(44) {
    append("GeneratedJsonAdapter(").append("ServerResponseCategory").append(')')
  }

  override fun fromJson(reader: JsonReader): ServerResponseCategory {
    var channels: List<Channel>? = null
    var id: Int? = null
    var name: String? = null
    var totalCount: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A key that appears twice keeps its last value. A JSON null for a known key throws at once
      // rather than leaving the field unset.
      when (reader.selectName(options)) {
        0 -> channels = listOfChannelAdapter.fromJson(reader) ?: throw unexpectedNull("channels",
            "channels", reader)
        1 -> id = intAdapter.fromJson(reader) ?: throw unexpectedNull("id", "id", reader)
        2 -> name = stringAdapter.fromJson(reader) ?: throw unexpectedNull("name", "name", reader)
        3 -> totalCount = intAdapter.fromJson(reader) ?: throw unexpectedNull("totalCount",
            "totalCount", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unrecognised keys are skipped along with their whole value, so extra server fields do
          // not break parsing.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key that never appeared is still null here and throws missingProperty; a null value was
    // already rejected inside the loop.
    return ServerResponseCategory(
        channels = channels ?: throw missingProperty("channels", "channels", reader),
        id = id ?: throw missingProperty("id", "id", reader),
        name = name ?: throw missingProperty("name", "name", reader),
        totalCount = totalCount ?: throw missingProperty("totalCount", "totalCount", reader)
    )
  }

  /**
   * Null input is rejected here; callers that need nulls use the nullSafe wrapper that the message
   * names.
   */
  override fun toJson(writer: JsonWriter, value_: ServerResponseCategory?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("channels")
    listOfChannelAdapter.toJson(writer, value_.channels)
    writer.name("id")
    intAdapter.toJson(writer, value_.id)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("totalCount")
    intAdapter.toJson(writer, value_.totalCount)
    writer.endObject()
  }
}
