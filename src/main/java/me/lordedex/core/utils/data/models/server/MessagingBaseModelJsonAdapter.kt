/*
 * Converts MessagingBaseModel to and from a JSON object of three nullable strings. fromJson
 * records in a bit mask whether "msgId", the only property with a default, was seen. If it was,
 * the primary constructor is called directly. Otherwise the default-arguments constructor is found
 * once by reflection, cached, and called with the mask so msgId takes its declared default.
 */
package me.lordedex.core.utils.data.models.server

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class MessagingBaseModelJsonAdapter(moshi: Moshi) : JsonAdapter<MessagingBaseModel>() {
  public override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("MessagingBaseModel").append(')') }

  private val options: JsonReader.Options = JsonReader.Options.of("msgId", "from", "alias")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "msgId")

  /**
   * Volatile so a constructor stored by one thread is seen by others; threads racing on the first
   * use may each repeat the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<MessagingBaseModel>? = null

  override fun fromJson(reader: JsonReader): MessagingBaseModel {
    // A set bit marks a defaulted parameter absent from the JSON; bit 0 is msgId, so reading
    // "msgId", even as null, leaves 0xfffffffe.
    var mask0 = -1
    var msgId: String? = null
    var from: String? = null
    var alias: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          mask0 = mask0 and 0xfffffffe.toInt()
          msgId = nullableStringAdapter.fromJson(reader)
        }
        // from and alias have no defaults, so when absent they are passed as the null they start
        // with.
        1 -> from = nullableStringAdapter.fromJson(reader)
        2 -> alias = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    if (mask0 == 0xfffffffe.toInt()) {
      // Every defaulted property was present, so the primary constructor is enough
      return MessagingBaseModel(
          msgId = msgId,
          from = from,
          alias = alias
      )
    }
    // Missing defaulted properties go through the synthetic default constructor
    var constructorRef = this.constructorRef
    if (constructorRef == null) {
      constructorRef = MessagingBaseModel::class.java.getDeclaredConstructor(
              String::class.java, String::class.java,
              String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
      this.constructorRef = constructorRef
    }
    // The mask's set bits tell the constructor which parameters take their defaults; the final
    // null fills the marker parameter that only sets this constructor's signature apart.
    return constructorRef.newInstance(
        msgId,
        from,
        alias,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value: MessagingBaseModel?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("msgId")
    nullableStringAdapter.toJson(writer, value.msgId)
    writer.name("from")
    nullableStringAdapter.toJson(writer, value.from)
    writer.name("alias")
    nullableStringAdapter.toJson(writer, value.alias)
    writer.endObject()
  }
}
