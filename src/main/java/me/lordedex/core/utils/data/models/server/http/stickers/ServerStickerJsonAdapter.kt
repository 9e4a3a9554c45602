/*
 * Reads and writes ServerSticker as a JSON object through Moshi, handing each field to a list,
 * string or int adapter fetched once from the Moshi instance. fromJson matches each key against a
 * fixed name table and stores its value in a local. It also tracks in a bitmask whether "order"
 * was seen. After the object ends, every field except order must be present, or reading fails with
 * an error naming the property and its JSON key. toJson writes all nine keys back in a fixed
 * order.
 */
package me.lordedex.core.utils.data.models.server.http.stickers

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ServerStickerJsonAdapter(moshi: Moshi) : JsonAdapter<ServerSticker>() {
    /**
     * Positions in this table are the indexes selectName returns, so the when branches 0 to 8 must
     * keep this order; the key "id" sits at index 2 and fills remoteId.
     */
    private val options: JsonReader.Options = JsonReader.Options
        .of("emoji", "fileId", "id", "oldId", "packageId", "pngFileId", "pngThumb",
            "thumb", "order")

    private val listOfStringAdapter: JsonAdapter<List<String>> = moshi.adapter(Types.newParameterizedType(
            List::class.java, String::class.java), emptySet(), "emoji")

    /**
     * One string adapter is shared by all seven string fields, including remoteId.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "fileId")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
            "order")

    @Volatile
    private var constructorRef: Constructor<ServerSticker>? = null

    override fun toString(): String = "GeneratedJsonAdapter(${"ServerSticker"})"

    override fun fromJson(reader: JsonReader): ServerSticker {
        var emoji: List<String>? = null
        var fileId: String? = null
        var remoteId: String? = null
        var oldId: String? = null
        var packageId: String? = null
        var pngFileId: String? = null
        var pngThumb: String? = null
        var thumb: String? = null
        // Starts at 0 so the local is never null; when "order" is absent the mask makes the
        // constructor ignore this value.
        var order:Int = 0
        // All bits set means every defaultable parameter keeps its default; only bit 8, for the
        // ninth parameter order, is ever cleared.
        var mask_0: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are dropped together with their values, so extra fields in the
                    // JSON do not stop parsing.
                    reader.skipName()
                    reader.skipValue()
                }
                // A JSON null for any field throws at once, naming the property and its JSON key;
                // a repeated key simply overwrites the earlier value.
                0 -> emoji = listOfStringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("emoji", "emoji", reader)
                1 -> fileId = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("fileId", "fileId", reader)
                2 -> remoteId = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("remoteId", "id", reader)
                3 -> oldId = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("oldId", "oldId", reader)
                4 -> packageId = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("packageId", "packageId", reader)
                5 -> pngFileId = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("pngFileId", "pngFileId", reader)
                6 -> pngThumb = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("pngThumb", "pngThumb", reader)
                7 -> thumb = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("thumb", "thumb", reader)
                8 -> {
                    order = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("order",
                            "order", reader)
                    // Clears bit 8: -1 and 256.inv() gives 0xfffffeff, which marks order as
                    // supplied.
                    mask_0 = mask_0 and 256.inv()
                }
            }
        }
        reader.endObject()
        // The mask equals 0xfffffeff only when order was read, so every value is known and the
        // plain constructor can be used; required fields that are still null throw missingProperty
        // here.
        if (mask_0 == 0xfffffeff.toInt()) {
            return ServerSticker(
                emoji = emoji ?: throw Util.missingProperty("emoji", "emoji", reader),
                fileId = fileId ?: throw Util.missingProperty("fileId", "fileId", reader),
                remoteId = remoteId ?: throw Util.missingProperty("remoteId", "id", reader),
                oldId = oldId ?: throw Util.missingProperty("oldId", "oldId", reader),
                packageId = packageId ?: throw Util.missingProperty("packageId", "packageId",
                    reader),
                pngFileId = pngFileId ?: throw Util.missingProperty("pngFileId", "pngFileId",
                    reader),
                pngThumb = pngThumb ?: throw Util.missingProperty("pngThumb", "pngThumb",
                    reader),
                thumb = thumb ?: throw Util.missingProperty("thumb", "thumb", reader),
                order = order
            )
        } else {
            // The lookup signature is the nine parameter types plus an int mask and the
            // default-constructor marker, which matches Kotlin's default-arguments constructor.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<ServerSticker> = this.constructorRef ?:
            ServerSticker::class.java.getDeclaredConstructor(List::class.java,
                    String::class.java, String::class.java, String::class.java,
                    String::class.java, String::class.java, String::class.java,
                    String::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // With mask -1, bit 8 stays set, so the constructor ignores the passed order of 0 and
            // applies the declared default, which is also 0.
            return localConstructor.newInstance(
                emoji ?: throw Util.missingProperty("emoji", "emoji", reader),
                fileId ?: throw Util.missingProperty("fileId", "fileId", reader),
                remoteId ?: throw Util.missingProperty("remoteId", "id", reader),
                oldId ?: throw Util.missingProperty("oldId", "oldId", reader),
                packageId ?: throw Util.missingProperty("packageId", "packageId", reader),
                pngFileId ?: throw Util.missingProperty("pngFileId", "pngFileId", reader),
                pngThumb ?: throw Util.missingProperty("pngThumb", "pngThumb", reader),
                thumb ?: throw Util.missingProperty("thumb", "thumb", reader),
               order,
                mask_0,
                null
            )
        }
    }

    /**
     * The keys always come out in this fixed order, whatever order they had when read; a null
     * value throws, so callers that need nulls must wrap the adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: ServerSticker?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("emoji")
        listOfStringAdapter.toJson(writer, value_.emoji)
        writer.name("fileId")
        stringAdapter.toJson(writer, value_.fileId)
        // remoteId is written back under "id", matching the mapping used when reading.
        writer.name("id")
        stringAdapter.toJson(writer, value_.remoteId)
        writer.name("oldId")
        stringAdapter.toJson(writer, value_.oldId)
        writer.name("packageId")
        stringAdapter.toJson(writer, value_.packageId)
        writer.name("pngFileId")
        stringAdapter.toJson(writer, value_.pngFileId)
        writer.name("pngThumb")
        stringAdapter.toJson(writer, value_.pngThumb)
        writer.name("thumb")
        stringAdapter.toJson(writer, value_.thumb)
        // order is always written, even when it holds the default 0, so a write followed by a read
        // keeps the key.
        writer.name("order")
        intAdapter.toJson(writer, value_.order)
        writer.endObject()
    }
}
