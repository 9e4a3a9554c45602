/*
 * Runs the camera screen on a CameraView: taps and camera callbacks go to CaptureViewModel as
 * CaptureEvent values, and the fragment applies the CaptureState values and MediaReady effects it
 * gets back. State changes the camera's mode, facing or zoom, takes a picture, stops a video or
 * shows messages; a MediaReady effect opens the media preview with the saved file path.
 * setupListeners builds the camera configuration and its listener before wiring the buttons. The
 * binding exists only between onCreateView and onDestroyView. The camera listener also swaps the
 * capture icon, shows or hides the switch buttons, and locks or unlocks the activity orientation
 * as the camera opens and closes.
 */
package me.lordedex.feature.chats.presentation.video

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import extensions.setIconRes as setDrawable
import extensions.setSafeOnClickListener
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.VideoResult
import com.otaliastudios.cameraview.controls.Facing
import com.otaliastudios.cameraview.controls.Mode
import capture.BaseCaptureFragment
import capture.CaptureEvent
import capture.CaptureFragmentArgs
import capture.CaptureFragmentDirections
import capture.CaptureState
import com.otaliastudios.cameraview.size.Size
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.collectLatest
import logging.Logger
import me.lordedex.core.utils.ui.base.FragmentNavigator2
import me.lordedex.core.utils.ui.base.ScreenOrientation
import com.otaliastudios.cameraview.CameraException
import com.otaliastudios.cameraview.CameraListener
import com.zalrebex.lordedex.R
import databinding.FragmentCaptureBinding
import routing.navigateBack as handleReturn

@AndroidEntryPoint
class CaptureFragment : BaseCaptureFragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; binding throws outside that window.
     */
    private var _binding: FragmentCaptureBinding? = null

    override fun findContentView(view: View): View = view.findViewById(R.id.content_view)

    override fun getScreenOrientation(): ScreenOrientation {
        return ScreenOrientation.UNSPECIFIED
    }

    val args: CaptureFragmentArgs by navArgs()

    private val viewModel: CaptureViewModel by viewModels()

    private val binding get() = _binding!!

    override fun showError(errorContent: String) {
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FragmentCaptureBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.cameraView.setLifecycleOwner(viewLifecycleOwner)

    }

    override fun initModel() {
        with(viewModel) {
            // LiveData carries camera commands; effects go through a flow collected only while the
            // view is resumed.
            captureState.observe(viewLifecycleOwner, ::handleState)
            viewLifecycleOwner.lifecycleScope.launchWhenResumed {
                effects.collectLatest { handleEffect(it) }
            }
        }
    }

    private fun handleEffect(effect: CaptureViewModel.CaptureEffect) {
        when (effect) {
            is CaptureViewModel.CaptureEffect.MediaReady -> {
                // Passes the chat id and isUser from this screen's arguments along with the file
                // path and media type from the effect.
                FragmentNavigator2.navigate(this, CaptureFragmentDirections.actionCaptureFragmentToMediaPreview(args.chatId, effect.path, effect.mediaType,
                    null,
                    true,
                    args.isUser))
            }
        }
    }

    private fun handleState(state: CaptureState) {
        // States not listed here are ignored.
        when (state) {
            is CaptureState.Release -> takePicture()
            is CaptureState.SetMode -> applyMode(state)
            is CaptureState.SetFacing -> applyFacing(state)
            is CaptureState.SetZoom -> applyZoom(state)
            is CaptureState.StopVideo -> stopVideo()
            is CaptureState.ShowMessage -> showMessage(state.text)
            is CaptureState.ShowToast -> showToast(state.text)
            else -> {}
        }
    }

    private fun takePicture() {
        binding.cameraView.takePicture()
    }

    private fun applyFacing(state: CaptureState.SetFacing) {
        binding.cameraView.facing = state.facing
    }

    private fun applyMode(state: CaptureState.SetMode) {
        binding.cameraView.mode = state.mode
        // The icon comes from the state, so the view model decides what the mode button shows.
        binding.ivSwitchCameraMode.setImageResource(state.iconRes)
    }

    private fun applyZoom(state: CaptureState.SetZoom) {
        binding.cameraView.setZoom(state.zoom)
    }

    private fun stopVideo() {
        binding.cameraView.stopVideo()
    }

    private fun setupCamera() {
        binding.cameraView.apply {
            // In CameraView, 0 sets no duration limit, so only the size cap below ends a
            // recording.
            setVideoMaxDuration(0)
            // CameraView calls this selector with the sizes the device supports; see chooseSize.
            setVideoSize { sizes -> chooseSize(sizes) }
            // 200 MB
            setVideoMaxSize(209_715_200L)
            mode = Mode.PICTURE
            addCameraListener(object : CameraListener() {

                override fun onPictureTaken(result: PictureResult) {
                    // The raw result goes to the view model, which writes it to a cache file
                    // before the preview opens.
                    viewModel.handleEvent(CaptureEvent.PhotoTaken(result))
                }

                override fun onVideoTaken(result: VideoResult) {
                    val videoSize = result.file.length()
                    // Integer division gives whole megabytes, e.g. 5,500,000 bytes logs 5.
                    Logger.debug("videoSize: ${videoSize / 1024L / 1024L}")
                    viewModel.handleEvent(CaptureEvent.VideoTaken(result))
                }

                override fun onCameraError(exception: CameraException) {
                    viewModel.handleEvent(CaptureEvent.CameraError(exception))
                }

                override fun onCameraOpened() {
                    // While the camera is open the activity follows the device rotation.
                    requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                    binding.ivCapture.setDrawable(R.drawable.ic_start_record)
                    setControlsVisible(true)
                }

                override fun onCameraClosed() {
                    val orientation = resources.configuration.orientation
                    // On close the activity locks to whatever orientation it currently has, so the
                    // screen stops rotating without the camera.
                    requireActivity().requestedOrientation = if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    } else {
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    }
                    binding.ivCapture.setDrawable(R.drawable.ic_capture)
                    setControlsVisible(false)
                }

                override fun onOrientationChanged(orientation: Int) {
                    Logger.debug("-> onOrientationChanged: $orientation")
                    super.onOrientationChanged(orientation)
                }
            })
            setLifecycleOwner(viewLifecycleOwner)
        }
    }

    // Preferred sizes in both orientations, sorted
    private val acceptableSizes = mutableListOf(
        Size(720, 1280),
        Size(1080, 1920),
        Size(1440, 2560),
    ).apply {
        // map builds the flipped copies from the three portrait sizes before addAll runs, so the
        // list ends with six entries, e.g. 720x1280 also adds 1280x720.
        addAll(map { it.flip() })
        // Sorted by Size's natural ordering.
        sort()
    }

    private fun chooseSize(supportedSizes: List<Size>): List<Size> {
        Logger.debug("acceptable sizes: $acceptableSizes, supported sizes: $supportedSizes")
        // intersect keeps the order of acceptableSizes and matches by Size equality. If the device
        // supports 1920x1080 and 640x480, the result is [1920x1080]; with no match every supported
        // size is returned, and an empty input gives an empty list.
        val chosenSizes = acceptableSizes
            .intersect(supportedSizes)
            .toList()
            .ifEmpty { supportedSizes }
        Logger.debug("chosen sizes: $chosenSizes")
        return chosenSizes
    }

    private fun isPhotoMode(): Boolean = binding.cameraView.mode == Mode.PICTURE

    private fun onCaptureAction() {
        // While isTakingVideo() is true a tap becomes PreviewReset, which the view model maps to StopVideo.
        if (binding.cameraView.isTakingVideo()) {
            viewModel.handleEvent(CaptureEvent.PreviewReset)
        } else {
            // In photo mode a tap sends StopRecording, which the view model turns into Release and
            // so takePicture; in video mode it sends CaptureConfig, which comes back as SetZoom
            // with the cached zoom level.
            viewModel.handleEvent(if (isPhotoMode()) CaptureEvent.StopRecording else CaptureEvent.CaptureConfig)
        }
    }

    private fun switchFacing() {
        viewModel.handleEvent(
            if (binding.cameraView.facing == Facing.BACK) {
                CaptureEvent.SwitchToFrontCamera
            } else {
                CaptureEvent.SwitchToBackCamera
            }
        )
    }

    private fun switchMode() {
        viewModel.handleEvent(
            if (isPhotoMode()) CaptureEvent.SwitchToVideoMode else CaptureEvent.SwitchToPhotoMode
        )
    }

    // ----- Setup -----
    override fun setupListeners() {
        binding.apply {
            // Runs before the click listeners are set, so the camera is configured and listened to
            // before any tap can reach it.
            setupCamera()
            ivCapture.setSafeOnClickListener {
                onCaptureAction()
            }
            ivSwitchCameraFacing.setSafeOnClickListener {
                switchFacing()
            }
            ivSwitchCameraMode.setSafeOnClickListener {
                switchMode()
            }
            ivBack.setSafeOnClickListener {
                onClose()
            }
        }
    }

    private fun setControlsVisible(visible: Boolean) {
        binding.apply {
            // Both switch buttons share one visibility, driven by the camera opening or closing.
            ivSwitchCameraMode.visibility = if (visible) View.VISIBLE else View.GONE
            ivSwitchCameraFacing.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onClose() {
        // An active recording is stopped before leaving, and the activity is locked back to
        // portrait.
        if (binding.cameraView.isTakingVideo()) binding.cameraView.stopVideo()
        requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        handleReturn()
    }

    companion object
}
