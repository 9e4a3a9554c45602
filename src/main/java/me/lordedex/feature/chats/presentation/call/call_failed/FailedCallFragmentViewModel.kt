/*
 * Backs the failed-call screen by keeping one UiState in LiveData. It fills in a native ad when
 * the pool returns one, and rewrites the name, status text and avatar each time the observed call
 * emits. setCallId starts that observation, which also records the phone number that makeCall
 * later redials. Every UiState write runs on the main dispatcher and copies the current value, so
 * the ad and call fields never erase each other.
 */
package me.lordedex.feature.chats.presentation.call.call_failed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import ads.NativeAdPool
import calls.CallFailureInfo as UiState
import com.zalrebex.lordedex.R
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import me.lordedex.core.utils.image.AvatarUrlBuilder
import callstate.CallState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collect
import logging.Logger
import me.lordedex.core.utils.data.models.adapter.call.CallStatus
import me.lordedex.core.utils.data.models.db.call.Call
import resources.ResourceManager

/**
 * ViewModel for the failed call screen.
 *
 * Displays information about a call that did not complete successfully:
 * status text, remote party name/avatar, and error logging.
 */
@HiltViewModel
class FailedCallFragmentViewModel @Inject constructor(
    private val resourceManager: ResourceManager,
    private val callState: CallState,
    private val nativeAdPool: NativeAdPool
) : ViewModel() {

    private var uiLiveData = MutableLiveData<UiState>()

    /**
     * The non-null assertion holds because init assigns a value before anything can read it.
     */
    private val uiState: UiState get() = uiLiveData.value!!

    val loading = MutableLiveData<Boolean>()

    private var observeCallJob: Job? = null

    var phoneNumber: String = ""
        private set

    init {
        uiLiveData.value = UiState(
            name = "",
            statusText = ""
        )
        // The ad loads asynchronously, and its result is merged into whatever state exists when it
        // arrives, so call data set earlier is kept.
        viewModelScope.launch {
            val ad = nativeAdPool.loadNativeAd()
            withContext(Dispatchers.Main) {
                uiLiveData.value = uiState.copy(nativeAd = ad)
            }
        }
    }

    private suspend fun updateUI(call: Call) {
        phoneNumber = call.callEntity.e164number

        // Status is stored as an int, so it is compared against enum ordinals; any status other
        // than BUSY or FAILED gives empty text.
        val status = when (call.callEntity.status) {
            CallStatus.BUSY.ordinal -> resourceManager.getString(R.string.call_status_busy)
            CallStatus.FAILED.ordinal -> resourceManager.getString(R.string.call_status_failed)
            else -> ""
        }
        // LiveData.value must be set on the main thread, and updateUI is called from the IO
        // collector.
        withContext(Dispatchers.Main) {
            // With no profile, the raw number becomes the displayed name.
            uiLiveData.value = uiState.copy(
                name = call.profileEntity?.fullName() ?: phoneNumber,
                statusText = status,
                avatarUrl = AvatarUrlBuilder.buildAvatar(
                    call.profileEntity?.avatarPath
                )
            )
        }
    }

    fun setCallId(callId: String) {
        // Cancelling the previous job keeps a single collector writing state when setCallId is
        // called again.
        observeCallJob?.cancel()
        observeCallJob = viewModelScope.launch(Dispatchers.IO) {
            callState.observeCall().collect {
                updateUI(it)
            }
        }
    }

    fun getUiLiveData(): LiveData<UiState> {
        return uiLiveData
    }

    /**
     * Re-dials the remote party.
     * Does nothing if [phoneNumber] is blank.
     */
    fun makeCall() {
        // The number stays blank until the first call emission arrives.
        if (phoneNumber.isBlank()) return

        viewModelScope.launch(Dispatchers.IO) {
            callState.startCall(phoneNumber, false, false)
        }
    }

    fun logError(errorContent: String) {
        Logger.d("-> args: errorContent: $errorContent")
    }
}
