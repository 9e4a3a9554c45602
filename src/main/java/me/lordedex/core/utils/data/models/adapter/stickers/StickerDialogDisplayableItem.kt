/*
 * Builds the display model for a sticker-pack dialog from a StickerPack. It holds a bitmap decoded
 * from the pack's local avatar path and a remote avatar URL. It also holds one pair per sticker: a
 * URL and the sticker's remote id. The cookie string is passed into every URL it builds.
 */
package me.lordedex.core.utils.data.models.adapter.stickers

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import me.lordedex.core.utils.data.models.db.stickers.StickerPack
import com.bumptech.glide.load.model.GlideUrl
import ids.IdUtils
import me.lordedex.core.utils.image.AvatarUrlBuilder

data class StickerDialogDisplayableItem(
    val packAvatar: Bitmap? = null,
    val packAvatarUrl: GlideUrl? = null,
    val stickerData: List<Pair<GlideUrl, String>>
) {
    companion object {
        private fun loadBitmap(path: String?): Bitmap? {
            // decodeFile returns null when the file can't be read or decoded, so a missing local
            // avatar leaves packAvatar null.
            return BitmapFactory.decodeFile(path, BitmapFactory.Options())
        }

        @JvmStatic
        fun fromStickerPackEntity(stickerPack: StickerPack, cookieString: String) =
            StickerDialogDisplayableItem(
                packAvatar = loadBitmap(stickerPack.stickerPackEntity.localAvatar),
                packAvatarUrl = AvatarUrlBuilder.buildFileIdUrl(IdUtils.fileId(stickerPack.stickerPackEntity.avatar), cookieString),
                stickerData = stickerPack.stickers.map {
                    // A sticker without a png file id still gets an entry, built from an empty id.
                    Pair(AvatarUrlBuilder.buildFileIdUrl(it.pngFileId.orEmpty(), cookieString), it.remoteId)
                }
            )
    }
}
