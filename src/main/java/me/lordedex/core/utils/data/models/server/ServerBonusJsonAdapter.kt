/*
 * Converts ServerBonus to and from JSON, where both balance and currencyCode are optional. Unlike
 * the other adapters, fromJson never throws for null or absent keys. Each slot simply stays null,
 * so {} yields ServerBonus(null, null). toJson writes the two keys in a fixed order.
 */
package me.lordedex.core.utils.data.models.server

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ServerBonusJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ServerBonus>() {
    private val options: JsonReader.Options = JsonReader.Options.of("balance", "currencyCode")

    /**
     * javaObjectType asks for the boxed Double adapter, so a JSON null can be carried as a null
     * balance.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
        emptySet(), "balance")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "currencyCode")

    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("ServerBonus").append(')')
    }

    override fun fromJson(reader: JsonReader): ServerBonus {
        var balance: Double? = null
        var currencyCode: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> balance = nullableDoubleAdapter.fromJson(reader)
                1 -> currencyCode = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // An unknown key is skipped along with its value, so the loop moves on to the
                    // next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ServerBonus(
                balance = balance,
                currencyCode = currencyCode
        )
    }

    override fun toJson(writer: JsonWriter, serverBonus: ServerBonus?) {
        if (serverBonus == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("balance")
        // A null field goes through the writer's null handling, which by default leaves the key
        // out unless serializeNulls is on.
        nullableDoubleAdapter.toJson(writer, serverBonus.balance)
        writer.name("currencyCode")
        nullableStringAdapter.toJson(writer, serverBonus.currencyCode)
        writer.endObject()
    }
}
