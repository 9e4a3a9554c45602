/*
 * Builds a local sticker record from a server sticker. The constructor takes the three identity
 * fields, and the optional media and emoji fields are filled in afterwards by the factory.
 */
package me.lordedex.core.utils.data.models.db.stickers

import me.lordedex.core.utils.data.models.server.http.stickers.ServerSticker
import media.MediaUrlUtils

data class StickerEntity(
        val fileId: String,
        val remoteId: String,
        val packageId: String
)
{
    /**
     * Stays null until a factory fills it; the other optional fields start as empty strings
     * instead.
     */
    var emoji: ArrayList<String>? = null
    var oldId: String? = ""
    var pngFileId: String? = ""
    var pngThumb: String? = ""
    var thumb: String? = ""

    companion object {
        @JvmStatic
        fun fromServerSticker(serverSticker: ServerSticker): StickerEntity {

            val entity = StickerEntity(
                    MediaUrlUtils.normalize(serverSticker.fileId),
                    serverSticker.remoteId,
                    serverSticker.packageId
            )

            ArrayList<String>().addAll(serverSticker.emoji)
            // Copies the list, so later changes to the server sticker's list do not reach the
            // entity.
            entity.emoji = ArrayList(serverSticker.emoji)
            entity.oldId = serverSticker.oldId
            // The file id, png file id, png thumbnail and thumbnail all go through the same
            // normalization; the remote and package ids are kept unchanged.
            entity.pngFileId = MediaUrlUtils.normalize(serverSticker.pngFileId)
            entity.pngThumb = MediaUrlUtils.normalize(serverSticker.pngThumb)
            entity.thumb = MediaUrlUtils.normalize(serverSticker.thumb)

            return entity
        }
    }
}
