/*
 * Turns one server pack item into a pack entity plus its sticker entities. The pack metadata and
 * image links become a StickerPackEntity, and each server sticker is converted by
 * StickerEntity.fromServerSticker. The two are returned together as one StickerPack.
 */
package me.lordedex.core.utils.data.models.db.stickers

import logging.Logger
import me.lordedex.core.utils.data.models.server.http.stickers.ServerStickerPackItem

data class StickerPack(
        val stickerPackEntity: StickerPackEntity,
        var stickers: List<StickerEntity>
)
{
    companion object {

        @JvmStatic
        fun fromServerStickerPackItem(packItem: ServerStickerPackItem): StickerPack
        {
            // Logs the whole incoming item before conversion.
            Logger.log("-> args: serverStickerPackItem: ${packItem}")

            val stickerPack = packItem

            val stickerPackEntity = StickerPackEntity(
                    stickerPack.remoteId,
                    stickerPack.copyright,
                    stickerPack.description,
                    stickerPack.linkName,
                    stickerPack.name,
                    stickerPack.price,
                    stickerPack.serverImages.avatar,
                    stickerPack.serverImages.banner,
                    stickerPack.serverImages.icon,
                    stickerPack.serverStickers.size
            )

            // Keeps the server order of the stickers, one entity for each server sticker.
            val stickers: List<StickerEntity> = stickerPack.serverStickers.map {

                return@map StickerEntity.fromServerSticker(it)
            }

            return StickerPack(stickerPackEntity, stickers)
        }
    }
}
