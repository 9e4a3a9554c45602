/*
 * Drives the in-call screen for one-to-one and group calls, turning call updates and user actions
 * into LiveData and channel streams that the screen observes. After construction,
 * setCallIdAndInitCall must run with a non-null id before any method that reads callId. It then
 * subscribes to CallState's call stream, and each emitted Call goes through onCallEvent, which
 * rebuilds the shared UiState, starts the duration ticker and flags the end of the call. When the
 * call's number holds a group id, group members and their call statuses are merged into
 * groupCallMembersCallState. Popup menus travel through conflated channels, call-type switches
 * through a buffered one, and everything else through LiveData, mostly wrapped in one-shot Event
 * objects.
 */
package me.lordedex.feature.chats.presentation.call.call_fragment

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zalrebex.pinngleme.core.media.video.NativeGL20RendererYUV
import com.zalrebex.pinngleme.core.wrapper.LordedexMeWrapper
import callui.ControlsState
import callui.UiState
import com.zalrebex.pinngleme.core.media.MyProxyVideoProducerPreview
import java.lang.ref.WeakReference
import org.json.JSONArray
import org.json.JSONObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import me.lordedex.core.utils.arch.Event
import me.lordedex.core.utils.data.DataClientApi
import me.lordedex.core.utils.data.models.GroupCallUserStatus
import me.lordedex.core.utils.data.models.adapter.call.CallStatus
import me.lordedex.core.utils.data.models.adapter.profile.ShortProfileGroupCall
import me.lordedex.core.utils.data.models.db.call.Call
import me.lordedex.core.utils.data.models.db.profile.ShortProfile
import me.lordedex.core.utils.ui.base.BaseViewModel
import me.lordedex.core.utils.image.AvatarUrlBuilder
import utils.JidUtils
import repository.ProfileRepository
import callstate.CallState
import me.lordedex.core.utils.ui.dialog.popup.MemberClickState
import me.lordedex.core.utils.ui.dialog.popup.PopupMenuItem
import me.lordedex.core.utils.ui.dialog.popup.PopupMenuItemType
import me.lordedex.core.utils.ui.dialog.popup.PopupMenuData as PopupMenuState
import me.lordedex.core.utils.ui.dialog.popup.PopupPosition
import conference.AddToConferenceState
import audio.CallAudioManager
import me.lordedex.core.utils.ui.dialog.popup.PopupMenuItemFactory
import permissions.PermissionUtils
import com.zalrebex.lordedex.R
import resources.ResourceManager
import time.TimeFormatter
import audio.AudioOutputType as OutputType
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class CallFragmentViewModel @Inject constructor(
    private val context: Application,
    private val callStateApi: CallState,
    private val resourceManager: ResourceManager,
    private val dataClientApi: DataClientApi,
    private val profileRepository: ProfileRepository,
    private val callInteractor: CallInteractor,
    private val callState: CallState,
    private val callAudioManager: CallAudioManager,
    private val callPopupMenuItemFactory: PopupMenuItemFactory,
) : BaseViewModel<CallFragmentViewModel.ViewEvent>() {

    private val pipDataEvents = MutableLiveData<Event<PIPData>>()

    private val incomingVideoCallLiveData = MutableLiveData<Event<Boolean>>()
    private val sendingVideoStateMutableLiveData = MutableLiveData<Event<Boolean>>()
    private val durationLiveData = MutableLiveData<Event<String>>()
    /**
     * Conflated: if the screen has not yet taken a menu, a newer one replaces it, so only the
     * latest audio-route menu is delivered.
     */
    private val callPopupMenuItemState: Channel<PopupMenuState> = Channel(Channel.CONFLATED)
    private val callPopupMenuItemStateFlow = callPopupMenuItemState.receiveAsFlow()
    private val callEndedState = MutableLiveData<Boolean>()
    private val uiLiveData = MutableLiveData<UiState>()
    /**
     * Buffered so that a switch request sent with trySend before the screen starts collecting is
     * kept instead of being dropped.
     */
    private val callTypeState: Channel<CallType> = Channel(Channel.BUFFERED)
    private val audioCallPopupMenuItemState = Channel<PopupMenuState>(Channel.CONFLATED)
    private val callModeStateFlow = audioCallPopupMenuItemState.receiveAsFlow()
    private val memberClickState = MutableLiveData<Event<MemberClickState>>()
    private val addToConferenceState = MutableLiveData<AddToConferenceState>()
    private val controlsState = MutableLiveData<Event<ControlsState>>()
    private val changeCameraVisible = MutableLiveData<Event<Boolean>>()
    val groupCallMembersCallState = MutableLiveData<HashMap<String, ShortProfileGroupCall>>()
    /**
     * Non-null in practice because resetUiState runs in init before any other access; every UI
     * update copies this value and changes only some fields.
     */
    private val callViewValue get() = uiLiveData.value!!

    private var incomingVideoCall = false
    private var durationJob: Job? = null
    /**
     * The duration and camera-visibility loops repeat while this is true; onCleared sets it to
     * false.
     */
    private var isActive = true
    /**
     * Collects every member of every group seen during the call and is emptied only in onCleared.
     */
    val groups: MutableMap<String, ShortProfile> = HashMap()
    private var isCallTimerRunning = false
    private var onHold: Boolean = false
    private var isMuted: Boolean = false
    private var groupId: String? = null
    private lateinit var callId: String
    private var groupMembers: List<ShortProfile>? = null
    private var currentCall: Call? = null
    private var groupMembersJob: Job? = null
    private var changeCameraVisibleJob: Job? = null
    private var observeCallJob: Job? = null
    private var observeIncomingVideoCallJob: Job? = null
    private var groupCallMemberStatuses: Map<String, GroupCallUserStatus> = HashMap()
    /**
     * Initialised before the init block runs, because property initialisers and init blocks
     * execute in declaration order.
     */
    private var groupCallMemberStatusesFlow: Flow<Map<String, GroupCallUserStatus>>? =
        dataClientApi.getGroupCallStatuses()

    init {
        resetUiState()
        // Gives addToConferenceValue a non-null starting value, so refreshAddToConference can copy
        // it before the add-member dialog has ever been opened.
        addToConferenceState.value = AddToConferenceState(
            availableProfiles = emptyList(),
            freeConferenceCommunicatorSlots = 0
        )

        viewModelScope.launch {
            groupCallMemberStatusesFlow?.collect { newEvent ->
                groupCallMemberStatuses = newEvent
                Logger.debug("getGroupCallUpdates NEW EVENT HERE ${newEvent.size}")
                // Each status update re-merges with the last known member list, so statuses and
                // members can arrive in either order.
                syncGroupMemberStatuses()
            }
        }
    }

    private fun processGroupMembers(members: List<ShortProfile>) {
        Logger.debug("getGroupCallUpdates GROUP MEMBERS ARE HERE")
        groupMembers = members
        // Merging suspends on the main dispatcher, so it runs in its own coroutine and the member
        // collector is not blocked.
        viewModelScope.launch {
            syncGroupMemberStatuses()
        }
    }

    private fun showCallPopup(onHold: Boolean) {
        // The menu depends on whether the call has reached IN_CALL and on the hold state, so it
        // offers hold or resume and leaves those out before the call connects.
        val callPopupMenuItems = callPopupMenuItemFactory.getCallMenuItems(isCallTimerRunning, onHold)
        val callPopUp = PopupMenuState(items = callPopupMenuItems, position = PopupPosition.TOP)

        viewModelScope.launch {
            audioCallPopupMenuItemState.send(callPopUp)
        }
    }

    private fun updateChangeCameraVisible() {
        dispatchChangeCameraVisible(true)
        // Only one hide happens: after 3000 ms dispatchChangeCameraVisible(false) cancels
        // changeCameraVisibleJob, which is this coroutine, so the loop ends at its next delay.
        changeCameraVisibleJob = viewModelScope.launch {
            while (isActive) {
                delay(3000)
                dispatchChangeCameraVisible(false)
            }
        }
    }

    private fun updateConferenceCallData(groupId: String) {
        viewModelScope.launch {
            callInteractor.updateConferenceCallData(groupId)
        }
    }

    private fun updateDuration(startTime: Long) {
        // Cancelling first keeps a single ticker even though every IN_CALL update from onCallEvent
        // restarts it.
        durationJob?.cancel()
        durationJob = viewModelScope.launch {
            while (isActive) {
                // Elapsed time is recomputed from the call's start time on each tick rather than
                // counted, so a restart never resets the shown value; 65 000 ms after startTime
                // the formatter receives 65000.
                val duration = System.currentTimeMillis() - startTime
                val durationAsString = TimeFormatter.formatDuration(duration)
                durationLiveData.postValue(Event(durationAsString))
                delay(1000)
            }
        }
    }

    /**
     * Builds a fresh map keyed by profile id that holds only the members that have a status entry;
     * members without a status are left out of the result but are still recorded in groups.
     */
    private suspend fun syncGroupMemberStatuses() {
        val tempGroupMembersMap = HashMap<String, ShortProfileGroupCall>()
        groupMembers?.let { members ->
            for (member in members) {
                Logger.debug("member = $member")
                val memberState = groupCallMemberStatuses[member.idProfile]
                memberState?.let {
                    tempGroupMembersMap[member.idProfile] = ShortProfileGroupCall(
                        member.idProfile,
                        member.firstName,
                        member.lastName,
                        member.avatarPath,
                        it.groupCallStatus,
                        it.isTalking
                    )
                }
                if (!groups.containsKey(member.idProfile)) {
                    groups[member.idProfile] = member
                }
            }
        }
        // The sizes differ when a status belongs to no known member or a member has no status yet;
        // here this is only logged.
        if (groupCallMemberStatuses.size != tempGroupMembersMap.size) {
            Logger.debug("-> members: $groupMembers")
            Logger.debug("-> groupCallMemberStatusesMap: $groupCallMemberStatuses")
            Logger.debug("-> tempGroupMembersMap: $tempGroupMembersMap")
        }
        // LiveData.value must be set on the main thread.
        withContext(Dispatchers.Main) {
            groupCallMembersCallState.value = tempGroupMembersMap
        }
    }

    // Also stops a pending hide loop.
    private fun dispatchChangeCameraVisible(visible: Boolean) {
        // Cancelling here stops the hide loop, whether a new show is starting or the loop itself
        // has just hidden the button.
        changeCameraVisible.value = Event(visible)
        changeCameraVisibleJob?.cancel()
    }

    /**
     * BUSINESS METHODS
     * */

    override fun onCleared() {
        super.onCleared()
        // Stops the ticker and hide loops; the group-member collector is also cancelled explicitly
        // before the shared groups map is emptied.
        isActive = false
        groupMembersJob?.cancel("onCleared")
        groups.clear()
        changeCameraVisibleJob?.cancel()
    }

    fun onAddMemberClick() {
        viewModelScope.launch {
            val profiles = withContext(Dispatchers.IO){
                profileRepository.getProfiles(isHasNumber = true, isFilteredProfiles = true)
            }
            val filteredProfiles = profiles.toMutableList()
            groupMembers?.let { members ->
                for (profile in members) {
                    // Removes current call members from the candidates by profile id, so nobody
                    // already in the call is offered again.
                    filteredProfiles.removeAll { it.idProfile == profile.idProfile }
                }
            }
            // Free slots are 4 minus the current member count: three members leave 1, and an
            // unknown member list counts as one member, leaving 3.
            val availableConfComSlots = 4 - (groupMembers?.size ?: 1 )
            addToConferenceState.postValue(AddToConferenceState(
                visible = true,
                availableProfiles = filteredProfiles,
                freeConferenceCommunicatorSlots = availableConfComSlots
            ))
        }
    }

    fun onAddToConference(selectedProfiles: List<String>) {
        val groupId = groupId
        // Reading the lateinit callId throws if setCallIdAndInitCall has not yet stored an id.
        val callId = callId
        Logger.debug("-> args: groupId: $groupId, callId: $callId, selectedProfiles: $selectedProfiles")

        // Nothing is sent unless there is at least one selection, a group id and a call id;
        // otherwise the values are only logged.
        if (selectedProfiles.isNotEmpty() && !groupId.isNullOrEmpty() && callId.isNotEmpty()) {
            viewModelScope.launch {
                // The request is a JSON string with roomUid, callId and members as an array of the
                // selected profile ids.
                LordedexMeWrapper.sendAddConfMember(
                    JSONObject()
                        .put("roomUid", this@CallFragmentViewModel.groupId)
                        .put("callId", this@CallFragmentViewModel.callId)
                        .put("members", JSONArray(selectedProfiles))
                        .toString()
                )
            }
        } else {
            Logger.warn(
                "One of parameters is empty - groupId: $groupId, callId: $callId, " +
                        "selectedProfiles: $selectedProfiles"
            )
        }
    }

    fun onAudioMenuItemClicked(item: PopupMenuItem) {
        // Only the phone, speaker and headset items map to an output; any other item returns here
        // before the route or icon is changed.
        val mode = when (item.type) {
            PopupMenuItemType.PHONE -> {
                OutputType.EARPIECE
            }
            PopupMenuItemType.SPEAKER -> {
                OutputType.SPEAKER
            }
            PopupMenuItemType.HEAD_SET -> {
                OutputType.WIRED_HEADSET
            }
            else -> {
                Logger.debug("unhandled PopupMenuItem: $item")
                return
            }
        }
        viewModelScope.launch {
            callState.setOutputType(mode)
        }

        // Only the wired headset gets the headset icon; earpiece and speaker share the speaker
        // icon.
        val btnMenuIcon = resolveAudioIcon(mode == OutputType.WIRED_HEADSET)

        // postValue applies later on the main thread, but the copy is taken from the current state
        // now.
        uiLiveData.postValue(callViewValue.copy(
            btnMenuIcon = btnMenuIcon
        ))
    }

    fun onCallMemberClick(idProfile: String) {
        // Runs on the IO dispatcher, so results go out with postValue instead of setting value
        // directly.
        viewModelScope.launch(Dispatchers.IO) {
            val profile = dataClientApi.getProfile(idProfile)
            profile?.let {
                memberClickState.postValue(Event(MemberClickState(
                    id = JidUtils.normalize(profile.idProfile),
                    number = profile.displayShortLink,
                    name = profile.fullName(),
                    profileId = JidUtils.normalize(profile.idProfile))))
            } ?: let {
                Logger.error("-> Get profile error, id $idProfile")
            }
        }
    }

    fun onCallPermissionGranted() {
        Logger.debug("#PERMISSIONS >>> audio granted, restartAudioProducer")
        viewModelScope.launch {
            callStateApi.restartAudioProducer()
        }
    }

    fun onCallError(errorContent: String) {
        Logger.debug("-> args: errorContent: $errorContent")
    }

    fun onMicPressed() {
        viewModelScope.launch {
            // toggleMute returns the new mute state, which is kept in a field so later call
            // updates in onCallEvent do not overwrite it.
            val isMuted = callState.toggleMute(callId)
            this@CallFragmentViewModel.isMuted = isMuted
            uiLiveData.value = callViewValue.copy(
                isMuted = isMuted
            )
        }
    }

    fun onCallPopupClick() {
        showCallPopup(onHold)
    }

    fun onPopupMenuItemClicked(menuItem: PopupMenuItem) {
        when (menuItem.type) {
            PopupMenuItemType.HOLD -> setAudioState(true)
            PopupMenuItemType.MINIMIZE -> sendEffect(ViewEvent.Minimize)
            PopupMenuItemType.RESUME -> setAudioState(false)
            else -> Logger.info("-> menuItem: $menuItem")
        }
    }

    fun onSpeakerPressed() {
        val audioManager = resourceManager.getAudioManager()

        // With a headset available the user picks a route from a menu; otherwise the speakerphone
        // is simply toggled.
        if (callAudioManager.getAudioRouteState().isHeadsetAvailable()) {
            viewModelScope.launch {
                val audioCallPopupMenuItems = callPopupMenuItemFactory.getAudioMenuItems()
                callPopupMenuItemState.send(PopupMenuState(items = audioCallPopupMenuItems))
            }
        } else {
            viewModelScope.launch {
                // Toggles the platform speakerphone flag, then passes CallState the value read
                // back, not the intended one.
                audioManager.isSpeakerphoneOn = !audioManager.isSpeakerphoneOn
                callState.setSpeakerphoneOn(audioManager.isSpeakerphoneOn)
                uiLiveData.value = callViewValue.copy(
                    speakerPhoneIsOn = audioManager.isSpeakerphoneOn
                )
            }
        }
    }

    fun onVideoEnabled() {
        Logger.info("->")
        updateSendingVideo(true)
    }

    private fun switchToVideoCall() {
        callTypeState.trySend(CallType.VIDEO_CALL)
    }

    fun switchToAudioCall() {
        // Requests a downgrade to a voice call only when microphone permission is missing; with
        // the permission granted nothing is sent.
        if (!PermissionUtils.hasMicrophonePermission(context)) {
            callTypeState.trySend(CallType.CALL)
        }
    }

    fun setCallIdAndInitCall(callId: String?) {
        // Clearing first keeps values from an earlier call out of the screen before the new stream
        // delivers anything.
        resetUiState()
        if (callId != null) {
            this.callId = callId
            // Earlier collectors are cancelled, so calling this again does not leave two streams
            // updating the same state.
            observeCallJob?.cancel()
            observeCallJob = viewModelScope.launch {
                callState.observeCall().collect {
                    Logger.debug("-> call came here { $it }")
                    currentCall = it
                    onCallEvent(it)
                }
            }
            observeIncomingVideoCallJob?.cancel()
            observeIncomingVideoCallJob = viewModelScope.launch {
                callState.observeIncomingVideoCall().collect {
                    Logger.debug("incomingVideoCall $it")
                    incomingVideoCall = it
                    incomingVideoCallLiveData.postValue(Event(it))
                }
            }
        } else {
            // Without a call id there is nothing to show, so the screen is asked to minimise.
            sendEffect(ViewEvent.Minimize)
        }
    }

    fun setLocalVideoProducer(producer: MyProxyVideoProducerPreview) {
        // Wrapped in a WeakReference, so CallState does not hold a strong reference to the preview
        // producer.
        callState.setLocalVideoProducer(callId, WeakReference(producer))
    }

    fun setRemoteVideoRenderer(viewRemoteVideo: NativeGL20RendererYUV) {
        callState.setRemoteVideoRenderer(callId, viewRemoteVideo)
    }

    fun onCallEvent(call: Call) {
        Logger.error("-> %s", call.toString())
        // The call's number is checked for a group id; for a plain number onGroupIdReceived does
        // nothing.
        onGroupIdReceived(call.callEntity.e164number)
        val status = when (call.callEntity.status) {
            CallStatus.OUTGOING.ordinal -> resourceManager.getString(R.string.call_status_calling)
            CallStatus.RINGING.ordinal -> resourceManager.getString(R.string.call_status_ringing)
            CallStatus.IN_CALL.ordinal -> resourceManager.getString(R.string.call_status_in_call)
            else -> ""
        }
        // Hold is shown only while IN_CALL; in any other status the flag is ignored.
        val isOnHold = if (call.callEntity.status == CallStatus.IN_CALL.ordinal) call.callEntity.isOnHold else false
        val isReceivingVideo = call.callEntity.isReceivingVideo
        val isSendingVideo = call.callEntity.isSendingVideo
        // If the call should send video but camera permission is missing, a video-call switch is
        // requested instead of starting the camera.
        if(!call.callEntity.isFinished && isSendingVideo && !PermissionUtils.hasCameraPermission(context)) {
            switchToVideoCall()
        } else {
            updateSendingVideo(isSendingVideo)
        }
        // Set on every call update, even when updateSendingVideo skipped an unchanged value, so
        // observers receive an event each time.
        sendingVideoStateMutableLiveData.value = Event(isSendingVideo)
        // The when has no else branch, so these four cases must cover every OutputType value.
        val iconResource = when(call.callEntity.outputType) {
            OutputType.WIRED_HEADSET, OutputType.BLUETOOTH -> R.drawable.ic_call_headset
            OutputType.EARPIECE, OutputType.SPEAKER -> R.drawable.ic_call_speaker
        }
        val avatarPath = call.profileEntity?.avatarPath
        val avatar = AvatarUrlBuilder.buildAvatar(avatarPath)
        if (isSendingVideo || isReceivingVideo) {
            // Acts only when the call is IN_CALL and no headset is available, and then it turns
            // the speakerphone on.
            applySpeakerForStatus(call.callEntity.status)
        }
        // Uses the profile's full name when there is one, otherwise the raw number.
        val displayName = call.profileEntity?.fullName() ?: call.callEntity.e164number
        // Mute comes from this view model's field and the speaker flag from the platform audio
        // manager, not from the call entity; the hold-pressed flag is reset on every update.
        uiLiveData.value = callViewValue.copy(
            statusText = status,
            displayName = displayName,
            speakerPhoneIsOn = resourceManager.getAudioManager().isSpeakerphoneOn,
            isReceivingVideo = isReceivingVideo,
            isSendingVideo = isSendingVideo,
            showAvatar = !isReceivingVideo,
            showDisplayName = !isReceivingVideo,
            showStatus = !isReceivingVideo,
            isOnHold = isOnHold,
            isHoldPressed = false,
            isMuted = isMuted,
            isGroup = call.callEntity.isGroupCall,
            btnMenuIcon = iconResource,
            avatar = avatar
        )

        // Each IN_CALL update restarts the ticker from the entity's start time and marks the timer
        // as running, which changes the call menu's items.
        if (call.callEntity.status == CallStatus.IN_CALL.ordinal) {
            updateDuration(call.callEntity.startTime)
            isCallTimerRunning = true
        }

        // Calls that finish as BUSY, FAILED or NOT_ENOUGH_CREDIT do not signal call end: CallActivity shows their screens.
        if (call.callEntity.isFinished && call.callEntity.status != CallStatus.BUSY.ordinal && call.callEntity.status != CallStatus.FAILED.ordinal && call.callEntity.status != CallStatus.NOT_ENOUGH_CREDIT.ordinal) {
            // Stopping the timer flag makes a later call menu match a call that has not connected.
            isCallTimerRunning = false
            callEndedState.value = true
        }
    }

    /**
     * OBSERVERS
     * */

    fun getChangeCameraVisibleLiveData(): LiveData<Event<Boolean>> = changeCameraVisible

    fun refreshChangeCameraVisible() {
        updateChangeCameraVisible()
    }

    fun refreshAddToConference() {
        // Keeps the last profile list and slot count and only hides the dialog.
        addToConferenceState.postValue(addToConferenceValue().copy(
            visible = false
        ))
    }

    fun endCall() {
        viewModelScope.launch(Dispatchers.IO) {
            // Ending the call runs on the IO dispatcher, and the minimise effect is sent only
            // after that call returns.
            callState.endCall(callId)

            withContext(Dispatchers.Main) {
                sendEffect(ViewEvent.Minimize)
            }

        }
    }

    fun setSendingVideo(value: Boolean) {
        // Turning video on without camera permission requests a video-call switch and leaves the
        // sending state unchanged.
        if (!PermissionUtils.hasCameraPermission(context) && value) {
            switchToVideoCall()
            return
        }
        updateSendingVideo(value)
    }

    fun emitControlsState() {
        // Built from the current UI state, so it reflects the last mute and hold values stored
        // there.
        val isOnHold = callViewValue.isOnHold
        val isMuted = callViewValue.isMuted
        controlsState.postValue(Event(ControlsState(isMuted, isOnHold)))
    }

    fun getSendingVideoState(): LiveData<Event<Boolean>> = sendingVideoStateMutableLiveData

    /**
     * consumeAsFlow can be collected only once; a second collection throws IllegalStateException.
     */
    fun getCallTypeState(): Flow<CallType> = callTypeState.consumeAsFlow()

    fun getControlsState(): LiveData<Event<ControlsState>> = controlsState

    fun getUiState(): LiveData<UiState> = uiLiveData

    fun getAddToConferenceState(): LiveData<AddToConferenceState> = addToConferenceState

    fun getDurationLiveData(): LiveData<Event<String>> = durationLiveData

    /**
     * Returns the mutable holder, so callers can also set values on it.
     */
    fun getMemberClickState(): MutableLiveData<Event<MemberClickState>> = memberClickState

    fun getCallEndedState(): LiveData<Boolean> = callEndedState

    fun getCallPopupMenuItemStateFlow(): Flow<PopupMenuState> = callPopupMenuItemStateFlow

    fun getCallModeFlow(): Flow<PopupMenuState> = callModeStateFlow

    fun getCallEventsState(): LiveData<Event<Boolean>> = incomingVideoCallLiveData

    fun getPipDataEvents(): LiveData<Event<PIPData>> = pipDataEvents

    /**
     * After the screen enters or leaves picture-in-picture: the name and status stay hidden while
     * the remote video shows, and a group call swaps its avatar for the small one.
     */
    fun onPipChanged() {
        pipDataEvents.value = Event(PIPData(isHidden = callViewValue.isReceivingVideo, isActive = callViewValue.isGroup))
    }

    fun isIncomingVideoCall(): Boolean = incomingVideoCall

    private fun updateSendingVideo(isSendingVideo: Boolean) {
        Logger.info("-> isSendingVideo = ${uiLiveData.value?.isSendingVideo ?: false}, new = $isSendingVideo")
        // Skips a value equal to the current UI state, so CallState is called only on a real
        // change.
        if(uiLiveData.value?.isSendingVideo == isSendingVideo) return
        callState.setSendingVideo(callId, isSendingVideo)
        sendingVideoStateMutableLiveData.value = Event(isSendingVideo)
        uiLiveData.value = callViewValue.copy(
            isSendingVideo = isSendingVideo
        )
    }

    /**
     * Non-null because init sets an initial value.
     */
    private fun addToConferenceValue() = addToConferenceState.value!!

    private fun applySpeakerForStatus(status: Int) {
        Logger.info("-> status = $status")
        // In any status other than IN_CALL, or when a headset is available, the speaker is left as
        // it is.
        if (status == CallStatus.IN_CALL.ordinal && !callAudioManager.getAudioRouteState().isHeadsetAvailable()) {
            val audioManager = resourceManager.getAudioManager()
            audioManager.isSpeakerphoneOn = true
            callState.setSpeakerphoneOn(audioManager.isSpeakerphoneOn)
        }
    }

    /**
     * CALL STATE
     * */

    private fun resolveAudioIcon(isHeadset: Boolean): Int {
        return if (isHeadset) {
            R.drawable.ic_call_headset
        } else {
            R.drawable.ic_call_speaker
        }
    }

    private fun resetUiState() {
        // Fields not listed here take UiState's defaults.
        uiLiveData.value = UiState(
            statusText = "",
            displayName = "",
            title = resourceManager.getString(R.string.call_title),
            subtitle = null,
            duration = null,
            isReceivingVideo = false
        )
    }

    private fun onGroupIdReceived(groupId: String) {
        // Only ids containing "gid" are treated as group ids; anything else leaves group state
        // alone.
        if (groupId.contains("gid")) {
            Logger.debug("-> updateCallUI setting group sourceId = $groupId")
            // Resubscribes only when the group id changes, so repeated call updates for the same
            // group do not restart member observation.
            if (this@CallFragmentViewModel.groupId != groupId) {
                Logger.debug("-> processConfMessage setLD ${this@CallFragmentViewModel.groupId} != $groupId ")
                groupMembersJob?.cancel("observeGroupMembersIfGroupCall")
                val liveData = dataClientApi.getGroupMembers(groupId)
                val scope = viewModelScope
                groupMembersJob = scope.launch(scope.coroutineContext) {
                    // collectLatest abandons handling of an older member list once a newer one
                    // arrives.
                    liveData.collectLatest {
                        processGroupMembers(it)
                    }
                }
                // Stored only after the new collector is launched; updateConferenceCallData then
                // runs once per distinct group.
                this@CallFragmentViewModel.groupId = groupId
                updateConferenceCallData(groupId)
            }
        }
    }

    fun updateMinimizeStatus(isMinimize: Boolean) {
        // The minimise flag is written for the current call id on the IO dispatcher.
        viewModelScope.launch(Dispatchers.IO) {
            Logger.info("-> updateMinimizeStatus viewModelScope, isMinimize: $isMinimize")
            dataClientApi.updateMinimizeStatus(callId, isMinimize)
        }
    }

    private fun setAudioState(hold: Boolean) {
        callState.setHold(callId, hold)
        // Stored so that the next call popup offers resume instead of hold, or the reverse.
        onHold = hold
        // Only the pressed state changes here; isOnHold in the UI follows the next call update
        // from CallState.
        uiLiveData.value = callViewValue.copy(
            isHoldPressed = hold
        )
    }

    /**
     * EVENT TYPES
     * */

    enum class CallType {
        CALL,
        VIDEO_CALL
    }

    interface ViewEvent : BaseViewModel.Effect {
        object Minimize : ViewEvent
    }
}
