/*
 * Converts IpInfoResult to and from a JSON object with fourteen string fields. fromJson reads each
 * field into a local and throws for a required field that is null or absent. It also records in
 * mask0 which optional fields appeared. When all of them did, it calls the constructor directly.
 * Otherwise it goes through the Kotlin defaults constructor, which it finds by reflection and
 * caches in constructorRef. toJson writes every field in the same order as options.
 */
package me.lordedex.core.utils.data.models.server

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Objects

class IpInfoResultJsonAdapter(moshi: Moshi) : JsonAdapter<IpInfoResult>() {
    /**
     * The position of each name is the index that selectName returns, and the when branches 0 to
     * 13 depend on it, so reordering names would send values to the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("status", "country", "countryCode",
        "region", "regionName", "city", "zip", "lat", "lon", "timezone", "isp", "org", "as", "query")

    /**
     * Used for the three required fields; fromJson turns a null result into an exception.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "status")

    /**
     * Same String type but allowed to yield null, used for the eleven optional fields.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "region")

    @Volatile
    private var constructorRef: Constructor<IpInfoResult>? = null
    override fun toString(): String = buildString(34) { append("GeneratedJsonAdapter(").append("IpInfoResult").append(')') }
    override fun fromJson(reader: JsonReader): IpInfoResult {
        reader.beginObject()
        var status: String? = null
        var country: String? = null
        var countryCode: String? = null
        var region: String? = null
        var regionName: String? = null
        var city: String? = null
        var zip: String? = null
        var lat: String? = null
        var lon: String? = null
        var timezone: String? = null
        var isp: String? = null
        var org: String? = null
        var `as`: String? = null
        var query: String? = null
        // Starts with every bit set. Bit n stands for constructor parameter n, and a set bit tells
        // the defaults constructor to use that parameter's default; bits 3 to 13 belong to the
        // optional fields.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null throws unexpectedNull here, while an absent field is reported
                    // only after endObject.
                    status = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status", "status", reader)
                }

                1 -> {
                    country = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("country", "country", reader)
                }

                2 -> {
                    countryCode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("countryCode", "countryCode", reader)
                }

                3 -> {
                    region = nullableStringAdapter.fromJson(reader)
                    // Clearing bit 3 (value 8) marks region as supplied, even when the JSON value
                    // was null, so the read value is passed instead of the default.
                    mask0 = mask0 and 8.inv()
                }

                4 -> {
                    regionName = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 16.inv()
                }

                5 -> {
                    city = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 32.inv()
                }

                6 -> {
                    zip = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 64.inv()
                }

                7 -> {
                    lat = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 128.inv()
                }

                8 -> {
                    lon = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 256.inv()
                }

                9 -> {
                    timezone = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 512.inv()
                }

                10 -> {
                    isp = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 1024.inv()
                }

                11 -> {
                    org = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 2048.inv()
                }

                12 -> {
                    `as` = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 4096.inv()
                }

                13 -> {
                    query = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 8192.inv()
                }

                -1 -> {
                    // Unknown names and their values are skipped, so extra fields in the input are
                    // ignored.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Every optional property was present, so no defaults are needed
        if(mask0 == -16377) {
            // -16377 is -1 with bits 3 to 13 cleared (8+16+…+8192 = 16376). Bits 0 to 2 stay set
            // because the required fields never clear them. For example, a body with only status,
            // country, countryCode and city gives -1 and not 32 = -33, so the else branch runs.
            return IpInfoResult(
                status = status ?: throw Util.missingProperty("status", "status", reader),
                country = country ?: throw Util.missingProperty("country", "country", reader),
                countryCode = countryCode ?: throw Util.missingProperty("countryCode", "countryCode", reader),
                region = region,
                regionName = regionName,
                city = city,
                zip = zip,
                lat = lat,
                lon = lon,
                timezone = timezone,
                isp = isp,
                org = org,
                `as` = `as`,
                query = query
            )
        } else {
            // Synthetic defaults constructor: the mask marks which properties take their default value
            val localConstructor: Constructor<IpInfoResult> = this.constructorRef ?:
            IpInfoResult::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                    String::class.java, String::class.java, String::class.java, String::class.java, String::class.java,
                    String::class.java, String::class.java, String::class.java, String::class.java, String::class.java,
                    String::class.java, String::class.java, Int::class.javaPrimitiveType!!,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }

            // Arguments must follow the looked-up signature: fourteen strings, then the mask, then
            // null for the marker. Set bits 0 to 2 have no effect because those parameters have no
            // defaults.
            return localConstructor.newInstance(status ?: throw Util.missingProperty("status", "status", reader),
                country ?: throw Util.missingProperty("country", "country", reader),
                countryCode ?: throw Util.missingProperty("countryCode", "countryCode", reader),
                region,
                regionName,
                city,
                zip,
                lat,
                lon,
                timezone,
                isp,
                org,
                `as`,
                query,
                mask0,
                null)
        }
    }
    override fun toJson(writer: JsonWriter, value: IpInfoResult?) {
        // A null value throws NullPointerException unless the adapter is wrapped with nullSafe().
        val value_ = Objects.requireNonNull<IpInfoResult>(value, "value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("status")
        stringAdapter.toJson(writer, value_.status)
        writer.name("country")
        stringAdapter.toJson(writer, value_.country)
        writer.name("countryCode")
        stringAdapter.toJson(writer, value_.countryCode)
        writer.name("region")
        // Whether a null optional field appears in the output depends on the writer's
        // serializeNulls setting.
        nullableStringAdapter.toJson(writer, value_.region)
        writer.name("regionName")
        nullableStringAdapter.toJson(writer, value_.regionName)
        writer.name("city")
        nullableStringAdapter.toJson(writer, value_.city)
        writer.name("zip")
        nullableStringAdapter.toJson(writer, value_.zip)
        writer.name("lat")
        nullableStringAdapter.toJson(writer, value_.lat)
        writer.name("lon")
        nullableStringAdapter.toJson(writer, value_.lon)
        writer.name("timezone")
        nullableStringAdapter.toJson(writer, value_.timezone)
        writer.name("isp")
        nullableStringAdapter.toJson(writer, value_.isp)
        writer.name("org")
        nullableStringAdapter.toJson(writer, value_.org)
        writer.name("as")
        nullableStringAdapter.toJson(writer, value_.`as`)
        writer.name("query")
        nullableStringAdapter.toJson(writer, value_.query)
        writer.endObject()
    }
}
