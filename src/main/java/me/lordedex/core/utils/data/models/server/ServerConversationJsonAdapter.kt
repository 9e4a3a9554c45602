/*
 * Converts ServerConversation objects to and from JSON objects with Moshi, using twenty fixed key
 * names. fromJson matches each key against a prebuilt options table and decodes its value with one
 * of three delegate adapters. It also records in a bit mask which keys appeared. When every key
 * appeared, the public constructor is called directly; otherwise a reflective constructor that
 * also takes the mask fills the absent properties with their defaults, and that constructor is
 * looked up once and cached. toJson writes all twenty keys back in the same order, so the key
 * table, the mask bits, the constructor signature and the argument lists must change together.
 */
package me.lordedex.core.utils.data.models.server

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * The Moshi instance is used only while the fields below are initialised, to resolve the delegate
 * adapters; it is not kept afterwards.
 */
class ServerConversationJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ServerConversation>() {

    /**
     * selectName returns the position of a key in this list, or -1 for any other key, so a name's
     * position is both its when branch in fromJson and its mask bit: "msg" is 0 and bit value 1,
     * "localDeleted" is 19 and bit value 524288.
     */
    private val options =
        JsonReader.Options.of(
                "msg",
                "msgType",
                "edited",
                "signature",
                "conversationId",
                "msgId",
                "pid",
                "type",
                "repId",
                "fileRemotePath",
                "sid",
                "deleted",
                "fileSize",
                "rel",
                "from",
                "to",
                "time",
                "msgInfo",
                "updateTs",
                "localDeleted",
                )

    /**
     * One shared adapter decodes and writes every nullable String property, passing JSON null
     * through as null; the last argument only labels the lookup in Moshi's error messages.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "msg")

    /**
     * Reads and writes the Long? properties edited, deleted, fileSize, time, updateTs and
     * localDeleted.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> =
        moshi.adapter(Long::class.javaObjectType, emptySet(), "edited")

    /**
     * Non-null String adapter used only for "from"; a JSON null there is rejected in fromJson
     * rather than stored.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "from")

    @Volatile
    private var constructorRef: Constructor<ServerConversation>? = null

    /**
     * The capacity 40 is exactly the length of "GeneratedJsonAdapter(ServerConversation)", so the
     * builder never grows.
     */
    override fun toString(): String = buildString (40) {
            append("GeneratedJsonAdapter(").append("ServerConversation").append(')')
        }

    /**
     * Expects the reader to be at a JSON object, otherwise beginObject throws. A key repeated in
     * the input overwrites the earlier value, and its bit is simply cleared again.
     */
    override fun fromJson(reader: JsonReader): ServerConversation {
        // A local left null may mean the key was absent or that it held JSON null; only mask0
        // tells these apart, and that decides whether the property gets null or its default.
        var msg: String? = null
        var msgType: String? = null
        var edited: Long? = null
        var signature: String? = null
        var conversationId: String? = null
        var msgId: String? = null
        var pid: String? = null
        var type: String? = null
        var repId: String? = null
        var fileRemotePath: String? = null
        var sid: String? = null
        var deleted: Long? = null
        var fileSize: Long? = null
        var rel: String? = null
        var from: String? = null
        var to: String? = null
        var time: Long? = null
        var msgInfo: String? = null
        var updateTs: Long? = null
        var localDeleted: Long? = null
        // Each cleared bit marks a property that was present in the JSON
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Unknown keys are consumed name and value together so the reader stays
                    // aligned on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    msg = this.nullableStringAdapter.fromJson(reader)
                    // Clearing bit i marks key i as present; for example reading "msg" first turns
                    // -1 into 0xFFFFFFFE.
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    msgType = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    edited = this.nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    signature = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 8.inv()
                }
                4 -> {
                    conversationId = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 16.inv()
                }
                5 -> {
                    msgId = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 32.inv()
                }
                6 -> {
                    pid = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 64.inv()
                }
                7 -> {
                    type = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 128.inv()
                }
                8 -> {
                    repId = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 256.inv()
                }
                9 -> {
                    fileRemotePath = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 512.inv()
                }
                10 -> {
                    sid = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 1024.inv()
                }
                11 -> {
                    deleted = this.nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 2048.inv()
                }
                12 -> {
                    fileSize = this.nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 4096.inv()
                }
                13 -> {
                    rel = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 8192.inv()
                }
                14 -> {
                    // Unlike the other properties, "from" may not be JSON null: the read throws
                    // Moshi's unexpected-null error naming the property and the JSON key, which
                    // aborts the whole decode.
                    from = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("from",
                            "from", reader)

                    mask0 = mask0 and 16384.inv()
                }
                15 -> {
                    to = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 32768.inv()
                }
                16 -> {
                    time = this.nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 65536.inv()
                }
                17 -> {
                    msgInfo = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 131072.inv()
                }
                18 -> {
                    updateTs = this.nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 262144.inv()
                }
                19 -> {
                    localDeleted = this.nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 524288.inv()
                }
            }
        }
        reader.endObject()
        // Twenty keys use bits 0 to 19, so when all were present only the top twelve bits remain
        // set, giving 0xFFF00000; if only localDeleted was missing, bit 19 stays set, mask0 is
        // 0xFFF80000 and the reflective path runs.
        if (mask0 == 0xFFF00000.toInt()) {
            // In this branch bit 14 was cleared, so from was assigned by the non-null adapter and
            // the cast to String cannot fail.
            return ServerConversation(
                msg = msg,
                msgType = msgType,
                edited = edited,
                signature = signature,
                conversationId = conversationId,
                msgId = msgId,
                pid = pid,
                type = type,
                repId = repId,
                fileRemotePath = fileRemotePath,
                sid = sid,
                deleted = deleted,
                fileSize = fileSize,
                rel = rel,
                from = from as String,
                to = to,
                time = time,
                msgInfo = msgInfo,
                updateTs = updateTs,
                localDeleted = localDeleted
            )
        } else {
            // Missing properties fall back to their defaults through the synthetic constructor
            val localConstructor: Constructor<ServerConversation>? = this.constructorRef
            // The parameter types must match ServerConversation's property order exactly, followed
            // by the Int mask and Moshi's constructor marker; a mismatch makes
            // getDeclaredConstructor throw NoSuchMethodException. An absent "from" is not rejected
            // here but left to this constructor's default handling.
            val constructor: Constructor<ServerConversation> = localConstructor
                ?: ServerConversation::class.java.getDeclaredConstructor(String::class.java,
                        String::class.java, Long::class.javaObjectType, String::class.java,
                        String::class.java, String::class.java, String::class.java, String::class.java,
                        String::class.java, String::class.java, String::class.java, Long::class.javaObjectType,
                        Long::class.javaObjectType, String::class.java, String::class.java,
                        String::class.java, Long::class.javaObjectType, String::class.java,
                        Long::class.javaObjectType, Long::class.javaObjectType, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }

            // Arguments follow the same order as the parameter types; each still-set bit in mask0
            // makes the constructor ignore the null passed for that property and use its default,
            // while the trailing null fills the marker parameter.
            return constructor.newInstance(
                msg,
                msgType,
                edited,
                signature,
                conversationId,
                msgId,
                pid,
                type,
                repId,
                fileRemotePath,
                sid,
                deleted,
                fileSize,
                rel,
                from,
                to,
                time,
                msgInfo,
                updateTs,
                localDeleted,
                mask0,
                null
            )
        }
    }

    /**
     * Rejects a null value outright; callers that need to write null must wrap the adapter with
     * nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: ServerConversation?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Every key is written whether or not its value is null; whether a null property appears
        // as "key": null depends on the writer's serializeNulls setting, since Moshi's JsonWriter
        // otherwise drops the name.
        writer.name("msg")
        this.nullableStringAdapter.toJson(writer, value_.msg)
        writer.name("msgType")
        this.nullableStringAdapter.toJson(writer, value_.msgType)
        writer.name("edited")
        this.nullableLongAdapter.toJson(writer, value_.edited)
        writer.name("signature")
        this.nullableStringAdapter.toJson(writer, value_.signature)
        writer.name("conversationId")
        this.nullableStringAdapter.toJson(writer, value_.conversationId)
        writer.name("msgId")
        this.nullableStringAdapter.toJson(writer, value_.msgId)
        writer.name("pid")
        this.nullableStringAdapter.toJson(writer, value_.pid)
        writer.name("type")
        this.nullableStringAdapter.toJson(writer, value_.type)
        writer.name("repId")
        this.nullableStringAdapter.toJson(writer, value_.repId)
        writer.name("fileRemotePath")
        this.nullableStringAdapter.toJson(writer, value_.fileRemotePath)
        writer.name("sid")
        this.nullableStringAdapter.toJson(writer, value_.sid)
        writer.name("deleted")
        this.nullableLongAdapter.toJson(writer, value_.deleted)
        writer.name("fileSize")
        this.nullableLongAdapter.toJson(writer, value_.fileSize)
        writer.name("rel")
        this.nullableStringAdapter.toJson(writer, value_.rel)
        writer.name("from")
        // from is written with the non-null adapter, matching the rule fromJson enforces on input.
        this.stringAdapter.toJson(writer, value_.from)
        writer.name("to")
        this.nullableStringAdapter.toJson(writer, value_.to)
        writer.name("time")
        this.nullableLongAdapter.toJson(writer, value_.time)
        writer.name("msgInfo")
        this.nullableStringAdapter.toJson(writer, value_.msgInfo)
        writer.name("updateTs")
        this.nullableLongAdapter.toJson(writer, value_.updateTs)
        writer.name("localDeleted")
        this.nullableLongAdapter.toJson(writer, value_.localDeleted)
        writer.endObject()
    }
}
