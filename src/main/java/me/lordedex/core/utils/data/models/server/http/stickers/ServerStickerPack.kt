/*
 * Maps one sticker pack from server JSON through a Moshi adapter, with the JSON "id" key renamed
 * to remoteId. Only price and countOfStickers may be absent or null.
 */
package me.lordedex.core.utils.data.models.server.http.stickers

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ServerStickerPack(
    @Json(name = "id") val remoteId: String,
    @Json(name = "name") val name: String,
    @Json(name = "linkName") val linkName: String,
    @Json(name = "description") val description: String,
    @Json(name = "copyright") val copyright: String,
    @Json(name = "price") val price: String?,
    @Json(name = "images") val serverImages: ServerImages,
    @Json(name = "countOfStickers") val countOfStickers: Int?
)
