/*
 * Reads a JSON object into a ProfileEntity and writes one back, using one Moshi adapter per value
 * type, each built once per adapter instance. fromJson walks the object's names through a fixed
 * option table and decodes each value with the matching adapter. It tracks in a bit mask which
 * constructor parameters with defaults were present. When all of them appeared it calls the
 * constructor directly; otherwise it calls the Kotlin synthetic defaults constructor by reflection
 * and caches that constructor for later calls. The id property is not a constructor parameter and
 * is assigned after construction, and toJson writes all seventeen names in the option table's
 * order.
 */
package me.lordedex.core.utils.data.models.db.profile

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import kotlin.jvm.internal.DefaultConstructorMarker
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull
import java.lang.reflect.Constructor

class ProfileEntityJsonAdapter(moshi: Moshi) : JsonAdapter<ProfileEntity>() {
  /**
   * The position of each name is the index selectName returns and the when branch that handles it.
   * For indices 0 to 15 it also matches the constructor parameter order and the mask bit, so
   * reordering this list breaks both.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("idProfile", "uid", "isLordedex",
      "firstName", "lastName", "nickname", "phoneBookId", "phoneBookFirstName", "phoneBookLastName",
      "avatarPath", "avatarFileId", "isStranger", "lastOnlineTS", "isTyping", "isBlocked",
      "isInMyContactList", "id")

  /**
   * One adapter serves every non-null String property; a JSON null read through it makes the
   * caller throw unexpectedNull.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "idProfile")

  /**
   * Used for uid, avatarPath and avatarFileId, where a JSON null is kept as null instead of
   * throwing.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "uid")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "isLordedex")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.java,
      emptySet(), "phoneBookId")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "lastOnlineTS")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "isBlocked")

  /**
   * Synthetic defaults constructor, looked up on the first reflective build and reused by later
   * calls.
   */
  @Volatile
  private var constructorRef: Constructor<ProfileEntity>? = null

  /**
   * Capacity 35 is exactly the length of the text produced: 21 + 13 + 1 characters.
   */
  public override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("ProfileEntity").append(')')
  }

  public override fun fromJson(reader: JsonReader): ProfileEntity {
    var idProfile: String? = null
    var uid: String? = null
    // Primitive-typed locals start at a non-null placeholder because newInstance cannot unbox null
    // into a primitive parameter. When the name is absent, the synthetic constructor replaces the
    // placeholder with the declared default.
    var isLordedex: Boolean? = false
    var firstName: String? = null
    var lastName: String? = null
    var nickname: String? = null
    var phoneBookId: Long? = null
    var phoneBookFirstName: String? = null
    var phoneBookLastName: String? = null
    var avatarPath: String? = null
    var avatarFileId: String? = null
    var isStranger: Boolean? = false
    var lastOnlineTS: Long? = 0L
    var isTyping: Boolean? = false
    var isBlocked: Int? = 0
    var isInMyContactList: Boolean? = false
    var id: Long? = null
    // Starts with all bits set. Each defaulted parameter that is read clears its own bit, so a bit
    // still set tells the synthetic constructor to use that parameter's default.
    var mask: Int = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // -1 means the name is not in options; its value is skipped so the reader stays positioned
      // on the next name.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        // Indices 0, 3 and 4 have no default and clear no mask bit. A JSON null for them throws
        // here, and their absence is checked with missingProperty after the loop.
        0 -> idProfile = stringAdapter.fromJson(reader) ?: throw unexpectedNull("idProfile",
            "idProfile", reader)
        1 -> {
          // JSON null is accepted here, so the bit is cleared even for an explicit null and the
          // constructor receives null rather than the default.
          uid = nullableStringAdapter.fromJson(reader)
          mask = mask and (1 shl 1).inv()
        }
        2 -> {
          isLordedex = booleanAdapter.fromJson(reader) ?: throw unexpectedNull("isLordedex",
              "isLordedex", reader)
          mask = mask and (1 shl 2).inv()
        }
        3 -> firstName = stringAdapter.fromJson(reader) ?: throw unexpectedNull("firstName",
            "firstName", reader)
        4 -> lastName = stringAdapter.fromJson(reader) ?: throw unexpectedNull("lastName",
            "lastName", reader)
        5 -> {
          nickname = stringAdapter.fromJson(reader) ?: throw unexpectedNull("nickname", "nickname",
              reader)
          mask = mask and (1 shl 5).inv()
        }
        6 -> {
          phoneBookId = nullableLongAdapter.fromJson(reader)
          mask = mask and (1 shl 6).inv()
        }
        7 -> {
          phoneBookFirstName = stringAdapter.fromJson(reader) ?: throw
              unexpectedNull("phoneBookFirstName", "phoneBookFirstName", reader)
          mask = mask and (1 shl 7).inv()
        }
        8 -> {
          phoneBookLastName = stringAdapter.fromJson(reader) ?: throw
              unexpectedNull("phoneBookLastName", "phoneBookLastName", reader)
          mask = mask and (1 shl 8).inv()
        }
        9 -> {
          avatarPath = nullableStringAdapter.fromJson(reader)
          mask = mask and (1 shl 9).inv()
        }
        10 -> {
          avatarFileId = nullableStringAdapter.fromJson(reader)
          mask = mask and (1 shl 10).inv()
        }
        11 -> {
          isStranger = booleanAdapter.fromJson(reader) ?: throw unexpectedNull("isStranger",
              "isStranger", reader)
          mask = mask and (1 shl 11).inv()
        }
        12 -> {
          lastOnlineTS = longAdapter.fromJson(reader) ?: throw unexpectedNull("lastOnlineTS",
              "lastOnlineTS", reader)
          mask = mask and (1 shl 12).inv()
        }
        13 -> {
          isTyping = booleanAdapter.fromJson(reader) ?: throw unexpectedNull("isTyping",
              "isTyping", reader)
          mask = mask and (1 shl 13).inv()
        }
        14 -> {
          isBlocked = intAdapter.fromJson(reader) ?: throw unexpectedNull("isBlocked",
              "isBlocked", reader)
          mask = mask and (1 shl 14).inv()
        }
        15 -> {
          isInMyContactList = booleanAdapter.fromJson(reader) ?: throw
              unexpectedNull("isInMyContactList", "isInMyContactList", reader)
          mask = mask and (1 shl 15).inv()
        }
        // id is not a constructor argument. A JSON null throws, while an absent name leaves
        // whatever value the constructed entity already holds.
        16 -> id = longAdapter.fromJson(reader) ?: throw unexpectedNull("id", "id", reader)
        else -> {
        }
      }
    }
    reader.endObject()
    // 0xffff0019 leaves set only bits 0, 3 and 4 (the three required strings, which never clear)
    // plus bits 16 to 31, so equality means every defaulted parameter was read. Example: JSON
    // without uid keeps bit 1, giving 0xffff001b, so the reflective branch runs.
    if (mask == 0xffff0019.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly

      return ProfileEntity(
          idProfile = idProfile ?: throw missingProperty("idProfile", "idProfile", reader),
          uid = uid,
          isLordedex = isLordedex!!,
          firstName = firstName ?: throw missingProperty("firstName", "firstName", reader),
          lastName = lastName ?: throw missingProperty("lastName", "lastName", reader),
          nickname = nickname!!,
          phoneBookId = phoneBookId,
          phoneBookFirstName = phoneBookFirstName!!,
          phoneBookLastName = phoneBookLastName!!,
          avatarPath = avatarPath,
          avatarFileId = avatarFileId,
          isStranger = isStranger!!,
          lastOnlineTS = lastOnlineTS!!,
          isTyping = isTyping!!,
          isBlocked = isBlocked!!,
          isInMyContactList = isInMyContactList!!
      ).also { it.id = id ?: it.id }
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val constructor = this.constructorRef ?: ProfileEntity::class.java.getDeclaredConstructor(*arrayOf(
          String::class.java,
          String::class.java,
          Boolean::class.javaPrimitiveType,
          String::class.java,
          String::class.java,
          String::class.java,
          Long::class.java,
          String::class.java,
          String::class.java,
          String::class.java,
          String::class.java,
          Boolean::class.javaPrimitiveType,
          Long::class.javaPrimitiveType,
          Boolean::class.javaPrimitiveType,
          Int::class.javaPrimitiveType,
          Boolean::class.javaPrimitiveType,
          Int::class.javaPrimitiveType,
          DefaultConstructorMarker::class.java)).also {
              // The cache is written only when the lookup ran because constructorRef was still
              // null.
              this.constructorRef = it
          }
      // Arguments follow constructor order, then the mask, then null for the
      // DefaultConstructorMarker slot. The parameter-type list above must match this order and
      // each boxed or primitive type; for example, phoneBookId is a boxed Long while lastOnlineTS
      // is a primitive long.
      return constructor.newInstance(
          idProfile ?: throw missingProperty("idProfile", "idProfile", reader),
          uid,
          isLordedex,
          firstName ?: throw missingProperty("firstName", "firstName", reader),
          lastName ?: throw missingProperty("lastName", "lastName", reader),
          nickname,
          phoneBookId,
          phoneBookFirstName,
          phoneBookLastName,
          avatarPath,
          avatarFileId,
          isStranger,
          lastOnlineTS,
          isTyping,
          isBlocked,
          isInMyContactList,
          mask,
          null
      ).also { it.id = id ?: it.id }
    }
  }

  /**
   * A null value always throws; the message directs callers to nullSafe for nullable values.
   */
  public override fun toJson(writer: JsonWriter, value: ProfileEntity?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every property is written, including id, which fromJson applies after construction, so the
    // output reads back through fromJson.
    writer.beginObject()
    writer.name("idProfile")
    stringAdapter.toJson(writer, value.idProfile)
    writer.name("uid")
    nullableStringAdapter.toJson(writer, value.uid)
    writer.name("isLordedex")
    booleanAdapter.toJson(writer, value.isLordedex)
    writer.name("firstName")
    stringAdapter.toJson(writer, value.firstName)
    writer.name("lastName")
    stringAdapter.toJson(writer, value.lastName)
    writer.name("nickname")
    stringAdapter.toJson(writer, value.nickname)
    writer.name("phoneBookId")
    nullableLongAdapter.toJson(writer, value.phoneBookId)
    writer.name("phoneBookFirstName")
    stringAdapter.toJson(writer, value.phoneBookFirstName)
    writer.name("phoneBookLastName")
    stringAdapter.toJson(writer, value.phoneBookLastName)
    writer.name("avatarPath")
    nullableStringAdapter.toJson(writer, value.avatarPath)
    writer.name("avatarFileId")
    nullableStringAdapter.toJson(writer, value.avatarFileId)
    writer.name("isStranger")
    booleanAdapter.toJson(writer, value.isStranger)
    writer.name("lastOnlineTS")
    longAdapter.toJson(writer, value.lastOnlineTS)
    writer.name("isTyping")
    booleanAdapter.toJson(writer, value.isTyping)
    writer.name("isBlocked")
    intAdapter.toJson(writer, value.isBlocked)
    writer.name("isInMyContactList")
    booleanAdapter.toJson(writer, value.isInMyContactList)
    writer.name("id")
    longAdapter.toJson(writer, value.id)
    writer.endObject()
  }
}
