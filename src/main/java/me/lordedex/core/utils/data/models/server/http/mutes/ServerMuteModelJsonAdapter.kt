/*
 * Converts ServerMuteModel to and from a JSON object with Moshi, using one non-null string adapter
 * for all three fields. fromJson throws as soon as a key holds JSON null and skips keys it does
 * not know. Once the object closes, it throws if any required key never appeared. toJson writes
 * the three keys in a fixed order.
 */
package me.lordedex.core.utils.data.models.server.http.mutes

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ServerMuteModelJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ServerMuteModel>() {
  /**
   * selectName returns these positions, 0 to 2, and the when branches in fromJson depend on that
   * order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("target", "timeCreate", "type")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "target")

  /**
   * The capacity of 37 is the exact length of the result: 21 characters, then 15, then 1.
   */
  public override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("ServerMuteModel").append(')') }

  public override fun fromJson(reader: JsonReader): ServerMuteModel {
    var target: String? = null
    var timeCreate: String? = null
    var type: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null here throws unexpectedNull at once, naming both the property and the JSON
        // key.
        0 -> target = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("target",
            "target", reader)
        1 -> timeCreate = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timeCreate",
            "timeCreate", reader)
        2 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Keys absent from the object throw missingProperty here. A repeated key simply overwrites the
    // earlier value, so the last occurrence wins.
    return ServerMuteModel(
        target = target ?: throw Util.missingProperty("target", "target", reader),
        timeCreate = timeCreate ?: throw Util.missingProperty("timeCreate", "timeCreate", reader),
        type = type ?: throw Util.missingProperty("type", "type", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, server: ServerMuteModel?) {
    // A null model is rejected instead of being written as JSON null.
    if (server == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("target")
    stringAdapter.toJson(writer, server.target)
    writer.name("timeCreate")
    stringAdapter.toJson(writer, server.timeCreate)
    writer.name("type")
    stringAdapter.toJson(writer, server.type)
    writer.endObject()
  }
}
