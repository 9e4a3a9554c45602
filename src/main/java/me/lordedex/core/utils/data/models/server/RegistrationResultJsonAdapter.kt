/*
 * Converts RegistrationResult to and from JSON with Moshi, mapping the JSON key "newUser" to
 * isNewUser. username, accessToken and code accept null, while newUser must be present and a
 * non-null boolean. fromJson records in a bit mask whether code was read. It then picks either the
 * plain constructor or a cached reflective one that lets Kotlin apply code's default.
 */
package me.lordedex.core.utils.data.models.server

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class RegistrationResultJsonAdapter(moshi: Moshi) :
  JsonAdapter<RegistrationResult>() {

  private val options: JsonReader.Options = JsonReader.Options.of("username", "accessToken", "newUser", "code")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
    String::
    class.java, emptySet(), "username"
  )

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
    Boolean::
    class.javaPrimitiveType!!, emptySet(), "isNewUser"
  )

  @Volatile
  private var constructorRef: Constructor<RegistrationResult>? = null
  override fun toString(): String {
    return StringBuilder(40).append("GeneratedJsonAdapter(").append("RegistrationResult").append(')').toString()
  }

  override fun fromJson(reader: JsonReader): RegistrationResult {
    var username: String? = null
    var accessToken: String? = null
    var isNewUser: Boolean? = null
    var code: String? = null
    // mask2 clears bit 3, which stands for the fourth constructor parameter, code.
    val mask2 = 0x00000008.inv()
    // All bits set means every defaultable parameter takes its default; a parameter's bit is
    // cleared once it has been supplied.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> username = nullableStringAdapter.fromJson(reader)
        1 -> accessToken = nullableStringAdapter.fromJson(reader)
        2 -> isNewUser = booleanAdapter.fromJson(reader)
          ?: throw Util.unexpectedNull(
            "isNewUser",
            "newUser", reader
          )
        3 -> {
          mask0 = mask0 and mask2
          // A JSON null here sets code to null rather than its default; the default applies only
          // when the key is absent.
          code = nullableStringAdapter.fromJson(reader)
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Only "code" has a default; when it was read, the primary constructor can be used directly.
    return if (mask0 == 0xfffffff7.toInt()) {
      RegistrationResult(
        username = username,
        accessToken = accessToken,
        isNewUser = isNewUser
          ?: throw Util.missingProperty("isNewUser", "newUser", reader),
        code = code
      )
    } else {
      // The synthetic constructor takes the four fields, then the mask and a marker. With bit 3
      // still set, Kotlin fills code with its default, so {"newUser":true} yields code at its
      // default value.
      val constructor = this.constructorRef
        ?: RegistrationResult::class.java.getDeclaredConstructor(
          String::class.java, String::class.java, Boolean::class.javaPrimitiveType,
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
        )
          .also { this.constructorRef = it }
      constructor.newInstance(
        username,
        accessToken,
        isNewUser ?: throw Util.missingProperty("isNewUser", "newUser", reader),
        code,
        mask0,
        null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: RegistrationResult?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("username")
    nullableStringAdapter.toJson(writer, value_.username)
    writer.name("accessToken")
    nullableStringAdapter.toJson(writer, value_.accessToken)
    writer.name("newUser")
    booleanAdapter.toJson(writer, value_.isNewUser)
    writer.name("code")
    nullableStringAdapter.toJson(writer, value_.code)
    writer.endObject()
  }
}
