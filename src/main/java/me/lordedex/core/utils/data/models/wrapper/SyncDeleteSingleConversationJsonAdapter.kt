/*
 * Reads and writes SyncDeleteSingleConversation as a JSON object with six keys: userId, sid,
 * syncType, msgId, pid and syncId. fromJson maps each key to its index in the options table and
 * reads the value with either the string adapter or the int adapter. It clears that key's bit in a
 * mask that starts at -1. When all six bits are cleared, the primary constructor is called
 * directly. Otherwise the Kotlin defaults constructor is found once by reflection, cached, and
 * passed the mask so that missing keys fall back to their declared defaults. toJson writes all six
 * keys in a fixed order.
 */
package me.lordedex.core.utils.data.models.wrapper

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class SyncDeleteSingleConversationJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SyncDeleteSingleConversation>() {
    /**
     * The indices of these names drive the branches in fromJson, so reordering them means
     * renumbering those branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("userId", "sid", "syncType",
            "msgId", "pid", "syncId")

    /**
     * One string adapter serves userId, msgId, pid and syncId, and one int adapter serves sid and
     * syncType.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "userId")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "sid")

    /**
     * Volatile, so the cached constructor is visible across threads; a race only causes a repeated
     * lookup of the same constructor.
     */
    @Volatile
    private var constructorRef: Constructor<SyncDeleteSingleConversation>? = null

    override fun toString(): String {
        val sb = StringBuilder(50)
        sb.append("GeneratedJsonAdapter(").append("SyncDeleteSingleConversation").append(')')
        return sb.toString()
    }

    override fun fromJson(reader: JsonReader): SyncDeleteSingleConversation {
        // These values are placeholders that the defaults constructor ignores for any key whose
        // mask bit is still set.
        var userId: String? = null
        var sid: Int? = 0
        var syncType: Int? = 0
        var msgId: String? = null
        var pid: String? = null
        var syncId: String? = null

        reader.beginObject()
        // Bit i marks property i as not yet read, and -1 starts with every bit set.
        var mask: Int = -1
        while (reader.hasNext()) {
            // If a key is repeated, the last value wins, and its bit simply stays cleared.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null for any key throws instead of using the default value.
                    userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId",
                            "userId", reader)
                    mask = mask and (1.inv())
                }
                1 -> {
                    sid = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sid", "sid", reader)
                    mask = mask and (2.inv())
                }
                2 -> {
                    syncType = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("syncType",
                            "syncType", reader)
                    mask = mask and (4.inv())
                }
                3 -> {
                    msgId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("msgId", "msgId",
                            reader)
                    mask = mask and (8.inv())
                }
                4 -> {
                    pid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pid", "pid",
                            reader)
                    mask = mask and (16.inv())
                }
                5 -> {
                    syncId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("syncId",
                            "syncId", reader)
                    mask = mask and (32.inv())
                }
            }
        }
        reader.endObject()
        // -64 is -1 with bits 0 to 5 cleared, so all six keys arrived. If only pid is missing, the
        // mask is -1 and not 47, which is -48, so reflection is used.
        if (mask == -64) {
            // Every property was present, so the primary constructor can be called directly.
            return SyncDeleteSingleConversation(userId as String, sid as Int, syncType as Int,
                    msgId as String, pid as String, syncId as String)
        }

        // Slow path, some properties are absent, must use reflection
        val localConstructor: Constructor<SyncDeleteSingleConversation> = this.constructorRef ?:
                SyncDeleteSingleConversation::class.java.getDeclaredConstructor(String::class.java,
                Int::class.java, Int::class.java, String::class.java, String::class.java,
                String::class.java, Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it
                }
        // The mask's set bits mark which parameters take their declared defaults, and the null
        // fills the constructor's marker parameter.
        return localConstructor.newInstance(userId, sid, syncType, msgId, pid, syncId, mask, null)
    }

    override fun toJson(writer: JsonWriter, value: SyncDeleteSingleConversation?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Every key is written, so output always holds six keys whether or not a value equals its
        // default.
        writer.beginObject()
        writer.name("userId")
        stringAdapter.toJson(writer, value.userId)
        writer.name("sid")
        intAdapter.toJson(writer, value.sid)
        writer.name("syncType")
        intAdapter.toJson(writer, value.syncType)
        writer.name("msgId")
        stringAdapter.toJson(writer, value.msgId)
        writer.name("pid")
        stringAdapter.toJson(writer, value.pid)
        writer.name("syncId")
        stringAdapter.toJson(writer, value.syncId)
        writer.endObject()
    }
}
