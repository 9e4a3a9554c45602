/*
 * Models a stored sticker whose constructor values identify it, with mutable emoji and image-id
 * properties. fromServerSticker builds the entity from a ServerSticker and then fills those
 * properties inside apply.
 */
package me.lordedex.core_utils.data.models.db.stickers

import app.common.utils.StringUtils
import me.lordedex.core_utils.data.models.server.http.stickers.ServerSticker

data class StickerEntity(
    val fileId: String,
    val remoteId: String,
    val packageId: String
) {
    /**
     * Declared outside the constructor, these properties take no part in the data class's equals,
     * hashCode, toString or copy.
     */
    var emoji: ArrayList<String>? = null
    var oldId: String? = ""
    var pngFileId: String? = ""
    var pngThumb: String? = ""
    var thumb: String? = ""

    companion object {
        @JvmStatic
        fun fromServerSticker(it: ServerSticker): StickerEntity {
            return StickerEntity(
                StringUtils.clean(it.fileId),
                it.remoteId,
                it.packageId
            ).apply {
                // A new ArrayList receives the emoji, so later changes to this list leave the
                // server object's collection untouched.
                val emojiArray = ArrayList<String>()
                emojiArray.addAll(it.emoji)
                emoji = emojiArray
                oldId = it.oldId
                pngFileId = StringUtils.clean(it.pngFileId)
                pngThumb = StringUtils.clean(it.pngThumb)
                thumb = StringUtils.clean(it.thumb)
            }
        }
    }
}
