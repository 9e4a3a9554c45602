/*
 * Describes one sticker: its emoji, file and thumbnail ids, owning package and position.
 */
package me.lordedex.core_utils.data.models.server.http.stickers

import h.g.c.y.c

data class ServerSticker(
    val emoji: List<String>,
    val fileId: String,
    @c("id") val remoteId: String,
    val oldId: String,
    val packageId: String,
    val pngFileId: String,
    val pngThumb: String,
    val thumb: String,
    val order: Int = 0
)
