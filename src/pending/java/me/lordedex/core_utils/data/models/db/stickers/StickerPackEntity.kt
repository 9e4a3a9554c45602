/*
 * Holds one sticker pack as stored locally, built from a server pack by the companion factory,
 * plus a local avatar path and an ownership flag that the factory leaves at their defaults.
 */
package me.lordedex.core_utils.data.models.db.stickers

import me.lordedex.core_utils.data.models.server.http.stickers.ServerStickerPack
import logging.Logger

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
) {

    var localAvatar: String? = null

    var isMine: Boolean = false


    // Numeric remote id when possible, otherwise falls back to the name's hash
    fun buildStableId(): Long = try {
        remoteId.toLong()
    } catch (e: Exception) {
        // This runs when remoteId is not a whole number or exceeds the Long range, for example
        // "abc". The name's hash is then used, or 0 when name is null.
        name?.hashCode()?.toLong() ?: 0
    }

    companion object {
        @JvmStatic
        fun fromServerStickerPack(packItem: ServerStickerPack): StickerPackEntity {
            Logger.log("-> args: ServerStickerPack: $packItem")
            val remoteId = packItem.remoteId
            val avatar = packItem.serverImages.avatar
            val banner = packItem.serverImages.banner
            val icon = packItem.serverImages.icon

            val copyright = packItem.copyright
            val description = packItem.description
            val linkName = packItem.linkName
            val name = packItem.name
            val price = packItem.price
            val countOfStickers = packItem.countOfStickers
            // The arguments are positional, so their order must match the constructor's parameter
            // order.
            return StickerPackEntity(
                remoteId, copyright, description,
                linkName, name, price, avatar, banner, icon, countOfStickers
            )
        }
    }
}
