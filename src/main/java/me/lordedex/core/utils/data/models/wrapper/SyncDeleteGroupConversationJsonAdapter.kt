/*
 * Reads and writes SyncDeleteGroupConversation as a JSON object with the keys syncType, msgId,
 * roomId, syncId and keep. fromJson matches each key to an index in the options table and reads
 * its value through one of the per-type adapters built in the constructor. Each key seen clears
 * its bit in a mask that starts at -1. After the object closes, a mask showing all five keys calls
 * the primary constructor directly. Otherwise the Kotlin defaults constructor is looked up once by
 * reflection, cached in constructorRef, and given the mask so that absent properties take their
 * declared defaults.
 */
package me.lordedex.core.utils.data.models.wrapper

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class SyncDeleteGroupConversationJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SyncDeleteGroupConversation>() {
    /**
     * The order of these names sets the indices that selectName returns, so it must match the
     * branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("syncType", "msgId", "roomId",
            "syncId", "keep")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "syncType")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "msgId")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
            emptySet(), "keep")

    /**
     * Volatile, so a constructor found by one thread is seen by the others; two threads racing
     * here only repeat the same lookup.
     */
    @Volatile
    private var constructorRef: Constructor<SyncDeleteGroupConversation>? = null

    override fun toString(): String {
        val sb = StringBuilder(49)
        sb.append("GeneratedJsonAdapter(").append("SyncDeleteGroupConversation").append(')')
        return sb.toString()
    }

    override fun fromJson(reader: JsonReader): SyncDeleteGroupConversation {
        // These starting values are only placeholders, because on the slow path the mask makes the
        // defaults constructor ignore them for absent keys; so keep gets its declared true, not
        // this false.
        var syncType: Int? = 0

        var msgId: String? = null
        var roomId: String? = null
        var syncId: String? = null
        var keep: Boolean? = false

        reader.beginObject()
        // Bit i stands for property i, and a set bit means that property is still absent.
        var mask: Int = -1
        while (reader.hasNext()) {
            // A key that appears twice keeps its last value, and clearing its bit a second time
            // changes nothing.
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null is rejected with an exception rather than replaced by
                    // the default.
                    syncType = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("syncType",
                            "syncType", reader)
                    mask = mask and (1.inv())
                }
                1 -> {
                    msgId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("msgId", "msgId",
                            reader)
                    mask = mask and (2.inv())
                }
                2 -> {
                    roomId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("roomId",
                            "roomId", reader)
                    mask = mask and (4.inv())
                }
                3 -> {
                    syncId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("syncId",
                            "syncId", reader)
                    mask = mask and (8.inv())
                }
                4 -> {
                    keep = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("keep", "keep",
                            reader)
                    mask = mask and (16.inv())
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -32 is -1 with bits 0 to 4 cleared, so every key was seen; if only keep is missing, the
        // mask is -1 and not 15, which is -16, and the slow path runs.
        if (mask == -32) {
            // Every property was present, so the primary constructor can be called directly.
            return SyncDeleteGroupConversation(syncType as Int, msgId as String, roomId as String,
                    syncId as String, keep as Boolean)
        }

        // Slow path, some properties are absent, must use reflection
        val localConstructor: Constructor<SyncDeleteGroupConversation> = this.constructorRef ?:
                SyncDeleteGroupConversation::class.java.getDeclaredConstructor(Int::class.java,
                String::class.java, String::class.java, String::class.java, Boolean::class.java,
                Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it
                }
        // Set bits in the mask tell the constructor which arguments to replace with their
        // defaults, and the trailing null fills the marker parameter.
        return localConstructor.newInstance(syncType, msgId, roomId, syncId, keep, mask, null)
    }

    override fun toJson(writer: JsonWriter, value: SyncDeleteGroupConversation?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // All five keys are written every time, even when a value equals its default.
        writer.beginObject()
        writer.name("syncType")
        intAdapter.toJson(writer, value.syncType)
        writer.name("msgId")
        stringAdapter.toJson(writer, value.msgId)
        writer.name("roomId")
        stringAdapter.toJson(writer, value.roomId)
        writer.name("syncId")
        stringAdapter.toJson(writer, value.syncId)
        writer.name("keep")
        booleanAdapter.toJson(writer, value.keep)
        writer.endObject()
    }
}
