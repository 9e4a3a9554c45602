/*
 * Stand-in for the crop view of com.avito.android:krop (not served by the registry): it shows the
 * bitmap and crops the largest centred square of it.
 */
package com.avito.android.krop

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.widget.ImageView
import kotlin.math.min

class KropView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs) {

    private var bitmap: Bitmap? = null

    fun setBitmap(bitmap: Bitmap) {
        this.bitmap = bitmap
        setImageBitmap(bitmap)
    }

    val croppedBitmap: Bitmap?
        get() = bitmap?.let { source ->
            val side = min(source.width, source.height)
            Bitmap.createBitmap(source, (source.width - side) / 2, (source.height - side) / 2, side, side)
        }
}
