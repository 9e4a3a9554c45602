/*
 * Sticker record read from JSON through Moshi, where the JSON key "id" fills remoteId and order
 * falls back to 0 when the key is absent.
 */
package me.lordedex.core.utils.data.models.server.http.stickers

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ServerSticker(
    val emoji: List<String>,
    val fileId: String,
    @Json(name = "id") val remoteId: String,
    val oldId: String,
    val packageId: String,
    val pngFileId: String,
    val pngThumb: String,
    val thumb: String,
    val order: Int = 0
)
