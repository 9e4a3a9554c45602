/*
 * Converts ServerStickerPack to and from JSON with Moshi, mapping the JSON keys id and images onto
 * the properties remoteId and serverImages. fromJson reads the object key by key, sends each name
 * through the options table to a typed delegate adapter, and builds the pack only after the object
 * closes. toJson writes all eight keys in a fixed order. The delegate adapters are fetched once
 * from the Moshi instance at construction and shared by both directions.
 */
package me.lordedex.core.utils.data.models.server.http.stickers

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Moshi json adapter for [ServerStickerPack].
 */
class ServerStickerPackJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ServerStickerPack>() {
    /**
     * Positions in this list are the indices selectName returns in fromJson, so id is 0 and
     * countOfStickers is 7; reordering names here means renumbering the when branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "linkName", "description", "copyright", "price", "images",
            "countOfStickers")

    /**
     * Shared by all five required string properties when reading and writing.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "remoteId")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "price")

    private val serverImagesAdapter: JsonAdapter<ServerImages> = moshi.adapter(ServerImages::class.java,
            emptySet(), "serverImages")

    /**
     * The boxed Integer class lets this adapter produce and accept null for countOfStickers.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "countOfStickers")

    override fun toString(): String {
        // The capacity of 39 is the exact result length: 21 characters of prefix, 17 for the type
        // name and 1 for the closing parenthesis.
        return buildString(39) {
            append("GeneratedJsonAdapter(").append("ServerStickerPack").append(')')
        }
    }

    override fun fromJson(reader: JsonReader): ServerStickerPack {
        reader.beginObject()
        // Locals start null, so after the loop null means the key never appeared; a repeated key
        // overwrites the earlier value.
        var remoteId: String? = null
        var name: String? = null
        var linkName: String? = null
        var description: String? = null
        var copyright: String? = null
        var price: String? = null
        var images: ServerImages? = null
        var countOfStickers: Int? = null
        while (reader.hasNext()) {
            // selectName returns the matching index in options, or -1 for any key not listed.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are consumed together with their values, so extra fields are
                    // ignored instead of failing the parse.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null for a required field fails immediately with
                    // unexpectedNull, naming both the property and the JSON key.
                    remoteId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("remoteId", "id", reader)
                }
                1 -> {
                    name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                }
                2 -> {
                    linkName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("linkName", "linkName", reader)
                }
                3 -> {
                    description = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("description", "description", reader)
                }
                4 -> {
                    copyright = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("copyright", "copyright", reader)
                }
                5 -> {
                    // A JSON null and an absent key both leave price null.
                    price = nullableStringAdapter.fromJson(reader)
                }
                6 -> {
                    images = serverImagesAdapter.fromJson(reader) ?: throw Util.unexpectedNull("serverImages", "images", reader)
                }
                7 -> {
                    countOfStickers = nullableIntAdapter.fromJson(reader)
                }
            }
        }
        reader.endObject()
        // Any required field still null here was absent from the object, so a payload lacking only
        // id throws missingProperty.
        return ServerStickerPack(
            remoteId = remoteId ?: throw Util.missingProperty("remoteId", "id", reader),
            name = name ?: throw Util.missingProperty("name", "name", reader),
            linkName = linkName ?: throw Util.missingProperty("linkName", "linkName", reader),
            description = description ?: throw Util.missingProperty("description", "description", reader),
            copyright = copyright ?: throw Util.missingProperty("copyright", "copyright", reader),
            price = price,
            serverImages = images ?: throw Util.missingProperty("serverImages", "images", reader),
            countOfStickers = countOfStickers
        )
    }

    override fun toJson(writer: JsonWriter, value_: ServerStickerPack?) {
        if (value_ == null) {
            // Null packs are rejected; callers that need null output must wrap this adapter with
            // nullSafe.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every call writes all eight keys, and a null price or countOfStickers is handed to the
        // writer as a null value.
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.remoteId)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("linkName")
        stringAdapter.toJson(writer, value_.linkName)
        writer.name("description")
        stringAdapter.toJson(writer, value_.description)
        writer.name("copyright")
        stringAdapter.toJson(writer, value_.copyright)
        writer.name("price")
        nullableStringAdapter.toJson(writer, value_.price)
        writer.name("images")
        serverImagesAdapter.toJson(writer, value_.serverImages)
        writer.name("countOfStickers")
        nullableIntAdapter.toJson(writer, value_.countOfStickers)
        writer.endObject()
    }
}
