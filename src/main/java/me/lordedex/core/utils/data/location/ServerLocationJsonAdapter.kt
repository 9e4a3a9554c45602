/*
 * Converts ServerLocation to and from a JSON object with Moshi. fromJson matches each key to its
 * index in options and passes the value to the String or Double adapters. It also records in a bit
 * mask which of the two nullable, defaulted fields were present. If both appear it calls the
 * constructor directly; otherwise it looks up, caches and invokes the defaults constructor that
 * takes the mask.
 */
package me.lordedex.core.utils.data.location

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ServerLocationJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ServerLocation>() {
  /**
   * selectName returns a matched key's position in this list, so this order must match the 0 to 4
   * branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("address", "adress", "longitude",
      "latitude", "previewBase64")

  private val addressAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "address")

  /**
   * Nullable String adapter, also used for previewBase64 when reading and writing.
   */
  private val adressAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "adress")

  /**
   * One primitive double adapter serves both longitude and latitude.
   */
  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType,
      emptySet(), "longitude")

  /**
   * Set on the first read that lacks a defaulted field and reused afterwards; volatile so other
   * threads see the cached value.
   */
  @Volatile
  private var constructorRef: Constructor<ServerLocation>? = null

  override fun fromJson(reader: JsonReader): ServerLocation {
    reader.beginObject()
    // Starts with every bit set, and a set bit makes the defaults constructor use that parameter's
    // default, so bits are cleared as fields arrive.
    var mask = -1
    var address: String? = null
    var adress: String? = null
    var longitude: Double? = null
    var latitude: Double? = null
    var previewBase64: String? = null
    while (reader.hasNext()) {
      // A result of -1 means the key is not in options.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        // An explicit JSON null for a required field fails here at once, while an absent key fails
        // only after the object ends.
        0 -> address = addressAdapter.fromJson(reader) ?: throw Util.unexpectedNull("address",
            "address", reader)
        1 -> {
          adress = adressAdapter.fromJson(reader)
          // Clears bit 1 (value 2), the position of adress among the parameters, marking it as
          // given even if its value is null.
          mask = mask and 0xfffffffd.toInt()
        }
        2 -> longitude = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("longitude",
            "longitude", reader)
        3 -> latitude = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("latitude",
            "latitude", reader)
        4 -> {
          previewBase64 = adressAdapter.fromJson(reader)
          // Clears bit 4 (value 16) for previewBase64, the fifth parameter.
          mask = mask and 0xffffffef.toInt()
        }
      }
    }
    reader.endObject()
    // 0xffffffed is -1 with bits 1 and 4 cleared, so this holds only when both optional keys were
    // read. Example: if only adress is present, the mask stays 0xfffffffd, the else branch runs,
    // and bit 4 makes previewBase64 take its default.
    if (mask == 0xffffffed.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return ServerLocation(
          address = address ?: throw Util.missingProperty("address", "address", reader),
          adress = adress,
          longitude = longitude ?: throw Util.missingProperty("longitude", "longitude", reader),
          latitude = latitude ?: throw Util.missingProperty("latitude", "latitude", reader),
          previewBase64 = previewBase64
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      val localConstructor = this.constructorRef ?:
          ServerLocation::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          Double::class.javaPrimitiveType, Double::class.javaPrimitiveType, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      // Arguments follow the parameter order, followed by the mask and a null marker.
      return localConstructor.newInstance(
          address ?: throw Util.missingProperty("address", "address", reader),
          adress,
          longitude ?: throw Util.missingProperty("longitude", "longitude", reader),
          latitude ?: throw Util.missingProperty("latitude", "latitude", reader),
          previewBase64,
          mask,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  /**
   * Writes all five names in the same order as options; a null value is rejected instead of being
   * written.
   */
  override fun toJson(writer: JsonWriter, value: ServerLocation?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("address")
    addressAdapter.toJson(writer, value.address)
    writer.name("adress")
    adressAdapter.toJson(writer, value.adress)
    writer.name("longitude")
    doubleAdapter.toJson(writer, value.longitude)
    writer.name("latitude")
    doubleAdapter.toJson(writer, value.latitude)
    writer.name("previewBase64")
    adressAdapter.toJson(writer, value.previewBase64)
    writer.endObject()
  }

  /**
   * Label returned when the adapter is printed.
   */
  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("ServerLocation").append(')') }
}
