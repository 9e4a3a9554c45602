/*
 * Stores a sticker pack's metadata, its avatar, banner and icon links, and its sticker count. It
 * can be built from a server pack, and it also derives a numeric id from its remote id or name.
 * isMine and localAvatar are never set by the factory, so they keep their defaults until the
 * caller changes them.
 */
package me.lordedex.core.utils.data.models.db.stickers

import logging.Logger
import me.lordedex.core.utils.data.models.server.http.stickers.ServerStickerPack

data class StickerPackEntity(
        val remoteId: String,

        var copyright: String?,
        var description: String?,
        var linkName: String?,
        var name: String?,
        var price: String?,

        val avatar: String,
        val banner: String,
        val icon: String,

        val countOfStickers: Int
)
{
    var isMine = false

    var localAvatar: String? = null


    /**
     * If remoteId parses as a Long, that value is the id, so "42" gives 42. Otherwise the id is
     * the hash of name, and a null name hashes to 0.
     */
    fun buildStableId(): Long {

        var res: Long = 0

        try {
            res = remoteId.toLong()
        } catch (e: Exception) {

            res = name.hashCode().toLong()
        }

        return res
    }


    companion object {

        @JvmStatic
        fun fromServerStickerPack(packItem: ServerStickerPack): StickerPackEntity {

            Logger.log("-> args: ServerStickerPack: ${packItem}")

            return StickerPackEntity(
                    packItem.remoteId,
                    packItem.copyright,
                    packItem.description,
                    packItem.linkName,
                    packItem.name,
                    packItem.price,
                    packItem.serverImages.avatar,
                    packItem.serverImages.banner,
                    packItem.serverImages.icon,
                    packItem.countOfStickers ?: 0
            )
        }

    }

}
