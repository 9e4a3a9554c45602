/*
 * Converts AccessResult to and from JSON, reading fileId, fileFormat and size in any order and
 * accepting null for each. A bit mask records whether size appeared. If it did, the primary
 * constructor is called directly. If not, a reflective synthetic constructor takes the mask so
 * Kotlin applies the -1 default, and that constructor is cached in a volatile field across calls.
 */
package me.lordedex.core.utils.data.models.server

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class AccessResultJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<AccessResult>() {
    private val options: JsonReader.Options = JsonReader.Options.of("fileId", "fileFormat", "size")
    /**
     * One nullable string adapter serves both fileId and fileFormat.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "fileId",
        )
    private val nullableLongAdapter: JsonAdapter<Long?> =
        moshi.adapter(
            Long::class.javaObjectType,
            emptySet(),
            "size",
        )

    @Volatile
    private var constructorRef: Constructor<AccessResult>? = null

    override fun toString(): String = "GeneratedJsonAdapter(${"AccessResult"})"

    @OptIn(ExperimentalStdlibApi::class)
    override fun fromJson(reader: JsonReader): AccessResult {
        reader.beginObject()
        var fileId: String? = null
        var fileFormat: String? = null
        var size: Long? = null
        // A set bit means that parameter still takes its default, so all bits start set; bit 2
        // (value 4) stands for size, the third parameter.
        var mask = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> fileId = nullableStringAdapter.fromJson(reader)
                1 -> fileFormat = nullableStringAdapter.fromJson(reader)
                2 -> {
                    size = nullableLongAdapter.fromJson(reader)
                    // Clearing bit 2 marks size as supplied even when the JSON value is null, so
                    // an explicit null replaces the -1 default.
                    mask = mask and 0x00000004.inv()
                }
            }
        }
        reader.endObject()
        // 0xFFFFFFFB is all ones with only bit 2 cleared, so this holds exactly when size was read
        // and no default is needed.
        return if (mask == 0xFFFFFFFB.toInt()) {
            AccessResult(
                fileId = fileId,
                fileFormat = fileFormat,
                size = size,
            )
        } else {
            // The synthetic constructor takes the three values, the mask and a marker argument.
            // Two threads may each look it up before either caches it, and then both store an
            // equivalent constructor.
            val localConstructor: Constructor<AccessResult> =
                this.constructorRef ?: AccessResult::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    Long::class.javaObjectType,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER,
                ).also { this.constructorRef = it }
                localConstructor.newInstance(
                fileId,
                fileFormat,
                size,
                mask,
                null,
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: AccessResult?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("fileId")
        nullableStringAdapter.toJson(writer, value_.fileId)
        writer.name("fileFormat")
        nullableStringAdapter.toJson(writer, value_.fileFormat)
        writer.name("size")
        nullableLongAdapter.toJson(writer, value_.size)
        writer.endObject()
    }
}
