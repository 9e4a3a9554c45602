package cache

import android.content.Context
import android.graphics.Bitmap
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import logging.Logger

/**
 * Files the app keeps in its cache directory.
 */
class CacheInteractor @Inject constructor(@ApplicationContext private val context: Context) {

    /**
     * Writes the bitmap as a JPEG file in the cache; null when it can't be written.
     */
    fun saveBitmap(bitmap: Bitmap): File? = runCatching {
        File(context.cacheDir, "image_${System.currentTimeMillis()}.jpg").also { file ->
            file.outputStream().use { output -> bitmap.compress(Bitmap.CompressFormat.JPEG, 90, output) }
        }
    }.onFailure { Logger.error(it, "-> save bitmap") }.getOrNull()
}
