/*
 * Turns CaptureEvent values from the capture screen into CaptureState commands on a LiveData and
 * MediaReady effects sent through BaseViewModel. Mode, facing, zoom, capture and stop requests
 * become state values that the fragment applies to its camera. A taken photo is first written to a
 * cache file, while a video already has a file, and both produce an effect with the absolute path
 * and the MessageType ordinal. Camera errors are logged and shown as a localized toast.
 */
package me.lordedex.feature.chats.presentation.video

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.VideoResult
import com.otaliastudios.cameraview.controls.Facing
import com.otaliastudios.cameraview.controls.Mode
import capture.CaptureEvent
import capture.CaptureState
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.File
import logging.Logger
import me.lordedex.core.utils.data.models.db.message.MessageType
import me.lordedex.core.utils.ui.base.BaseViewModel
import cache.CacheInteractor
import com.zalrebex.lordedex.R
import javax.inject.Inject
import resources.ResourceManager

@HiltViewModel
class CaptureViewModel @Inject constructor(private val resourceManager: ResourceManager,
                       private val cacheInteractor: CacheInteractor) : BaseViewModel<CaptureViewModel.CaptureEffect>() {

    /**
     * Assigned with setValue, so every writer here must run on the main thread.
     */
    private val stateLiveData = MutableLiveData<CaptureState>()
    val captureState: LiveData<CaptureState>
        get() = stateLiveData

    fun handleEvent(captureEvent: CaptureEvent) {
        // Logs the event class name, not its contents.
        Logger.info("-> captureEvent :" + captureEvent.javaClass.canonicalName)
        when (captureEvent) {
            is CaptureEvent.PhotoTaken -> savePhoto(captureEvent.result)
            is CaptureEvent.VideoTaken -> onVideoCaptured(captureEvent.result)
            is CaptureEvent.SwitchToPhotoMode -> switchToPhotoMode()
            is CaptureEvent.SwitchToVideoMode -> switchToVideoMode()
            is CaptureEvent.SwitchToFrontCamera -> switchToFrontCamera()
            is CaptureEvent.SwitchToBackCamera -> switchToBackCamera()
            is CaptureEvent.CameraError -> emitError(
                resourceManager.getString(R.string.camera_error),
                "-> camera exception :" + captureEvent.exception
            )

            CaptureEvent.PreviewReset -> emitPreviewReset()
            CaptureEvent.CaptureConfig -> emitCaptureConfig()
            CaptureEvent.StopRecording -> emitStopRecording()
        }
    }

    private fun savePhoto(result: PictureResult) {
        // The file comes from the cache interactor; the picture result is written into it
        // asynchronously.
        val file = cacheInteractor.getCaptureFile(true)
        Logger.debug("-> args: photo: ${file.absolutePath}")
        result.toFile(file) { onPhotoSaved(it) }
    }

    private fun onPhotoSaved(file: File?) {
        // When the write fails and the callback gets null, no effect is sent and the screen stays
        // on the camera.
        if (file != null)
            sendEffect(CaptureEffect.MediaReady(file.absolutePath, MessageType.IMAGE.ordinal))
    }

    private fun onVideoCaptured(result: VideoResult) {
        val file = result.file
        Logger.debug("-> args: video: ${file.absolutePath}")
        // No copy is made: the path is the file CameraView recorded into.
        sendEffect(CaptureEffect.MediaReady(file.absolutePath, MessageType.VIDEO.ordinal))
    }

    private fun emitError(text: String, details: String) {
        Logger.error("-> :$details")
        // The details go only to the log; the user sees just the passed text.
        stateLiveData.value = CaptureState.ShowToast(text)
    }

    private fun switchToFrontCamera() {
        stateLiveData.value = CaptureState.SetFacing(Facing.FRONT)
    }

    private fun switchToBackCamera() {
        stateLiveData.value = CaptureState.SetFacing(Facing.BACK)
    }

    private fun switchToVideoMode() {
        // The icon set for video mode is the photo one, so the button shows the mode it would
        // switch to.
        stateLiveData.value = CaptureState.SetMode(Mode.VIDEO, R.drawable.ic_photo)
    }

    private fun switchToPhotoMode() {
        stateLiveData.value = CaptureState.SetMode(Mode.PICTURE, R.drawable.ic_video)
    }

    private fun emitStopRecording() {
        // Release makes the fragment take a picture.
        stateLiveData.value = CaptureState.Release
    }

    private fun emitPreviewReset() {
        stateLiveData.value = CaptureState.StopVideo
    }

    private fun emitCaptureConfig() {
        // Reads the zoom level from the cache interactor at the moment of the event.
        stateLiveData.value = CaptureState.SetZoom(cacheInteractor.zoomLevel())
    }

    interface CaptureEffect : BaseViewModel.Effect {
        /**
         * mediaType holds a MessageType ordinal, IMAGE or VIDEO.
         */
        class MediaReady(val path: String, val mediaType: Int) : CaptureEffect
    }
}
