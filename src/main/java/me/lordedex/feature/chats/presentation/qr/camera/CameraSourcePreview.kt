/*
 * Shows a camera preview in a child SurfaceView and starts the camera only once a source has been
 * passed to start() and the surface exists. start(), surface creation and every layout pass all
 * call startIfReady(), so it does not matter which comes first. Layout sizes every child to the
 * preview's aspect ratio across the full width, cropping top and bottom when the result is too
 * tall. After a start, the overlay found by id among this view's descendants gets the preview size
 * and is cleared.
 */
package me.lordedex.feature.chats.presentation.qr.camera

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.FrameLayout
import camerasource.CameraSource
import com.google.android.gms.common.images.Size
import com.zalrebex.lordedex.R
import timber.log.Timber
import me.lordedex.feature_chats_impl.presentation.scanner.util.ScreenHelper
import java.io.IOException

class CameraSourcePreview(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    private val surfaceView = SurfaceView(context)
    private var cameraSource: CameraSource? = null
    private var surfaceAvailable = false
    /**
     * True from start() until the camera has actually started; a thrown IOException leaves it
     * true, so a later surfaceCreated or layout pass retries.
     */
    private var hasSource: Boolean = false
    private var overlay: GraphicOverlay? = null
    /**
     * Last non-null preview size seen, kept after stop() so layout keeps the same ratio.
     */
    private var previewSize: Size? = null

    init {
        val surfaceCallback = SurfaceCallback()
        surfaceView.holder.addCallback(surfaceCallback)
        addView(surfaceView)
    }

    @Throws(IOException::class)
    private fun startIfReady() {
        if (hasSource && surfaceAvailable) {
            cameraSource?.start(surfaceView.holder)
            // Relayout so onLayout can read the preview size the started source now reports.
            requestLayout()
            overlay?.apply {
                cameraSource?.let {
                    setCameraInfo(it)
                }
                clear()
            }
            hasSource = false //ready
        }
    }

    private inner class SurfaceCallback : SurfaceHolder.Callback {
        override fun surfaceCreated(surface: SurfaceHolder) {
            surfaceAvailable = true
            try {
                startIfReady()
            } catch (e: IOException) {
                Timber.e(e,"-> Could not start camera source.")
            }
        }

        /**
         * Only the flag changes; the camera keeps running until stop() is called.
         */
        override fun surfaceDestroyed(surface: SurfaceHolder) {
            surfaceAvailable = false
        }

        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}
    }

    @Throws(IOException::class)
    fun start(cameraSource: CameraSource) {
        this.cameraSource = cameraSource
        hasSource = true
        startIfReady()
    }

    fun stop() {
        cameraSource?.apply {
            stop()
            hasSource = false
        }
        cameraSource = null
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        overlay = findViewById(R.id.chats_qr_overlay)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val width:Int = right - left
        val height:Int = bottom - top

        cameraSource?.let {
            val size = it.previewSize()
            if (size != null) {
                previewSize = size
            }
        }

        // Portrait swaps the preview's sides, so a 1280x720 preview gives 720/1280 = 0.5625;
        // without any size the view's own ratio is used and children fill it exactly.
        val ratio:Float = previewSize?.let {
            val childWidth:Int
            val childHeight:Int
            if (ScreenHelper.isLandscape(context)) {
                childWidth = it.width
                childHeight = it.height
            } else {
                childWidth = it.height
                childHeight = it.width
            }

            childWidth.toFloat() / childHeight
        } ?: (width.toFloat() / height)

        val containerWidth = width
        val containerHeight = (width / ratio).toInt()

        // Example: width 1080 and ratio 0.5625 give 1920; with height 2000 children take 0..1920
        // from the top, and with height 1600 the else branch crops 160 px at top and bottom.
        if (containerHeight <= height) {
            for (i in 0 until childCount) {
                getChildAt(i).layout(
                    0,
                    0,
                    containerWidth,
                    containerHeight
                )
            }
        } else {
            val offset = (containerHeight - height) / 2
            for (i in 0 until childCount) {
                val child: View = getChildAt(i)
                if (child.id == R.id.chats_qr_full_size) {
                    //laid out without the offset so it is not cropped
                    child.layout(0, 0, containerWidth, height) //no offset
                } else {
                    child.layout(0, -offset, containerWidth, height + offset)
                }
            }
        }
        // Layout passes also retry startIfReady, so a start that failed earlier is attempted
        // again.
        try {
            startIfReady()
        } catch (e: IOException) {
            Timber.e(e,"-> Could not start camera source.")
        }
    }

}
