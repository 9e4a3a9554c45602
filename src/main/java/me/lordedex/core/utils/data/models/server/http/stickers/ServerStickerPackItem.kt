/*
 * Holds a full sticker pack from server JSON: the same pack fields as ServerStickerPack, plus the
 * stickers list and an integer stickersOrder list, without countOfStickers. Every field except
 * price is required.
 */
package me.lordedex.core.utils.data.models.server.http.stickers

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ServerStickerPackItem(
    @Json(name = "id") val remoteId: String,
    @Json(name = "name") val name: String,
    @Json(name = "linkName") val linkName: String,
    @Json(name = "description") val description: String,
    @Json(name = "copyright") val copyright: String,
    @Json(name = "price") val price: String?,
    @Json(name = "images") val serverImages: ServerImages,
    @Json(name = "stickers") val serverStickers: List<ServerSticker>,
    @Json(name = "stickersOrder") val stickersOrder: List<Int>
)
