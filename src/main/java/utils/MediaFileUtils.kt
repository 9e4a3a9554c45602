package utils

import android.content.ContentValues
import android.content.Context
import android.provider.MediaStore
import java.io.File

/**
 * A chat's media files: their names in the cache and their copies in the phone's gallery.
 */
object MediaFileUtils {

    const val SAVE_IMAGE = 0
    const val SAVE_VIDEO = 1

    /**
     * Copies the file into the shared images (type 0), videos (1) or downloads (any other).
     */
    fun saveToGallery(context: Context, type: Int, path: String) {
        val file = File(path)
        val collection = when (type) {
            SAVE_IMAGE -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            SAVE_VIDEO -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            else -> MediaStore.Downloads.EXTERNAL_CONTENT_URI
        }
        val values = ContentValues().apply { put(MediaStore.MediaColumns.DISPLAY_NAME, file.name) }
        val uri = checkNotNull(context.contentResolver.insert(collection, values)) { "no gallery entry for $path" }
        context.contentResolver.openOutputStream(uri)?.use { out -> file.inputStream().use { it.copyTo(out) } }
    }

    /**
     * The server's name of a file, given the extension of its type when it has none.
     */
    fun buildFileName(name: String, fileType: String): String =
        if (File(name).extension.isNotEmpty() || fileType.isEmpty() || fileType == "file") name else "$name.$fileType"
}
