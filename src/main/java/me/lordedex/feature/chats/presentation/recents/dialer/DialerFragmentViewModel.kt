/*
 * Holds the dialer screen's state. As the typed number changes, it looks up a matching profile off
 * the main thread and stores it. When call is pressed, it either offers a video or audio choice
 * for a Lordedex profile or fetches an out-call price for the number. UI state lives in one
 * ConversationsState LiveData, whose changes copy and replace the current value; one-off results
 * go out as Event-wrapped LiveData or through a conflated channel for options dialogs. A chosen
 * option comes back through onCallOptionSelected into makeCall, which asks CallState to start the
 * call and hands the result to CallActions.
 */
package me.lordedex.feature.chats.presentation.recents.dialer

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import callmodel.CallInfo
import callstate.CallState
import common.ApiResult
import dagger.hilt.android.lifecycle.HiltViewModel
import dialog.DialogTypes
import dialogs.DialogData
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import me.lordedex.core.utils.arch.Event
import me.lordedex.core.utils.data.models.db.profile.ProfileEntity
import me.lordedex.core.utils.data.models.ui.LordedexOutPriceUI
import me.lordedex.core.utils.ui.base.DialogResult
import options.CallOption
import options.CallType
import options.DialogPosition
import options.OptionsDialog
import repository.CallRepository
import repository.ProfileRepository
import com.zalrebex.lordedex.R
import resources.ResourceManager
import state.ConversationsState
import utils.JidUtils
import calls.CallActions
import calls.CallActionsImpl

/**
 * callRepository is used only for the out-call price lookup; calls themselves are started through
 * callState.
 */
@HiltViewModel
class DialerFragmentViewModel @Inject constructor(
        private val resourceManager: ResourceManager,
        private val profileRepository: ProfileRepository,
        private val callRepository: CallRepository,
        private val callState: CallState
) : ViewModel() {

    companion object {
        /**
         * The number, with any leading plus removed, must be longer than this for a lookup to run:
         * 12345678 (8 digits) triggers one, while 1234567 just clears the status.
         */
        private const val LORDEDEX_MIN_LENGTH = 7
    }

    /**
     * Set by the latest profile lookup and cleared when the number gets too short or no profile is
     * found. onCallPressed reads it to choose between the options dialog and the price lookup.
     */
    private var currentProfile: ProfileEntity? = null
    /**
     * Pending profile lookup; a new qualifying number cancels it before starting another.
     */
    private var updateNumberJob: Job? = null
    private val uiLiveData: MutableLiveData<ConversationsState> = MutableLiveData()
    private val priceLiveData: MutableLiveData<Event<LordedexOutPriceUI>> = MutableLiveData()
    private val toastLiveData: MutableLiveData<Event<String>> = MutableLiveData()
    /**
     * Conflated, so an options dialog not yet collected is replaced by the newer one.
     * receiveAsFlow lets this flow be collected again when the view is recreated.
     */
    private val optionsChannel: Channel<OptionsDialog> = Channel(Channel.CONFLATED)
    private val optionsFlow: Flow<OptionsDialog> = optionsChannel.receiveAsFlow()
    private val dialogLiveData: MutableLiveData<Event<DialogData>> = MutableLiveData()
    /**
     * Lazy, so CallActionsImpl is built on first use and shares dialogLiveData with the UI.
     */
    private val callManager: CallActions by lazy { CallActionsImpl(dialogLiveData, resourceManager) }

    /**
     * Seeded here so getCurrentState can assert a non-null value; without it, the first state read
     * would throw.
     */
    init { uiLiveData.value = ConversationsState() }

    fun getDialogEvents(): LiveData<Event<DialogData>> {
        return dialogLiveData
    }

    fun getDialogOptions(): Flow<OptionsDialog> {
        return optionsFlow
    }

    fun getPriceEvents(): MutableLiveData<Event<LordedexOutPriceUI>> {
        return priceLiveData
    }

    fun getToastEvents(): MutableLiveData<Event<String>> {
        return toastLiveData
    }

    fun getUiState(): MutableLiveData<ConversationsState> {
        return uiLiveData
    }

    /**
     * Reads the current value, so a state posted by showMessage but not yet delivered is not seen
     * here.
     */
    private fun getCurrentState(): ConversationsState {
        return getUiState().value!!
    }

    /**
     * Uses postValue so it can be called from coroutines; it also clears isLoading.
     */
    private fun showMessage(message: String) {
        this.uiLiveData.postValue(getCurrentState().copy(isLoading = false, message = message))
    }

    /**
     * Fetches the out-call price in viewModelScope. An API error goes through handleMessage, a
     * missing payload shows the default error, and otherwise the number is copied onto the price
     * before it is posted as a one-shot event.
     */
    private fun doLordedexOutDialog(number: String) {
        viewModelScope.launch {
            val result: ApiResult<LordedexOutPriceUI> = this@DialerFragmentViewModel.callRepository.getLordedexOutPrice(number)
            if (result.isError) {
                handleMessage(result.error?.message ?: "")
                return@launch
            }
            val price: LordedexOutPriceUI? = result.data
            if (price == null) {
                showMessage(this@DialerFragmentViewModel.resourceManager.getString(R.string.error_default))
                return@launch
            }
            price.number = number
            priceLiveData.postValue(Event(price))
        }
    }

    /**
     * isManual is true only from callNumber; the profile-based audio and video starts pass false.
     */
    private fun makeCall(number: String, isVideo: Boolean, isManual: Boolean) {
        viewModelScope.launch {
            val info: CallInfo = callState.startCall(number, isVideo, isManual)
            callManager.handle(info)
        }
    }

    private fun startAudioCall() {
        // Calls the profile id from the last lookup, converted to a JID, not the typed number.
        makeCall(JidUtils.toJid(getCurrentState().idProfile), false, false)
    }

    private fun startVideoCall() {
        makeCall(JidUtils.toJid(getCurrentState().idProfile), true, false)
    }

    private fun startLordedexOutDialog() {
        // Runs the same price lookup that onCallPressed uses for a non-Lordedex number.
        doLordedexOutDialog(JidUtils.toJid(getCurrentState().number))
    }

    private fun clearStatusText() {
        this.uiLiveData.value = getCurrentState().copy(statusText = "")
    }

    /**
     * Used when a lookup finds no profile: drops the stored profile, clears the Lordedex flag and
     * shows the no-profile status.
     */
    private fun resetProfile() {
        currentProfile = null
        this.uiLiveData.value = getCurrentState().copy(isLordedex = false, statusText = this.resourceManager.getString(R.string.status_no_profile))
    }

    /**
     * Blank or null gives the default error, a message ResourceManager recognises gives the
     * known-error text, and anything else also falls back to the default.
     */
    private fun handleMessage(message: String?) {
        Logger.warn("-> args: message: " + message)
        if (message.isNullOrBlank()) {
            showMessage(resourceManager.getString(R.string.error_default))
            return
        }
        if (this.resourceManager.isKnownError(message)) {
            showMessage(resourceManager.getString(R.string.error_known))
        } else {
            Logger.warn("-> implement message: " + message + " here if needed")
            showMessage(resourceManager.getString(R.string.error_default))
        }
    }

    /**
     * A blank number shows the default error instead of calling; otherwise an audio call marked
     * manual starts on the number's JID.
     */
    fun callNumber(number: String) {
        when {
            number.isNotBlank() -> makeCall(JidUtils.toJid(number), false, true)
            else -> showMessage(this.resourceManager.getString(R.string.error_default))
        }
    }

    fun onCallPressed() {
        // A known Lordedex profile gets a video/audio choice. Any other number goes to the out-call
        // price lookup.
        if (currentProfile?.isLordedex == true) {
            viewModelScope.launch {
                // With a conflated channel this send does not wait, and only the latest dialog
                // stays pending for the collector.
                optionsChannel.send(OptionsDialog(options = arrayListOf(CallOption(CallType.VIDEO_CALL, this@DialerFragmentViewModel.resourceManager.getString(R.string.video_call), R.drawable.ic_video_call), CallOption(CallType.AUDIO_CALL, this@DialerFragmentViewModel.resourceManager.getString(R.string.audio_call), R.drawable.ic_audio_call)), position = DialogPosition.CENTERED))
            }
        } else {
            doLordedexOutDialog(JidUtils.toJid(getCurrentState().number))
        }
    }

    fun onDialogResult(dialogResult: DialogResult) {
        Logger.debug("-> args: dialogResult: " + dialogResult)
        when (dialogResult.type) {
            DialogTypes.Type.ANOTHER_ACTIVE_CALL_ALERT -> Logger.info("dismiss alert")
            else -> Logger.warn("-> implement here: " + dialogResult.type + " - now do nothing")
        }
    }

    fun onError(errorContent: String) {
        Logger.debug("-> args: errorContent: " + errorContent)
        // Only logs errorContent and clears the message field in state.
        this.uiLiveData.value = getCurrentState().copy(message = null)
    }

    fun resetToast() {
        this.toastLiveData.value = Event("")
    }

    /**
     * Leaves state unchanged; it emits the number minus its last character as a toast event, so
     * 12345 yields 1234, and an empty number emits nothing.
     */
    fun onBackspace() {
        val current: String = getCurrentState().number
        if (current.isNotEmpty()) {
            if (current.isEmpty()) {
                toastLiveData.value = Event("")
            } else toastLiveData.value = Event(current.dropLast(1))
        }
    }

    /**
     * Any type other than the three handled throws a Throwable to the caller.
     */
    fun onCallOptionSelected(itemName: CallOption) {
        when (itemName.type) {
            CallType.VIDEO_CALL -> startVideoCall()
            CallType.AUDIO_CALL -> startAudioCall()
            CallType.LORDEDEX_CALL -> startLordedexOutDialog()
            else -> throw Throwable("Implement here")
        }
    }

    /**
     * The number is stored first, so state reads see it before the lookup ends. Example:
     * +123456789 becomes 123456789, which has 9 digits, above 7, so a lookup runs.
     */
    fun onNumberChanged(number: String) {
        this.uiLiveData.value = getCurrentState().copy(number = number)
        val clearNumber: String = number.removePrefix("+")
        if (clearNumber.length > LORDEDEX_MIN_LENGTH) {
            // The outer coroutine cancels any earlier lookup, starts the new one on IO and waits
            // for it with join.
            viewModelScope.launch {
                updateNumberJob?.cancel()
                updateNumberJob = null
                updateNumberJob = viewModelScope.launch(Dispatchers.IO) {
                    val profile: ProfileEntity? = profileRepository.getProfileByNumber(clearNumber)
                    Logger.debug("-> profile $profile ")
                    // Switches back to Main because uiLiveData.value is set directly here and
                    // getCurrentState reads it.
                    withContext(Dispatchers.Main) {
                        if (profile != null) {
                            currentProfile = profile
                            uiLiveData.value = getCurrentState().copy(isLordedex = profile.isLordedex, statusText = profile.fullName(), idProfile = profile.idProfile)
                        } else {
                            resetProfile()
                        }
                    }
                }
                updateNumberJob?.join()
            }
        } else {
            // Short numbers cancel any pending lookup and drop the profile, so onCallPressed then
            // goes to the price lookup.
            updateNumberJob?.cancel()
            updateNumberJob = null
            currentProfile = null
            clearStatusText()
        }
    }

}
