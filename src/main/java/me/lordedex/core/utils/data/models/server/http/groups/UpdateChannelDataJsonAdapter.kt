/*
 * Converts UpdateChannelData to and from a JSON object with Moshi. fromJson matches each key
 * against the options table by index and reads its value through one shared nullable string
 * adapter. It also clears a bit in a mask for every key it finds. If all four keys were present,
 * the public constructor is called. Otherwise a reflective defaults constructor is looked up once,
 * cached in constructorRef, and given the mask so that absent fields keep their declared defaults.
 * toJson writes all four keys in a fixed order.
 */
package me.lordedex.core.utils.data.models.server.http.groups

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UpdateChannelDataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<UpdateChannelData>() {
  /**
   * The position of each name sets the selectName result, 0 to 3, that fromJson maps to a field,
   * so reordering these names would put values into the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("name", "description", "avatar",
      "link")

  /**
   * One adapter serves all four fields because each is a nullable String.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "name")

  /**
   * Volatile lets a constructor cached by one thread be seen by others, and a race between threads
   * only repeats the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<UpdateChannelData>? = null

  /**
   * The capacity of 39 is the exact length of the resulting text: 21 characters, then 17, then 1.
   */
  public override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("UpdateChannelData").append(')') }

  public override fun fromJson(reader: JsonReader): UpdateChannelData {
    var name: String? = null
    var description: String? = null
    var avatar: String? = null
    var link: String? = null
    // Each cleared bit marks a property that was present in the JSON.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          name = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          description = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          avatar = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 4.inv()
        }
        3 -> {
          link = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 8.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Clearing the four low bits of -1 gives -16, so this branch runs only when every key
    // appeared. For example, a missing link key leaves bit 8 set and mask0 ends at -8.
    if (mask0 == -16) {
      return UpdateChannelData(
          name = name,
          description = description,
          avatar = avatar,
          link = link
      )
    } else {
      // Some properties were absent: use the synthetic defaults constructor.
      val localConstructor: Constructor<UpdateChannelData> = this.constructorRef
          ?: UpdateChannelData::class.java.getDeclaredConstructor(String::class.java,
              String::class.java, String::class.java, String::class.java,
              Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
              .also { this.constructorRef = it }
      // The set bits in the mask tell the defaults constructor which parameters to replace with
      // their declared defaults, and the trailing null fills the marker parameter.
      return localConstructor.newInstance(
          name,
          description,
          avatar,
          link,
          mask0,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, request: UpdateChannelData?) {
    if (request == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    // Null fields still get their key written here, and whether a null value actually appears
    // depends on the writer's serializeNulls setting.
    writer.name("name")
    nullableStringAdapter.toJson(writer, request.name)
    writer.name("description")
    nullableStringAdapter.toJson(writer, request.description)
    writer.name("avatar")
    nullableStringAdapter.toJson(writer, request.avatar)
    writer.name("link")
    nullableStringAdapter.toJson(writer, request.link)
    writer.endObject()
  }
}
