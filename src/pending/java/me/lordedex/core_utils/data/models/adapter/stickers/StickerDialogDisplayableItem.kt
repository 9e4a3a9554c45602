/*
 * Turns a stored StickerPack into what the sticker dialog shows. The pack avatar is decoded from
 * its local file path. The pack avatar and each sticker get remote URLs built with the caller's
 * cookie string, and each sticker URL is paired with its remote id.
 */
package me.lordedex.core_utils.data.models.adapter.stickers

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.bumptech.glide.load.q.g_2

import lib.app.core.AvatarUtils

import me.lordedex.core_utils.data.models.db.stickers.StickerPack

data class StickerDialogDisplayableItem(
    val packAvatar: Bitmap? = null,
    val packAvatarUrl: g_2? = null,
    val stickerData: List<Pair<g_2, String>>
) {
    companion object {
        /**
         * BitmapFactory.decodeFile returns null when the file cannot be decoded, so packAvatar can
         * end up null.
         */
        private fun loadBitmap(path: String?) = BitmapFactory.decodeFile(path, BitmapFactory.Options())

        @JvmStatic
        fun fromStickerPackEntity(stickerPack: StickerPack, cookieString: String) =
            StickerDialogDisplayableItem(
                loadBitmap(stickerPack.stickerPackEntity.localAvatar),
                AvatarUtils.getAvatarUrl(stickerPack.stickerPackEntity.avatar, cookieString),
                stickerPack.stickers.map { Pair(AvatarUtils.getFileUrl(it.pngFileId, cookieString), it.remoteId) }
            )
    }
}
