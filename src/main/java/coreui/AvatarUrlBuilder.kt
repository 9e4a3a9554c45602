package coreui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.util.concurrent.Callable
import java.util.concurrent.FutureTask

object AvatarUrlBuilder {

    /**
     * Decodes the image file at the path; the task gives null when it is no image.
     */
    fun load(path: String): FutureTask<Bitmap?> = FutureTask(Callable { BitmapFactory.decodeFile(path) }).also { it.run() }
}
