/*
 * Converts `MessageForWrapper` objects to and from JSON objects with Moshi, using one shared
 * adapter for each value type. `fromJson` reads the fields in any order into locals. It records
 * which defaulted properties were present in a bit mask, then builds the object either through the
 * primary constructor or through Kotlin's synthetic defaults constructor, which is looked up by
 * reflection and cached. `toJson` writes all 24 properties back under the same names, in the same
 * order as the read options.
 */
package me.lordedex.core.utils.data.models.wrapper

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor
import com.squareup.moshi.internal.Util

class MessageForWrapperJsonAdapter(moshi: Moshi) : JsonAdapter<MessageForWrapper>() {
    /**
     * Each name's position in this list is the index `selectName` returns in `fromJson`, and for
     * indices 5 to 23 it is also the mask bit cleared. Reordering or inserting names means
     * changing the `when` branches and the bit constants with it.
     */
    private val options =
        JsonReader.Options.of("msgId", "from", "to", "msgType", "time", "type", "contactExtId", "contactName", "fileRemotePath", "fileSize", "hash", "hashtag", "hrefFromXmlMSG", "mp3File", "msg", "msgInfo", "musicFile", "personal", "pid", "rel", "repId", "selected", "sid", "fileId")
    /**
     * One adapter per value type is shared by every property of that type. Only `repId` goes
     * through the nullable string adapter, so it is the only property that may hold JSON null.
     */
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "msgId")
    private val longAdapter = moshi.adapter<Long>(Long::class.javaPrimitiveType, emptySet(), "time")
    private val intAdapter = moshi.adapter<Int>(Int::class.javaPrimitiveType, emptySet(), "contactExtId")
    private val booleanAdapter = moshi.adapter<Boolean>(Boolean::class.javaPrimitiveType, emptySet(), "hashtag")
    private val nullableStringAdapter = moshi.adapter<String?>(String::class.java, emptySet(), "repId")
    @Volatile
    private var constructorRef: Constructor<MessageForWrapper>? = null
    /**
     * The capacity 39 is exactly the length of the result: "GeneratedJsonAdapter(" is 21
     * characters, "MessageForWrapper" is 17 and ")" is 1.
     */
    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("MessageForWrapper").append(')')
    }

    /**
     * Fails through `Util` exceptions when a required property is absent or when any property
     * other than `repId` is explicitly null. Unknown names are skipped. If a name appears twice,
     * the later value wins.
     */
    override fun fromJson(reader: JsonReader): MessageForWrapper {
        var msgId: String? = null
        var from: String? = null
        var to: String? = null
        var msgType: String? = null
        // `time` has no mask bit. Like `msgId`, `from`, `to` and `msgType`, it must be present in
        // the JSON or `missingProperty` is thrown after the object is read.
        var time: Long? = null
        var type: String? = null
        // These starting values are not the property defaults. When a key is absent, the
        // constructor's own default replaces them. They are non-null for the primitive types
        // because the defaults constructor takes primitive parameters, which cannot receive null.
        var contactExtId: Int? = 0
        var contactName: String? = null
        var fileRemotePath: String? = null
        var fileSize: Long? = 0L
        var hash: String? = null
        var hashtag: Boolean? = false
        var hrefFromXmlMSG: String? = null
        var mp3File: Boolean? = false
        var msg: String? = null
        var msgInfo: String? = null
        var musicFile: Boolean? = false
        var personal: Boolean? = false
        var pid: String? = null
        var rel: String? = null
        var repId: String? = null
        var selected: Boolean? = false
        var sid: Int? = 0
        var fileId: String? = null
        // Starts with all 32 bits set. Reading the property at option index n (5 to 23) clears bit
        // n. A bit left set therefore marks a property the constructor must default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // Returns -1 for a name not in `options`. That branch discards both the name and its
            // whole value, nested objects included.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit JSON null for a non-null property throws `unexpectedNull` here. This
                // is unlike an absent key, which is only checked once the object has been read.
                0 -> msgId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("msgId", "msgId", reader)
                1 -> from = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("from", "from", reader)
                2 -> to = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("to", "to", reader)
                3 -> msgType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("msgType", "msgType", reader)
                4 -> time = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("time", "time", reader)
                5 -> {
                    type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
                    // `0x20` is bit 5, matching `type`'s index 5 in `options`. Each later branch
                    // clears the bit equal to its own index.
                    mask0 = mask0 and 0x0000_0020.inv()
                }
                6 -> {
                    contactExtId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("contactExtId", "contactExtId", reader)
                    mask0 = mask0 and 0x0000_0040.inv()
                }
                7 -> {
                    contactName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("contactName", "contactName", reader)
                    mask0 = mask0 and 0x0000_0080.inv()
                }
                8 -> {
                    fileRemotePath = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fileRemotePath", "fileRemotePath", reader)
                    mask0 = mask0 and 0x0000_0100.inv()
                }
                9 -> {
                    fileSize = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fileSize", "fileSize", reader)
                    mask0 = mask0 and 0x0000_0200.inv()
                }
                10 -> {
                    hash = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hash", "hash", reader)
                    mask0 = mask0 and 0x0000_0400.inv()
                }
                11 -> {
                    hashtag = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hashtag", "hashtag", reader)
                    mask0 = mask0 and 0x0000_0800.inv()
                }
                12 -> {
                    hrefFromXmlMSG = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hrefFromXmlMSG", "hrefFromXmlMSG", reader)
                    mask0 = mask0 and 0x0000_1000.inv()
                }
                13 -> {
                    mp3File = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mp3File", "mp3File", reader)
                    mask0 = mask0 and 0x0000_2000.inv()
                }
                14 -> {
                    msg = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("msg", "msg", reader)
                    mask0 = mask0 and 0x0000_4000.inv()
                }
                15 -> {
                    msgInfo = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("msgInfo", "msgInfo", reader)
                    mask0 = mask0 and 0x0000_8000.inv()
                }
                16 -> {
                    musicFile = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("musicFile", "musicFile", reader)
                    mask0 = mask0 and 0x0001_0000.inv()
                }
                17 -> {
                    personal = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("personal", "personal", reader)
                    mask0 = mask0 and 0x0002_0000.inv()
                }
                18 -> {
                    pid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pid", "pid", reader)
                    mask0 = mask0 and 0x0004_0000.inv()
                }
                19 -> {
                    rel = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rel", "rel", reader)
                    mask0 = mask0 and 0x0008_0000.inv()
                }
                20 -> {
                    // An explicit null is accepted and still clears the bit. So `"repId": null`
                    // yields null rather than whatever default the constructor would supply.
                    repId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x0010_0000.inv()
                }
                21 -> {
                    selected = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("selected", "selected", reader)
                    mask0 = mask0 and 0x0020_0000.inv()
                }
                22 -> {
                    sid = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sid", "sid", reader)
                    mask0 = mask0 and 0x0040_0000.inv()
                }
                23 -> {
                    fileId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fileId", "fileId", reader)
                    mask0 = mask0 and 0x0080_0000.inv()
                }
            }
        }
        reader.endObject()
        // Every property with a default value was read, so the primary constructor can be used directly.
        if (mask0 == 0x00FF_FFE0.inv()) {
            return MessageForWrapper(
                msgId = msgId ?: throw Util.missingProperty("msgId", "msgId", reader),
                from = from ?: throw Util.missingProperty("from", "from", reader),
                to = to ?: throw Util.missingProperty("to", "to", reader),
                msgType = msgType ?: throw Util.missingProperty("msgType", "msgType", reader),
                time = time ?: throw Util.missingProperty("time", "time", reader),
                type = type as String,
                contactExtId = contactExtId as Int,
                contactName = contactName as String,
                fileRemotePath = fileRemotePath as String,
                fileSize = fileSize as Long,
                hash = hash as String,
                hashtag = hashtag as Boolean,
                hrefFromXmlMSG = hrefFromXmlMSG as String,
                mp3File = mp3File as Boolean,
                msg = msg as String,
                msgInfo = msgInfo as String,
                musicFile = musicFile as Boolean,
                personal = personal as Boolean,
                pid = pid as String,
                rel = rel as String,
                repId = repId,
                selected = selected as Boolean,
                sid = sid as Int,
                fileId = fileId as String,
            )
        }
        // Some defaults are needed: use the synthetic defaults constructor, passing the mask of missing properties.
        val localConstructor = this.constructorRef ?: MessageForWrapper::class.java.getDeclaredConstructor(
            String::class.java,
            String::class.java,
            String::class.java,
            String::class.java,
            Long::class.javaPrimitiveType,
            String::class.java,
            Int::class.javaPrimitiveType,
            String::class.java,
            String::class.java,
            Long::class.javaPrimitiveType,
            String::class.java,
            Boolean::class.javaPrimitiveType,
            String::class.java,
            Boolean::class.javaPrimitiveType,
            String::class.java,
            String::class.java,
            Boolean::class.javaPrimitiveType,
            Boolean::class.javaPrimitiveType,
            String::class.java,
            String::class.java,
            String::class.java,
            Boolean::class.javaPrimitiveType,
            Int::class.javaPrimitiveType,
            String::class.java,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER,
        ).also { this.constructorRef = it }
        // The constructor found and cached above takes the 24 values, then the mask, then the
        // marker. Bits set in `mask0` tell it which arguments to replace with defaults. For
        // example, with only `sid` absent, bit 22 stays set and the `0` in `sid` is ignored in
        // favour of the declared default. Required properties still go through `missingProperty`
        // first.
        return localConstructor.newInstance(
            msgId ?: throw Util.missingProperty("msgId", "msgId", reader),
            from ?: throw Util.missingProperty("from", "from", reader),
            to ?: throw Util.missingProperty("to", "to", reader),
            msgType ?: throw Util.missingProperty("msgType", "msgType", reader),
            time ?: throw Util.missingProperty("time", "time", reader),
            type,
            contactExtId,
            contactName,
            fileRemotePath,
            fileSize,
            hash,
            hashtag,
            hrefFromXmlMSG,
            mp3File,
            msg,
            msgInfo,
            musicFile,
            personal,
            pid,
            rel,
            repId,
            selected,
            sid,
            fileId,
            mask0,
            null,
        )
    }

    /**
     * Writes every property unconditionally, defaulted ones included, so a value read and written
     * back keeps all 24 keys except possibly `repId`.
     */
    override fun toJson(writer: JsonWriter, wrapper: MessageForWrapper?) {
        if (wrapper == null) {
            // Null objects are rejected. Wrapping the adapter with `nullSafe()` makes a null
            // object write JSON null instead.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("msgId")
        stringAdapter.toJson(writer, wrapper.msgId)
        writer.name("from")
        stringAdapter.toJson(writer, wrapper.from)
        writer.name("to")
        stringAdapter.toJson(writer, wrapper.to)
        writer.name("msgType")
        stringAdapter.toJson(writer, wrapper.msgType)
        writer.name("time")
        longAdapter.toJson(writer, wrapper.time)
        writer.name("type")
        stringAdapter.toJson(writer, wrapper.type)
        writer.name("contactExtId")
        intAdapter.toJson(writer, wrapper.contactExtId)
        writer.name("contactName")
        stringAdapter.toJson(writer, wrapper.contactName)
        writer.name("fileRemotePath")
        stringAdapter.toJson(writer, wrapper.fileRemotePath)
        writer.name("fileSize")
        longAdapter.toJson(writer, wrapper.fileSize)
        writer.name("hash")
        stringAdapter.toJson(writer, wrapper.hash)
        writer.name("hashtag")
        booleanAdapter.toJson(writer, wrapper.hashtag)
        writer.name("hrefFromXmlMSG")
        stringAdapter.toJson(writer, wrapper.hrefFromXmlMSG)
        writer.name("mp3File")
        booleanAdapter.toJson(writer, wrapper.mp3File)
        writer.name("msg")
        stringAdapter.toJson(writer, wrapper.msg)
        writer.name("msgInfo")
        stringAdapter.toJson(writer, wrapper.msgInfo)
        writer.name("musicFile")
        booleanAdapter.toJson(writer, wrapper.musicFile)
        writer.name("personal")
        booleanAdapter.toJson(writer, wrapper.personal)
        writer.name("pid")
        stringAdapter.toJson(writer, wrapper.pid)
        writer.name("rel")
        stringAdapter.toJson(writer, wrapper.rel)
        writer.name("repId")
        // When `repId` is null, whether the key appears in the output depends on the writer's
        // `serializeNulls` setting.
        nullableStringAdapter.toJson(writer, wrapper.repId)
        writer.name("selected")
        booleanAdapter.toJson(writer, wrapper.selected)
        writer.name("sid")
        intAdapter.toJson(writer, wrapper.sid)
        writer.name("fileId")
        stringAdapter.toJson(writer, wrapper.fileId)
        // This closes the single object opened above. Any exception from a delegate adapter leaves
        // the writer in the middle of that object.
        writer.endObject()
    }
}
