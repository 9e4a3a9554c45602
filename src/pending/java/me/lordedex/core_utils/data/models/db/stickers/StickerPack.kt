/*
 * Pairs a pack record with its stickers and builds both from a ServerStickerPackItem. Pack
 * metadata and image links go into StickerPackEntity, and StickerEntity.fromServerSticker converts
 * each server sticker, keeping the server order.
 */
package me.lordedex.core_utils.data.models.db.stickers

import me.lordedex.core_utils.data.models.server.http.stickers.ServerStickerPackItem
import q.a.a

data class StickerPack(
    val stickerPackEntity: StickerPackEntity,
    var stickers: List<StickerEntity>
) {
    companion object {
        @JvmStatic
        fun fromServerStickerPackItem(
            packItem: ServerStickerPackItem
        ): StickerPack {
            a.a("-> args: serverStickerPackItem: $packItem")
            // The last StickerPackEntity argument is serverStickers.size, the length of the mapped
            // list; stickers is a var, so a later reassignment can make the two differ.
            return StickerPack(
                StickerPackEntity(
                    packItem.remoteId,
                    packItem.copyright,
                    packItem.description,
                    packItem.linkName,
                    packItem.name,
                    packItem.price,
                    packItem.serverImages.avatar,
                    packItem.serverImages.banner,
                    packItem.serverImages.icon,
                    packItem.serverStickers.size
                ),
                packItem.serverStickers.map {
                    StickerEntity.fromServerSticker(it)
                }
            )
        }
    }
}
