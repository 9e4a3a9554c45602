package capture

import androidx.annotation.DrawableRes
import com.otaliastudios.cameraview.controls.Facing
import com.otaliastudios.cameraview.controls.Mode

/** What the capture screen's camera is told to do next, or what the screen shows. */
sealed class CaptureState {
    object Release : CaptureState()
    object StopVideo : CaptureState()
    class SetMode(val mode: Mode, @DrawableRes val iconRes: Int) : CaptureState()
    class SetFacing(val facing: Facing) : CaptureState()
    class SetZoom(val zoom: Float) : CaptureState()
    class ShowMessage(val text: String) : CaptureState()
    class ShowToast(val text: String) : CaptureState()
}
