package me.lordedex.feature.chats.presentation.call.incoming

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import callui.IncomingCallUiState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.lordedex.core.utils.data.DataClientApi
import me.lordedex.core.utils.data.models.db.call.Call
import me.lordedex.core.utils.data.models.db.profile.ShortProfile
import me.lordedex.core.utils.ui.base.BaseViewModel
import logging.Logger
import resources.ResourceManager
import com.zalrebex.lordedex.R
import me.lordedex.core.utils.image.AvatarUrlBuilder
import repository.ProfileRepository
import callstate.CallState
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class IncomingCallViewModel @Inject constructor(
    private val dataClientApi: DataClientApi,
    private val profileRepository: ProfileRepository,
    private val resourceManager: ResourceManager,
    private val callState: CallState
) : BaseViewModel<IncomingCallViewModel.UiEvent>() {

    private var callId: String? = null

    private var observeCallJob: Job? = null

    private val mutableUiLiveData = MutableLiveData<IncomingCallUiState>()
    val uiLiveData: LiveData<IncomingCallUiState>
        get() = mutableUiLiveData


    val callLiveData: LiveData<Call> = MutableLiveData<Call>()

    /**
     * The UI state is set here so the value!! reads in currentUiState and currentUiStateOrThrow
     * never see null.
     */
    init {
        mutableUiLiveData.value = IncomingCallUiState(
            name = "",
            statusText = "",
            isGroupCall = false,
            participants = null
        )
    }

    private fun currentUiState(): IncomingCallUiState {
        return mutableUiLiveData.value!!
    }

    private fun currentUiStateOrThrow(): IncomingCallUiState {
        return mutableUiLiveData.value!!
    }

    private fun startGroupCallPreparation() {
        viewModelScope.launch(Dispatchers.IO) {
            dataClientApi.getGroupCallStatuses().collect { profileStatusMap ->

                val result = ArrayList<ShortProfile>()

                var title = ""

                profileRepository.getShortProfiles(
                    profileStatusMap.keys
                ).also { profiles ->

                    profiles.forEach {
                        // The current profile is left out of the participant list but still
                        // appears in the title. Each name in the title is followed by a space.
                        if (dataClientApi.currentProfileId() != it.idProfile) {
                            result.add(it)
                        }
                        title += "${it.displayName()} "
                    }

                    // Fill with placeholder entries for participants without a loaded profile
                    val emptyProfiles =
                        profileStatusMap.keys.size - result.size - 1

                    // The range 0..emptyProfiles is inclusive, so it adds keys.size - result.size
                    // placeholders. With 4 keys and 2 loaded profiles, emptyProfiles is 1 and 2
                    // placeholders are added, leaving 4 entries. A negative count adds nothing.
                    for (i in 0..emptyProfiles) {
                        result.add(
                            ShortProfile(
                                "",
                                resourceManager.getString(R.string.group_call_participant),
                                null,
                                "",
                                "",
                                "",
                                null,
                                null
                            )
                        )
                    }
                }

                // LiveData.value may only be set on the main thread, so the state built on IO is
                // posted from here.
                withContext(Dispatchers.Main) {

                    Logger.d("doGroupCallPreparation() called")

                    mutableUiLiveData.value = currentUiState()
                        .copy(
                            name = title,
                            isGroupCall = true,
                            participants = result
                        )
                }
            }
        }
    }

    private fun bindIndividualCall(call: Call) {

        val profileEntity = call.profileEntity
        // Without a profile, the caller's E.164 number is used as the name.
        val name = profileEntity?.fullName() ?: call.callEntity.e164number

        mutableUiLiveData.value = currentUiStateOrThrow()
            .copy(
                name = name,
                avatarUrl = AvatarUrlBuilder.buildAvatar(profileEntity?.avatarPath),
                statusText = resourceManager.getString(R.string.incoming_call_status)
            )
    }


    fun declineCall() {

        Logger.d("IncomingCallViewModel -> DECLINE CALL")

        // With no callId, nothing is declined, but the status below still switches to ended.
        viewModelScope.launch(Dispatchers.IO) {
            callId?.let {
                callState.declineCall(it)
            }
        }

        mutableUiLiveData.value = currentUiStateOrThrow().copy(
            statusText = resourceManager.getString(R.string.call_ended_status)
        )
    }

    /**
     * Logs the given error and clears the error field of the UI state.
     *
     * @param errorContent Error text to be logged.
     */
    fun showError(errorContent: String) {

        Logger.d("-> args: errorContent: $errorContent")

        mutableUiLiveData.value = currentUiState().copy(errorMessage = null)
    }

    fun setCallId(callId: String?) {

        Logger.d("-> args: callId: $callId")

        this.callId = callId

        // viewModelScope runs on the main dispatcher, so onCallUpdated may set LiveData directly.
        observeCallJob?.cancel()
        observeCallJob = viewModelScope.launch {
            callState.observeCall().collect { call ->
                onCallUpdated(call)
            }
        }
    }

    /**
     * A null call is ignored. Group calls are filled in asynchronously, and that path never
     * changes statusText.
     */
    fun onCallUpdated(call: Call?) {

        Logger.d("-> args: call: $call")

        call?.let { updatedCall ->

            if (updatedCall.callEntity.isGroupCall) {
                startGroupCallPreparation()
            } else {
                bindIndividualCall(updatedCall)
            }

            // This runs after the bind step so the ended status replaces the incoming status set
            // by bindIndividualCall.
            if (updatedCall.callEntity.isFinished) {

                mutableUiLiveData.value = currentUiStateOrThrow()
                    .copy(statusText = resourceManager.getString(R.string.call_ended_status))

                sendEffect(UiEvent.CallEndedEvent)
            }
        }
    }

    fun acceptCall() {

        Logger.d("IncomingCallViewModel -> ACCEPT CALL")

        viewModelScope.launch(Dispatchers.IO) {
            callId?.let {
                callState.acceptCall(it)
            }
        }
    }

    interface UiEvent : BaseViewModel.Effect {
        object CallEndedEvent : UiEvent
    }
}
