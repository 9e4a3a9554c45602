/*
 * Turns typed search text into paged search results and routes row taps and call buttons to
 * navigation effects, on-screen messages or calls. Text from searchTextChange is debounced and
 * sent into a conflated channel. searchResults drops repeated queries and builds a fresh Pager for
 * each new one, cached in viewModelScope. initSearchType must run before any query reaches the
 * pager, because the lateinit searchType is read when each paging source factory is built. Loading
 * and refreshing flags from the paging source, plus user-facing messages, are merged into one
 * UiState LiveData, while CallActionsImpl posts call-related dialogs into dialogLiveData.
 */
package me.lordedex.feature.chats.presentation.users_search

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import callstate.CallState
import chatdata.ChatItemFactory
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import repository.MessageRepository
import repository.SearchRepository
import calls.CallActions
import calls.CallActionsImpl
import dialogs.DialogData
import dialog.DialogTypes.Type as DialogMode
import extensions.sendIn
import extensions.unsafeLazy
import utils.JidUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import resources.StringResources as Strings
import logging.Logger
import me.lordedex.core.utils.arch.Event
import me.lordedex.core.utils.data.models.adapter.user_search.DisplayableSearchItemType
import me.lordedex.core.utils.data.models.adapter.user_search.DisplayableUserSearchItem
import me.lordedex.core.utils.data.models.adapter.user_search.SearchRecentCallItem
import me.lordedex.core.utils.ui.base.BaseViewModel
import me.lordedex.core.utils.ui.base.DialogResult
import me.lordedex.feature.chats.presentation.users.SelectionOptions
import resources.ResourceManager
import searchsource.CallStateObserver
import searchsource.SearchPagingSourceFactory
import search.UiState

@HiltViewModel
class UsersSearchViewModel @Inject constructor(
    private val resourceManager: ResourceManager,
    private val chatRepository: MessageRepository,
    private val searchRepository: SearchRepository,
    private val callState: CallState,
    private val chatsItemFactory: ChatItemFactory
) : BaseViewModel<UsersSearchViewModel.ViewAction>() {

    /**
     * Pending debounce coroutine; each keystroke cancels it, so only text left unchanged for
     * searchDebounceMillis is sent.
     */
    private var searchJob: Job? = null


    /**
     * Set once by initSearchType and read each time a new query builds its paging source.
     */
    private lateinit var searchType: UserSearchType

    /**
     * Seeded with a default UiState, so the !! reads in currentState, updateMessage and the
     * listener never find null.
     */
    private val uiLiveData by lazy {
        MutableLiveData<UiState>().apply {
            value = UiState()
        }
    }
    /**
     * CONFLATED keeps only the newest unread query, so a send replaces an older pending one
     * instead of suspending.
     */
    private val searchQueryChannel = Channel<String>(Channel.CONFLATED)

    /**
     * Effects sent through sendEffect for the screen to carry out.
     */
    interface ViewAction : BaseViewModel.Effect {
        class OpenSelection(val options: SelectionOptions) : ViewAction
        class OpenProfile(val userId: String) : ViewAction
        class OpenGroupCall(val groupId: String) : ViewAction
        class OpenChat(val chatId: String) : ViewAction
    }

    /**
     * Passed to CallActionsImpl, which writes dialogs into it; the screen observes it through
     * dialogs.
     */
    private val dialogLiveData = MutableLiveData<Event<DialogData>>()


    /**
     * A non-empty query goes out only after typing pauses for 333 ms.
     */
    private val searchDebounceMillis = 333L

    val dialogs: LiveData<Event<DialogData>>
        get() = dialogLiveData

    val uiState: LiveData<UiState>
        get() = uiLiveData

    /**
     * Built on the first handled call result and shares dialogLiveData, so its dialogs reach the
     * dialogs stream.
     */
    private val callActions: CallActions by unsafeLazy {
        CallActionsImpl(
            dialogLiveData,
            resourceManager
        )
    }

    /**
     * One listener is given to every paging source factory, so each query's loading flags land in
     * the same UiState.
     */
    private val callStateListener = CallStateListener()

    // Each distinct query restarts paging with a fresh source
    val searchResults: Flow<PagingData<DisplayableUserSearchItem>> = searchQueryChannel.receiveAsFlow()
        .distinctUntilChanged()
        .flatMapLatest { query ->
            val pagingConfig = PagingConfig(pageSize = 30, prefetchDistance = 30, enablePlaceholders = false)
            // Only the part before "@" is searched: "alice@host" becomes "alice", while "bob" and
            // "" pass through unchanged.
            val pagingSourceFactory = SearchPagingSourceFactory(
                callStateListener,
                viewModelScope,
                chatsItemFactory,
                query.substringBefore("@"),
                searchRepository,
                searchType
            ).asPagingSourceFactory(Dispatchers.IO)
            // Only the latest query's pager is collected; the combined flow is cached once in
            // viewModelScope, so it lives as long as the ViewModel.
            Pager(pagingConfig, pagingSourceFactory = pagingSourceFactory).flow
                .flowOn(Dispatchers.IO)
        }
        .cachedIn(viewModelScope)

    /**
     * Inner class, so it can update the ViewModel's uiLiveData directly.
     */
    private inner class CallStateListener : CallStateObserver.Listener {

        override fun onLoadingChanged(isLoading: Boolean) {
            // Switches to the main thread because the paging source may report from a background thread.
            viewModelScope.launch(Dispatchers.Main) {
                // copy keeps message and isRefreshing and changes only isLoading.
                uiLiveData.value = uiLiveData.value!!.copy(isLoading = isLoading)
            }
        }

        override fun onRefreshingChanged(isRefreshing: Boolean) {
            viewModelScope.launch(Dispatchers.Main) {
                uiLiveData.value = uiLiveData.value!!.copy(isRefreshing = isRefreshing)
            }
        }
    }

    /**
     * Non-null because uiLiveData is seeded with a default state.
     */
    private fun currentState(): UiState {
        return uiLiveData.value!!
    }

    /**
     * A null message clears the one shown.
     */
    private fun updateMessage(message: String?) {
        uiLiveData.value = uiLiveData.value!!.copy(message = message)
    }

    /**
     * The item must be a SearchRecentCallItem, or the cast throws inside the coroutine. A deleted
     * call only shows a message. A one-to-one call uses startCall, a group call uses
     * startGroupCall, and either result goes to callActions, which may raise a dialog.
     */
    fun onAudioCallClicked(item: DisplayableUserSearchItem) {
        val id = item.id
        viewModelScope.launch {
            val recentCallItem = item as SearchRecentCallItem
            if (recentCallItem.recentCallsView.isDeleted) {
                updateMessage(resourceManager.getString(Strings.recentCallDeleted))
            } else if (!recentCallItem.recentCallsView.isGroupCall) {
                val result = callState.startCall(id, false, false)
                callActions.handle(result)
            } else {
                val result = callState.startGroupCall(id)
                callActions.handle(result)
            }
        }
    }

    /**
     * Only CREATE_NEW_CONFERENCE_CALL is acted on, and only when confirmed. Every other dialog
     * type is just logged.
     */
    fun onDialogResult(dialogResult: DialogResult) {
        Logger.d("-> args: dialogResult: $dialogResult")
        when (dialogResult.type) {
            DialogMode.CREATE_NEW_CONFERENCE_CALL -> {
                if (dialogResult.isConfirmed) {
                    sendEffect(ViewAction.OpenSelection(SelectionOptions.ConferenceLimitOptions()))
                }
            }
            else -> Logger.w("-> implement here: ${dialogResult.type} - now do nothing")
        }
    }

    /**
     * errorContent is only logged; the message in the state is cleared rather than set.
     */
    fun onLoadError(errorContent: String) {
        Logger.d("-> args: errorContent: $errorContent")
        uiLiveData.value = currentState().copy(message = null)
    }

    /**
     * Profile rows open the profile with a normalized id before the item type is checked. For
     * recent calls, a deleted call shows a message, a group call opens the group call, and any
     * other call opens the profile with the raw id.
     */
    fun onItemClicked(item: DisplayableUserSearchItem) {
        if (item.isProfile) {
            sendEffect(ViewAction.OpenProfile(JidUtils.normalize(item.id)))
        } else {
            when (item.typeOfItem) {
                DisplayableSearchItemType.Conversation -> sendEffect(ViewAction.OpenChat(item.id))
                DisplayableSearchItemType.RecentCall -> {
                    val recentCallItem = item as SearchRecentCallItem
                    when {
                        recentCallItem.recentCallsView.isDeleted ->
                            updateMessage(resourceManager.getString(Strings.recentCallDeleted))
                        recentCallItem.recentCallsView.isGroupCall ->
                            sendEffect(ViewAction.OpenGroupCall(item.id))
                        else -> sendEffect(ViewAction.OpenProfile(item.id))
                    }
                }
                else -> Logger.w("Not handled action")
            }
        }
    }

    /**
     * The row's message button: the conversation with the user, or the chat itself.
     */
    fun onMessageClick(item: DisplayableUserSearchItem) {
        // No type check is made; the item id is used as the chat id directly.
        sendEffect(ViewAction.OpenChat(item.id))
    }

    /**
     * Unlike the audio path, there is no recent-call cast or deleted check, and startCall gets
     * true as its second argument.
     */
    fun onVideoCallClicked(item: DisplayableUserSearchItem) {
        viewModelScope.launch {
            val result = callState.startCall(item.id, true, false)
            callActions.handle(result)
        }
    }

    /**
     * Empty or null text is sent at once and resets the results. Other text waits for the
     * debounce: typing "a" then "ab" within 333 ms sends only "ab", and resending the same text is
     * filtered by distinctUntilChanged.
     */
    fun searchTextChange(searchText: CharSequence?) {
        searchJob?.cancel()
        if (searchText.isNullOrEmpty()) {
            searchQueryChannel.sendIn(viewModelScope, "")
        } else {
            searchJob = viewModelScope.launch {
                delay(searchDebounceMillis)
                Logger.d("searchTextChange() called with: searchText = $searchText")
                searchQueryChannel.sendIn(viewModelScope, searchText.toString())
            }
        }
    }

    /**
     * Only the first call takes effect, and later types are ignored. The empty query it sends
     * starts the first pager.
     */
    fun initSearchType(_searchType: UserSearchType) {
        if (!::searchType.isInitialized) {
            searchType = _searchType
            searchQueryChannel.sendIn(viewModelScope, "")
        }
    }

    /**
     * Drops any pending debounced query; viewModelScope itself is cancelled when the ViewModel is
     * cleared.
     */
    override fun onCleared() {
        super.onCleared()
        searchJob?.cancel()
        searchJob = null
    }
}
