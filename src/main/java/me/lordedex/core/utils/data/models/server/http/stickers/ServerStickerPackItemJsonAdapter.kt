/*
 * Reads and writes ServerStickerPackItem JSON by hand, and Moshi finds this adapter by its name
 * for the @JsonClass type. fromJson matches each key against one shared Options table and hands
 * the value to the adapter for that field's type. It gathers the values in nullable locals and
 * checks them only once the object is closed. toJson writes the nine keys in the same order the
 * table lists them.
 */
package me.lordedex.core.utils.data.models.server.http.stickers

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

class ServerStickerPackItemJsonAdapter(moshi: Moshi) :
    JsonAdapter<ServerStickerPackItem>() {
    /**
     * The position of each name is the index selectName returns, from 0 for "id" to 8 for
     * "stickersOrder", so the when branches in fromJson must keep the same order as this list.
     */
    private val options = Options.of("id", "name", "linkName", "description", "copyright", "price",
            "images", "stickers", "stickersOrder")

    /**
     * One adapter serves all five required String fields, and the last argument only names the
     * property in Moshi's error messages.
     */
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "remoteId")

    /**
     * Price has its own nullable adapter, so a JSON null is kept as null instead of causing a
     * throw.
     */
    private val nullableStringAdapter =
            moshi.adapter<String?>(String::class.java, emptySet(), "price")

    private val serverImagesAdapter = moshi.adapter<ServerImages>(ServerImages::class.java,
            emptySet(), "serverImages")

    private val listOfServerStickerAdapter =
            moshi.adapter<List<ServerSticker>>(Types.newParameterizedType(List::class.java,
            ServerSticker::class.java), emptySet(), "serverStickers")

    /**
     * Int::class.javaObjectType gives the boxed Integer type, because a list's type argument
     * cannot be the primitive int.
     */
    private val listOfIntAdapter = moshi.adapter<List<Int>>(Types.newParameterizedType(List::class.java,
            Int::class.javaObjectType), emptySet(), "stickersOrder")

    /**
     * The capacity is the exact length of the result: 21 characters for "GeneratedJsonAdapter(",
     * 21 for the class name and 1 for ')', which makes 43.
     */
    override fun toString(): String = buildString(43) {
            append("GeneratedJsonAdapter(").append("ServerStickerPackItem").append(')')
        }

    override fun fromJson(reader: JsonReader): ServerStickerPackItem {
        // A local that is still null after the loop means its key never appeared.
        var remoteId: String? = null
        var name: String? = null
        var linkName: String? = null
        var description: String? = null
        var copyright: String? = null
        var price: String? = null
        var serverImages: ServerImages? = null
        var serverStickers: List<ServerSticker>? = null
        var stickersOrder: List<Int>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // If a key appears twice, the later value overwrites the earlier one.
            when (reader.selectName(options)) {
                // An explicit null for a required key fails here, naming both the Kotlin and JSON
                // names, so {"id": null} throws at once.
                0 -> remoteId = stringAdapter.fromJson(reader) ?: throw unexpectedNull("remoteId",
                        "id", reader)
                1 -> name = stringAdapter.fromJson(reader) ?: throw unexpectedNull("name","name",
                    reader)
                2 -> linkName = stringAdapter.fromJson(reader) ?: throw unexpectedNull("linkName",
                        "linkName", reader)
                3 -> description = stringAdapter.fromJson(reader) ?: throw
			            unexpectedNull("description", "description", reader)
                4 -> copyright = stringAdapter.fromJson(reader) ?: throw
			            unexpectedNull("copyright", "copyright", reader)
                // Price is taken without a check, so an absent key and a null value both end up as
                // null.
                5 -> price = nullableStringAdapter.fromJson(reader)
                6 -> serverImages = serverImagesAdapter.fromJson(reader) ?: throw
			            unexpectedNull("serverImages", "images", reader)
                7 -> serverStickers = listOfServerStickerAdapter.fromJson(reader) ?: throw
	                    unexpectedNull("serverStickers", "stickers", reader)
                8 -> stickersOrder = listOfIntAdapter.fromJson(reader) ?: throw
			            unexpectedNull("stickersOrder", "stickersOrder", reader)
                -1 -> {
                    // Unknown keys have both their name and their value skipped, which leaves the
                    // reader on the next name.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // A missing required key throws missingProperty. For example, an object without "stickers"
        // fails even when the other eight keys are present, while "stickers": [] is accepted.
        return ServerStickerPackItem(remoteId = remoteId ?: throw
		        missingProperty("remoteId", "id", reader),
                name = name ?: throw missingProperty("name", "name", reader), linkName = linkName ?:
                        throw missingProperty("linkName", "linkName", reader), description =
                description ?: throw missingProperty("description", "description", reader),
                copyright = copyright ?: throw missingProperty("copyright", "copyright", reader),
                price = price,
                serverImages = serverImages ?: throw missingProperty("serverImages", "images", reader),
                serverStickers = serverStickers ?: throw missingProperty("serverStickers", "stickers",
                        reader), stickersOrder = stickersOrder ?: throw
                        missingProperty("stickersOrder", "stickersOrder", reader))
    }

    override fun toJson(writer: JsonWriter, value: ServerStickerPackItem?) {
        // This adapter rejects a null value, and only a nullSafe() wrapper accepts one.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable " +
                    "values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.remoteId)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("linkName")
        stringAdapter.toJson(writer, value.linkName)
        writer.name("description")
        stringAdapter.toJson(writer, value.description)
        writer.name("copyright")
        stringAdapter.toJson(writer, value.copyright)
        writer.name("price")
        // Whether a null price appears as "price": null depends on the writer's serializeNulls
        // setting.
        nullableStringAdapter.toJson(writer, value.price)
        writer.name("images")
        serverImagesAdapter.toJson(writer, value.serverImages)
        writer.name("stickers")
        listOfServerStickerAdapter.toJson(writer, value.serverStickers)
        writer.name("stickersOrder")
        listOfIntAdapter.toJson(writer, value.stickersOrder)
        writer.endObject()
    }
}
