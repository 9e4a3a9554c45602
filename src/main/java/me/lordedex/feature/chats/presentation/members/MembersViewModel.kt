/*
 * Backs a screen that lists the members of one conversation, which is a channel when its id
 * contains "pid" and a group when it contains "gid", with "pid" tested first. The screen gets a
 * paged member list from getMembersFlow, a UiState with title, member count, owner flag and
 * loading flag, and dialog events that ask to confirm a removal. The first of initConversation or
 * getMembersFlow to run sets conversationId, and initConversation subscribes to conversation info
 * only if it is still unset, so it has to be called first. Removal takes two steps: onRemoveMember
 * stores the chosen user and raises a dialog, then removeMember acts on that stored user.
 */
package me.lordedex.feature.chats.presentation.members

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import androidx.paging.map
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import me.lordedex.core.utils.arch.Event
import me.lordedex.core.utils.data.models.adapter.group.DisplayableGroupItem
import me.lordedex.core.utils.data.models.adapter.group.ItemType
import me.lordedex.core.utils.data.models.adapter.group.UserItem
import me.lordedex.core.utils.data.models.db.channels.ChannelEntity
import me.lordedex.core.utils.data.models.db.group.GroupMemberEntity
import me.lordedex.feature.chats.presentation.users.SelectionOptions
import dagger.hilt.android.lifecycle.HiltViewModel
import dialog.DialogTypes
import dialogs.DialogData
import javax.inject.Inject
import usecase.OwnerUseCase
import resources.ResourceManager
import com.zalrebex.lordedex.R
import repository.ChannelRepository
import repository.ChatRepository
import repository.ProfileRepository

/**
 * Hilt supplies the repositories, the owner check and string resources; every coroutine runs in
 * viewModelScope, so all of them end when the view model is cleared.
 */
@HiltViewModel
class MembersViewModel @Inject constructor(
    private val chatRepository: ChatRepository,
    private val channelRepository: ChannelRepository,
    private val profileRepository: ProfileRepository,
    private val resourceManager: ResourceManager,
    private val ownerUseCase: OwnerUseCase,
) : ViewModel() {

    /**
     * Assigned once and read by nearly every method; reading it before initConversation or
     * getMembersFlow runs throws UninitializedPropertyAccessException.
     */
    private lateinit var conversationId: String

    /**
     * Built on the first getMembersFlow call and returned as is afterwards, so later calls share
     * one paged flow.
     */
    private lateinit var roomDisplayItems: Flow<PagingData<DisplayableGroupItem>>

    /**
     * Carries the removal confirmation built in onRemoveMember.
     */
    private val _dialogEvents = MutableLiveData<Event<DialogData>>()
    val dialogEvents: LiveData<Event<DialogData>> get() = _dialogEvents
    /**
     * Written with setValue from coroutines on the main dispatcher, and with postValue only in
     * showError.
     */
    private val uiLiveData: MutableLiveData<UiState> = MutableLiveData()

    val uiState: LiveData<UiState> get() = uiLiveData
    /**
     * The first UiState is set in init (the view model is made on the main thread), so a state is
     * there before any row of the conversation arrives.
     */
    private val requireUiState get() = uiLiveData.value!!

    /**
     * Seeds the state so that requireUiState never meets a null value.
     */
    init {
        uiLiveData.value = UiState()
    }

    /**
     * Only the first call's arguments count. For example, a call with ("gid1", false) followed by
     * one with ("pid2", true) returns the group flow both times.
     */
    fun getMembersFlow(conversationId: String, isChannel: Boolean): Flow<PagingData<DisplayableGroupItem>> {
        if (!::roomDisplayItems.isInitialized) {
            this.conversationId = conversationId
            roomDisplayItems = if (isChannel) {
                createChannelMembersFlow()
            } else {
                getGroupMembersFlow()
            }
        }
        return roomDisplayItems
    }

    /**
     * Logs errorContent but does not store it in the state. postValue allows calls from any
     * thread, and the copy starts from the value current at call time.
     */
    fun showError(errorContent: String) {
        Logger.debug("-> args: errorContent: $errorContent")
        uiLiveData.postValue(
            requireUiState.copy(
                errorMessage = null
            )
        )
    }

    /**
     * onAction runs only when the id matches a known kind. An id that matches neither is logged
     * and nothing else happens.
     */
    fun openMemberSelection(onAction: (option: SelectionOptions) -> Unit) {
        val option: SelectionOptions? = when {
            conversationId.contains("pid") -> {
                SelectionOptions.ChannelOptions(channelId = conversationId)
            }
            conversationId.contains("gid") -> {
                SelectionOptions.ConversationOptions(conversationId = conversationId)
            }
            else -> {
                Logger.debug("-> Open multiple select user screen error, not valid convId: $conversationId")
                null
            }
        }
        option?.let {
            onAction(option)
        } ?: Logger.debug("-> Open multiple select user screen error, option is null")
    }


    /**
     * Logs the text only; it does not filter the member list.
     */
    fun onSearchTextChanged(newText: String) {
        Logger.debug("-> search Text :$newText")
    }

    /**
     * Later calls are logged and do nothing else, because conversationId is already set.
     */
    fun initConversation(idConversation: String) {
        Logger.debug("-> args: idConversation: $idConversation")
        if (!::conversationId.isInitialized) {
            conversationId = idConversation
            // channel ids contain "pid", group ids contain "gid"
            when {
                idConversation.contains("pid") -> {
                    subscribeChannelInfo()
                }
                conversationId.contains("gid") -> {
                    subscribeGroupInfo()
                }
                else -> {
                    Logger.debug("-> Subscribe room info failed, convId: $conversationId")
                }
            }
        }
    }


    /**
     * Non-owners return silently, and items other than UserItem are ignored. removeUserItem has to
     * be assigned before the dialog is built, because getDialogMessage reads it.
     */
    fun onRemoveMember(item: DisplayableGroupItem) {
        if (!requireUiState.isOwner) return
        when (item) {
            is UserItem -> {
                removeUserItem = item
                _dialogEvents.value = Event(
                    DialogData(
                        id = DialogTypes.Type.REMOVE_ROOM_MEMBERS,
                        title = null,
                        message = getDialogMessage(),
                        positiveText = resourceManager.getString(R.string.remove),
                        negativeText = resourceManager.getString(R.string.cancel)
                    )
                )
            }
        }
    }

    /**
     * The user waiting for confirmation. It is cleared only after a removal has run; if the dialog
     * is cancelled, it stays until the next onRemoveMember replaces it.
     */
    private var removeUserItem: UserItem? = null

    /**
     * Meant to run once the dialog is confirmed. If no user is pending, the chosen helper just
     * logs.
     */
    fun removeMember() {
        when {
            conversationId.contains("pid") -> {
                unfollowChannelMember()
            }
            conversationId.contains("gid") -> {
                removeGroupMember()
            }
            else -> {
                Logger.error("-> Remove/unfollow member error, convId: $conversationId, remove member $removeUserItem")
            }
        }

    }

    /**
     * Returns an empty string when no user is pending or the id is of neither kind. A null name is
     * formatted as an empty string.
     */
    private fun getDialogMessage(): String {
        var resultMessage = ""
        val userItem = removeUserItem
        if (userItem == null) {
            Logger.warning("-> error Get dialog message , removeUserItem is null")
            return resultMessage
        }
        when {
            conversationId.contains("pid") -> {
                resultMessage = resourceManager.getFormattedString(R.string.remove_channel_member_message, userItem.name ?: "")
            }
            conversationId.contains("gid") -> {
                resultMessage = resourceManager.getFormattedString(R.string.remove_group_member_message, userItem.name ?: "")
            }
            else -> {
                Logger.warning("-> Open multiple select user screen error, not valid convId: $conversationId")
            }
        }
        return resultMessage
    }

    /**
     * collectLatest collects the group flow; each emission launches its own coroutine on
     * viewModelScope to update the header.
     */
    private fun subscribeGroupInfo() {
        val groupFlow = chatRepository.getGroupFlow(conversationId)
        val scope = viewModelScope
        scope.launch(scope.coroutineContext) {
            groupFlow.collectLatest {
                it?.let { group ->
                    Logger.debug("-> args: group: $group")

                    viewModelScope.launch {
                        // The copy that follows sets isLoading back to false once the owner check
                        // has returned. The subtitle shows the count of memberEntities, so 5
                        // entities give "5" in members_count.
                        setLoading(true)
                        uiLiveData.value = requireUiState.copy(
                            isLoading = false,
                            title = resourceManager.getString(R.string.group_members_title),
                            isOwner = ownerUseCase.isOwner(conversationId),
                            subtitle = resourceManager.getFormattedString(
                                R.string.members_count,
                                group.memberEntities.size.toString()
                            )
                        )
                    }
                } ?: Logger.error("-> no group here for idGroup: $conversationId")
            }
        }
    }
    /**
     * Each channel emission goes to processChannelEntity, which updates the header in its own
     * coroutine.
     */
    private fun subscribeChannelInfo() {
        val channelFlow = channelRepository.observeChannel(conversationId)
        val scope = viewModelScope
        scope.launch(scope.coroutineContext) {
            channelFlow.collectLatest {
                processChannelEntity(it)
            }
        }
    }

    /**
     * A null entity is only logged. For an owner the shown count is one below subscribersCount, so
     * 10 subscribers show as 9.
     */
    private fun processChannelEntity(entity: ChannelEntity?) {
        entity?.let { channel ->
            viewModelScope.launch {
                Logger.debug("-> args: channel: $channel")
                setLoading(true)
                val isOwner = ownerUseCase.isOwner(conversationId)
                val subscribersCount = if (isOwner) (channel.subscribersCount - 1) else channel.subscribersCount

                uiLiveData.value = requireUiState.copy(
                    isLoading = false,
                    title = resourceManager.getString(R.string.channel_subscribers_title),
                    isOwner = isOwner,
                    subtitle = resourceManager.getFormattedString(
                        R.string.members_count,
                        "$subscribersCount"
                    )
                )
            }
        } ?: Logger.error("-> no group here for idGroup: $conversationId")
    }

    /**
     * The loading flag is set on the main thread, and the owner check and network work run on IO.
     * If require fails, the exception ends the coroutine before setLoading(false) is reached.
     */
    private fun unfollowChannelMember() {
        viewModelScope.launch {
            setLoading(true)
            withContext(Dispatchers.IO) {
                require(requireUiState.isOwner) { "current user has to be an owner to remove someone!" }
                val userItem = removeUserItem
                if (userItem != null) {
                    Logger.debug("-> remove members = ${userItem.idProfile}")
                    channelRepository.unfollowMember(conversationId, userItem.idProfile)
                    // Waits 800 ms after the unfollow and before re-fetching, so the channel is
                    // read again only after that pause.
                    delay(800)
                    // Back on Main, the pending user is cleared and fetchAndUpdateChannel
                    // refreshes the stored subscriber count.
                    withContext(Dispatchers.Main) {
                        removeUserItem = null
                        fetchAndUpdateChannel(conversationId)
                    }

                } else {
                    Logger.debug("-> UserItem null")
                }
            }
            setLoading(false)
        }
    }

    /**
     * Here the owner check runs on the main thread before loading starts, so a non-owner never
     * sees the loading flag. updateMemberList runs before removeGroupMember, and removeUserItem is
     * cleared on the IO thread.
     */
    private fun removeGroupMember() {
        viewModelScope.launch {
            require(requireUiState.isOwner) { "current user has to be an owner to remove someone!" }
            setLoading(true)
            withContext(Dispatchers.IO) {
                val userItem = removeUserItem
                if (userItem != null) {
                    chatRepository.updateMemberList(conversationId, userItem.idProfile)
                    chatRepository.removeGroupMember(conversationId, userItem.idProfile)
                    removeUserItem = null
                } else {
                    Logger.debug("-> UserItem null")
                }
            }
            setLoading(false)
        }
    }

    /**
     * Uses setValue, which LiveData requires on the main thread; every caller invokes it from a
     * coroutine on the main dispatcher.
     */
    private fun setLoading(isLoading: Boolean) {
        uiLiveData.value = requireUiState.copy(
            isLoading = isLoading
        )
    }

    /**
     * A null server channel becomes an error through error() and is only logged.
     */
    private fun fetchAndUpdateChannel(channelId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            runCatching {
                channelRepository.fetchChannel(channelId)
                    ?: error("can't find a channel for $channelId")
            }.onFailure {
                Logger.error(it, "-> fetching channel error")
            }.onSuccess { serverChannel ->
                Logger.debug("-> serverChannel : $serverChannel")
                // Copies the locally stored channel with only subscribersCount replaced by the
                // server's value. If no local row exists, nothing is saved.
                channelRepository.getChannelById(channelId)?.copy(
                    subscribersCount = serverChannel.subscribersCount
                )?.let { updatedChannel ->
                    Logger.debug("-> updatedChannel  : $updatedChannel")
                    channelRepository.saveChannel(updatedChannel)
                }
            }
        }
    }

    /**
     * Pages hold 20 rows without placeholders, and the factory gives each invalidation a fresh
     * source from the repository.
     */
    private fun getGroupMembersFlow(): Flow<PagingData<DisplayableGroupItem>> {
        val pager = Pager(
            config = PagingConfig(pageSize = 20, enablePlaceholders = false),
            initialKey = null,
            pagingSourceFactory = { chatRepository.getGroupMembersSource(conversationId) }
        )
        // Each page is mapped before cachedIn, so the cache in viewModelScope holds mapped items
        // and new collectors do not repeat the profile lookups.
        return pager.flow.map { pagingData ->
            mapPagingGroupMember(pagingData)
        }.cachedIn(viewModelScope).flowOn(Dispatchers.IO)
    }

    /**
     * ChannelMembersPagingSource emits display items directly, so this flow needs no mapping step.
     */
    private fun createChannelMembersFlow(): Flow<PagingData<DisplayableGroupItem>> {
        val pager = Pager(
            config = PagingConfig(pageSize = 20, enablePlaceholders = false),
            initialKey = null,
            pagingSourceFactory = { ChannelMembersPagingSource(channelRepository, profileRepository, resourceManager, conversationId) }
        )
        return pager.flow.cachedIn(viewModelScope).flowOn(Dispatchers.IO)
    }

    /**
     * A member whose profile is found becomes a UserItem with a long-form last-online text. A
     * member without one becomes a UserItem with only idProfile and the USER type, so the row is
     * still shown.
     */
    private fun mapPagingGroupMember(pagingData: PagingData<GroupMemberEntity>): PagingData<DisplayableGroupItem> {
        return pagingData.map { groupMember ->
            profileRepository.getProfileByNumber(groupMember.idProfile)?.let { userProfile ->
                UserItem.fromProfileToGroupUserItem(
                    userProfile,
                    resourceManager.formatLastOnline(
                        lastOnline = userProfile.lastOnlineTS,
                        isShort = false
                    )
                )
            }
                ?: UserItem(
                    idProfile = groupMember.idProfile,
                    itemType = ItemType.USER
                )
        }

    }

}
