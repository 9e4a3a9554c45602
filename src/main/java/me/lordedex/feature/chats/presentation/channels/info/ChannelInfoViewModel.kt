/*
 * Backs a channel info screen: getChannelInfo binds the view model to one channel id, collects
 * that channel from the repository and turns each emission into a fresh UiState. For owners and
 * admins it also loads a short member preview. Follow, leave, report, remove-member, clear-media
 * and delete actions run repository calls off the main thread, then update isMember or isLoading
 * in the shared state. Confirmation dialogs go out through dialogLiveData, and the screen answers
 * through the matching boolean handler. removeMemberRequest must run before removeMember, because
 * the user to remove is handed over through selectedUser.
 */
package me.lordedex.feature.chats.presentation.channels.info

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import channel.ChannelInfoUiState as UiState
import chatcommon.XmppStatusProvider
import dagger.hilt.android.lifecycle.HiltViewModel
import dialog.DialogTypes
import dialogs.DialogData
import extensions.asObservable as toLiveData
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import me.lordedex.core.utils.arch.Event
import me.lordedex.core.utils.data.models.adapter.group.DisplayableGroupItem
import me.lordedex.core.utils.data.models.adapter.group.ItemType
import me.lordedex.core.utils.data.models.adapter.group.MediaItem
import me.lordedex.core.utils.data.models.adapter.group.UserItem
import me.lordedex.core.utils.data.models.db.channels.ChannelEntity
import me.lordedex.core.utils.data.models.server.ReportAction
import me.lordedex.feature.chats.presentation.chat.full_screen_pager.FullScreenPagerViewData
import repository.ChannelRepository
import repository.MessageRepository
import repository.ProfileRepository
import resources.PluralResources
import resources.ResourceManager
import resources.StringResources
import sharedmedia.SharedMediaUiData
import usecase.OwnerUseCase
import utils.ColorUtils

/**
 * Every action below reads channelId, so none of them reaches the repository until getChannelInfo
 * has bound a non-empty id.
 */
@HiltViewModel
class ChannelInfoViewModel @Inject constructor(
    private val channelRepository: ChannelRepository,
    private val chatRepository: MessageRepository,
    private val resourceManager: ResourceManager,
    private val profileRepository: ProfileRepository,
    private val colorUtils: ColorUtils,
    private val ownerUseCase: OwnerUseCase,
) : ViewModel() {

    /**
     * Starts with no value; getUiState throws until processChannelInfo has posted a first state
     * and it has been delivered on the main thread.
     */
    private val uiState = MutableLiveData<UiState>()
    /**
     * Carries the confirmation requests built by removeMemberRequest and the show*Dialog methods,
     * each tagged with a DialogTypes id.
     */
    private val dialogLiveData = MutableLiveData<Event<DialogData>>()
    private val membersLiveData = MutableLiveData<MutableList<DisplayableGroupItem>>()
    private val followEvents = MutableLiveData<Event<Boolean>>()

    /**
     * An empty channelId means no channel is bound yet. channelName is refreshed on every emission
     * and used as the pager title in onMediaItemClick.
     */
    private var channelId: String = ""
    private var channelName: String = ""
    /**
     * Set by removeMemberRequest and consumed, then cleared, by removeMember.
     */
    private var selectedUser: UserItem? = null

    /**
     * Caps the member preview built in fetchMembers at five entries.
     */
    private val memberPreviewLimit = 5

    /**
     * The !! throws NullPointerException while uiState is still empty.
     */
    private fun getUiState(): UiState = uiState.value!!

    /**
     * Copies the current state and changes only isLoading; postValue lets IO-thread callers use
     * it.
     */
    fun setLoading(isLoading: Boolean) {
        uiState.postValue(getUiState().copy(isLoading = isLoading))
    }

    /**
     * Assigns value directly, so it must run on the main thread. follow and exitAndDelete switch
     * to Dispatchers.Main before calling it.
     */
    private fun setFollowState(isFollowing: Boolean) {
        uiState.value = getUiState().copy(isMember = isFollowing)
    }

    /**
     * With no arguments it shows the generic error string. subtitle defaults to message and is
     * only logged, and isLoading is cleared at the same time.
     */
    fun showMessage(
        message: String = resourceManager.getString(StringResources.defaultErrorMessage),
        subtitle: String = message
    ) {
        Logger.info("-> $subtitle")
        uiState.postValue(
            getUiState().copy(
                isLoading = false,
                message = message
            )
        )
    }

    private var channelInfoJob: Job? = null

    /**
     * Only the first call with a non-empty id does any work; later calls, even with another id,
     * are ignored. If it is called with an empty id, channelId stays empty, so the next call runs
     * again and the cancel below stops the earlier collector.
     */
    fun getChannelInfo(idChannel: String) {
        Logger.debug("-> args: idChannel: $idChannel")
        if (channelId.isEmpty()) {
            channelId = idChannel
            channelInfoJob?.cancel("getChannelInfo")
            val channelFlow = channelRepository.observeChannel(idChannel)
            // Passing the scope's own context keeps collection on the scope's dispatcher. Null
            // emissions are skipped, so a missing channel leaves the last state in place.
            channelInfoJob = viewModelScope.launch(viewModelScope.coroutineContext) {
                channelFlow.collect { channel ->
                    channel?.let {
                        processChannelInfo(it)
                    }
                }
            }
            // Runs alongside the collector; its return value is not read here.
            viewModelScope.launch(Dispatchers.IO) {
                channelRepository.refreshChannel(channelId)
            }
        }
    }

    private suspend fun processChannelInfo(channel: ChannelEntity) {
        Logger.debug("-> args: channel: $channel")

        // Each emission builds a fresh UiState, so loading and message fields reset to their
        // defaults whenever the channel changes. Emissions are handled in turn, so an older one
        // does not post over a newer one.
        withContext(Dispatchers.IO) {

            // If a category id has no title, the noCategory string is used; the subcategory below
            // falls back the same way.
            val categoryTitle =
                channelRepository.getCategoryTitle(channel.categoryId)
                    ?: resourceManager.getString(StringResources.noCategory)

            val subcategoryTitle =
                channelRepository.getCategoryTitle(channel.subcategoryId)
                    ?: resourceManager.getString(StringResources.noCategory)

            Logger.debug("-> args: channel: $channel")

            channelName = channel.name

            // Checks ownership by the bound channelId field, not by the emitted entity.
            val isOwner =
                ownerUseCase.isOwner(channelId)

            // The owner is not counted among the subscribers.
            val subscriberCount = if (isOwner) {
                // For example, an owner's channel with subscribersCount 10 shows the plural string
                // for 9.
                channel.subscribersCount - 1
            } else {
                channel.subscribersCount
            }

            // Any one of owner, admin or isMine is enough to choose the editable color and set
            // canEdit.
            val canEditState = isOwner || channel.isAdmin || channel.isMine

            val rootPath = channelRepository.loadChannelPath()

            uiState.postValue(
                UiState(
                    color = if (canEditState) {
                        XmppStatusProvider.editableColor
                    } else {
                        XmppStatusProvider.readOnlyColor
                    },
                    title = channel.name,
                    categoryName = categoryTitle,
                    subcategoryName = subcategoryTitle,
                    description = channel.description,
                    publicLink = "@${channel.channelPublicLink}",
                    linkText = "${resourceManager.getString(StringResources.channelLinkPrefix)}${channel.channelPublicLink}",
                    canEdit = canEditState,
                    isMember = channel.isMember,
                    icon = channel.icon,
                    fileIdUrl = channel.fileIdUrl,
                    path = rootPath,
                    subscribers = resourceManager.getQuantityString(
                        PluralResources.subscribers,
                        subscriberCount.toInt()
                    ),
                    iconColor = colorUtils.colorFor(channel.icon).value
                )
            )

            // fetchMembers starts its own coroutine, so this emission finishes without waiting for
            // the member list.
            if (isOwner || channel.isAdmin) {
                fetchMembers()
            }
        }
    }

    private fun fetchMembers() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                // Passes "0" and "5" to the repository as strings.
                val members = channelRepository.getMembers(channelId, "0", "5")

                // This is the smaller of the returned size and five. For example, 3 members give 3
                // and 8 give 5.
                val limit =
                    if (members.size < memberPreviewLimit) members.size
                    else memberPreviewLimit

                val resolved = mutableListOf<DisplayableGroupItem>()

                repeat(limit) { index ->
                    val info = members[index]
                    // A member without a username is skipped for this index only, so the preview
                    // can hold fewer entries than limit.
                    val username = info.username ?: return@repeat

                    // A stored profile supplies the name and a formatted last-online text.
                    // Otherwise a bare USER item is built from the server data.
                    val profile = profileRepository.getProfileByNumber(username)

                    if (profile != null) {
                        resolved += UserItem.fromProfileToGroupUserItem(
                            profile,
                            resourceManager.formatLastOnline(
                                profile.lastOnlineTS,
                                false
                            )
                        )
                    } else {
                        val nickname = info.nickname
                        // A blank nickname, such as " ", falls back to the username.
                        val displayName = when {
                            !nickname.isNullOrBlank() -> nickname
                            else -> username
                        }
                        resolved += UserItem(
                            idProfile = username,
                            name = displayName,
                            itemType = ItemType.USER
                        )
                    }
                }

                // Replaces the whole preview list; postValue is needed because this runs on an IO
                // thread.
                membersLiveData.postValue(resolved)
            }
        }
    }

    /**
     * Uses the channelId argument, not the bound field.
     */
    fun observeChannelFlow(channelId: String): Flow<SharedMediaUiData> {
        return channelRepository.observeSharedMedia(channelId)
    }

    /**
     * Sets isMember to true at once, then overwrites it with the repository result. A false result
     * also shows the default error message.
     */
    fun follow() {
        if (channelId.isNotEmpty()) {
            setFollowState(true)

            viewModelScope.launch {
                val followResult = withContext(Dispatchers.IO) {
                    val followed = channelRepository.followChannel(channelId)
                    withContext(Dispatchers.Main) {
                        setFollowState(followed)

                        if (!followed) {
                            showMessage()
                        }
                    }
                    followed
                }

                withContext(Dispatchers.Main) {
                    setFollowState(followResult)
                }
            }
        } else {
            Logger.warning("-> channelID is empty ")
        }
    }

    /**
     * The flag is the dialog answer, and false does nothing. isMember is cleared once leaveChannel
     * returns; its result is not checked.
     */
    fun unfollowChannel(unfollow: Boolean) {
        if (!unfollow) return
        if (channelId.isNotEmpty()) {
            viewModelScope.launch {
                channelRepository.leaveChannel(channelId)

                setFollowState(false)
            }
        }
    }

    /**
     * onSuccess runs on the scope's main dispatcher only when result.isOk. Otherwise the server
     * message, or an empty string, is logged.
     */
    fun reportChannel(action: ReportAction, description: String, onSuccess: () -> Unit) {
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                channelRepository.reportChannel(channelId, action, description)
            }
            if (result.isOk) {
                onSuccess()
            } else {
                Logger.warning("-> report channel failed message = {%s}", result.message ?: "")
            }
        }
    }

    /**
     * Items that are not MediaItem, or have no fileId, end the coroutine without calling
     * onSuccessAction. msgId may be null.
     */
    fun onMediaItemClick(
        item: DisplayableGroupItem,
        onSuccessAction: (FullScreenPagerViewData) -> Unit
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            val media = item as? MediaItem ?: return@launch
            val previewUrl = media.messageText
            val fileId = media.fileEntity?.fileId ?: return@launch
            val msgId = media.fileEntity?.msgId

            val viewData =
                FullScreenPagerViewData(
                    channelName,
                    messageText = previewUrl,
                    fileId = fileId,
                    chatId = channelId,
                    fileMsgId = msgId
                )

            withContext(Dispatchers.Main) {
                onSuccessAction(viewData)
            }
        }
    }

    /**
     * Items other than UserItem are ignored. The title is formatted with the user's name, or an
     * empty string if it is null.
     */
    fun removeMemberRequest(item: DisplayableGroupItem) {
        val userItem = item as? UserItem ?: return
        selectedUser = userItem

        dialogLiveData.postValue(
            Event(
                DialogData(
                    id = DialogTypes.Type.REMOVE_ROOM_MEMBERS,
                    title = resourceManager.getFormattedString(StringResources.removeMemberDialogTitle, userItem.name ?: ""),
                    message = null,
                    positiveText = resourceManager.getString(StringResources.dialogButtonLeft),
                    negativeText = resourceManager.getString(StringResources.dialogButtonRight)
                )
            )
        )
    }

    /**
     * A false answer does nothing. isLoading is set around the repository call.
     */
    fun removeMember(isDelete: Boolean) {
        if (!isDelete) return
        viewModelScope.launch {
            if (channelId.isEmpty()) {
                Logger.debug("-> Channel id is null or empty")
                return@launch
            }
            setLoading(true)
            withContext(Dispatchers.IO) {
                // selectedUser is cleared before unfollowMember is called, so a second
                // confirmation without a new request only logs instead of removing again.
                selectedUser?.let { user ->
                    selectedUser = null
                    channelRepository.unfollowMember(channelId, user.idProfile)
                } ?: run {
                    Logger.debug("-> UserItem null")
                }

            }
            setLoading(false)
        }
    }

    /**
     * Runs only on a true answer and with a bound channel, with isLoading shown around clearMedia.
     */
    fun clearChannelMedia(clear: Boolean) {
        if (!clear) return

        viewModelScope.launch {
            if (channelId.isEmpty()) {
                Logger.debug("-> Channel id is null or empty")
                return@launch
            }

            setLoading(true)

            withContext(Dispatchers.IO) {
                channelRepository.clearMedia(channelId)
            }
            setLoading(false)
        }
    }

    /**
     * Runs entirely on IO after a true answer. The follow state is cleared and onSuccessAction is
     * called on the main thread, after deleteChannel returns.
     */
    fun exitAndDelete(isDelete: Boolean, onSuccessAction: () -> Unit) {
        Logger.debug("-> exitAndDelete  $isDelete")
        if (!isDelete) return
        viewModelScope.launch(Dispatchers.IO) {
            if (channelId.isEmpty()) {
                Logger.debug("-> Channel id is null or empty")
                return@launch
            }

            Logger.debug("-> exitAndDelete")

            channelRepository.deleteChannel(channelId)
            withContext(Dispatchers.Main) {
                setFollowState(false)
                onSuccessAction()
            }
        }
    }

    /**
     * The positive button uses the dialogButtonLeft string and the negative uses
     * dialogButtonRight, as in the other confirmation dialogs.
     */
    fun showLeaveChannelDialog() {
        dialogLiveData.postValue(
            Event(
                DialogData(
                    id = DialogTypes.Type.LEAVE_CHANNEL,
                    title = resourceManager.getString(StringResources.leaveChannelTitle),
                    message = null,
                    positiveText = resourceManager.getString(StringResources.dialogButtonLeft),
                    negativeText = resourceManager.getString(StringResources.dialogButtonRight)
                )
            )
        )
    }

    fun showDeleteChannelDialog() {
        dialogLiveData.postValue(
            Event(
                DialogData(
                    id = DialogTypes.Type.DELETE_CHANNEL,
                    title = resourceManager.getString(StringResources.deleteChannelTitle),
                    message = null,
                    positiveText = resourceManager.getString(StringResources.dialogButtonLeft),
                    negativeText = resourceManager.getString(StringResources.dialogButtonRight)
                )
            )
        )
    }

    fun showClearMediaDialog() {
        dialogLiveData.postValue(
            Event(
                DialogData(
                    id = DialogTypes.Type.CLEAR_ROOM_MEDIA_FILE,
                    title = resourceManager.getString(StringResources.clearMediaDialogTitle),
                    message = null,
                    positiveText = resourceManager.getString(StringResources.dialogButtonLeft),
                    negativeText = resourceManager.getString(StringResources.dialogButtonRight)
                )
            )
        )
    }


    /**
     * Assigns value directly, so it must be called on the main thread. It does nothing before a
     * channel is bound.
     */
    fun showFollowPrompt() {
        if (channelId.isNotEmpty()) {
            followEvents.value = Event(true)
        }
    }

    /**
     * Only the UI state goes through the asObservable alias. The other getters return their live
     * data as is, and followEvents keeps its mutable type.
     */
    fun getUiStateLiveData(): LiveData<UiState> = uiState.toLiveData()
    fun getDialogLiveData(): LiveData<Event<DialogData>> = dialogLiveData
    fun getFollowEvents(): MutableLiveData<Event<Boolean>> = followEvents
    fun getMembers(): LiveData<MutableList<DisplayableGroupItem>> = membersLiveData
}
