/*
 * Holds the scanner screen's dialog state, its workflow state and a scanning flag, and sends the
 * text of a scanned QR code to the message repository. The fragment sets the flag with
 * startScanning and stopScanning and reads it with isScanning. onBarcodeScanned marks the dialog
 * as loading and launches the send on the IO dispatcher. Success clears loading and emits
 * Completed, while failure or a blank code puts the QR error string into the dialog state.
 */
package me.lordedex.feature.chats.presentation.qr

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import barcode.Barcode
import base.DialogResult
import com.zalrebex.lordedex.R
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import me.lordedex.core.utils.ui.base.BaseViewModel
import repository.MessageRepository
import resources.ResourceManager

/**
 * View Model: [QRScannerViewModel]
 *
 * Presentation logic container for qr code acquire dialog
 */
@HiltViewModel
class QRScannerViewModel @Inject constructor(
    private val repository: MessageRepository,
    val resourceManager: ResourceManager
): BaseViewModel<QRScannerViewModel.ViewEvent>() {

    // region properties...

    val workflowLiveData = MutableLiveData<ScanState>()

    /**
     * Cleared each time scanning starts.
     */
    private val scannedCodes = mutableSetOf<Int>()

    /**
     * Plain flag that the fragment checks before starting or stopping the camera preview.
     */
    private var scanning = false

    private val mutableUiLiveData = MutableLiveData<DialogResult>()
    val uiLiveData: LiveData<DialogResult> get() = mutableUiLiveData

    /**
     * Never null, because init sets a value before any read. Each update copies this value, so
     * fields not named in the copy are kept.
     */
    private val uiState: DialogResult
        get() = mutableUiLiveData.value!!

    // endregion

    // region constructors...

    init {
        mutableUiLiveData.value = DialogResult()
    }
    // endregion

    // region public methods...

    internal fun showError(content: String = resourceManager.getString(R.string.error_qr_code)) {
        // postValue allows this to be called from any thread, including the IO work in sendQrCode.
        mutableUiLiveData.postValue(uiState.copy(error = content))
    }

    fun isScanning(): Boolean = scanning

    fun stopScanning() {
        scanning = false
    }

    fun startScanning() {
        scanning = true
        scannedCodes.clear()
    }

    fun onBarcodeScanned(barcode: Barcode) {
        Logger.log("-> args: barcode: $barcode")

        // A null or blank display value, for example "   ", shows the default error instead of
        // sending.
        barcode.displayValue.let { value ->
            if (value != null && value.isNotBlank()) {
                setLoading(true)
                sendQrCode(value)
            } else {
                showError()
            }
        }

    }

    fun onScanFailed(content: String) {
        Logger.log("-> args: errorContent: $content")
        // The content is only logged. The dialog state keeps its other fields and loses its error.
        mutableUiLiveData.value = uiState.copy(error = null)
    }

    fun setWorkflowState(workflowState: ScanState) {
        workflowLiveData.value = workflowState
    }

    // endregion

    // region private methods...

    private fun setLoading(flag: Boolean) {
        mutableUiLiveData.postValue(uiState.copy(loading = flag))
    }

    private fun sendQrCode(qrCode: String) {
        Logger.log("-> args: qrCode: $qrCode")

        viewModelScope.launch {
            // The repository call runs on the IO dispatcher, so state updates below use postValue.
            withContext(Dispatchers.IO) {

                val result = repository.sendQrCode(qrCode)
                Logger.log("-> send qr code result: $result\n$this")

                // Loading is cleared before Completed is sent, and Completed makes the fragment
                // navigate back.
                if (result.isOk) {
                    setLoading(false)
                    sendEffect(ViewEvent.Completed)
                } else {
                    // Loading and error change in a single post.
                    mutableUiLiveData.postValue(
                        uiState.copy(loading = false, error = resourceManager.getString(R.string.error_qr_code))
                    )
                }

            }
        }
    }

    // endregion

    /**
     * Sealed interface [ViewEvent] that represents available view events
     */
    sealed interface ViewEvent : BaseViewModel.Effect {
        /** qr code send complete */
        object Completed: ViewEvent
    }


}
