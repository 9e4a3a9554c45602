/*
 * Describes a full sticker pack, with the same metadata as ServerStickerPack plus its stickers and
 * an ordering list.
 */
package me.lordedex.core_utils.data.models.server.http.stickers

import h.g.c.y.c

data class ServerStickerPackItem(
    @c("id") val remoteId: String,
    @c("name") val name: String,
    @c("linkName") val linkName: String,
    @c("description") val description: String,
    @c("copyright") val copyright: String,
    @c("price") val price: String,
    @c("images") val serverImages: ServerImages,
    @c("stickers") val serverStickers: List<ServerSticker>,
    @c("stickersOrder") val stickersOrder: List<Int>
)
