package me.lordedex.feature.chats.presentation.send_image

import android.graphics.BitmapFactory
import java.io.File

/**
 * Whether a file is an image the device can decode (its bounds are read, not its pixels).
 */
object ImageValidator {

    fun isValid(path: String?): Boolean {
        if (path.isNullOrEmpty() || !File(path).isFile) return false
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, options)
        return options.outWidth > 0 && options.outHeight > 0
    }
}
