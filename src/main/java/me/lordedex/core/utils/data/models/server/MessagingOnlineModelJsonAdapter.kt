/*
 * Converts MessagingOnlineModel to and from JSON with separate nullable adapters for its String,
 * Int and Long properties. fromJson tracks in a bit mask which defaulted properties, status and
 * lastActivity, appeared. When both did, it calls the primary constructor. Otherwise it calls a
 * default-arguments constructor found by reflection and cached in a volatile field, so absent ones
 * get the class defaults. toJson writes all four properties in a fixed order and rejects a null
 * model.
 */
package me.lordedex.core.utils.data.models.server

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class MessagingOnlineModelJsonAdapter(moshi: Moshi) :
    JsonAdapter<MessagingOnlineModel>() {
  public override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("MessagingOnlineModel").append(')') }

  private val options: JsonReader.Options = JsonReader.Options.of("from", "alias", "status",
      "lastActivity")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "from")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "status")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "lastActivity")

  @Volatile
  private var constructorRef: Constructor<MessagingOnlineModel>? = null

  override fun fromJson(reader: JsonReader): MessagingOnlineModel {
    // Bits follow parameter positions: bit 2 is status and bit 3 is lastActivity, which is why
    // those branches clear 0xfffffffb and 0xfffffff7.
    var mask0 = -1
    var from: String? = null
    var alias: String? = null
    // An absent property never keeps these starting zeros; its bit stays set and the default
    // constructor ignores the passed value.
    var status: Int? = 0
    var lastActivity: Long? = 0
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> from = nullableStringAdapter.fromJson(reader)
        1 -> alias = nullableStringAdapter.fromJson(reader)
        2 -> {
          mask0 = mask0 and 0xfffffffb.toInt()
          status = nullableIntAdapter.fromJson(reader)
        }
        3 -> {
          mask0 = mask0 and 0xfffffff7.toInt()
          lastActivity = nullableLongAdapter.fromJson(reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: JSON with only "status" leaves 0xfffffff7, failing this test, and the still-set bit
    // 3 gives lastActivity its default of 0. A present but null "status" clears bit 2 and stays
    // null.
    if (mask0 == 0xfffffff3.toInt()) {
      // Every defaulted property was present, so the primary constructor is enough
      return MessagingOnlineModel(
          from = from,
          alias = alias,
          status = status,
          lastActivity = lastActivity
      )
    }
    // Missing defaulted properties go through the synthetic default constructor
    var constructorRef = this.constructorRef
    if (constructorRef == null) {
      constructorRef =
          MessagingOnlineModel::class.java.getDeclaredConstructor(String::class.java, String::class.java,
              Int::class.javaObjectType, Long::class.javaObjectType, Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER)
      this.constructorRef = constructorRef
    }
    return constructorRef.newInstance(
        from,
        alias,
        status,
        lastActivity,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value: MessagingOnlineModel?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("from")
    nullableStringAdapter.toJson(writer, value.from)
    writer.name("alias")
    nullableStringAdapter.toJson(writer, value.alias)
    writer.name("status")
    nullableIntAdapter.toJson(writer, value.status)
    writer.name("lastActivity")
    nullableLongAdapter.toJson(writer, value.lastActivity)
    writer.endObject()
  }
}
