package com.otaliastudios.cameraview

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.otaliastudios.cameraview.controls.Facing
import com.otaliastudios.cameraview.controls.Mode
import com.otaliastudios.cameraview.size.Size
import com.otaliastudios.cameraview.size.SizeSelector
import java.io.ByteArrayOutputStream
import java.io.File

/*
 * Stand-in for the otaliastudios CameraView library (com.otaliastudios:cameraview) as the capture
 * screen calls it. The served library needs the device's camera and a GL preview, which this host
 * lacks. The camera here opens while its lifecycle owner is resumed (with the camera
 * permission granted), closes when it pauses and drops its listeners when it is destroyed; a
 * picture taken while it is open is one it makes itself, a small picture encoded as JPEG, handed
 * to the listeners on the main thread as the library hands its results. It records no video.
 */

/** The camera's preview view: opens and closes with its lifecycle owner and takes pictures. */
class CameraView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val main = Handler(Looper.getMainLooper())
    private val listeners = ArrayList<CameraListener>()
    private var owner: LifecycleOwner? = null
    private var opened = false
    private var zoom = 0f
    private var videoMaxDuration = 0
    private var videoMaxSize = 0L
    private var videoSizeSelector: SizeSelector? = null
    private var videoSizes: List<Size> = emptyList()

    var facing: Facing = Facing.BACK
    var mode: Mode = Mode.PICTURE

    private val lifecycleObserver = object : DefaultLifecycleObserver {
        override fun onResume(owner: LifecycleOwner) = open()
        override fun onPause(owner: LifecycleOwner) = close()
        override fun onDestroy(owner: LifecycleOwner) = destroy()
    }

    fun setLifecycleOwner(owner: LifecycleOwner?) {
        this.owner?.lifecycle?.removeObserver(lifecycleObserver)
        this.owner = owner
        owner?.lifecycle?.addObserver(lifecycleObserver)
    }

    fun addCameraListener(listener: CameraListener) {
        listeners.add(listener)
    }

    fun setVideoMaxDuration(millis: Int) {
        videoMaxDuration = millis
    }

    fun setVideoMaxSize(bytes: Long) {
        videoMaxSize = bytes
    }

    fun setVideoSize(selector: SizeSelector) {
        videoSizeSelector = selector
    }

    private fun open() {
        val granted = context.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
        if (opened || !granted) return
        opened = true
        videoSizes = videoSizeSelector?.select(CAMERA_SIZES) ?: CAMERA_SIZES
        dispatch { it.onCameraOpened() }
    }

    private fun close() {
        if (!opened) return
        opened = false
        dispatch { it.onCameraClosed() }
    }

    /** Closes the camera for good: the listeners are told nothing more. */
    private fun destroy() {
        close()
        listeners.clear()
        setLifecycleOwner(null)
    }

    /** Takes a picture: one it makes, handed to onPictureTaken. */
    fun takePicture() {
        if (!opened || mode != Mode.PICTURE) return
        val bitmap = Bitmap.createBitmap(PICTURE.width, PICTURE.height, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(if (facing == Facing.BACK) Color.rgb(40, 120, 60) else Color.rgb(200, 170, 150))
        val jpeg = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
        val result = PictureResult(jpeg, PICTURE, facing)
        dispatch { it.onPictureTaken(result) }
    }

    /** Sets the zoom, 0 (none) to 1 (the most). */
    fun setZoom(zoom: Float) {
        this.zoom = zoom.coerceIn(0f, 1f)
    }

    /** Whether a video is being taken: this camera takes none. */
    fun isTakingVideo(): Boolean = false

    /** Stops the video being taken: there is none here. */
    fun stopVideo() = Unit

    private fun dispatch(event: (CameraListener) -> Unit) {
        main.post { listeners.toList().forEach(event) }
    }

    private companion object {
        val PICTURE = Size(64, 48)
        val CAMERA_SIZES = listOf(Size(1280, 720), Size(1920, 1080), Size(640, 480))
    }
}

/** What the camera tells: opened, closed, an error, a picture or a video taken, a turn of the device. */
abstract class CameraListener {
    open fun onCameraOpened() = Unit
    open fun onCameraClosed() = Unit
    open fun onCameraError(exception: CameraException) = Unit
    open fun onPictureTaken(result: PictureResult) = Unit
    open fun onVideoTaken(result: VideoResult) = Unit
    open fun onOrientationChanged(orientation: Int) = Unit
}

class CameraException(message: String?) : RuntimeException(message)

/** Told the file a result was written to, or null when it could not be written. */
fun interface FileCallback {
    fun onFileReady(file: File?)
}

/** A picture taken: its JPEG data. */
class PictureResult(val data: ByteArray, val size: Size, val facing: Facing) {

    /** Writes the JPEG to the file, then tells the callback on the main thread. */
    fun toFile(file: File, callback: FileCallback) {
        val written = runCatching { file.writeBytes(data); file }.getOrNull()
        Handler(Looper.getMainLooper()).post { callback.onFileReady(written) }
    }
}

/** A video taken: its file. */
class VideoResult(val file: File)
