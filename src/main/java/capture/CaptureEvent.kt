package capture

import com.otaliastudios.cameraview.CameraException
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.VideoResult

/** What the capture screen tells its view model: the camera's results and the user's taps. */
sealed class CaptureEvent {
    class PhotoTaken(val result: PictureResult) : CaptureEvent()
    class VideoTaken(val result: VideoResult) : CaptureEvent()
    class CameraError(val exception: CameraException) : CaptureEvent()
    object SwitchToPhotoMode : CaptureEvent()
    object SwitchToVideoMode : CaptureEvent()
    object SwitchToFrontCamera : CaptureEvent()
    object SwitchToBackCamera : CaptureEvent()
    object PreviewReset : CaptureEvent()
    object CaptureConfig : CaptureEvent()
    object StopRecording : CaptureEvent()
}
