/*
 * Converts a ServerChannel to and from a JSON object with Moshi. fromJson reads each known key
 * into a local and records in mask0 which parameters with defaults were present. When all six were
 * present it calls the plain constructor; otherwise it calls Kotlin's defaults constructor through
 * a cached reflective handle, so absent fields take their declared defaults. toJson writes all
 * fifteen keys in a fixed order. The per-type adapters are built once and shared by fields of the
 * same type.
 */
package me.lordedex.core.utils.data.models.server.http.channels

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import kotlin.jvm.internal.DefaultConstructorMarker
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull
import java.lang.reflect.Constructor

class ServerChannelJsonAdapter(moshi: Moshi) : JsonAdapter<ServerChannel>() {
    /**
     * Key order fixes the indices that selectName returns in fromJson, so reordering or renaming
     * here must be mirrored in the when branches. The JSON names categoryId, role and
     * subcategoryId map to the properties with the Nullable suffix.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("avatarFileId",
            "callToOwnerEnabled", "category", "categoryId", "chatWithOwnerEnabled",
            "description", "link", "owner", "pid", "role", "privateLink", "subcategory",
            "subcategoryId", "subject", "subscribersCount")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
            "avatarFileId")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
            "callToOwnerEnabled")

    /**
     * Shared by categoryId and subcategoryId; the boxed Long lets an explicit JSON null be read.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(),
            "categoryIdNullable")

    /**
     * Non-null adapter shared by pid and subject, whose null values are rejected in fromJson.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "pid")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
            "roleNullable")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "subscribersCount")

    @Volatile
    private var constructorRef: Constructor<ServerChannel>? = null

    override fun fromJson(reader: JsonReader): ServerChannel {
        var avatarFileId: String? = null
        // The booleans and subscribersCount start at false and 0 rather than null. When their key
        // is absent, the reflective call can then still unbox them into primitive parameters, and
        // the constructor default chosen by mask0 replaces the value.
        var callToOwnerEnabled: Boolean? = false
        var category: String? = null
        var categoryIdNullable: Long? = null
        var chatWithOwnerEnabled: Boolean? = false
        var description: String? = null
        var link: String? = null
        var owner: String? = null
        var pid: String? = null
        var roleNullable: Int? = null
        var privateLink: String? = null
        var subcategory: String? = null
        var subcategoryIdNullable: Long? = null
        var subject: String? = null
        var subscribersCount: Int? = 0
        // Starts with every bit set, one per constructor parameter; a set bit makes the defaults
        // constructor use that parameter's default. Bits 1, 3, 4, 9, 12 and 14 are cleared as the
        // matching keys are read.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Both name and value are consumed, so the reader stays aligned on the next
                    // key.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> avatarFileId = nullableStringAdapter.fromJson(reader)
                1 -> {
                    callToOwnerEnabled = booleanAdapter.fromJson(reader)
                    // A JSON null for a non-null boolean fails here, whereas an absent key falls
                    // back to the constructor default.
                    if (callToOwnerEnabled == null) {
                        throw unexpectedNull("callToOwnerEnabled", "callToOwnerEnabled", reader)
                    }
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> category = nullableStringAdapter.fromJson(reader)
                3 -> {
                    // An explicit null still clears bit 3, so null is passed rather than the
                    // default; only a missing key uses the default.
                    categoryIdNullable = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    chatWithOwnerEnabled = booleanAdapter.fromJson(reader)
                    if (chatWithOwnerEnabled == null) {
                        throw unexpectedNull("chatWithOwnerEnabled", "chatWithOwnerEnabled", reader)
                    }
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> description = nullableStringAdapter.fromJson(reader)
                6 -> link = nullableStringAdapter.fromJson(reader)
                7 -> owner = nullableStringAdapter.fromJson(reader)
                8 -> {
                    // pid has no mask bit because it has no default. A null fails here, and an
                    // absent key fails after the loop with missingProperty.
                    pid = stringAdapter.fromJson(reader)
                    if (pid == null) {
                        throw unexpectedNull("pid", "pid", reader)
                    }
                }
                9 -> {
                    roleNullable = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffdff.toInt()
                }
                10 -> privateLink = nullableStringAdapter.fromJson(reader)
                11 -> subcategory = nullableStringAdapter.fromJson(reader)
                12 -> {
                    subcategoryIdNullable = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffefff.toInt()
                }
                13 -> {
                    subject = stringAdapter.fromJson(reader)
                    if (subject == null) {
                        throw unexpectedNull("subject", "subject", reader)
                    }
                }
                14 -> {
                    subscribersCount = intAdapter.fromJson(reader)
                    if (subscribersCount == null) {
                        throw unexpectedNull("subscribersCount", "subscribersCount", reader)
                    }
                    mask0 = mask0 and 0xffffbfff.toInt()
                }
            }
        }
        reader.endObject()
        // 0xffffade5 is -1 with exactly bits 1, 3, 4, 9, 12 and 14 cleared (together 0x521a),
        // which means every defaultable key was read; any other value needs at least one default.
        if (mask0 == 0xffffade5.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return ServerChannel(
                    avatarFileId,
                    callToOwnerEnabled!!,
                    category,
                    categoryIdNullable,
                    chatWithOwnerEnabled!!,
                    description,
                    link,
                    owner,
                    pid ?: throw missingProperty("pid", "pid", reader),
                    roleNullable,
                    privateLink,
                    subcategory,
                    subcategoryIdNullable,
                    subject ?: throw missingProperty("subject", "subject", reader),
                    subscribersCount!!)
        } else {
            // The lookup lists the fifteen property types, then the int mask and
            // DefaultConstructorMarker. The primitive types must match the non-null Boolean and
            // Int parameters, or getDeclaredConstructor throws NoSuchMethodException.
            val localConstructor = constructorRef ?:
            ServerChannel::class.java.getDeclaredConstructor(String::class.java, Boolean::class.javaPrimitiveType,
                    String::class.java, Long::class.javaObjectType, Boolean::class.javaPrimitiveType,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    Int::class.javaObjectType, String::class.java, String::class.java,
                    Long::class.javaObjectType, String::class.java, Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    DefaultConstructorMarker::class.java)
                    .also { constructorRef = it }
            // For each parameter whose bit in mask0 is still set, the constructor substitutes its
            // default for the placeholder passed here; the trailing null fills the marker slot.
            return localConstructor.newInstance(
                    avatarFileId,
                    callToOwnerEnabled,
                    category,
                    categoryIdNullable,
                    chatWithOwnerEnabled,
                    description,
                    link,
                    owner,
                    pid ?: throw missingProperty("pid", "pid", reader),
                    roleNullable,
                    privateLink,
                    subcategory,
                    subcategoryIdNullable,
                    subject ?: throw missingProperty("subject", "subject", reader),
                    subscribersCount,
                    mask0,
                    /*DefaultConstructorMarker*/null)
        }
    }
    /**
     * Key order matches options, using categoryId, role and subcategoryId as names for the
     * Nullable-suffixed properties; null property values go to the nullable adapters rather than
     * being skipped here.
     */
    override fun toJson(writer: JsonWriter, value: ServerChannel?) {
        if (value == null)
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")

        writer.beginObject()
        writer.name("avatarFileId")
        nullableStringAdapter.toJson(writer, value.avatarFileId)

        writer.name("callToOwnerEnabled")
        booleanAdapter.toJson(writer, value.callToOwnerEnabled)

        writer.name("category")
        nullableStringAdapter.toJson(writer, value.category)

        writer.name("categoryId")
        nullableLongAdapter.toJson(writer, value.categoryIdNullable)

        writer.name("chatWithOwnerEnabled")
        booleanAdapter.toJson(writer, value.chatWithOwnerEnabled)

        writer.name("description")
        nullableStringAdapter.toJson(writer, value.description)

        writer.name("link")
        nullableStringAdapter.toJson(writer, value.link)

        writer.name("owner")
        nullableStringAdapter.toJson(writer, value.owner)

        writer.name("pid")
        stringAdapter.toJson(writer, value.pid)

        writer.name("role")
        nullableIntAdapter.toJson(writer, value.roleNullable)

        writer.name("privateLink")
        nullableStringAdapter.toJson(writer, value.privateLink)

        writer.name("subcategory")
        nullableStringAdapter.toJson(writer, value.subcategory)

        writer.name("subcategoryId")
        nullableLongAdapter.toJson(writer, value.subcategoryIdNullable)

        writer.name("subject")
        stringAdapter.toJson(writer, value.subject)

        writer.name("subscribersCount")
        intAdapter.toJson(writer, value.subscribersCount)

        writer.endObject()
    }

    override fun toString(): String {
        // 35 is the exact length of GeneratedJsonAdapter(ServerChannel): 21 + 13 + 1 characters.
        val sb = 35
        return StringBuilder(sb).apply {
            append("GeneratedJsonAdapter(").append("ServerChannel").append(')')
        }.toString()
    }
}
