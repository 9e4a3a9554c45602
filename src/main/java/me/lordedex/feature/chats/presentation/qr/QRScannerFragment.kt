/*
 * Shows a camera preview that scans QR codes and returns to the previous screen once a scanned
 * code has been sent. initViews creates a CameraSource bound to the graphic overlay. Each resume
 * attaches a BarcodeProcessor that feeds the view model, then asks the view model for the
 * DETECTING state. Workflow states coming back through workflowLiveData start or stop the preview,
 * and the view model's scanning flag stops the preview from being started or stopped twice. Dialog
 * state is rendered from uiLiveData, and the Completed effect navigates back.
 */
package me.lordedex.feature.chats.presentation.qr

import android.view.View
import android.widget.ImageView
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import base.BaseTabFragment
import base.DialogResult
import barcodeprocessing.BarcodeProcessor
import camerasource.CameraSource
import navigation.ChatsFragmentHelper
import com.zalrebex.lordedex.R
import dagger.hilt.android.AndroidEntryPoint
import extensions.ScreenRouter
import extensions.setSafeOnClickListener
import java.io.IOException
import kotlinx.coroutines.flow.collectLatest
import logging.Logger
import me.lordedex.feature.chats.presentation.qr.camera.CameraSourcePreview
import me.lordedex.feature.chats.presentation.qr.camera.GraphicOverlay

/**
 * Fragment: [QRScannerFragment]
 *
 * Simple fragment for scanning qr codes
 */

@AndroidEntryPoint
class QRScannerFragment : BaseTabFragment()  {

    private val viewModel by viewModels<QRScannerViewModel>()

    private lateinit var backButton: ImageView
    
    private var cameraPreview: CameraSourcePreview? = null
    private var graphicOverlay: GraphicOverlay? = null
    private var cameraSource: CameraSource? = null

    /**
     * Last workflow state acted on, used to drop repeated emissions. onResume and onPause reset it
     * to NOT_STARTED, so the next state posted is always handled.
     */
    private var workflowState: ScanState? = null

    override fun getLayoutId(): Int = R.layout.fragment_chats_qr

    override fun findContentView(view: View): View = view.findViewById(R.id.container_chats_qr)

    override fun initViews(view: View) {
        backButton = view.findViewById(R.id.ivBack)

        cameraPreview = view.findViewById(R.id.chats_qr_camera)
        // The camera source draws on this overlay, so it is created along with the views, and
        // onDestroyView releases it.
        graphicOverlay = view.findViewById<GraphicOverlay>(R.id.chats_qr_overlay).apply {
            cameraSource = CameraSource(this)
        }
    }

    override fun setupBackButton() {
        backButton.setSafeOnClickListener {
            navigateBack()
        }
    }

    override fun observeViewModel() {
        viewModel.uiLiveData.observe(viewLifecycleOwner) {
            renderUiState(it)
        }

        viewModel.workflowLiveData.observe(viewLifecycleOwner) {
            onWorkflowStateChanged(it)
        }

        val viewEventsFlow = viewModel.effects
        // Effects are collected only while the view is resumed. collectLatest cancels handling of
        // an earlier event when a newer one arrives.
        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            viewEventsFlow.collectLatest { event ->
                handleEvent(event)
            }
        }
    }

    private fun handleEvent(viewEvent: QRScannerViewModel.ViewEvent) {
        when (viewEvent) {
            is QRScannerViewModel.ViewEvent.Completed -> {
                navigateBack()
            }
        }
    }

    private fun renderUiState(state: DialogResult) {
        Logger.log("-> ui data here: $state\n$this")
        showDialogResult(state)
    }

    private fun onWorkflowStateChanged(state: ScanState?) {
        // A null or unchanged state is ignored, so DETECTING posted twice starts the preview only
        // once.
        if (state == null || workflowState == state) return
        workflowState = state
        // CONFIRMING, DETECTING and SEARCHING run the preview, DETECTED and SEARCHED stop it, and
        // any other state is only logged.
        when (state) {
            ScanState.CONFIRMING,
            ScanState.DETECTING,
            ScanState.SEARCHING -> startCameraPreview()
            ScanState.DETECTED,
            ScanState.SEARCHED -> stopCameraPreview()
            else -> Logger.log("-> implement workflowState: $state here if needed")
        }
    }

    private fun startCameraPreview() {
        // Nothing starts without a camera source, which is the case after a failed start or after
        // onDestroyView. The scanning check keeps an already running preview from being started
        // again.
        val cameraSource = this.cameraSource ?: return
        if (!viewModel.isScanning()) {
            try {
                viewModel.startScanning()
                cameraPreview?.start(cameraSource)
            } catch (e: IOException) {
                Logger.logError(e, "-> Failed to start camera preview!")
                cameraSource.release()
                this.cameraSource = null
            }
        }
    }

    private fun stopCameraPreview() {
        if (viewModel.isScanning()) {
            viewModel.stopScanning()
            cameraPreview?.stop()
        }
    }

    override fun onResume() {
        super.onResume()
        // Clears the scanning flag so that the DETECTING state set below restarts the preview
        // instead of being skipped by the check in startCameraPreview.
        viewModel.stopScanning()
        workflowState = ScanState.NOT_STARTED
        // The state moves to DETECTING only when the overlay exists, because the frame processor
        // draws on it.
        graphicOverlay?.let { overlay ->
            cameraSource?.setFrameProcessor(BarcodeProcessor(overlay, viewModel))
            viewModel.setWorkflowState(ScanState.DETECTING)
        }
    }

    override fun onPause() {
        super.onPause()
        workflowState = ScanState.NOT_STARTED
        stopCameraPreview()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        cameraSource?.release()
        cameraSource = null
    }

    override fun navigateBack() {
        // Both the generic router and the chats helper are told to go back.
        ScreenRouter.back(this)
        ChatsFragmentHelper.back(this)
    }

    override fun showError(content: String) {
        // Errors from the base fragment go to the view model, which clears the error field of the
        // dialog state.
        viewModel.onScanFailed(content)
    }

}
