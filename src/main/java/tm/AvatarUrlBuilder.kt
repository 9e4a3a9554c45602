package tm

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders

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

    private fun withCookie(url: String, cookie: String): GlideUrl =
        GlideUrl(url, LazyHeaders.Builder().addHeader("Cookie", cookie).build())
}
