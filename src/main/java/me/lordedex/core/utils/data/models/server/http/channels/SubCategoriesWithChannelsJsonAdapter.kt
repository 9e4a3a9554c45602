/*
 * Reads and writes SubCategoriesWithChannels as one JSON object with five required keys. fromJson
 * walks the object key by key and hands each value to a nested adapter. Nested channels and
 * subcategories lists go through their own adapters, which Moshi resolves once at construction.
 * Missing or null keys make reading fail with an exception rather than produce a partial object.
 * toJson writes the same five keys in the same order as options.
 */
package me.lordedex.core.utils.data.models.server.http.channels

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

class SubCategoriesWithChannelsJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<SubCategoriesWithChannels>() {
  /**
   * Index order (id 0, totalCount 1, name 2, channels 3, subcategories 4) must match the branch
   * numbers in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "totalCount", "name",
      "channels", "subcategories")

  /**
   * Serves both id and totalCount.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  private val listOfChannelAdapter: JsonAdapter<List<Channel>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Channel::class.java), emptySet(),
      "channels")

  /**
   * Each SubCategory element is handled by whatever adapter Moshi provides for that type.
   */
  private val listOfSubCategoryAdapter: JsonAdapter<List<SubCategory>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, SubCategory::class.java),
      emptySet(), "subcategories")

  /**
   * The capacity 47 equals the length of "GeneratedJsonAdapter(SubCategoriesWithChannels)".
   */
  override fun toString(): String = buildString(47) {
    append("GeneratedJsonAdapter(").append("SubCategoriesWithChannels").append(')')
  }

  /**
   * Fields start as null so that, after the loop, an absent key can be told apart from a value
   * that was read.
   */
  override fun fromJson(reader: JsonReader): SubCategoriesWithChannels {
    var id: Int? = null
    var totalCount: Int? = null
    var name: String? = null
    var channels: List<Channel>? = null
    var subcategories: List<SubCategory>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // For example, the key "name" returns 2 and is read as a string; a repeated key overwrites
      // the earlier value.
      when (reader.selectName(options)) {
        0 -> id = intAdapter.fromJson(reader) ?: throw unexpectedNull("id", "id", reader)
        1 -> totalCount = intAdapter.fromJson(reader) ?: throw unexpectedNull("totalCount",
            "totalCount", reader)
        2 -> name = stringAdapter.fromJson(reader) ?: throw unexpectedNull("name", "name", reader)
        3 -> channels = listOfChannelAdapter.fromJson(reader) ?: throw unexpectedNull("channels",
            "channels", reader)
        // A JSON null list throws unexpectedNull, but an empty array is accepted as an empty list.
        4 -> subcategories = listOfSubCategoryAdapter.fromJson(reader) ?: throw unexpectedNull(
            "subcategories", "subcategories", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // endObject must come before the missing-key checks, so a malformed tail fails as a read error
    // first.
    reader.endObject()
    return SubCategoriesWithChannels(
        id = id ?: throw missingProperty("id", "id", reader),
        totalCount = totalCount ?: throw missingProperty("totalCount", "totalCount", reader),
        name = name ?: throw missingProperty("name", "name", reader),
        channels = channels ?: throw missingProperty("channels", "channels", reader),
        subcategories = subcategories ?: throw missingProperty("subcategories", "subcategories",
            reader)
    )
  }

  /**
   * Non-null input only; the message points callers to nullSafe for nullable values.
   */
  override fun toJson(writer: JsonWriter, value_: SubCategoriesWithChannels?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every key is always written, including empty lists, so the output satisfies this adapter's
    // own required-key checks.
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value_.id)
    writer.name("totalCount")
    intAdapter.toJson(writer, value_.totalCount)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("channels")
    listOfChannelAdapter.toJson(writer, value_.channels)
    writer.name("subcategories")
    listOfSubCategoryAdapter.toJson(writer, value_.subcategories)
    writer.endObject()
  }
}
