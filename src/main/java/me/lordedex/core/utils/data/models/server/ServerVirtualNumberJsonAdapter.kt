/*
 * Converts ServerVirtualNumber to and from a JSON object with seven optional keys, handing each
 * value to a nullable Int, String or Double adapter from Moshi. fromJson records in a bit mask
 * which keys appeared. When all seven are present it calls the constructor directly; otherwise it
 * calls Kotlin's synthetic default-arguments constructor by reflection and caches it. toJson
 * writes all seven keys in a fixed order.
 */
package me.lordedex.core.utils.data.models.server

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Objects

internal class ServerVirtualNumberJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ServerVirtualNumber>() {
    /**
     * The key order fixes the index that selectName returns, and so which mask bit each key
     * clears: numberId clears 0x1, number 0x2, and so on up to status at 0x40.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "numberId",
        "number",
        "orderDate",
        "stopDate",
        "period",
        "cost",
        "status",
    )

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(
        Int::class.javaObjectType,
        emptySet(),
        "numberId",
    )

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "number",
    )

    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(
        Double::class.javaObjectType,
        emptySet(),
        "cost",
    )

    /**
     * This is filled on the first read that lacks a key. If threads race, the lookup simply
     * repeats and the cache ends up holding the same constructor.
     */
    @Volatile
    private var constructorRef: Constructor<ServerVirtualNumber>? = null

    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("ServerVirtualNumber").append(')')
    }

    override fun fromJson(reader: JsonReader): ServerVirtualNumber? {
        reader.beginObject()
        var numberId: Int? = null
        var number: String? = null
        var orderDate: String? = null
        var stopDate: String? = null
        var period: Int? = null
        var cost: Double? = null
        var status: Int? = null
        // All bits start set and each key read clears its own bit, so any bit still set at the end
        // marks a parameter left to its default. A JSON null still clears the bit, so an explicit
        // null replaces the default.
        var mask = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped along with their values, so extra server fields do
                    // not break parsing.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    numberId = nullableIntAdapter.fromJson(reader)
                    mask = mask and 1.inv()
                }

                1 -> {
                    number = nullableStringAdapter.fromJson(reader)
                    mask = mask and 2.inv()
                }

                2 -> {
                    orderDate = nullableStringAdapter.fromJson(reader)
                    mask = mask and 4.inv()
                }

                3 -> {
                    stopDate = nullableStringAdapter.fromJson(reader)
                    mask = mask and 8.inv()
                }

                4 -> {
                    period = nullableIntAdapter.fromJson(reader)
                    mask = mask and 0x10.inv()
                }

                5 -> {
                    cost = nullableDoubleAdapter.fromJson(reader)
                    mask = mask and 0x20.inv()
                }

                6 -> {
                    status = nullableIntAdapter.fromJson(reader)
                    mask = mask and 0x40.inv()
                }
            }
        }
        reader.endObject()
        // 0xffffff80 is -1 with the low seven bits cleared, meaning every key was present.
        // Example: a body with only numberId and cost ends with mask 0xffffffde, so it misses this
        // branch.
        if (mask == 0xffffff80.toInt()) {
            return ServerVirtualNumber(
                numberId = numberId,
                number = number,
                orderDate = orderDate,
                stopDate = stopDate,
                period = period,
                cost = cost,
                status = status,
            )
        }
        // The parameter types are the seven properties, then the mask Int, then the
        // DefaultConstructorMarker that Kotlin's default-arguments constructor expects.
        val localConstructor: Constructor<ServerVirtualNumber> = this.constructorRef
            ?: ServerVirtualNumber::class.java.getDeclaredConstructor(
                Int::class.javaObjectType,
                String::class.java,
                String::class.java,
                String::class.java,
                Int::class.javaObjectType,
                Double::class.javaObjectType,
                Int::class.javaObjectType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { this.constructorRef = it }
        // For each bit still set in the mask, the constructor uses the declared default instead of
        // the value passed. The trailing null fills the marker slot.
        return localConstructor.newInstance(
            numberId,
            number,
            orderDate,
            stopDate,
            period,
            cost,
            status,
            mask,
            null,
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value_: ServerVirtualNumber?,
    ) {
        // Throws on a null value, so writing null needs the adapter wrapped with nullSafe().
        val value = Objects.requireNonNull<ServerVirtualNumber>(value_) {
            "value_ was null! Wrap in .nullSafe() to write nullable values."
        }
        writer.beginObject()
        writer.name("numberId")
        nullableIntAdapter.toJson(writer, value.numberId)
        writer.name("number")
        nullableStringAdapter.toJson(writer, value.number)
        writer.name("orderDate")
        nullableStringAdapter.toJson(writer, value.orderDate)
        writer.name("stopDate")
        nullableStringAdapter.toJson(writer, value.stopDate)
        writer.name("period")
        nullableIntAdapter.toJson(writer, value.period)
        writer.name("cost")
        nullableDoubleAdapter.toJson(writer, value.cost)
        writer.name("status")
        nullableIntAdapter.toJson(writer, value.status)
        writer.endObject()
    }
}
