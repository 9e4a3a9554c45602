package camerasource

import android.os.Handler
import android.os.Looper
import android.view.SurfaceHolder
import com.google.android.gms.common.images.Size
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import me.lordedex.feature.chats.presentation.qr.camera.GraphicOverlay
import java.io.IOException
import java.nio.ByteBuffer

/**
 * Stand-in for the QR screen's camera source over the device's camera (the camera is hardware this
 * host lacks): what the camera sees is the code it was pointed at (pointAt); a started source hands
 * its frame processor that code as a camera frame (the QR code's picture, its luminance plane)
 * while it runs.
 */
class CameraSource(private val graphicOverlay: GraphicOverlay) {

    private val handler = Handler(Looper.getMainLooper())
    private var processor: FrameProcessor? = null
    private var started = false

    fun setFrameProcessor(processor: FrameProcessor) {
        this.processor?.stop()
        this.processor = processor
    }

    @Throws(IOException::class)
    fun start(surfaceHolder: SurfaceHolder) {
        started = true
        sources += this
        handler.post(::showFrame)
    }

    fun stop() {
        started = false
        sources -= this
    }

    fun release() {
        stop()
        processor?.stop()
        processor = null
    }

    fun previewSize(): Size = Size(FRAME_SIZE, FRAME_SIZE)

    private fun showFrame() {
        val code = seen ?: return
        val processor = processor?.takeIf { started } ?: return
        val matrix = QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, FRAME_SIZE, FRAME_SIZE)
        val frame = ByteBuffer.allocate(FRAME_SIZE * FRAME_SIZE)
        for (y in 0 until FRAME_SIZE) for (x in 0 until FRAME_SIZE) frame.put(if (matrix[x, y]) 0 else -1)
        frame.flip()
        processor.process(frame, FRAME_SIZE, FRAME_SIZE)
    }

    companion object {
        private const val FRAME_SIZE = 320
        private val sources = mutableSetOf<CameraSource>()
        private var seen: String? = null

        /**
         * Points the camera at a QR code holding the text: running sources see it at once.
         */
        fun pointAt(code: String) {
            seen = code
            sources.toList().forEach { it.handler.post(it::showFrame) }
        }
    }
}
