/*
 * Draws a list of Graphic objects over the camera preview and maps preview coordinates into view
 * pixels. setCameraInfo stores the preview size, swapped in portrait, and each onDraw turns it
 * into scale factors from the current view size before drawing every graphic. The list is guarded
 * by a lock, so add and clear may be called from other threads; clear invalidates the view, add
 * does not. Until the first draw after setCameraInfo, both factors stay 1.
 */
package me.lordedex.feature.chats.presentation.qr.camera

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import camerasource.CameraSource
import me.lordedex.feature_chats_impl.presentation.scanner.util.ScreenHelper

class GraphicOverlay(context: Context, attrs: AttributeSet) : View(context, attrs) {

    private val lock = Any()
    private val graphics = ArrayList<Graphic>()
    private var previewWidth = 0
    private var previewHeight = 0
    private var scaleXFactor = 1f
    private var scaleYFactor = 1f

    abstract class Graphic protected constructor(overlay: GraphicOverlay) {
        protected val context: Context = overlay.context

        abstract fun draw(canvas: Canvas)
    }

    fun clear() {
        synchronized(lock) {
            graphics.clear()
        }
        postInvalidate()
    }

    fun add(graphic: Graphic) {
        synchronized(lock) {
            graphics.add(graphic)
        }
    }

    fun setCameraInfo(cameraSource: CameraSource) {
        val previewSize = cameraSource.previewSize()

        previewSize?.let {
            if (ScreenHelper.isLandscape(context)) {
                previewWidth = it.width
                previewHeight = it.height
            } else {
                previewWidth = it.height
                previewHeight = it.width
            }
        }
    }

    /**
     * With both factors at 1.5, Rect(100, 200, 300, 400) becomes RectF(150, 300, 450, 600).
     */
    fun translateRect(rect: Rect): RectF {
        return RectF(
            scaleX(rect.left.toFloat()),
            scaleY(rect.top.toFloat()),
            scaleX(rect.right.toFloat()),
            scaleY(rect.bottom.toFloat())
        )
    }

    fun scaleX(horizontal: Float): Float {
        return horizontal * scaleXFactor
    }

    fun scaleY(vertical: Float): Float {
        return vertical * scaleYFactor
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (previewWidth > 0 && previewHeight > 0) {
            // Example: a 1080x1920 view over a portrait 720x1280 preview gives 1.5 for both
            // factors.
            scaleXFactor = width.toFloat() / previewWidth
            scaleYFactor = height.toFloat() / previewHeight
        }

        synchronized(lock) {
            for (graphic in graphics) {
                graphic.draw(canvas)
            }
        }
    }
}
