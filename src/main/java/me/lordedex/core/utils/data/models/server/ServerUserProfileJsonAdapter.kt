/*
 * Converts ServerUserProfile to and from JSON and keeps the class's constructor defaults for keys
 * missing from the input. fromJson records in a bit mask which defaulted keys it saw. If all were
 * seen, it calls the primary constructor. Otherwise it calls the defaults-aware constructor by
 * reflection with that mask, so absent fields take their declared defaults. toJson writes the
 * seven keys in declaration order.
 */
package me.lordedex.core.utils.data.models.server

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import java.lang.reflect.Constructor

import com.squareup.moshi.internal.Util.DEFAULT_CONSTRUCTOR_MARKER
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

class ServerUserProfileJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ServerUserProfile>() {
  private val options: JsonReader.Options = JsonReader.Options.of("uid", "fileId", "firstName",
      "lastName", "img", "userId", "nickname")

  /**
   * Shared by all six nullable fields, so a JSON null is accepted and stored as null.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "uid")

  /**
   * Used only for userId, and the null check below rejects a JSON null for it.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "userId")

  /**
   * Caches the reflected defaults constructor after its first lookup, so later partial objects
   * skip getDeclaredConstructor. Volatile makes a value stored by one thread visible to others.
   */
  @Volatile
  private var constructorRef: Constructor<ServerUserProfile>? = null

  public override fun fromJson(reader: JsonReader): ServerUserProfile {
    var uid: String? = null
    var fileId: String? = null
    var firstName: String? = null
    var lastName: String? = null
    var img: String? = null
    var userId: String? = null
    var nickname: String? = null
    // Starts with every bit set, and each defaulted field clears its bit when its key appears: uid
    // is bit 0, img is bit 4 and nickname is bit 6. A key counts as present even with a null
    // value, so an explicit null replaces the default empty string.
    var `mask0`: Int = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          uid = nullableStringAdapter.fromJson(reader)
          `mask0` = `mask0` and 0x1.inv()
        }
        1 -> {
          fileId = nullableStringAdapter.fromJson(reader)
          `mask0` = `mask0` and (0x1 shl 1).inv()
        }
        2 -> {
          firstName = nullableStringAdapter.fromJson(reader)
          `mask0` = `mask0` and (0x1 shl 2).inv()
        }
        3 -> {
          lastName = nullableStringAdapter.fromJson(reader)
          `mask0` = `mask0` and (0x1 shl 3).inv()
        }
        4 -> {
          img = nullableStringAdapter.fromJson(reader)
          `mask0` = `mask0` and (0x1 shl 4).inv()
        }
        5 -> {
          userId = stringAdapter.fromJson(reader)
          if (userId == null) {
            throw unexpectedNull("userId", "userId", reader)
          }
        }
        6 -> {
          nickname = nullableStringAdapter.fromJson(reader)
          `mask0` = `mask0` and (0x1 shl 6).inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()

    // 0xFFFFFFA0 is -1 with bits 0 to 4 and bit 6 cleared, which means all six defaulted keys were
    // present. Bit 5 belongs to userId, which has no default and is never cleared. If only
    // nickname is absent, bit 6 stays set, the mask is 0xFFFFFFE0 and the reflective path runs.
    if (`mask0` == 0xFFFFFFA0.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return ServerUserProfile(
          uid,
          fileId,
          firstName,
          lastName,
          img,
          userId ?: throw missingProperty("userId", "userId", reader),
          nickname
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      val localConstructor: Constructor<ServerUserProfile> =
          this.constructorRef ?:
          ServerUserProfile::class.java.getDeclaredConstructor(String::class.java, String::class.java,
              String::class.java, String::class.java, String::class.java, String::class.java,
              String::class.java, Int::class.javaPrimitiveType,
              DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      // The mask tells the synthetic constructor which arguments to replace with defaults, and the
      // trailing null fills the marker parameter.
      return localConstructor.newInstance(
          uid,
          fileId,
          firstName,
          lastName,
          img,
          userId ?: throw missingProperty("userId", "userId", reader),
          nickname,
          `mask0`,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: ServerUserProfile?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("uid")
    nullableStringAdapter.toJson(writer, value_.uid)
    writer.name("fileId")
    nullableStringAdapter.toJson(writer, value_.fileId)
    writer.name("firstName")
    nullableStringAdapter.toJson(writer, value_.firstName)
    writer.name("lastName")
    nullableStringAdapter.toJson(writer, value_.lastName)
    writer.name("img")
    nullableStringAdapter.toJson(writer, value_.img)
    writer.name("userId")
    stringAdapter.toJson(writer, value_.userId)
    writer.name("nickname")
    nullableStringAdapter.toJson(writer, value_.nickname)
    writer.endObject()
  }

  public override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("ServerUserProfile").append(')')
  }
}
