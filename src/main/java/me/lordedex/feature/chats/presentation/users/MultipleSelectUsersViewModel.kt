/*
 * Drives a screen where the user searches people, picks several of them and acts on the chosen
 * set: start a chat or build a group, add members to a group or channel, start a conference or a
 * call, or send contacts. Typed text is debounced into a rendezvous channel, shared with replay,
 * and combined with the search-enabled flag to feed a paged repository search. Picks live in one
 * insertion-ordered set that is re-posted through LiveData on every change, and confirmSelection
 * turns it into profiles for the screen. applySelectionOptions must run first, because
 * selectionOptions is lateinit and most routing switches on it. One-shot results leave as Event
 * LiveData values or as ViewEvent effects, and a group avatar goes through cache, resize and
 * upload before its file id is used when the group is created.
 */
package me.lordedex.feature.chats.presentation.users

import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import cache.CacheInteractor
import callstate.CallState
import com.zalrebex.lordedex.R
import dagger.hilt.android.lifecycle.HiltViewModel
import dialog.DialogTypes
import dialogs.DialogData
import extensions.fastLazy as lazyFast
import extensions.isExistingFile as isFileExists
import extensions.sendIn
import extensions.setIn
import image.ImageBehaviour
import image.ImageBehaviourDelegate
import invitation.InviteData
import javax.inject.Inject
import numbers.ConfirmedNumber
import repository.AvatarType
import repository.CallRepository
import repository.ChannelRepository
import repository.ChatRepository
import repository.ProfileRepository
import repository.SearchRepository
import selection.GroupDetails
import selection.MultipleSelectUiData as UiState
import utils.JidUtils
import calls.CallActions
import calls.CallActionsImpl
import java.io.File
import java.io.FileNotFoundException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger as AppLogger
import me.lordedex.core.utils.arch.Event
import me.lordedex.core.utils.data.models.adapter.user_search.DisplayableUserSearchItem
import me.lordedex.core.utils.data.models.adapter.user_search.SearchContactItem
import me.lordedex.core.utils.data.models.db.conversations.Conversation
import me.lordedex.core.utils.data.models.db.group.GroupMemberEntity
import me.lordedex.core.utils.data.models.db.group.GroupMemberRole
import me.lordedex.core.utils.data.models.db.profile.NumberEntity
import me.lordedex.core.utils.data.models.db.profile.Profile
import me.lordedex.core.utils.data.models.db.sync.SyncStatus
import me.lordedex.core.utils.data.models.server.http.channels.CreateGroupData
import me.lordedex.core.utils.data.models.ui.LordedexOutPriceUI
import me.lordedex.core.utils.ui.base.BaseViewModel
import me.lordedex.core.utils.ui.dialog.popup.PopupMenuData as ChatOptions
import me.lordedex.core.utils.ui.dialog.popup.PopupMenuItem
import me.lordedex.core.utils.ui.dialog.popup.PopupMenuItemType
import resources.ResourceManager

/**
 * Hilt constructs this with the repositories and helpers below, and it delegates the
 * ImageBehaviour members it does not override to ImageBehaviourDelegate.
 */
@HiltViewModel
class MultipleSelectUsersViewModel @Inject constructor(
    internal val resourceManager: ResourceManager,
    internal val chatRepository: ChatRepository,
    private val channelRepository: ChannelRepository,
    private val profileRepository: ProfileRepository,
    private val searchRepository: SearchRepository,
    private val callRepository: CallRepository,
    private val cacheInteractor: CacheInteractor,
    internal val callState: CallState,
) : BaseViewModel<MultipleSelectUsersViewModel.ViewEvent>(), ImageBehaviour by ImageBehaviourDelegate() {

    /**
     * This is read by selectionTitle, handleItemAction, handleSelectedProfiles, onProfilesSelected
     * and the add-member paths. Reading it before applySelectionOptions throws
     * UninitializedPropertyAccessException.
     */
    lateinit var selectionOptions: SelectionOptions
    /**
     * This stays 0 until options are applied. Because toggleItemSelection compares size ==
     * selectionLimit, a limit of 0 makes the very first pick hit the limit, since 0 == 0, and show
     * the limit error.
     */
    private var selectionLimit: Int = 0
    /**
     * This is set only by a successful uploadImage and is passed to createGroup as the avatar
     * file. It stays null when no avatar was uploaded.
     */
    private var fileId: String? = null
    /**
     * This holds the path of the last uploaded group avatar, the resized file when resizing
     * worked. showGroupDetails uses it as the avatar path.
     */
    private var resultPath: String? = null
    /**
     * This is the normalized id of the person whose call popup was opened. The popup actions use
     * it later, and nothing is done when it is null.
     */
    private var selectedUserId: String? = null
    private var isContactsMode = false
    /**
     * This holds the pending debounced send from searchTextChange. It is cancelled on each new
     * keystroke and in onCleared.
     */
    private var searchJob: Job? = null
    /**
     * This is the collector started by startListeningSyncStatus and cancelled once a FINISHED sync
     * event arrives.
     */
    private var syncJob: Job? = null
    /**
     * The delay is in milliseconds, so a pause of 333 ms in typing sends the query.
     */
    private val searchDebounceTime = 333L
    private var groupTitle: String = ""
    private var groupDescription: String = ""
    private var searchEnabled = true

    /**
     * The LinkedHashSet keeps pick order, so the ids in confirmSelection follow the order in which
     * people were selected.
     */
    private val selectedItemsLiveData = MutableLiveData<MutableSet<DisplayableUserSearchItem>>(LinkedHashSet())
    /**
     * This aliases the very set held by the LiveData, and the !! holds because the LiveData was
     * built with a value. Selection code mutates this set and then reassigns the same instance,
     * which still notifies observers.
     */
    private val selectedItemsSetValue: MutableSet<DisplayableUserSearchItem> = selectedItemsLiveData.value!!

    // declared first: the mapping below runs at once for the set already held
    private val hasSelectionEvent = MutableLiveData<Event<Boolean>>()

    // Every change of the selection also tells whether anything is selected
    val selectedItems: LiveData<Set<DisplayableUserSearchItem>> = selectedItemsLiveData.map { set ->
        hasSelectionEvent.postValue(Event(set.isNotEmpty()))
        // The set passes through unchanged. The mapping exists only for its side effect on
        // hasSelectionEvent.
        set
    }

    /**
     * This starts true. Any change restarts the paged search in pagedUsers with the new flag.
     */
    private val searchEnabledState = MutableStateFlow(true)
    /**
     * The channel has no buffer. Its queries reach pagedUsers and every observeSearchQuery call
     * through searchQueries, which keeps the latest query for new collectors.
     */
    private val searchQueryChannel = Channel<String>()
    /**
     * Eager sharing starts collecting at once, so the rendezvous channel has a receiver. A replay
     * of 1 gives late collectors the last query, such as the empty query sent from init.
     */
    private val searchQueries = searchQueryChannel.receiveAsFlow().shareIn(viewModelScope, SharingStarted.Eagerly, 1)
    /**
     * With no placeholders, the list shows only loaded rows, 30 per page, and the next page is
     * prefetched when 30 rows remain.
     */
    private val pagingConfig = PagingConfig(pageSize = 30, prefetchDistance = 30, enablePlaceholders = false)

    /**
     * combine emits only after both sources have a value, and the query gets its first value from
     * init. flatMapLatest drops the previous paging stream on each change. For example, typing
     * "an" while enabled runs search("an", true, config), and disabling search then runs
     * search("an", false, config).
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val pagedUsers: Flow<PagingData<DisplayableUserSearchItem>> =
        combine(searchEnabledState.asStateFlow(), searchQueries) { enabled, query ->
            enabled to query
        }.flatMapLatest { (enabled, query) ->
            searchRepository.search(query, enabled, pagingConfig)
        }

    private val groupDetailsLiveData = MutableLiveData<GroupDetails>()
    internal val callPopupEvent = MutableLiveData<Event<InviteData>>()
    private val lordedexOutPriceEvent = MutableLiveData<Event<LordedexOutPriceUI>>()
    private val contactPickedEvent = MutableLiveData<Event<DisplayableUserSearchItem>>()
    private val chatOptionsEvent = MutableLiveData<Event<ChatOptions>>()
    private val uiLiveData = MutableLiveData<UiState>()
    private val avatarPathEvent = MutableLiveData<Event<String>>()
    /**
     * These are the normalized phone numbers offered in the number confirmation dialog.
     */
    private val dialogNumbers = MutableLiveData<Event<List<String>>>()
    /**
     * This receives the profiles loaded by confirmSelection.
     */
    private val profilesLiveData = MutableLiveData<List<Profile>>()
    /**
     * The helper is built on first use and shares the avatar and dialog event LiveData, so dialogs
     * it raises reach getDialogEvent observers. onCallPressed hands each started call to it.
     */
    internal val lordedexOutHelper: CallActions by lazyFast {
        CallActionsImpl(getAvatarEventLiveData(), resourceManager)
    }

    /**
     * Each options subtype maps to its own title, and any subtype not listed gets the generic
     * chats title. The getter reads selectionOptions, so it needs applySelectionOptions to have
     * run.
     */
    private val selectionTitle
        get() = when (selectionOptions) {
            is SelectionOptions.GroupLimitOptions -> resourceManager.getString(R.string.new_group)
            is SelectionOptions.ConferenceLimitOptions -> resourceManager.getString(R.string.new_multi_video_call)
            is SelectionOptions.ConversationOptions -> resourceManager.getString(R.string.start_new_chat)
            is SelectionOptions.ChannelOptions -> resourceManager.getString(R.string.add_member)
            is SelectionOptions.ContactOptions -> resourceManager.getString(R.string.send_to_more_contacts)
            else -> resourceManager.getString(R.string.chats)
        }

    /**
     * The first UI state shows the first tab as active and sets loading, with an empty title until
     * options are applied. currentUiState depends on this value being set before any copy.
     */
    init {
        val firstTabColor = resourceManager.getColor(R.color.tab_active)
        val firstTabIcon = resourceManager.getDrawable(R.drawable.ic_first_tab_active)
        val secondTabIcon = resourceManager.getDrawable(R.drawable.ic_second_tab_inactive)
        val secondTabColor = resourceManager.getColor(R.color.tab_inactive)
        uiLiveData.value = UiState(
            firstTabIcon = firstTabIcon,
            firstTabColor = firstTabColor,
            secondTabIcon = secondTabIcon,
            secondTabColor = secondTabColor,
            isLoading = true,
            title = ""
        )
        // A default GroupDetails lets the later copy calls work on a non-null value.
        groupDetailsLiveData.value = GroupDetails()
        // The first sync event decides whether to listen. If sync is already FINISHED, nothing is
        // started, and stopListeningSyncStatus only cancels a syncJob, which is still null here.
        // Any other state, or no event at all, starts listening.
        viewModelScope.launch(Dispatchers.IO) {
            val syncEvent = chatRepository.getSyncEventFlow().firstOrNull()
            syncEvent?.let {
                if (it.state == SyncStatus.FINISHED.ordinal) {
                    stopListeningSyncStatus()
                } else {
                    startListeningSyncStatus()
                }
            } ?: startListeningSyncStatus()
        }
        // The empty query makes pagedUsers load the unfiltered list as soon as the screen opens.
        searchQueryChannel.sendIn(viewModelScope, "")
    }

    /**
     * This cancels a debounced query that has not yet been sent.
     */
    override fun onCleared() {
        searchJob?.cancel()
        searchJob = null
        super.onCleared()
    }

    fun getAvatarPath(): LiveData<Event<String>> = avatarPathEvent

    fun getDialogEvent(): MutableLiveData<Event<DialogData>> = getAvatarEventLiveData()

    fun getUiState(): LiveData<UiState> = uiLiveData

    fun getHasSelection(): LiveData<Event<Boolean>> = hasSelectionEvent

    fun getChatOptions(): LiveData<Event<ChatOptions>> = chatOptionsEvent

    fun getContactPicked(): LiveData<Event<DisplayableUserSearchItem>> = contactPickedEvent

    fun getProfiles(): LiveData<List<Profile>> = profilesLiveData

    fun getDialogNumbers(): LiveData<Event<List<String>>> = dialogNumbers

    fun getLordedexOutPriceEvent(): MutableLiveData<Event<LordedexOutPriceUI>> = lordedexOutPriceEvent

    fun getGroupDetails(): LiveData<GroupDetails> = groupDetailsLiveData

    fun getCallPopupEvent(): LiveData<Event<InviteData>> = callPopupEvent

    /**
     * This must run before anything that reads selectionOptions. Contact options turn search off,
     * hide the search field and set contacts mode. Other options only set the title. The value is
     * assigned directly, so this must be called on the main thread.
     */
    fun applySelectionOptions(options: SelectionOptions) {
        selectionOptions = options
        selectionLimit = options.selectionLimit
        val uiState = if (options is SelectionOptions.ContactOptions) {
            isContactsMode = true
            searchEnabled = false
            searchEnabledState.setIn(viewModelScope, false)
            currentUiState().copy(isSearchVisible = false, title = selectionTitle, isContactsMode = true)
        } else {
            currentUiState().copy(title = selectionTitle)
        }
        uiLiveData.value = uiState
    }

    fun setGroupDescription(description: String) {
        groupDescription = description
    }

    fun setGroupTitle(title: String) {
        groupTitle = title
    }

    /**
     * Besides restarting the paged search, this swaps the tab styling: true makes the first tab
     * active, and false makes the second tab active.
     */
    fun setSearchEnabled(enabled: Boolean) {
        searchEnabledState.setIn(viewModelScope, enabled)
        toggleSearch(enabled)
    }

    /**
     * A null message falls back to the generic error string, and loading is cleared. postValue
     * lets this be called from background coroutines.
     */
    override fun showError(message: String?) {
        uiLiveData.postValue(currentUiState().copy(isLoading = false, errorMessage = message ?: resourceManager.getString(R.string.error)))
    }

    fun setLoading(loading: Boolean) {
        uiLiveData.postValue(currentUiState().copy(isLoading = loading))
    }

    override fun saveAvatarBitmap(bitmap: Bitmap?) {
        cacheBitmap(bitmap, cacheInteractor, this, viewModelScope)
    }

    /**
     * The ids are normalized and follow pick order. The profile lookup runs on IO and is posted
     * for the screen. An empty selection shows the general error instead.
     */
    fun confirmSelection() {
        if (!selectedItemsSetValue.isEmpty()) {
            val ids = selectedItemsSetValue.map { JidUtils.normalize(it.id) }
            viewModelScope.launch(Dispatchers.IO) {
                profilesLiveData.postValue(profileRepository.getProfiles(ids))
            }
        } else {
            AppLogger.debug("-> empty case")
            showGeneralError()
        }
    }

    /**
     * Clearing sends Uri.EMPTY. Otherwise the cache's image Uri is sent as a one-shot camera event
     * inside the UI state.
     */
    override fun setAvatarUri(clear: Boolean) {
        val eventUri = if (clear) Uri.EMPTY else cacheInteractor.getImageUri()
        uiLiveData.value = currentUiState().copy(cameraUriEvent = Event(eventUri))
    }

    /**
     * Success needs a non-null result that is not a failure and a non-empty body. Only then is the
     * price lookup for that number started, and every other case shows the default error.
     */
    fun handleConfirmationNumberResult(result: ConfirmedNumber?) {
        if (result != null && !result.isFailure()) {
            val selectedNumber = result.body()
            if (selectedNumber.isNullOrEmpty()) {
                AppLogger.error("-> Confirmation number dialog, result is fail, selected number null or empty")
                showError()
            } else {
                doLordedexOutDialog(selectedNumber)
            }
        } else {
            AppLogger.error("-> Confirmation number dialog, result is fail, selected number null or empty")
            showError()
        }
    }

    /**
     * Each call adds a new collector that lives as long as the view model. It gets the replayed
     * last query at once and then every new one, and the action receives whether the query is
     * non-empty.
     */
    fun observeSearchQuery(action: (Boolean) -> Unit) {
        val queryFlow = searchQueries
        val scope = viewModelScope
        scope.launch(scope.coroutineContext) {
            queryFlow.collect { query -> action(query.isNotEmpty()) }
        }
    }

    /**
     * The picked file is cached, resized and uploaded by cacheFileAsGroupAvatar. Any failure there
     * shows an error and logs the path.
     */
    @Throws(FileNotFoundException::class)
    override suspend fun updateAvatar(path: String) {
        if (!cacheFileAsGroupAvatar(path)) {
            showError()
            AppLogger.warning("-> Saved new avatar failed, file path: $path")
        }
    }

    /**
     * A blank number shows an error. Otherwise the number is used as the user id for a non-video
     * call.
     */
    fun callNumber(number: String) {
        if (number.isBlank()) {
            showError()
            return
        }
        viewModelScope.launch {
            checkUserAndCreateCall(number)
        }
    }

    fun onImageError(message: String?) {
        showError(message)
    }

    fun takePhoto() {
        setAvatarUri(false)
    }

    fun clearCameraUri() {
        setAvatarUri(true)
    }

    override fun showAvatarDialog() {
        getAvatarEventLiveData().postValue(
            Event(
                DialogData(
                    DialogTypes.Type.AVATAR,
                    resourceManager.getString(R.string.avatar_dialog_title),
                    null,
                    resourceManager.getString(R.string.avatar_dialog_positive),
                    resourceManager.getString(R.string.avatar_dialog_negative)
                )
            )
        )
    }

    fun dismissError(errorContent: String) {
        AppLogger.debug("-> args: errorContent: $errorContent")
        uiLiveData.value = currentUiState().copy(errorMessage = null)
    }

    fun clearUi() {
        uiLiveData.postValue(currentUiState().copy(popup = null))
    }

    /**
     * Success also needs the camera file to exist at the cache's image path. Only then is its path
     * sent as an avatar event.
     */
    fun handlePhotoResult(isSuccess: Boolean) {
        if (isSuccess) {
            val absolutePath = cacheInteractor.getImageFile().absolutePath
            if (absolutePath.isFileExists()) {
                avatarPathEvent.value = Event(absolutePath)
            } else {
                showError()
            }
        } else {
            showError()
        }
    }

    /**
     * Done validates the title and creates the group from the profiles in the given details. The
     * camera item opens the avatar dialog, and clear_history hides the group details.
     */
    fun handleMenuAction(itemId: Int, data: GroupDetails) {
        when (itemId) {
            R.id.action_menu_done -> doneGroupDetails(data.profiles)
            R.id.edit_cam_photo -> showAvatarDialog()
            R.id.clear_history -> groupDetailsLiveData.value = currentGroupDetails()?.copy(isVisible = false)
        }
    }

    /**
     * The work runs on the IO dispatcher, so inviteChosen is never called on the main thread from
     * here.
     */
    fun handleItemClick(action: Int, item: DisplayableUserSearchItem) {
        viewModelScope.launch(Dispatchers.IO) {
            AppLogger.debug("-> args: action: $action, item: $item")
            inviteChosen(action, item)
        }
    }

    /**
     * Tapping a selected item removes it. When the set is already at the limit, a new item is
     * refused with a message. For example, with a limit of 3 and 3 selected, a fourth tap shows
     * the limit text with the plural for 3. Otherwise the item is added. Every accepted change
     * reposts the set, which also updates hasSelectionEvent.
     */
    fun toggleItemSelection(item: DisplayableUserSearchItem) {
        AppLogger.debug("-> args: DisplayableItem: $item")
        if (selectedItemsSetValue.contains(item)) {
            selectedItemsSetValue.remove(item)
            selectedItemsLiveData.value = selectedItemsSetValue
        } else if (selectedItemsSetValue.size == selectionLimit) {
            val res = resourceManager.resources
            val selectionLimitText = res.getString(
                R.string.selection_limit_are_reached,
                res.getQuantityString(R.plurals.users_count, selectionLimit, selectionLimit)
            )
            showError(selectionLimitText)
        } else {
            selectedItemsSetValue.add(item)
            selectedItemsLiveData.value = selectedItemsSetValue
        }
    }

    fun onPermissionDenied() {
        AppLogger.debug("-> denied")
    }

    fun onPermissionForeverDenied() {
        AppLogger.debug("-> forever denied")
    }

    /**
     * Loading is cleared even when the Uri gives no file path. In that case no avatar event is
     * sent.
     */
    override fun onImageUriSelected(uri: Uri) {
        setLoading(false)
        resourceManager.getPathFromUri(uri)?.let { sourcePath ->
            avatarPathEvent.value = Event(sourcePath)
        }
    }

    /**
     * LORDEDEX_CALL goes to number confirmation and does not start a call directly. Any other type
     * is only logged.
     */
    fun onPopupItemClick(itemName: PopupMenuItem) {
        when (itemName.type) {
            PopupMenuItemType.AUDIO_CALL -> onCallPressed(false)
            PopupMenuItemType.VIDEO_CALL -> onCallPressed(true)
            PopupMenuItemType.LORDEDEX_CALL -> checkProfileIdAndOpenConfirmationDialog()
            else -> AppLogger.info("-> Popup item click failed,not implement here: $itemName")
        }
    }

    /**
     * Removing an item that is not in the set still reposts the set unchanged.
     */
    fun removeSelectedItem(removeItem: DisplayableUserSearchItem) {
        AppLogger.debug("-> args: removeItem: $removeItem")
        selectedItemsSetValue.remove(removeItem)
        selectedItemsLiveData.value = selectedItemsSetValue
    }

    /**
     * The subtype of selectionOptions picks the action. Conference options open the call popup.
     * Contact options send the contact, and the cast throws ClassCastException if the item is not
     * a SearchContactItem.
     */
    fun handleItemAction(item: DisplayableUserSearchItem, anchorView: View) {
        when (selectionOptions) {
            is SelectionOptions.ConferenceLimitOptions -> openProfileFromItem(item, anchorView)
            is SelectionOptions.ContactOptions -> sendContacts(item as SearchContactItem)
            else -> {
                // Contacts without a Lordedex account have no profile to open, so they are handed
                // to contactPickedEvent instead.
                if (item is SearchContactItem && !item.isLordedex) {
                    emitContactPick(item)
                    return
                }
                openUserProfile(item.id)
            }
        }
    }

    fun onSelectionChanged(state: Int) {
        // Any other state leaves the event as it is. onScrollChanged is what hides it.
        if (state == 0) {
            // The done button shows again once scrolling stops, if anything is selected.
            hasSelectionEvent.value = Event(selectedItemsSetValue.isNotEmpty())
        }
    }

    /**
     * Channel and conversation options add members. Every other subtype, group creation among
     * them, goes through startChat.
     */
    fun handleSelectedProfiles(list: List<Profile>) {
        viewModelScope.launch {
            when (selectionOptions) {
                is SelectionOptions.ChannelOptions -> addMemberToChannelAndExit(list)
                is SelectionOptions.ConversationOptions -> addMemberInGroupAndExit(list)
                else -> startChat(list)
            }
        }
    }

    /**
     * Any movement hides the done button, and onSelectionChanged brings it back.
     */
    fun onScrollChanged(dy: Int) {
        if (dy > 0 || dy < 0) {
            hasSelectionEvent.value = Event(false)
        }
    }

    /**
     * Each keystroke cancels the pending send. Empty text is sent at once, and other text only
     * after the debounce. For example, typing "a" then "ab" within 333 ms sends only "ab".
     */
    fun searchTextChange(text: CharSequence?) {
        searchJob?.cancel()
        if (text.isNullOrEmpty()) {
            searchQueryChannel.sendIn(viewModelScope, "")
        } else {
            searchJob = viewModelScope.launch {
                delay(searchDebounceTime)
                AppLogger.debug("searchTextChange() called with: searchText = $text")
                searchQueryChannel.sendIn(viewModelScope, text.toString())
            }
        }
    }

    /**
     * The !! relies on init having set the UI state.
     */
    private fun currentUiState(): UiState = uiLiveData.value!!

    private fun currentGroupDetails(): GroupDetails? = groupDetailsLiveData.value

    private fun updateErrorMessage(message: String?) {
        uiLiveData.postValue(currentUiState().copy(errorMessage = message))
    }

    /**
     * This uses the general error text, which differs from the default text that showError() falls
     * back to.
     */
    private fun showGeneralError() {
        showError(resourceManager.getString(R.string.general_error))
    }

    /**
     * The two tabs always get opposite styling. The active icon and color go to the first tab when
     * search is enabled and to the second when it is not.
     */
    private fun toggleSearch(isEnabled: Boolean) {
        val firstTabColor =
            if (isEnabled) resourceManager.getColor(R.color.tab_active) else resourceManager.getColor(R.color.tab_inactive)
        val secondTabColor =
            if (!isEnabled) resourceManager.getColor(R.color.tab_active) else resourceManager.getColor(R.color.tab_inactive)
        uiLiveData.postValue(
            currentUiState().copy(
                firstTabIcon = if (isEnabled) {
                    resourceManager.getDrawable(R.drawable.ic_first_tab_active)
                } else {
                    resourceManager.getDrawable(R.drawable.ic_first_tab_inactive)
                },
                firstTabColor = firstTabColor,
                secondTabIcon = if (!isEnabled) {
                    resourceManager.getDrawable(R.drawable.ic_second_tab_active)
                } else {
                    resourceManager.getDrawable(R.drawable.ic_second_tab_inactive)
                },
                secondTabColor = secondTabColor
            )
        )
    }

    private fun sendContacts(item: SearchContactItem) {
        AppLogger.info("-> sendContacts, item:$item")
        // The screen handles sending the picked contact through this effect.
        sendEffect(ViewEvent.SendContacts(item))
    }

    /**
     * postValue makes this usable from any thread.
     */
    private fun emitContactPick(item: SearchContactItem) {
        contactPickedEvent.postValue(Event(item))
    }

    private fun openUserProfile(userId: String) {
        // The id is normalized before it leaves, as it is everywhere ids are stored here.
        sendEffect(ViewEvent.OpenUserProfile(JidUtils.normalize(userId)))
    }

    /**
     * The popup is built on the main thread because it carries the anchor View.
     */
    private fun openProfileFromItem(item: DisplayableUserSearchItem, anchorView: View) {
        // The bare id is kept for the popup's audio, video and lordedex-out actions.
        selectedUserId = JidUtils.normalize(item.id)
        viewModelScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {
                showCallPopup(item, anchorView)
            }
        }
    }

    /**
     * The anchor view lets the screen place the menu next to the tapped row. Only video and audio
     * items are offered, and both act on selectedUserId.
     */
    private fun showCallPopup(item: DisplayableUserSearchItem, anchorView: View) {
        selectedUserId = JidUtils.normalize(item.id)
        val chatOptions = ChatOptions(
            items = listOf(
                PopupMenuItem(
                    PopupMenuItemType.VIDEO_CALL,
                    resourceManager.getString(R.string.video_call),
                    R.drawable.ic_video_call
                ),
                PopupMenuItem(
                    PopupMenuItemType.AUDIO_CALL,
                    resourceManager.getString(R.string.audio_call),
                    R.drawable.ic_audio_call
                ),
            )
        ).apply { this.anchorView = anchorView }
        chatOptionsEvent.postValue(Event(chatOptions))
    }

    /**
     * Nothing happens if no popup user was stored. Otherwise the profile is looked up, a call is
     * started in the chosen mode, and the call is passed to lordedexOutHelper.
     */
    private fun onCallPressed(isVideo: Boolean) {
        selectedUserId?.let { userId ->
            viewModelScope.launch {
                profileRepository.getProfileById(userId)
                val call = callState.startCall(userId, isVideo, false)
                lordedexOutHelper.handle(call)
            }
        }
    }

    /**
     * The stored user's numbers are loaded on IO. If there are none, the invalid phone number
     * message is shown. Otherwise they are offered in the confirmation dialog.
     */
    private fun checkProfileIdAndOpenConfirmationDialog() {
        if (selectedUserId == null) {
            showError()
        } else {
            viewModelScope.launch(Dispatchers.IO) {
                val numbers = profileRepository.getNumbersFor(selectedUserId!!)
                if (numbers.isNullOrEmpty()) {
                    showError(resourceManager.getString(R.string.phone_number_not_valid))
                } else {
                    doConfirmationNumberDialog(numbers)
                }
            }
        }
    }

    /**
     * The numbers are normalized and then deduplicated, so two entries with the same E.164 value
     * appear once. The LiveData is set on the main thread.
     */
    private suspend fun doConfirmationNumberDialog(numbers: List<NumberEntity>) {
        val phoneNumbers = numbers.map { JidUtils.normalizePhone(it.numberE164) }.distinct()
        withContext(Dispatchers.Main) {
            dialogNumbers.value = Event(phoneNumbers)
        }
    }

    /**
     * Repository errors go to handleAvatarMessage, so a blank error shows the default text. A
     * result with no data also shows the default error. Otherwise the chosen number is stored on
     * the price object before it is posted.
     */
    private fun doLordedexOutDialog(number: String) {
        viewModelScope.launch {
            val result = callRepository.getLordedexOutPrice(number)
            if (result.isError) {
                handleAvatarMessage(result.error?.message ?: "")
                return@launch
            }
            val priceUi = result.data
            if (priceUi == null) {
                showError()
                return@launch
            }
            priceUi.number = number
            lordedexOutPriceEvent.postValue(Event(priceUi))
        }
    }

    /**
     * The call is started as non-video, in the same way as callNumber.
     */
    private suspend fun checkUserAndCreateCall(userId: String) {
        profileRepository.getProfileById(userId)
        callState.startCall(userId, false, false)
    }

    /**
     * The collector runs as a child of syncJob, so cancelling syncJob on FINISHED also stops it.
     */
    private fun startListeningSyncStatus() {
        syncJob = viewModelScope.launch {
            val syncEvents = chatRepository.getSyncEventFlow()
            launch {
                syncEvents.collect { event ->
                    if (event?.state == SyncStatus.FINISHED.ordinal) {
                        stopListeningSyncStatus()
                    }
                }
            }
        }
    }

    /**
     * The string only labels the cancellation. A null job makes this do nothing.
     */
    private fun stopListeningSyncStatus() {
        syncJob?.cancel("stopListeningSyncStatus()")
    }

    private fun setResultPath(path: String) {
        AppLogger.debug("-> args: resultPath: $path")
        resultPath = path
    }

    /**
     * This is also used for lordedex-out price errors. A known error maps to the avatar upload
     * message, and anything else to the default error.
     */
    private fun handleAvatarMessage(message: String?) {
        AppLogger.warning("-> args: message: $message")
        // A blank or null message gets the default text. Only messages the resource manager
        // recognises get the avatar upload text.
        if (message.isNullOrBlank()) {
            showError()
            return
        }
        if (resourceManager.isKnownError(message)) {
            showError(resourceManager.getString(R.string.avatar_upload_error))
        } else {
            AppLogger.warning("-> implement message: $message here if needed")
            showError()
        }
    }

    /**
     * The first value of the upload result is the new file id, which is stored on success. The
     * second value is an error message passed to handleAvatarMessage, and false is returned.
     */
    private suspend fun uploadImage(sourcePath: String): Boolean {
        AppLogger.debug("-> args: sourcePath: $sourcePath")
        val uploadResult = uploadAvatar(sourcePath)
        return uploadResult.first?.let {
            fileId = it
            true
        } ?: run {
            handleAvatarMessage(uploadResult.second)
            false
        }
    }

    /**
     * A cached copy is used when caching gives a path, and the picked path otherwise. A missing
     * file returns false. The resized copy is uploaded when resizing gives a path, and the
     * unresized file otherwise. Only a successful upload records the path and shows the new avatar
     * in the group details.
     */
    @Throws(FileNotFoundException::class)
    private suspend fun cacheFileAsGroupAvatar(pickedPath: String): Boolean {
        var path = pickedPath
        val cachedPath = cacheAvatar(AvatarType.GROUP, path, cacheInteractor, cacheInteractor.getTempName())
        AppLogger.debug("-> after caching:\npickedPath: $path\ncachedPath: $cachedPath ")
        if (cachedPath != null) {
            path = cachedPath
        }
        if (!File(path).exists()) {
            AppLogger.notice("-> File not found, path: $path")
            return false
        }
        // The resized output is named after the source file's name under a fresh temp name. A null
        // or empty result means resizing failed.
        val resizedPath = cacheInteractor.resize(cacheInteractor.getTempName(), path, File(path).name)
        if (!resizedPath.isNullOrEmpty()) {
            AppLogger.debug(
                "-> resized is ok here size before/afterF resize: ${File(path).length()}/${File(resizedPath).length()}"
            )
            val uploaded = uploadImage(resizedPath)
            if (uploaded) {
                setResultPath(resizedPath)
                uiForNewGroupAvatar(resizedPath)
            }
            return uploaded
        }
        AppLogger.debug("-> resized file is null here source: $path - try upload without resizing")
        val uploaded = uploadImage(path)
        if (uploaded) {
            setResultPath(path)
            uiForNewGroupAvatar(path)
        }
        return uploaded
    }

    /**
     * copy keeps the profiles already in the details and fills in the title, description and
     * avatar typed so far. If the details are null, the value becomes null.
     */
    private suspend fun uiForNewGroupAvatar(path: String) {
        AppLogger.debug("-> args: resultPath: $path")
        withContext(Dispatchers.Main) {
            groupDetailsLiveData.value = currentGroupDetails()?.copy(
                title = groupTitle,
                isVisible = true,
                description = groupDescription,
                avatarPath = path,
                isAvatarLoading = false
            )
        }
    }

    /**
     * This replaces the details entirely with the given profiles, the typed title and description,
     * and the last uploaded avatar path, and makes the dialog visible.
     */
    private fun showGroupDetails(list: List<Profile>) {
        AppLogger.debug("-> args: list: $list")
        groupDetailsLiveData.value = GroupDetails(groupTitle, true, groupDescription, resultPath, list)
    }

    /**
     * No profiles shows an error, and one profile opens a direct chat. Two or more open the group
     * details so a title can be set.
     */
    private suspend fun startChat(list: List<Profile>) {
        AppLogger.debug("-> args: list: ${list.size}")
        when (list.size) {
            0 -> showGeneralError()
            1 -> createSingleChat(list.first())
            else -> showGroupDetails(list)
        }
    }

    /**
     * An existing conversation for the profile is reused. Otherwise one is built from the profile,
     * created and opened. Loading is turned off in goToChat.
     */
    private suspend fun createSingleChat(profile: Profile) {
        setLoading(true)
        withContext(Dispatchers.IO) {
            val opened = chatRepository.getConversationFor(profile)?.let { goToChat(it) }
            if (opened == null) {
                val conversation = Conversation.fromProfile(profile)
                chatRepository.createConversation(conversation)
                goToChat(conversation)
            }
        }
    }

    /**
     * Loading is cleared and navigation is sent on the main thread.
     */
    private suspend fun goToChat(conversation: Conversation) {
        withContext(Dispatchers.Main) {
            setLoading(false)
            sendEffect(ViewEvent.OpenChat(conversation.conversationEntity.convJid))
        }
    }

    /**
     * A title made only of whitespace counts as empty and shows the enter-name error. Otherwise
     * group creation runs on IO with loading shown.
     */
    private fun doneGroupDetails(profiles: List<Profile>) {
        AppLogger.debug("-> ")
        if (groupTitle.trim().isEmpty()) {
            uiLiveData.postValue(currentUiState().copy(errorMessage = resourceManager.getString(R.string.enter_group_name)))
        } else {
            setLoading(true)
            viewModelScope.launch(Dispatchers.IO) {
                createGroupFromData(profiles)
            }
        }
    }

    /**
     * A null conversation means the server step failed or no conversation was found. In that case
     * loading is cleared and the default error shown, both through postValue, so this works on IO.
     */
    private suspend fun createGroupFromData(list: List<Profile>) {
        val conversation = createGroupAndGetConversation(list)
        val opened = conversation?.let {
            AppLogger.debug("-> conversation here: $it")
            withContext(Dispatchers.Main) {
                setLoading(false)
                sendEffect(ViewEvent.OpenChat(it.conversationEntity.convJid))
            }
        }
        if (opened == null) {
            setLoading(false)
            showError()
        }
    }

    /**
     * The current user is added to the members when a profile exists. The local id joins "gid",
     * the current millis, "-" and the normalized own id, so millis 1234 and id abc give
     * gid1234-abc. The group is created locally and then on the server. A failed server call
     * returns null. Otherwise the server's id, if present, replaces the group id, the group is
     * saved, the cache is cleared and the group's conversation is returned.
     */
    internal suspend fun createGroupAndGetConversation(profiles: List<Profile>): Conversation? {
        AppLogger.debug("-> args: fileId: $fileId")
        val repository = chatRepository
        var members = profiles
        val selfProfile = profileRepository.getCurrentProfile()
        if (selfProfile != null) {
            val withSelf = members.toMutableList()
            withSelf.add(selfProfile)
            members = withSelf
        }
        val gid = "gid" + System.currentTimeMillis() + "-" + JidUtils.normalize(chatRepository.getMyId())
        val path = cacheInteractor.createFile(gid)?.absolutePath
        AppLogger.debug("createGroupFromData() called $path")
        val group = repository.createGroup(groupTitle, groupDescription, members, fileId, path, gid)
        AppLogger.debug("-> group here:\n$group")
        val memberIds = group.memberEntities.map { it.idProfile }.toMutableList()
        val createGroupData = CreateGroupData(
            memberIds,
            group.groupEntity.avatarFileId,
            group.groupEntity.title,
            group.groupEntity.description
        )
        val serviceResult = repository.createGroupOnServer(createGroupData)
        if (!serviceResult.isOk) {
            AppLogger.debug("failed to create group")
            return null
        }
        serviceResult.body?.let { group.groupEntity.groupId = it }
        repository.saveGroup(group)
        cacheInteractor.clear()
        return repository.getConversationForGroup(group)
    }

    /**
     * Profiles that are already members are dropped. If none are left, the screen just closes.
     * Each new member gets the default role, and any old row is removed before the insert so no
     * duplicate row remains. The stored group then gets the combined member list. A missing id or
     * group gives null and logs the error.
     */
    private suspend fun addMemberInGroupAndExit(profiles: List<Profile>) {
        val groupId = (selectionOptions as? SelectionOptions.ConversationOptions)?.conversationId
        val result = groupId?.let { id ->
            withContext<Unit?>(Dispatchers.IO) {
                val group = chatRepository.getGroupById(id).firstOrNull() ?: return@withContext null
                val existingProfileIds = group.memberEntities.map { it.idProfile }
                val groupMembers = GroupMemberEntity.fromProfilesToList(profiles.toList(), id)
                    .filterNot { existingProfileIds.contains(it.idProfile) }
                if (groupMembers.isEmpty()) {
                    sendEffect(ViewEvent.Close)
                    return@withContext Unit
                }
                groupMembers.forEach {
                    it.role = GroupMemberRole.DEFAULT.ordinal
                    chatRepository.removeGroupMember(it.idGroup, it.idProfile)
                    chatRepository.insertGroupMember(it)
                }
                val members = ArrayList(group.memberEntities)
                members.addAll(groupMembers)
                val newGroup = group.copy(memberEntities = members)
                chatRepository.updateGroup(newGroup)
                AppLogger.debug("-> update group members = $newGroup")
                sendEffect(ViewEvent.Close)
                Unit
            }
        }
        if (result == null) {
            AppLogger.error("-> we got no group id here!")
        }
    }

    /**
     * Every profile is added first, then the channel is fetched to refresh its subscriber count in
     * the stored copy. A failed fetch or a missing stored channel leaves the screen open. A
     * missing channel id gives null and logs the error.
     */
    private suspend fun addMemberToChannelAndExit(profiles: List<Profile>) {
        val channelId = (selectionOptions as? SelectionOptions.ChannelOptions)?.channelId
        val result = channelId?.let { id ->
            withContext(Dispatchers.IO) {
                profiles.forEach { channelRepository.addMember(id, it.profileEntity.idProfile) }
                val channelResult = runCatching {
                    channelRepository.fetchChannel(id) ?: error("can't find a channel $id")
                }
                channelResult.exceptionOrNull()?.let { AppLogger.exception(it, "-> fail to get the channel") }
                if (!channelResult.isSuccess) {
                    return@withContext channelResult
                }
                val serverChannel = channelResult.getOrThrow()
                channelRepository.getChannelById(id)
                    ?.copy(subscribersCount = serverChannel.subscribersCount)
                    ?.let { updatedChannel ->
                        AppLogger.debug("-> updated stored channel : $updatedChannel")
                        channelRepository.saveChannel(updatedChannel)
                        sendEffect(ViewEvent.Close)
                    } ?: AppLogger.debug("-> fail get stored channel by id: $id")
                channelResult
            }
        }
        if (result == null) {
            AppLogger.error("-> we got no channel id here!")
        }
    }

    /**
     * The list's source changed: the screen's empty view is brought up to date.
     */
    fun onPagingSourceChanged(onChanged: () -> Unit) = onChanged()

    /**
     * The picked people's profiles: a conference call is started with them, else they go where
     * the options say.
     */
    fun onProfilesSelected(profiles: List<Profile>) {
        // For conference options, the coroutine receives this view model as well as the profiles.
        if (selectionOptions is SelectionOptions.ConferenceLimitOptions) {
            viewModelScope.launch { createConfOrCallCoroutine(profiles, this@MultipleSelectUsersViewModel) }
        } else {
            handleSelectedProfiles(profiles)
        }
    }

    /**
     * This opens a chat by id directly, without any conversation lookup.
     */
    fun goToChat(chatId: String) = sendEffect(ViewEvent.OpenChat(chatId))

    /**
     * Only visibility changes, so the title, description and avatar stay for the next time the
     * details are shown.
     */
    fun onGroupDialogDismissed() {
        groupDetailsLiveData.value = currentGroupDetails()?.copy(isVisible = false)
    }

    fun sendViewEvent(event: ViewEvent) = sendEffect(event)

    /**
     * These are one-shot effects sent through BaseViewModel's sendEffect. They come from routing
     * here or from sendViewEvent.
     */
    interface ViewEvent : BaseViewModel.Effect {
        object Close : ViewEvent
        object Cancel : ViewEvent
        class OpenUserProfile(val userId: String) : ViewEvent
        class OpenChat(val chatId: String) : ViewEvent
        class SendContacts(val item: SearchContactItem) : ViewEvent
    }
}
