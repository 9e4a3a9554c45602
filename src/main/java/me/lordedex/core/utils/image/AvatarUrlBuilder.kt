package me.lordedex.core.utils.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.zalrebex.lordedex.screens.utils.InitialsAvatarBitmap
import java.io.File
import me.lordedex.core.utils.data.models.ui.LordedexImage
import media.MediaUrlUtils

/**
 * Glide sources for avatars and media on the file server. The server wants the session cookie
 * with every download.
 */
object AvatarUrlBuilder {

    fun bitmapFromBytes(bytes: ByteArray): Bitmap? = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)

    /**
     * A full file server link, downloaded as it is.
     */
    fun buildFileServerUrl(link: String, cookie: String): GlideUrl = withCookie(link, cookie)

    /**
     * A bare file id, downloaded from the file server.
     */
    fun buildFileIdUrl(fileId: String, cookie: String): GlideUrl = withCookie(MediaUrlUtils.url(fileId), cookie)

    /**
     * The initials of the name's first two words on a tile coloured by the id, for a row without an
     * avatar.
     */
    fun createPlaceholder(context: Context, displayName: String, id: String): Bitmap {
        val names = displayName.trim().split(' ', limit = 2)
        return InitialsAvatarBitmap(context, false).getLetterTile(names[0], names.getOrElse(1) { "" }, id.hashCode().toLong())
    }

    /**
     * The placeholder tile as a drawable, for a call member's row.
     */
    fun createAvatar(context: Context, displayName: String, id: String): Drawable =
        BitmapDrawable(context.resources, createPlaceholder(context, displayName, id))

    /**
     * The avatar stored on the device at the path, or null when there is none.
     */
    fun buildAvatar(path: String?): Drawable? =
        path?.takeIf { File(it).isFile }?.let { BitmapFactory.decodeFile(it) }?.let { BitmapDrawable(null, it) }

    /**
     * An image's Glide source: its local file while it exists, else its file id on the file
     * server, else null (the placeholder).
     */
    fun buildUrl(image: LordedexImage): Any? =
        image.localPath?.takeIf { File(it).isFile } ?: image.fileId?.takeIf { it.isNotEmpty() }?.let { buildFileIdUrl(it, image.cookieString) }

    private fun withCookie(url: String, cookie: String): GlideUrl =
        GlideUrl(url, LazyHeaders.Builder().addHeader("Cookie", cookie).build())
}
