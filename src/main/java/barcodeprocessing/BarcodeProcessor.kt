package barcodeprocessing

import barcode.Barcode
import camerasource.FrameProcessor
import com.google.zxing.BinaryBitmap
import com.google.zxing.NotFoundException
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import me.lordedex.feature.chats.presentation.qr.QRScannerViewModel
import me.lordedex.feature.chats.presentation.qr.ScanState
import me.lordedex.feature.chats.presentation.qr.camera.GraphicOverlay
import java.nio.ByteBuffer

/**
 * Looks for a QR code in each camera frame; a code read is handed to the view model, and
 * the scan is then done (DETECTED).
 */
class BarcodeProcessor(
    private val graphicOverlay: GraphicOverlay,
    private val viewModel: QRScannerViewModel,
) : FrameProcessor {

    private val reader = QRCodeReader()
    private var stopped = false

    override fun process(data: ByteBuffer, width: Int, height: Int) {
        if (stopped) return
        val bytes = ByteArray(data.remaining()).also { data.get(it) }
        val source = PlanarYUVLuminanceSource(bytes, width, height, 0, 0, width, height, false)
        val text = try {
            reader.decode(BinaryBitmap(HybridBinarizer(source))).text
        } catch (e: NotFoundException) {
            return
        } finally {
            reader.reset()
        }
        graphicOverlay.clear()
        viewModel.setWorkflowState(ScanState.DETECTED)
        viewModel.onBarcodeScanned(Barcode(text))
    }

    override fun stop() {
        stopped = true
    }
}
