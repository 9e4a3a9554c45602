/*
 * Converts ServerUser to and from a JSON object with the keys newUser, accessToken and username,
 * using Moshi's boolean and string adapters for the values. Reading puts each key's value in a
 * local nullable variable and skips unknown keys. It builds ServerUser only after the object
 * closes, and writing emits all three keys in a fixed order.
 */
package me.lordedex.core.utils.data.models.server

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

class ServerUserJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ServerUser>() {
  /**
   * Each name's position here is the index selectName returns, so branches 0, 1 and 2 in fromJson
   * must keep this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("newUser", "accessToken",
      "username")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "newUser")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "accessToken")

  public override fun fromJson(reader: JsonReader): ServerUser {
    var newUser: Boolean? = null
    var accessToken: String? = null
    var username: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A key that is present but holds JSON null fails at once with unexpectedNull, while a key
      // that never appears is only caught after the loop.
      when (reader.selectName(options)) {
        0 -> {
          newUser = booleanAdapter.fromJson(reader)
          if (newUser == null) {
            throw unexpectedNull("newUser", "newUser", reader)
          }
        }
        1 -> {
          accessToken = stringAdapter.fromJson(reader)
          if (accessToken == null) {
            throw unexpectedNull("accessToken", "accessToken", reader)
          }
        }
        2 -> {
          username = stringAdapter.fromJson(reader)
          if (username == null) {
            throw unexpectedNull("username", "username", reader)
          }
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example, {"newUser":true,"username":"a"} reaches here with accessToken still null, so
    // missingProperty is thrown for accessToken.
    return ServerUser(
        newUser = newUser ?: throw missingProperty("newUser", "newUser", reader),
        accessToken = accessToken ?: throw missingProperty("accessToken", "accessToken", reader),
        username = username ?: throw missingProperty("username", "username", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: ServerUser?) {
    // Only non-null values can be written here; a nullable use has to wrap this adapter with
    // nullSafe, as the message says.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("newUser")
    booleanAdapter.toJson(writer, value_.newUser)
    writer.name("accessToken")
    stringAdapter.toJson(writer, value_.accessToken)
    writer.name("username")
    stringAdapter.toJson(writer, value_.username)
    writer.endObject()
  }

  public override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("ServerUser").append(')')
  }
}
