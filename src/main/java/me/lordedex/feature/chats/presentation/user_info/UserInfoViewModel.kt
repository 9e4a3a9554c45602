/*
 * Backs a user profile screen: it loads the profile, exposes it as a single UserInfoUiState, and
 * runs the call, chat, mute, block and out-price actions. initViewModel must run first, since it
 * sets the lateinit profileId that almost every other method reads. Loading goes from
 * initViewModel to isConversationExist and doProfile, then to the stored profile, the server
 * profile or the contact fallback. The state and one-shot events are LiveData: direct value writes
 * happen on the main dispatcher and background paths use postValue. One-shot navigation goes
 * through sendEffect with ViewEvent.
 */
package me.lordedex.feature.chats.presentation.user_info

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.lordedex.core.utils.arch.Event
import me.lordedex.core.utils.arch.ServiceResultEnum
import me.lordedex.core.utils.data.models.adapter.contacts.ContactModel
import me.lordedex.core.utils.data.models.adapter.group.DisplayableGroupItem
import me.lordedex.core.utils.data.models.db.profile.NumberEntity
import me.lordedex.core.utils.data.models.db.profile.Profile
import me.lordedex.core.utils.data.models.db.profile.ProfileBlockedState
import me.lordedex.core.utils.data.models.db.profile.ProfileEntity
import me.lordedex.core.utils.data.models.ui.LordedexOutPriceUI
import me.lordedex.core.utils.ui.base.BaseViewModel
import me.lordedex.core.utils.ui.base.DialogResult
import me.lordedex.core.utils.ui.dialog.mute.MuteOption
import me.lordedex.feature.chats.presentation.chat.full_screen_pager.FullScreenPagerViewData
import callstate.CallState
import dagger.hilt.android.lifecycle.HiltViewModel
import dialogs.DialogData
import dialog.DialogTypes.Type as DialogMode
import javax.inject.Inject
import logging.Logger
import repository.CallRepository
import repository.ChatRepository
import calls.CallActionsImpl
import repository.ProfileRepository
import com.zalrebex.lordedex.R
import resources.ResourceManager
import sharedmedia.SharedMediaUiData
import state.UserInfoUiState
import utils.DateUtils
import utils.JidUtils
import media.MediaUrlUtils

@HiltViewModel
class UserInfoViewModel @Inject constructor(
    private val chatRepository: ChatRepository,
    private val profileRepository: ProfileRepository,
    private val callRepository: CallRepository,
    private val resourceManager: ResourceManager,
    private val dateUtils: DateUtils,
    private val callState: CallState
) : BaseViewModel<UserInfoViewModel.ViewEvent>() {

    /**
     * One-shot effects sent through sendEffect: open the media pager, open a chat by id, or close
     * the screen.
     */
    interface ViewEvent {
        class ShowPager(val data: FullScreenPagerViewData) : ViewEvent
        class GoToChat(val chatId: String) : ViewEvent
        object Close : ViewEvent
    }
    /**
     * Holds a profile fetched from the server until the first call or chat action saves it. Only
     * workWithNetworkProfile sets it, so a profile loaded from the database is never saved again.
     */
    private var currentProfile: ProfileEntity? = null
    /**
     * Contact passed in by the caller. It is only used when the server has no profile for this id.
     */
    private var contactModel: ContactModel? = null
    internal lateinit var profileId: String

    /**
     * Seeded with a loading state so that currentUiState's !! always has a value to copy from.
     */
    private val _uiState = MutableLiveData<UserInfoUiState>().apply {
        value = UserInfoUiState(isLoading = true, mute = null)
    }
    val uiLive: LiveData<UserInfoUiState> get() = _uiState

    private val _muteLive = MutableLiveData<Event<MuteOption>>()
    val muteLive: LiveData<Event<MuteOption>> = _muteLive

    private val _dialogLive = MutableLiveData<Event<DialogData>>()
    val dialogLive: LiveData<Event<DialogData>> = _dialogLive

    /**
     * Gets the same dialog LiveData and resource manager as this class. The audio and video call
     * handlers pass their startCall results to it.
     */
    private val dialogHelper =
        CallActionsImpl(_dialogLive, resourceManager)

    private val _listLiveData = MutableLiveData<Event<List<String>>>()
    val listLive: LiveData<Event<List<String>>> = _listLiveData

    private val _lordedexOutPrice = MutableLiveData<Event<LordedexOutPriceUI>>()
    val lordedexOutPrice: MutableLiveData<Event<LordedexOutPriceUI>> = _lordedexOutPrice

    /**
     * Cache of the viewed profile's entity, filled by getCurrentUserProfileEntity, so block and
     * unblock hit the repository once.
     */
    private var cachedProfile: ProfileEntity? = null

    /**
     * Lazy, so it reads profileId on first access. Reading it before initViewModel throws, because
     * profileId is lateinit.
     */
    val profileIdFlow: Flow<String> by lazy {
        chatRepository.observeProfileText(profileId)
    }


    /**
     * Initialize ViewModel with profile data
     */
    fun initViewModel(profileId: String, model: ContactModel?) {
        // Later calls, even with a different id, are ignored, so the first id wins for the life of
        // this ViewModel.
        if (this::profileId.isInitialized) return
        this.profileId = profileId
        contactModel = model
        // The server fetch finishes before the stored profile is read, and its return value is not
        // used here.
        viewModelScope.launch(Dispatchers.IO) {
            profileRepository.fetchProfileFromServer(profileId)
            Logger.debug("-> args: profileId: $profileId")
            isConversationExist(profileId)
        }
    }

    private suspend fun isConversationExist(profileId: String) {
        // The conversation counts as existing only if the first emission of its flow is non-null.
        val exist = chatRepository.getConversationFlow(profileId).first() != null
        doProfile(profileId, exist)
    }

    /**
     * Uses the stored profile when there is one, otherwise loads it from the network
     */
    private suspend fun doProfile(profileId: String, conversationExists: Boolean) {
        // When nothing is stored, tryToWorkWithNetworkData fetches from the server a second time
        // and handles its failures.
        val profile = profileRepository.getProfileById(profileId)
        if (profile != null) {
            workWithDbProfile(profile, conversationExists)
        } else {
            tryToWorkWithNetworkData(profileId)
        }
    }


    /**
     * Get current user UI state
     */
    private fun currentUiState(): UserInfoUiState = _uiState.value!!

    /**
     * Handle dialog results
     */
    fun onDialogResult(dialogResult: DialogResult) {
        Logger.debug("-> args: dialogResult: $dialogResult")
        // Only the retry, block and unblock dialogs trigger work. The other-call alert and any
        // other type are just logged.
        when (dialogResult.type) {
            DialogMode.ANOTHER_ACTIVE_CALL_ALERT -> {
                Logger.info("dismiss alert")
            }
            DialogMode.ERROR_RETRY -> {
                // Confirming repeats the server load. Declining closes the screen, because no
                // profile could be shown.
                if (dialogResult.isConfirmed) {
                    viewModelScope.launch(Dispatchers.IO) {
                        tryToWorkWithNetworkData(profileId)
                    }
                } else {
                    sendEffect(ViewEvent.Close)
                }
            }
            DialogMode.BLOCK_USER -> {
                if (dialogResult.isConfirmed) blockUser()
            }
            DialogMode.UNBLOCK_USER -> {
                if (dialogResult.isConfirmed) unblockUser()
            }
            else -> {
                Logger.warning("-> implement here: ${dialogResult.type} - now do nothing")
            }
        }
    }

    /**
     * Work with database profile
     */
    private suspend fun workWithDbProfile(profile: Profile, conversationExists: Boolean) {
        Logger.debug("-> profile: $this")
        // Lordedex profiles show their short link. Other profiles show their first E.164 number, or
        // an empty string when they have none.
        val number: String? = if (profile.profileEntity.isLordedex) {
            profile.profileEntity.displayShortLink
        } else {
            profile.numberEntities?.firstOrNull()?.numberE164 ?: ""
        }

        if (!profile.numberEntities.isNullOrEmpty()) {
            val numbers = profile.numberEntities as ArrayList<NumberEntity>
        }

        // Read before switching to Main, because getMuteFromDB runs the repository on IO.
        val currentMute = getMuteFromDB(profileId)
        Logger.debug("-> current mute: $currentMute")

        // _uiState.value may only be set on the main thread, so the state update switches
        // dispatcher here.
        withContext(Dispatchers.Main) {
            _uiState.value = currentUiState().copy(
                isLoading = false,
                fullName = profile.profileEntity.fullName(),
                phone = profile.numberEntities?.firstOrNull()?.numberE164,
                displayShortLink = number,
                avatarPath = getAvatar(profile.profileEntity),
                mute = currentMute,
                isLordedex = profile.profileEntity.isLordedex
            )
        }
    }

    /**
     * Add profile to database if needed
     */
    private suspend fun addProfileToDBIfNeed() {
        withContext(Dispatchers.IO) {
            // Does nothing when no server-only profile is pending. Clearing it after the save
            // makes later actions skip the save.
            val profile = currentProfile ?: return@withContext
            profileRepository.saveProfile(profile)
            currentProfile = null
        }
    }

    /**
     * Try to work with network data
     */
    private suspend fun tryToWorkWithNetworkData(pId: String) {
        // A null fetch result becomes an exception whose message is the FAILED name, so one
        // failure path covers both. A thrown network error shows the retry dialog, any other
        // message shows the generic error, and only FAILED falls through to the contact fallback.
        val result = runCatching { profileRepository.fetchProfileFromServer(pId) ?: error(ServiceResultEnum.FAILED.name) }
        if (result.isSuccess) {
            workWithNetworkProfile(result.getOrThrow())
            return
        } else {
            val errMsg = result.exceptionOrNull()?.message.orEmpty()
            if (resourceManager.isNetworkError(errMsg)) {
                showRetryDialog()
                return
            }
            if (errMsg != ServiceResultEnum.FAILED.name) {
                showErrorWithDefault()
                return
            }
        }

        // The contact fallback. With no contact model, the screen only shows the generic error.
        val cm = contactModel
        if (cm == null) {
            showErrorWithDefault()
            return
        }
        setContactName(cm)
    }

    /**
     * Set contact name
     */
    private suspend fun setContactName(contactModel: ContactModel) {
        val phoneNumbers = contactModel.phoneNumbers
        // An empty or null number list gives no NumberEntity list, so phone becomes null.
        val contactNumbers = if (!phoneNumbers.isNullOrEmpty()) {
            ArrayList(NumberEntity.fromContactPhoneNumbers(phoneNumbers, 0L))
        } else {
            null
        }

        withContext(Dispatchers.Main) {
            // isContactOnly marks the state as built from the device contact rather than a
            // profile.
            _uiState.value = currentUiState().copy(
                isLoading = false,
                fullName = contactModel.getName(),
                phone = contactNumbers?.firstOrNull()?.numberE164,
                isContactOnly = true
            )
        }
    }

    /**
     * Load Lordedex Out price
     */
    private fun loadLordedexOutPrice(number: String) {
        // Launched on viewModelScope's default dispatcher, and the result is posted as an Event so
        // it is consumed once.
        viewModelScope.launch {
            val result = callRepository.getLordedexOutPrice(number)
            if (result.isError) {
                showErrorMessage(result.error?.message.orEmpty())
                return@launch
            }
            val lordedexOutPriceUi = result.data
            if (lordedexOutPriceUi != null) {
                // The number that was asked for is stamped on the result, so the observer sees
                // which number the price belongs to.
                lordedexOutPriceUi.number = number
                _lordedexOutPrice.postValue(Event(lordedexOutPriceUi))
            } else {
                showErrorWithDefault()
            }
        }
    }

    fun onLordedexOutNumberResult(result: Result<String>?) {
        // A null result, a failure, or an empty number all end in the generic error. Only a
        // non-empty number loads the price.
        if (result != null && !result.isFailure) {
            val number = result.getOrNull()
            if (number.isNullOrEmpty()) {
                showErrorWithDefault()
            } else {
                loadLordedexOutPrice(number)
            }
        } else {
            showErrorWithDefault()
        }
    }

    /**
     * Show retry dialog
     */
    private fun showRetryDialog() {
        // Its id ERROR_RETRY makes onDialogResult send the confirm and close choices back to the
        // retry or Close branches.
        val data = DialogData(
            id = DialogMode.ERROR_RETRY,
            title = resourceManager.getString(R.string.error_no_connection),
            message = null,
            positiveText = resourceManager.getString(R.string.retry),
            negativeText = resourceManager.getString(R.string.close)
        )
        _dialogLive.postValue(Event(data))
    }

    /**
     * Show error message
     */
    private fun showErrorMessage(msg: String?) {
        // Blank text gets the default title, and a network error gets the no-connection title. Any
        // other text keeps the default title and only goes to the log.
        when {
            msg.isNullOrBlank() -> showErrorWithDefault()
            resourceManager.isNetworkError(msg) ->
                showErrorWithDefault(title = resourceManager.getString(R.string.error_no_connection))
            else -> showErrorWithDefault(defaultErrorContent = "implement message: $msg here if needed")
        }
    }

    // Call Actions
    fun onAudioCallPressed() {
        viewModelScope.launch {
            addProfileToDBIfNeed()
            // Differs from onVideoCallPressed only in the second argument. The pending server
            // profile is saved before the call starts.
            val result = callState.startCall(profileId, false, false)
            dialogHelper.handle(result)
        }
    }

    fun onVideoCallPressed() {
        viewModelScope.launch {
            addProfileToDBIfNeed()
            val result = callState.startCall(profileId, true, false)
            dialogHelper.handle(result)
        }
    }

    fun onChatClicked() {
        Logger.debug("-> ")
        viewModelScope.launch(Dispatchers.IO) {
            addProfileToDBIfNeed()
            // Saving the profile first means the chat screen opens for a profile already written
            // to the repository.
            val chatId = JidUtils.toJid(profileId)
            goToChatWith(chatId)
        }
    }

    private suspend fun goToChatWith(chatId: String) {
        withContext(Dispatchers.Main) {
            sendEffect(ViewEvent.GoToChat(chatId))
        }
    }

    // Block Actions
    fun onBlockClicked() {
        // Blocking needs no profile lookup: the dialog title uses the name already in the UI
        // state.
        showBlockDialog()
    }

    fun onUnblockUser() {
        // The unblock dialog title needs the profile entity. If it can't be loaded, the screen is
        // closed instead.
        viewModelScope.launch(Dispatchers.IO) {
            val currentUser = getCurrentUserProfileEntity()
            if (currentUser != null) {
                showUnblockDialog(currentUser)
            } else {
                onGetCurrentUserError(Throwable("Error to fetch current user"))
            }
        }
    }

    // Mute Actions
    fun onMuteChosen(position: Int) {
        Logger.debug("-> args: position: $position")
        // Only the mute-loading flag changes, not the screen-wide isLoading.
        setLoading(true)
        viewModelScope.launch {
            runCatching {
                chatRepository.setMute(profileId, position, System.currentTimeMillis())
            }.onFailure {
                stopLoading()
            }.onSuccess {
                setLoading(false)
                // The chosen position is turned into a MuteOption and saved again through saveMute
                // with a fresh timestamp.
                val muteOption = MuteOption.fromPosition(position)
                setMuteValue(muteOption)
            }
        }
    }

    fun onMuteClicked() {
        viewModelScope.launch {
            val mute = getMuteFromDB(profileId)
            Logger.debug("-> current mute: $mute")
            // Posts the stored mute so the observer can open the picker on the current option.
            _muteLive.postValue(Event(mute))
        }
    }

    private fun setMuteValue(option: MuteOption) {
        Logger.debug("-> args: position: $option")
        viewModelScope.launch(Dispatchers.IO) {
            val timestamp = System.currentTimeMillis()
            chatRepository.saveMute(profileId, option, timestamp)
            // Posted from IO, so the copy uses whatever state is current when this line runs.
            _uiState.postValue(currentUiState().copy(isMuteLoading = false, mute = option))
        }
    }

    // Avatar
    /**
     * Returns the local avatar file if there is one, otherwise the remote avatar URL
     */
    private suspend fun getAvatar(profileHolder: ProfileEntity): Any? {
        var file: File? = null
        var url: Any? = null

        // A non-blank local path wins, and the File is returned without checking that it exists.
        // Without one, avatarFileId gives a URL; with neither, the result is null.
        val avatarPath = profileHolder.avatarPath
        if (!avatarPath.isNullOrBlank()) {
            file = File(avatarPath!!)
        }

        if (file == null) {
            if (!profileHolder.avatarFileId.isNullOrEmpty()) {
                url = MediaUrlUtils.url(profileHolder.avatarFileId!!)
            }
        }

        return file ?: url
    }

    private fun formatReceivedDate(time: Long): String =
        "Received: " + dateUtils.format("d MMMM, HH:mm", time)

    private suspend fun getMuteFromDB(pId: String): MuteOption =
        withContext(viewModelScope.coroutineContext + Dispatchers.IO) {
            chatRepository.getMute(pId)
        }

    private suspend fun getCurrentUserProfileEntity(): ProfileEntity? {
        // The first successful lookup is cached. Later calls return it without touching the
        // repository.
        if (cachedProfile != null) return cachedProfile
        val result = getCurrentUser()
        // Both a failure and an empty success go to onGetCurrentUserError, which logs and closes
        // the screen, and the caller gets null.
        if (result.isFailure) {
            onGetCurrentUserError(result.exceptionOrNull())
        } else if (result.isSuccess) {
            val profile = result.getOrNull()
            if (profile != null) {
                cachedProfile = profile
                return profile
            } else {
                onGetCurrentUserError(result.exceptionOrNull())
            }
        }
        return null
    }

    private suspend fun getCurrentUser(): Result<ProfileEntity> {
        val profileId = profileId
        // The lookup uses the viewed profileId, not a signed-in account. A blank id fails before
        // any repository call.
        return if (profileId.isBlank()) {
            Result.failure(Throwable("profileId is blank"))
        } else {
            val profile = profileRepository.getProfileById(profileId)?.profileEntity
            if (profile == null)
                Result.failure(Throwable("profile with id: $profileId is null here"))
            else
                Result.success(profile)
        }
    }

    private suspend fun onGetCurrentUserError(throwable: Throwable?) {
        withContext(Dispatchers.Main) {
            // A message on the throwable replaces the default text. Either way the screen is
            // closed after logging.
            var errorMessage = "-> user with id: $profileId not found in DB - it must not be happened"
            if (throwable != null) {
                throwable.message?.let { errorMessage = it }
            }
            Logger.error(errorMessage)
            sendEffect(ViewEvent.Close)
        }
    }

    private fun showBlockDialog() {
        // A null full name shows as an empty string in the block title.
        val title = resourceManager.getFormattedString(
            R.string.block_user_title,
            currentUiState().fullName.orEmpty()
        )
        val data = DialogData(
            id = DialogMode.BLOCK_USER,
            title = title,
            message = null,
            positiveText = resourceManager.getString(R.string.yes),
            negativeText = resourceManager.getString(R.string.cancel)
        )
        _dialogLive.postValue(Event(data))
    }

    private fun blockUser() {
        viewModelScope.launch(Dispatchers.IO) {
            // The lookup result is not used here. It only fills cachedProfile, or closes the
            // screen if the lookup fails.
            getCurrentUserProfileEntity()
            doBlocking(profileId)
        }
    }

    private suspend fun doBlocking(profileId: String) {
        runCatching {
            val id = JidUtils.normalize(profileId)
            // A blank normalized id throws inside runCatching, so it ends in showErrorMessage like
            // a repository failure.
            if (id.isBlank()) {
                throw IllegalArgumentException("-> profile ID is blank here")
            }
            chatRepository.blockProfile(id)
        }.onFailure {
            showErrorMessage(it.message)
        }.onSuccess {
            afterUserBlocked(this.profileId)
        }
    }

    private suspend fun afterUserBlocked(profileId: String) {
        Logger.debug("-> args: profileEntity: $profileId")
        // The stored blocked state is updated under the JID form of the id, and the state flag
        // follows.
        chatRepository.updateBlockedState(JidUtils.toJid(profileId), ProfileBlockedState.BLOCKED)
        _uiState.postValue(currentUiState().copy(blocked = true))
    }

    private fun showUnblockDialog(prof: ProfileEntity) {
        val title = resourceManager.getFormattedString(
            R.string.unblock_user_title,
            prof.fullName()
        )
        val data = DialogData(
            id = DialogMode.UNBLOCK_USER,
            title = title,
            message = null,
            positiveText = resourceManager.getString(R.string.yes),
            negativeText = resourceManager.getString(R.string.cancel)
        )
        _dialogLive.postValue(Event(data))
    }

    private fun unblockUser() {
        viewModelScope.launch(Dispatchers.IO) {
            val profileEntity = getCurrentUserProfileEntity()
            if (profileEntity == null) {
                onGetCurrentUserError(Throwable("Error to fetch current user"))
            } else {
                doUnblocking(profileEntity)
            }
        }
    }

    private suspend fun doUnblocking(profileEntity: ProfileEntity) {
        runCatching {
            // Unblocking takes the id from the loaded entity's uid, while blocking takes
            // profileId.
            val id = JidUtils.normalize(profileEntity.uid)
            if (id.isBlank()) {
                throw IllegalArgumentException("-> profile ID is null here for: $profileEntity")
            }
            chatRepository.unblockProfile(id)
        }.onFailure {
            showErrorMessage(it.localizedMessage)
        }.onSuccess {
            afterUserUnblocked(profileId)
        }
    }

    private suspend fun afterUserUnblocked(profileId: String) {
        Logger.debug("-> args: profileEntity: $profileId")
        // Mirrors afterUserBlocked: the stored state becomes NON_BLOCKED and the blocked flag is
        // cleared.
        chatRepository.updateBlockedState(JidUtils.toJid(profileId), ProfileBlockedState.NON_BLOCKED)
        _uiState.postValue(currentUiState().copy(blocked = false))
    }

    fun onProfileUpdated(avatarPath: String, fullName: String) {
        Logger.debug("-> args: avatarPath: $avatarPath, fullName: $fullName")
        // viewModelScope already runs on the main dispatcher, so the state is read and written on
        // the main thread.
        viewModelScope.launch {
            val currentValue = currentUiState()
            withContext(Dispatchers.Main) {
                _uiState.value = currentValue.copy(avatarPath = avatarPath, fullName = fullName)
            }
        }
    }

    fun onErrorDismissed(errorContent: String) {
        Logger.debug("-> args: errorContent: $errorContent")
        // Sets value directly, so callers must be on the main thread. errorContent is only logged.
        _uiState.value = currentUiState().copy(error = null)
    }

    /**
     * Only title reaches the UI as the error. defaultErrorContent falls back to title and is only
     * logged, and isLoading is cleared too.
     */
    fun showErrorWithDefault(
        title: String? = resourceManager.getString(R.string.error_something_went_wrong),
        defaultErrorContent: String? = title
    ) {
        Logger.warning("-> $defaultErrorContent")
        _uiState.postValue(currentUiState().copy(isLoading = false, error = title))
    }

    private fun setLoading(isLoading: Boolean) {
        _uiState.postValue(currentUiState().copy(isMuteLoading = isLoading))
    }

    private fun stopLoading() {
        Logger.debug("-> ")
        setLoading(false)
    }

    fun onNumberSelected(number: String) {
        when {
            // loadLordedexOutPrice launches its own coroutine, so the outer launch only wraps it.
            number.isBlank() ->
                showErrorWithDefault()
            else -> viewModelScope.launch { loadLordedexOutPrice(number) }
        }
    }

    suspend fun getFileServerUrl(): String = chatRepository.getFileServerUrl()

    fun observeSharedMedia(profileId: String): Flow<SharedMediaUiData> =
        chatRepository.observeSharedMedia(profileId)

    // Group Actions
    fun onGroupItemClicked(item: DisplayableGroupItem) {
        viewModelScope.launch(Dispatchers.IO) {
            // The observer gets a one-element list holding the item's toString().
            _listLiveData.postValue(Event(listOf(item.toString())))
        }
    }

    private suspend fun workWithNetworkProfile(entity: ProfileEntity) {
        Logger.debug("doProfile() called with: profileId = $profileId, profileEntity = $entity")
        withContext(Dispatchers.Main) {
            // Keeping the entity makes the next call or chat action save this server-only profile.
            currentProfile = entity
            val current = currentUiState()
            val fullName = entity.fullName()
            val displayShortLink = entity.displayShortLink
            val isLordedex = entity.isLordedex
            val avatarPath = getAvatar(entity)
            // phone and mute are left as they were. isServerProfile marks the state as built from
            // the server copy.
            _uiState.value = current.copy(
                isLoading = false,
                fullName = fullName,
                displayShortLink = displayShortLink,
                avatarPath = avatarPath,
                isContactOnly = false,
                isMuteLoading = false,
                isLordedex = isLordedex,
                isServerProfile = true
            )
        }
    }
}
