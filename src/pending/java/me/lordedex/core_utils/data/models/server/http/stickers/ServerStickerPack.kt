/*
 * Describes a sticker pack summary: its text metadata, nested images and a sticker count, with no
 * list of stickers.
 */
package me.lordedex.core_utils.data.models.server.http.stickers

import h.g.c.y.c

data class ServerStickerPack(
    @c("id") val remoteId: String,
    @c("name") val name: String,
    @c("linkName") val linkName: String,
    @c("description") val description: String,
    @c("copyright") val copyright: String,
    @c("price") val price: String,
    @c("images") val serverImages: ServerImages,
    @c("countOfStickers") val countOfStickers: Int

)
