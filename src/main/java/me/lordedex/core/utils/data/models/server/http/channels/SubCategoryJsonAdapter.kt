/*
 * Converts SubCategory values to and from JSON objects keyed id, name, totalCount and channels,
 * and hands each value to a Moshi adapter fetched once at construction. fromJson reads fields into
 * locals and marks in a bit mask which of totalCount and channels arrived. It calls the
 * constructor directly if both did, and otherwise a cached, reflectively found defaults
 * constructor.
 */
package me.lordedex.core.utils.data.models.server.http.channels

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SubCategoryJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SubCategory>() {

    /**
     * The order of this list must match the branch numbers in fromJson, and selectName returns -1
     * for any unknown key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "name",
        "totalCount",
        "channels")

    /**
     * Shared by id and totalCount.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
        emptySet(),
        "id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(),
        "name")

    private val listOfChannelAdapter: JsonAdapter<List<Channel>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, Channel::class.java),
        emptySet(),
        "channels")

    @Volatile
    private var constructorRef: Constructor<SubCategory>? = null

    /**
     * 33 is the exact length of the built text: 21 + 11 + 1.
     */
    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("SubCategory").append(')')
    }

    override fun fromJson(reader: JsonReader): SubCategory {
        var id: Int? = null
        var name: String? = null
        // Starts at 0, not null, because the defaults constructor takes a primitive int; if the
        // key is absent its mask bit stays set and this value is ignored.
        var totalCount: Int? = 0
        var channels: List<Channel>? = null
        reader.beginObject()
        // Bits 2 and 3 stand for the third and fourth parameters, totalCount and channels, and
        // each is cleared once its key is read.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
            // A JSON null throws here, while a missing id throws only after the loop.
            0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
            1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
            2 -> {
                totalCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("totalCount", "totalCount", reader)
                mask0 = mask0 and 4.inv()
            }
            3 -> {
                channels = listOfChannelAdapter.fromJson(reader) ?: throw Util.unexpectedNull("channels", "channels", reader)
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
        // 0xfffffff3 is -1 with bits 2 and 3 cleared; if only totalCount was read the mask is
        // 0xfffffffb and the reflective path runs.
        if (mask0 == 0xfffffff3.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return SubCategory(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                name = name ?: throw Util.missingProperty("name", "name", reader),
                totalCount = totalCount!!,
                channels = channels!!)
        }
        // Reflectively invoke the synthetic defaults constructor
        @Suppress("UNCHECKED_CAST")
        val localConstructor: Constructor<SubCategory> = this.constructorRef ?:
                SubCategory::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
                String::class.java,
                Int::class.javaPrimitiveType,
                List::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it
                }
        // Arguments follow the parameter list looked up above, and mask0 marks which positions
        // take their defaults.
        return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                name ?: throw Util.missingProperty("name", "name", reader),
                totalCount,
                channels,
                mask0,
                /* DefaultConstructorMarker */ null)
    }

    override fun toJson(writer: JsonWriter, value_: SubCategory?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All four keys are written in this fixed order.
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("totalCount")
        intAdapter.toJson(writer, value_.totalCount)
        writer.name("channels")
        listOfChannelAdapter.toJson(writer, value_.channels)
        writer.endObject()
    }
}
