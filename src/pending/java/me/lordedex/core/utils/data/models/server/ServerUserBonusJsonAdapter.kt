/*
 * Converts ServerUserBonus to and from a JSON object whose only recognized key is bonus, and hands
 * the nested value to Moshi's ServerBonus adapter.
 */
package me.lordedex.core.utils.data.models.server

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ServerUserBonusJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ServerUserBonus>() {
  private val options: JsonReader.Options = JsonReader.Options.of("bonus")

  private val nullableServerBonusAdapter: JsonAdapter<ServerBonus?> =
      moshi.adapter(ServerBonus::class.java, emptySet(), "bonus")

  public override fun fromJson(reader: JsonReader): ServerUserBonus {
    var bonus: ServerBonus? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // There is no null check here, so a missing key and a JSON null both leave bonus null.
        // Unknown keys are skipped along with their values.
        0 -> bonus = nullableServerBonusAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ServerUserBonus(
        bonus = bonus
    )
  }

  public override fun toJson(writer: JsonWriter, value_: ServerUserBonus?) {
    // Only a non-null ServerUserBonus can be written, but its bonus may be null and is passed as
    // is to the nested adapter.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("bonus")
    nullableServerBonusAdapter.toJson(writer, value_.bonus)
    writer.endObject()
  }

  public override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("ServerUserBonus").append(')')
  }
}
