/*
 * Converts ServiceResult objects to and from JSON objects with the keys status, message and body,
 * passing each value to an adapter obtained from the supplied Moshi instance. Reading collects the
 * fields it finds, then builds the result. It uses the plain constructor when status and message
 * are both present, and otherwise the reflective defaults constructor, which is cached after the
 * first lookup. Body is assigned afterwards as a property. Writing always emits all three keys,
 * nulls included.
 */
package me.lordedex.core.utils.arch

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import kotlin.jvm.internal.DefaultConstructorMarker
import java.lang.reflect.Constructor
import java.lang.reflect.Type

class ServiceResultJsonAdapter<T>(
    moshi: Moshi, types: Array<Type>
) : JsonAdapter<ServiceResult<T>>() {

    /**
     * Exactly one type argument, for T, is accepted because the body adapter is built from
     * types[0].
     */
    init {
        require(types.size == 1) {
            "TypeVariable mismatch: Expecting 1 type for generic type variables [T], but received ${types.size}"
        }
    }

    /**
     * The order here fixes the indices 0, 1 and 2 that selectName returns in fromJson.
     */
    private val options = JsonReader.Options.of("status", "message", "body")

    private val serviceResultEnumAdapter = moshi.adapter<ServiceResultEnum>(ServiceResultEnum::class.java, emptySet(), "status")

    private val nullableStringAdapter = moshi.adapter<String?>(String::class.java, emptySet(), "message")

    private val nullableTAdapter = moshi.adapter<T?>(types[0], emptySet(), "body")

    /**
     * Volatile so threads see the cached constructor; two threads racing may each look it up once,
     * which is harmless.
     */
    @Volatile
    private var constructorRef: Constructor<ServiceResult<T>>? = null

    override fun toString(): String = "GeneratedJsonAdapter(ServiceResult)"

    override fun fromJson(reader: JsonReader): ServiceResult<T>? {
        var status: ServiceResultEnum? = null
        var message: String? = null
        var body: T? = null
        // Tells a body that was absent apart from one that was explicitly null in the JSON.
        var bodyParsed = false
        // One bit per constructor parameter still left at its default value
        var mask: Int = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    status = serviceResultEnumAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("status", "status", reader)
                    mask = mask and 1.inv()
                }
                1 -> {
                    message = nullableStringAdapter.fromJson(reader)
                    mask = mask and 2.inv()
                }
                2 -> {
                    body = nullableTAdapter.fromJson(reader)
                    bodyParsed = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Starting from -1, clearing bit 1 for status gives -2 and clearing bit 2 for message
        // gives -4, so -4 means both keys were read.
        val result = if (mask == -4) {
            ServiceResult<T>(status = status as ServiceResultEnum, message = message)
        } else {
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<ServiceResult<T>> = this.constructorRef
                ?: (ServiceResult::class.java.getDeclaredConstructor(
                    ServiceResultEnum::class.java, String::class.java, Int::class.javaPrimitiveType, DefaultConstructorMarker::class.java
                ) as Constructor<ServiceResult<T>>).also { this.constructorRef = it }
            // The mask tells the constructor which parameters to replace with their declared
            // defaults.
            localConstructor.newInstance(status, message, mask, null)
        }

        // A body missing from the JSON keeps whatever value the constructor gave it.
        result.body = when {
            bodyParsed -> body
            else -> result.body
        }
        return result
    }

    override fun toJson(writer: JsonWriter, result: ServiceResult<T>?) {
        if (result == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("status")
        serviceResultEnumAdapter.toJson(writer, result.status)
        writer.name("message")
        nullableStringAdapter.toJson(writer, result.message)
        writer.name("body")
        nullableTAdapter.toJson(writer, result.body)
        writer.endObject()
    }
}
