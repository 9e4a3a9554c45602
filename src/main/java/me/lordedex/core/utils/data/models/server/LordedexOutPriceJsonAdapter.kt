/*
 * Converts LordedexOutPrice to and from JSON with Moshi. fromJson matches each key against a fixed
 * name table and decodes values through shared delegate adapters. It builds the object only after
 * the whole JSON object is consumed, so all seven keys must be present and non-null. toJson writes
 * the seven keys back in the same fixed order.
 */
package me.lordedex.core.utils.data.models.server

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("unused")
internal class LordedexOutPriceJsonAdapter(moshi: Moshi) : JsonAdapter<LordedexOutPrice>() {

  /**
   * selectName returns indexes in this order, so the when branches 0 to 6 in fromJson must stay
   * aligned with it.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
    "rate", "currencyCode", "callBack",
    "outCall",
    "phoneCode", "countryName", "freeMinutes"
  )

  /**
   * One String adapter, shared by all five string fields.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(
    String::class.java,
    emptySet(), "rate"
  )

  /**
   * Shared by both callBack and outCall.
   */
  private val callBackItemAdapter: JsonAdapter<CallBackItem> = moshi.adapter(
    CallBackItem::class.java,
    emptySet(), "callBack"
  )


  override fun toString(): String {
    // 37 is the exact length of "GeneratedJsonAdapter(LordedexOutPrice)".
    return StringBuilder(37)
      .append("GeneratedJsonAdapter(")
      .append("LordedexOutPrice")
      .append(')')
      .toString()
  }

  override fun fromJson(reader: JsonReader): LordedexOutPrice {
    var rate: String? = null
    var currencyCode: String? = null
    var callBack: CallBackItem? = null
    var outCall: CallBackItem? = null
    var phoneCode: String? = null
    var countryName: String? = null
    var freeMinutes: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName gives the key's index in options, or -1 for a key not in the table; a key
      // repeated in the input overwrites the earlier value.
      when (reader.selectName(options)) {
        -1 -> {
          // Both the name and its entire value, nested or not, must be skipped to keep the reader
          // aligned on the next key.
          reader.skipName();
          reader.skipValue()
        }
        // An explicit JSON null fails here at once, whereas an absent key is only caught after
        // endObject.
        0 -> rate = stringAdapter.fromJson(reader)
          ?: throw Util.unexpectedNull("rate", "rate", reader)
        1 -> currencyCode = stringAdapter.fromJson(reader)
          ?: throw Util.unexpectedNull("currencyCode", "currencyCode", reader)
        2 -> callBack = callBackItemAdapter.fromJson(reader)
          ?: throw Util.unexpectedNull("callBack", "callBack", reader)
        3 -> outCall = callBackItemAdapter.fromJson(reader)
          ?: throw Util.unexpectedNull("outCall", "outCall", reader)
        4 -> phoneCode = stringAdapter.fromJson(reader)
          ?: throw Util.unexpectedNull("phoneCode", "phoneCode", reader)
        5 -> countryName = stringAdapter.fromJson(reader)
          ?: throw Util.unexpectedNull("countryName", "countryName", reader)
        6 -> freeMinutes = stringAdapter.fromJson(reader)
          ?: throw Util.unexpectedNull("freeMinutes", "freeMinutes", reader)
      }
    }
    reader.endObject()
    // A local that is still null means its key never appeared, and missingProperty reports that
    // with the reader's path.
    return LordedexOutPrice(
      rate = rate
        ?: throw Util.missingProperty("rate", "rate", reader),
      currencyCode = currencyCode
        ?: throw Util.missingProperty("currencyCode", "currencyCode", reader),
      callBack = callBack
        ?: throw Util.missingProperty("callBack", "callBack", reader),
      outCall = outCall
        ?: throw Util.missingProperty("outCall", "outCall", reader),
      phoneCode = phoneCode
        ?: throw Util.missingProperty("phoneCode", "phoneCode", reader),
      countryName = countryName
        ?: throw Util.missingProperty("countryName", "countryName", reader),
      freeMinutes = freeMinutes
        ?: throw Util.missingProperty("freeMinutes", "freeMinutes", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: LordedexOutPrice?) {
    // A null value is rejected rather than written as JSON null.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("rate")
    stringAdapter.toJson(writer, value_.rate)
    writer.name("currencyCode")
    stringAdapter.toJson(writer, value_.currencyCode)
    writer.name("callBack")
    callBackItemAdapter.toJson(writer, value_.callBack)
    writer.name("outCall")
    callBackItemAdapter.toJson(writer, value_.outCall)
    writer.name("phoneCode")
    stringAdapter.toJson(writer, value_.phoneCode)
    writer.name("countryName")
    stringAdapter.toJson(writer, value_.countryName)
    writer.name("freeMinutes")
    stringAdapter.toJson(writer, value_.freeMinutes)
    writer.endObject()
  }
}
