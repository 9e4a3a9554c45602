/*
 * Reads and writes a MessageSeen as a JSON object with two required string properties, "to" and
 * "msgId", through one shared String adapter. fromJson gathers each value into a local and skips
 * unknown names. It builds the object only after the closing brace, so a missing or null property
 * fails with a JSON data error rather than yielding a partial object.
 */
package me.lordedex.core.utils.data.models.server

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class MessageSeenJsonAdapter(moshi: Moshi) : JsonAdapter<MessageSeen>() {
  /**
   * This order fixes what selectName returns: 0 for "to", 1 for "msgId", and -1 for any other
   * name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("to", "msgId")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "to")

  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("MessageSeen").append(')') }

  override fun fromJson(reader: JsonReader): MessageSeen {
    var to: String? = null
    var msgId: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null is rejected here; a repeated key overwrites the earlier value.
        0 -> to = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("to", "to", reader)
        1 -> msgId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("msgId", "msgId",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return MessageSeen(
        to = to ?: throw Util.missingProperty("to", "to", reader),
        msgId = msgId ?: throw Util.missingProperty("msgId", "msgId", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: MessageSeen?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("to")
    stringAdapter.toJson(writer, value.to)
    writer.name("msgId")
    stringAdapter.toJson(writer, value.msgId)
    writer.endObject()
  }
}
