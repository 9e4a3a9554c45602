/*
 * Converts ServerMessage objects to and from JSON objects with Moshi across 31 keys, several of
 * which carry different names on the wire than in the class: "from" and "to" feed fromLocal and
 * toLocal, "tumbState" feeds currentLikeState, and "seen" feeds isSeen. fromJson matches keys
 * through an options table, decodes each value with one of six delegate adapters and clears one
 * mask bit per key found. With all 31 keys present the public constructor is called; otherwise a
 * cached reflective constructor taking the mask applies defaults for the missing ones. toJson
 * writes the same 31 keys in the same order under the same wire names, so its output read back
 * maps onto the same properties.
 */
package me.lordedex.core.utils.data.models.server

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Moshi is used only to resolve the delegate adapters while the fields are initialised.
 */
class ServerMessageJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ServerMessage>() {

    /**
     * The index of each name is its when branch in fromJson and its bit position in mask0; with 31
     * names, bits 0 through 30 are used and bit 31, the sign bit, is never cleared.
     */
    private val options =
        JsonReader.Options.of(
                "from",
                "to",
                "msg",
                "rel",
                "msgId",
                "msgType",
                "type",
                "msgInfo",
                "alias",
                "fileSize",
                "conversationId",
                "fileRemotePath",
                "time",
                "pid",
                "likes",
                "dislikes",
                "views",
                "updateTs",
                "chat",
                "isPersonal",
                "isIncoming",
                "repId",
                "fileId",
                "tumbState",
                "edited",
                "localDeleted",
                "deleted",
                "signature",
                "senderName",
                "senderAvatarFileId",
                "seen",
                )

    /**
     * Shared by all nullable String properties, including fileSize, which this class keeps as text
     * rather than as a number.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "fromLocal")

    /**
     * Non-null String adapter, used only for msgId.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "msgId")

    /**
     * Covers the Long? properties time, likes, dislikes, views, updateTs and currentLikeState.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> =
        moshi.adapter(Long::class.javaObjectType, emptySet(), "time")

    /**
     * Boxed Boolean adapter for isPersonal and isIncoming, which may be JSON null.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "isPersonal")

    /**
     * The edited, localDeleted and deleted values are Int? here, so a JSON number outside the Int
     * range makes decoding fail.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "edited")

    /**
     * Primitive-boolean adapter for isSeen; a JSON null under "seen" is rejected in fromJson.
     */
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "isSeen")

    @Volatile
    private var constructorRef: Constructor<ServerMessage>? = null

    /**
     * 35 is the exact length of "GeneratedJsonAdapter(ServerMessage)".
     */
    override fun toString(): String = buildString (35) {
            append("GeneratedJsonAdapter(").append("ServerMessage").append(')')
        }

    /**
     * Requires the reader to be at a JSON object. A repeated key overwrites the earlier value, and
     * its bit is already clear.
     */
    override fun fromJson(reader: JsonReader): ServerMessage {
        // Except for isSeen, each local starts null, so an absent key and an explicit JSON null
        // look the same until mask0 is consulted.
        var fromLocal: String? = null
        var toLocal: String? = null
        var msg: String? = null
        var rel: String? = null
        var msgId: String? = null
        var msgType: String? = null
        var type: String? = null
        var msgInfo: String? = null
        var alias: String? = null
        var fileSize: String? = null
        var conversationId: String? = null
        var fileRemotePath: String? = null
        var time: Long? = null
        var pid: String? = null
        var likes: Long? = null
        var dislikes: Long? = null
        var views: Long? = null
        var updateTs: Long? = null
        var chat: String? = null
        var isPersonal: Boolean? = null
        var isIncoming: Boolean? = null
        var repId: String? = null
        var fileId: String? = null
        var currentLikeState: Long? = null
        var edited: Int? = null
        var localDeleted: Int? = null
        var deleted: Int? = null
        var signature: String? = null
        var senderName: String? = null
        var senderAvatarFileId: String? = null
        // isSeen starts as false rather than null because it is passed to a primitive boolean
        // parameter of the reflective constructor, where a null argument would make newInstance
        // throw IllegalArgumentException; when "seen" is absent, the still-set bit 30 makes this
        // false placeholder ignored in favour of the default.
        var isSeen: Boolean? = false
        // Each cleared bit marks a property that was present in the JSON
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Keys outside the table are skipped, name and value, so decoding continues
                    // with the next key.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // The JSON key "from" lands in fromLocal; toJson writes it back under "from".
                    fromLocal = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    toLocal = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    msg = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    rel = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 8.inv()
                }
                4 -> {
                    // A JSON null for msgId throws Moshi's unexpected-null error and aborts the
                    // decode; an absent msgId is not rejected here and is left to the reflective
                    // constructor's defaults.
                    msgId = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("msgId",
                            "msgId", reader)

                    mask0 = mask0 and 16.inv()
                }
                5 -> {
                    msgType = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 32.inv()
                }
                6 -> {
                    type = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 64.inv()
                }
                7 -> {
                    msgInfo = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 128.inv()
                }
                8 -> {
                    alias = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 256.inv()
                }
                9 -> {
                    fileSize = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 512.inv()
                }
                10 -> {
                    conversationId = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 1024.inv()
                }
                11 -> {
                    fileRemotePath = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 2048.inv()
                }
                12 -> {
                    time = this.nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 4096.inv()
                }
                13 -> {
                    pid = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 8192.inv()
                }
                14 -> {
                    likes = this.nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 16384.inv()
                }
                15 -> {
                    dislikes = this.nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 32768.inv()
                }
                16 -> {
                    views = this.nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 65536.inv()
                }
                17 -> {
                    updateTs = this.nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 131072.inv()
                }
                18 -> {
                    chat = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 262144.inv()
                }
                19 -> {
                    isPersonal = this.nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 524288.inv()
                }
                20 -> {
                    isIncoming = this.nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 1048576.inv()
                }
                21 -> {
                    repId = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 2097152.inv()
                }
                22 -> {
                    fileId = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 4194304.inv()
                }
                23 -> {
                    // Index 23 is the "tumbState" key, stored under the property name
                    // currentLikeState.
                    currentLikeState = this.nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 8388608.inv()
                }
                24 -> {
                    edited = this.nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 16777216.inv()
                }
                25 -> {
                    localDeleted = this.nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 33554432.inv()
                }
                26 -> {
                    deleted = this.nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 67108864.inv()
                }
                27 -> {
                    signature = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 134217728.inv()
                }
                28 -> {
                    senderName = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 268435456.inv()
                }
                29 -> {
                    senderAvatarFileId = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 536870912.inv()
                }
                30 -> {
                    // Reports the property isSeen together with the JSON key "seen" when the value
                    // is null.
                    isSeen = this.booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isSeen",
                            "seen", reader)

                    mask0 = mask0 and 1073741824.inv()
                }
            }
        }
        reader.endObject()
        // All 31 keys present leaves only the sign bit, 0x80000000; a message lacking just "seen"
        // keeps bit 30 too, giving 0xC0000000, and goes to the reflective path so isSeen takes its
        // default.
        if (mask0 == 0x80000000.toInt()) {
            // Both casts hold here because bits 4 and 30 were cleared, meaning msgId and isSeen
            // were assigned by the non-null adapters.
            return ServerMessage(
                fromLocal = fromLocal,
                toLocal = toLocal,
                msg = msg,
                rel = rel,
                msgId = msgId as String,
                msgType = msgType,
                type = type,
                msgInfo = msgInfo,
                alias = alias,
                fileSize = fileSize,
                conversationId = conversationId,
                fileRemotePath = fileRemotePath,
                time = time,
                pid = pid,
                likes = likes,
                dislikes = dislikes,
                views = views,
                updateTs = updateTs,
                chat = chat,
                isPersonal = isPersonal,
                isIncoming = isIncoming,
                repId = repId,
                fileId = fileId,
                currentLikeState = currentLikeState,
                edited = edited,
                localDeleted = localDeleted,
                deleted = deleted,
                signature = signature,
                senderName = senderName,
                senderAvatarFileId = senderAvatarFileId,
                isSeen = isSeen as Boolean
            )
        } else {
            // Missing properties fall back to their defaults through the synthetic constructor
            val localConstructor: Constructor<ServerMessage>? = this.constructorRef
            // Types follow ServerMessage's constructor order: isPersonal and isIncoming are boxed
            // Boolean while isSeen is a primitive boolean, followed by the Int mask and Moshi's
            // marker. Any change to the class's properties must be mirrored here, or
            // getDeclaredConstructor throws NoSuchMethodException.
            val constructor: Constructor<ServerMessage> = localConstructor
                ?: ServerMessage::class.java.getDeclaredConstructor(String::class.java,
                        String::class.java, String::class.java, String::class.java,
                        String::class.java, String::class.java, String::class.java,
                        String::class.java, String::class.java, String::class.java, String::class.java,
                        String::class.java, Long::class.javaObjectType, String::class.java,
                        Long::class.javaObjectType, Long::class.javaObjectType, Long::class.javaObjectType,
                        Long::class.javaObjectType, String::class.java, Boolean::class.javaObjectType,
                        Boolean::class.javaObjectType, String::class.java, String::class.java,
                        Long::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType,
                        Int::class.javaObjectType, String::class.java, String::class.java,
                        String::class.java, Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }

            // The 31 values go in constructor order, then mask0 so that its set bits select
            // defaults, then null for the marker parameter.
            return constructor.newInstance(fromLocal, toLocal, msg, rel, msgId, msgType, type,
                    msgInfo, alias, fileSize, conversationId, fileRemotePath, time, pid, likes,
                    dislikes, views, updateTs, chat, isPersonal, isIncoming, repId, fileId,
                    currentLikeState, edited, localDeleted, deleted, signature, senderName,
                    senderAvatarFileId, isSeen, mask0, null)
        }
    }

    /**
     * Throws on a null value; wrap with nullSafe() to allow writing null.
     */
    override fun toJson(writer: JsonWriter, value_: ServerMessage?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Properties are written under their wire names, so fromLocal goes out as "from", the
        // inverse of the mapping in fromJson; null values are emitted or dropped according to the
        // writer's serializeNulls setting.
        writer.name("from")
        this.nullableStringAdapter.toJson(writer, value_.fromLocal)
        writer.name("to")
        this.nullableStringAdapter.toJson(writer, value_.toLocal)
        writer.name("msg")
        this.nullableStringAdapter.toJson(writer, value_.msg)
        writer.name("rel")
        this.nullableStringAdapter.toJson(writer, value_.rel)
        writer.name("msgId")
        this.stringAdapter.toJson(writer, value_.msgId)
        writer.name("msgType")
        this.nullableStringAdapter.toJson(writer, value_.msgType)
        writer.name("type")
        this.nullableStringAdapter.toJson(writer, value_.type)
        writer.name("msgInfo")
        this.nullableStringAdapter.toJson(writer, value_.msgInfo)
        writer.name("alias")
        this.nullableStringAdapter.toJson(writer, value_.alias)
        writer.name("fileSize")
        this.nullableStringAdapter.toJson(writer, value_.fileSize)
        writer.name("conversationId")
        this.nullableStringAdapter.toJson(writer, value_.conversationId)
        writer.name("fileRemotePath")
        this.nullableStringAdapter.toJson(writer, value_.fileRemotePath)
        writer.name("time")
        this.nullableLongAdapter.toJson(writer, value_.time)
        writer.name("pid")
        this.nullableStringAdapter.toJson(writer, value_.pid)
        writer.name("likes")
        this.nullableLongAdapter.toJson(writer, value_.likes)
        writer.name("dislikes")
        this.nullableLongAdapter.toJson(writer, value_.dislikes)
        writer.name("views")
        this.nullableLongAdapter.toJson(writer, value_.views)
        writer.name("updateTs")
        this.nullableLongAdapter.toJson(writer, value_.updateTs)
        writer.name("chat")
        this.nullableStringAdapter.toJson(writer, value_.chat)
        writer.name("isPersonal")
        this.nullableBooleanAdapter.toJson(writer, value_.isPersonal)
        writer.name("isIncoming")
        this.nullableBooleanAdapter.toJson(writer, value_.isIncoming)
        writer.name("repId")
        this.nullableStringAdapter.toJson(writer, value_.repId)
        writer.name("fileId")
        this.nullableStringAdapter.toJson(writer, value_.fileId)
        writer.name("tumbState")
        // currentLikeState is written under "tumbState", matching the key fromJson reads it from.
        this.nullableLongAdapter.toJson(writer, value_.currentLikeState)
        writer.name("edited")
        this.nullableIntAdapter.toJson(writer, value_.edited)
        writer.name("localDeleted")
        this.nullableIntAdapter.toJson(writer, value_.localDeleted)
        writer.name("deleted")
        this.nullableIntAdapter.toJson(writer, value_.deleted)
        writer.name("signature")
        this.nullableStringAdapter.toJson(writer, value_.signature)
        writer.name("senderName")
        this.nullableStringAdapter.toJson(writer, value_.senderName)
        writer.name("senderAvatarFileId")
        this.nullableStringAdapter.toJson(writer, value_.senderAvatarFileId)
        writer.name("seen")
        // isSeen always writes a boolean under "seen", since it cannot be null.
        this.booleanAdapter.toJson(writer, value_.isSeen)
        writer.endObject()
    }
}
