/*
 * Converts UploadFileResponse to and from JSON with Moshi. fromJson reads keys in any order and
 * clears one bit of an int mask for each property it sees. It then calls the primary constructor
 * when all three properties were present, and otherwise a defaults constructor found by reflection
 * and cached in constructorRef. toJson writes all three keys in a fixed order.
 */
package me.lordedex.core.utils.data.models.server

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * <p>
 * A @see {@link JsonAdapter} for {@link UploadFileResponse}. </p>
 * <ul>
 *     <li>Properties absent from the json fall back to their constructor defaults.  </li>
 * </ul>
 *
 */
class UploadFileResponseJsonAdapter(moshi: Moshi) : JsonAdapter<UploadFileResponse>() {

    /**
     * The position of each name here is the index selectName returns for the when branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("fileId", "fileFormat","size")


    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "fileId")
    /**
     * The boxed Long type gives an adapter that reads JSON null as null instead of failing.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(), "size")

    @Volatile
    private var constructorRef: Constructor<UploadFileResponse>? = null



    override fun toString(): String {
        // 40 is the exact length of the result: 21 + 18 + 1 characters.
        val s = StringBuilder(40)
        s.append("GeneratedJsonAdapter(").append("UploadFileResponse")
        return s.append(')').toString()
    }

    override fun fromJson(reader: JsonReader): UploadFileResponse {
        reader.beginObject()

        // One bit per defaulted property; a cleared bit means the property was read.
        var mask = -1
        var fileId: String? = null
        var fileFormat: String? = null
        var size: Long? = null


        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null is stored as null and still clears the bit, so it replaces
                // the default instead of falling back to it.
                0 -> {
                    fileId = nullableStringAdapter.fromJson(reader)
                    mask = mask and (1 shl 0).inv()
                }
                1 -> {
                    fileFormat = nullableStringAdapter.fromJson(reader)
                    mask = mask and (1 shl 1).inv()
                }
                2 -> {
                    size = nullableLongAdapter.fromJson(reader)
                    mask = mask and (1 shl 2).inv()
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // When all three bits are cleared, mask is -1 - 1 - 2 - 4 = -8.
        reader.endObject()

        // All properties were present: use the primary constructor.
        if (mask == -8) {
            return UploadFileResponse(
                    fileId = fileId,
                    fileFormat = fileFormat,
                    size = size

            )
        }

        // Otherwise the synthetic defaults constructor fills in the missing properties.
        val localConstructor = constructorRef ?: UploadFileResponse::class.java.getDeclaredConstructor(
                String::class.java, String::class.java, Long::class.javaObjectType,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                .also { constructorRef = it }
        // Set bits in mask mark the parameters that get their defaults. For example, if only size
        // is present, mask is -1 - 4 = -5, so fileId and fileFormat take their defaults. The
        // trailing null fills the marker parameter.
        return localConstructor.newInstance(fileId, fileFormat, size, mask, null)



    }

    override fun toJson(writer: JsonWriter, value: UploadFileResponse?) {
        if (value == null) {
            // Null is rejected here; an adapter wrapped with nullSafe handles null before this
            // point.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("fileId")
        nullableStringAdapter.toJson(writer, value.fileId)
        writer.name("fileFormat")
        nullableStringAdapter.toJson(writer, value.fileFormat)
        writer.name("size")
        // A null property value is passed to the nullable adapter rather than skipped here.
        nullableLongAdapter.toJson(writer,value.size)
        writer.endObject()

    }

}
