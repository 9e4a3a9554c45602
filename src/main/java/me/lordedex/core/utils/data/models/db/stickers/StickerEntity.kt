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
     * These fields sit outside the constructor, so data-class equals, hashCode and copy ignore
     * them.
     */
    var emoji: ArrayList<String>? = null
    var oldId: String? = ""
    var pngFileId: String? = ""
    var pngThumb: String? = ""
    var thumb: String? = ""

    companion object {
        @JvmStatic
        fun fromServerSticker(it: ServerSticker): StickerEntity {

            val r = StickerEntity(
                    MediaUrlUtils.normalize(it.fileId),
                    it.remoteId,
                    it.packageId
            )

            ArrayList<String>().addAll(it.emoji)
            // A fresh list is built so later edits here leave the server sticker's list untouched.
            r.emoji = ArrayList(it.emoji)
            r.oldId = it.oldId
            // All file and thumb references are normalized; oldId and remoteId are stored as
            // received.
            r.pngFileId = MediaUrlUtils.normalize(it.pngFileId)
            r.pngThumb = MediaUrlUtils.normalize(it.pngThumb)
            r.thumb = MediaUrlUtils.normalize(it.thumb)

            return r
        }
    }
}
