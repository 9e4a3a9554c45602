/*
 * Reads and writes ContactModel.PhoneNumbers as a JSON object with the keys isLordedex,
 * phoneNumber and formattedPhoneNumber. fromJson matches each key against the options table by
 * index, hands the value to the boolean or the string adapter, and clears a bit in a mask for each
 * key it sees. When all three keys appear, the public constructor is called directly. Otherwise a
 * constructor that takes the mask is looked up once by reflection and cached in constructorRef,
 * and absent properties get their defaults.
 */
package me.lordedex.core.utils.data.models.adapter.contacts

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

/**
 * Moshi adapter for [ContactModel.PhoneNumbers].
 */
class ContactModel_PhoneNumbersJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ContactModel.PhoneNumbers>() {
  /**
   * Volatile so a constructor cached by one thread is seen by others; if two threads race, both
   * just look up the same constructor.
   */
  @Volatile
  private var constructorRef: Constructor<ContactModel.PhoneNumbers>? = null

  /**
   * The order fixes the indices that selectName returns, so 0, 1 and 2 must match the branches in
   * fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("isLordedex", "phoneNumber",
      "formattedPhoneNumber")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "isLordedex")

  /**
   * Both string properties share this one adapter.
   */
  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "phoneNumber")

  override fun toString(): String = buildString(47) {
    append("GeneratedJsonAdapter(").append("ContactModel.PhoneNumbers").append(')')
  }

  override fun fromJson(reader: JsonReader): ContactModel.PhoneNumbers {
    var isLordedex: Boolean = false
    var phoneNumber: String? = null
    var formattedPhoneNumber: String? = null
    // Every bit starts set; each field read clears its own bit (1 = isLordedex, 2 = phoneNumber, 4
    // = formattedPhoneNumber).
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null for isLordedex is an error, because the property is a non-null Boolean.
          isLordedex = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isLordedex",
              "isLordedex", reader)
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          phoneNumber = stringAdapter.fromJson(reader)
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          formattedPhoneNumber = stringAdapter.fromJson(reader)
          mask0 = mask0 and 4.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 7.inv() means bits 1, 2 and 4 were all cleared, so every key was present and no defaults are
    // needed.
    if (mask0 == 7.inv()) {
      return ContactModel.PhoneNumbers(isLordedex, phoneNumber, formattedPhoneNumber)
    }
    val localConstructorRef = constructorRef
    // The extra Int parameter receives mask0, and the marker argument is passed as null in
    // newInstance below.
    val constructorToUse: Constructor<ContactModel.PhoneNumbers> = localConstructorRef ?:
    ContactModel.PhoneNumbers::class.java.getDeclaredConstructor(Boolean::class.java,
        String::class.java, String::class.java, Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER)
        .also { this.constructorRef = it }

    // Example: only phoneNumber given gives mask0 = -1 and 2.inv(), so bits 1 and 4 stay set and
    // isLordedex and formattedPhoneNumber take their defaults.
    return constructorToUse.newInstance(isLordedex, phoneNumber, formattedPhoneNumber, mask0,
        null)
  }

  override fun toJson(writer: JsonWriter, value: ContactModel.PhoneNumbers?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // All three keys are written on every call, in the same order as options.
    writer.beginObject()
    writer.name("isLordedex")
    booleanAdapter.toJson(writer, value.isLordedex)
    writer.name("phoneNumber")
    stringAdapter.toJson(writer, value.phoneNumber)
    writer.name("formattedPhoneNumber")
    stringAdapter.toJson(writer, value.formattedPhoneNumber)
    writer.endObject()
  }
}
