/*
 * Drives a channel search screen: on creation it marks the state as loading, loads top channel
 * categories and turns them into list items, and listens for item clicks coming from the item
 * factory. Search text goes into a conflated channel, and each new distinct query either swaps in
 * a fresh paged search flow or sets hasQuery to false. A channel click looks the channel up
 * locally, fetches and saves it if it is missing, then emits an open-channel effect; a category
 * click emits an open-category effect. A failed category load posts a retry dialog, and its result
 * either reloads the categories or dismisses the screen.
 */
package me.lordedex.feature.chats.presentation.channels.search

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import dialogs.DialogData
import dialog.DialogTypes.Type as DialogMode
import extensions.sendIn
import dagger.hilt.android.lifecycle.HiltViewModel
import items.CategoryItem
import items.ChannelListItem
import items.ItemEvent
import items.ItemFactory
import javax.inject.Inject
import channelsearch.SearchChannelsUiState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import me.lordedex.core.utils.arch.Event
import me.lordedex.core.utils.data.models.db.channels.ChannelEntity
import me.lordedex.core.utils.data.models.server.http.channels.ServerResponseCategory
import me.lordedex.core.utils.ui.base.BaseViewModel
import me.lordedex.core.utils.ui.base.DialogResult
import me.lordedex.feature.chats.data.ChannelCategory
import paging.ChannelsPagingSource
import com.zalrebex.lordedex.R
import repository.ChannelRepository
import resources.ResourceManager

@HiltViewModel
class SearchChannelsViewModel @Inject constructor(
    private val repository: ChannelRepository,
    private val resourceManager: ResourceManager,
    val channelsItemFactory: ItemFactory,
) : BaseViewModel<SearchChannelsViewModel.ViewModelEvent>() {

    /**
     * One-shot effects sent through sendEffect; the screen reacts to them by navigating or
     * closing.
     */
    sealed interface ViewModelEvent : BaseViewModel.Effect {
        object DismissEvent : ViewModelEvent
        class OpenChannelEvent(val channelId: String) : ViewModelEvent
        class OpenCategoryEvent(val category: ChannelCategory) : ViewModelEvent
    }

    /**
     * Every update copies the current value through requireUiState, so a value must be set before
     * any update runs; init sets it first.
     */
    private val uiStateLiveData = MutableLiveData<SearchChannelsUiState>()
    /**
     * Replaced by postValue from the IO thread after each successful top-channel load.
     */
    private var categoriesLiveData = MutableLiveData<List<ChannelListItem>>()

    val categories: LiveData<List<ChannelListItem>> get() = categoriesLiveData

    /**
     * Carries retry dialog requests, posted from the background load coroutine.
     */
    private val eventsLiveData = MutableLiveData<Event<DialogData>>()
    val events: LiveData<Event<DialogData>> get() = eventsLiveData
    val uiState: LiveData<SearchChannelsUiState> get() = uiStateLiveData

    /**
     * Conflated, so when queries arrive faster than the search collector takes them, only the
     * newest waits and older ones are dropped. receiveAsFlow lets the screen collect searchResults
     * again each time its view is made anew (one collector at a time).
     */
    private val searchQueryChannel = Channel<String>(Channel.CONFLATED)
    /**
     * Assigned once in init; cachedIn on viewModelScope lets a new collector reuse pages that are
     * already loaded.
     */
    var searchResults: Flow<PagingData<ChannelListItem>>
        private set

    init {
        // Set synchronously before the query flow or setLoading can call requireUiState, which
        // would throw on a null value.
        uiStateLiveData.value = SearchChannelsUiState(
            isLoading = true,
        )
        makeTopChannels()

        // Events are handled one at a time in this coroutine, so a slow fetch in
        // onChannelItemClicked delays the next click until it finishes.
        viewModelScope.launch {
            channelsItemFactory.itemEvents().collect { event ->
                when (event) {
                    is ItemEvent.ChannelClicked -> onChannelItemClicked(event.item.channelId)
                    is ItemEvent.CategoryClicked -> handleCategoryClick(event.item)
                }
            }
        }
        
        // For the queries "a", "ab", "ab", distinctUntilChanged drops the repeated "ab", and
        // flatMapLatest cancels the "a" pager as soon as "ab" arrives.
        searchResults = searchQueryChannel
            .receiveAsFlow()
            .distinctUntilChanged()
            .flatMapLatest { query ->
                Logger.d("-> search query: $query")
                // Only the empty string counts as no query; whitespace still starts a search.
                val hasQuery = query.isNotEmpty()
                // Called from a flow operator, possibly off the main thread, so the state is
                // set on the main thread, after any posts already pending there.
                withContext(Dispatchers.Main) {
                    uiStateLiveData.value = requireUiState().copy(hasQuery = hasQuery)
                }
                if (hasQuery) {
                    buildSearchFlow(query)
                } else {
                    emptyFlow()
                }
            }
            .cachedIn(viewModelScope)
    }

    /**
     * Passed to the item factory as the producer for each category's own pager, which loads 20
     * items per page and is cached in viewModelScope.
     */
    private fun buildFlowForCategoryId(category: ServerResponseCategory): Flow<PagingData<ChannelListItem>> {
        val config = PagingConfig(
            pageSize = 20,
            enablePlaceholders = false,
            initialLoadSize = 20,
        )
        return Pager(config) {
            ChannelsPagingSource(
                repository = repository,
                channelItemFactory = channelsItemFactory,
                category = ChannelCategory(category.id, category.name, category.totalCount),
                sourceCategory = null,
                query = null,
                isSearch = true,
            )
        }.flow
            .cachedIn(viewModelScope)
            .flowOn(Dispatchers.IO)
    }

    /**
     * initialLoadSize is left at the Paging default of three times pageSize, which is 60 here;
     * prefetchDistance 20 asks for the next page when the user is within 20 items of the end.
     */
    private fun buildSearchFlow(query: String): Flow<PagingData<ChannelListItem>> {
        val config = PagingConfig(
            pageSize = 20,
            prefetchDistance = 20,
            enablePlaceholders = false,
        )
        return Pager(config) {
            ChannelsPagingSource(
                repository = repository,
                channelItemFactory = channelsItemFactory,
                category = null,
                sourceCategory = null,
                query = query,
            )
        }.flow
            .flowOn(Dispatchers.IO)
    }

    /**
     * Throws NullPointerException if no state is set; init makes sure a value exists.
     */
    private fun requireUiState(): SearchChannelsUiState {
        return uiStateLiveData.value!!
    }

    /**
     * postValue lets this run from a coroutine on any thread.
     */
    private fun showErrorMessage(message: String) {
        uiStateLiveData.postValue(requireUiState().copy(errorMessage = message))
    }

    private fun showRetryError() {
        val dialogData = DialogData(
            id = DialogMode.ERROR_RETRY,
            title = null,
            message = resourceManager.getString(R.string.error_message),
            positiveText = resourceManager.getString(R.string.retry),
            negativeText = resourceManager.getString(R.string.cancel),
        )
        eventsLiveData.postValue(Event(dialogData))
    }

    /**
     * Any exception leaves categories unchanged and shows the retry dialog; a confirmed retry
     * calls this method again.
     */
    private fun makeTopChannels() {
        viewModelScope.launch(Dispatchers.IO) {
            val topChannels = try {
                repository.loadTopChannels()
            } catch (e: Exception) {
                Logger.error(e)
                showRetryError()
                return@launch
            }
            Logger.d("-> makeTopChannels: ${topChannels.size}")
            categoriesLiveData.postValue(buildChannelItems(topChannels))
        }
    }

    /**
     * Hands buildFlowForCategoryId to the factory so each category item can build its own paged
     * flow on demand.
     */
    private fun buildChannelItems(list: List<ServerResponseCategory>): List<ChannelListItem> {
        return channelsItemFactory.buildItems(
            list = list,
            channelFlowProducer = ::buildFlowForCategoryId,
            coroutineScope = viewModelScope
        )
    }

    private fun handleCategoryClick(item: CategoryItem) {
        Logger.d("#CLICK >> navigate to category ${item.id}")
        sendEffect(ViewModelEvent.OpenCategoryEvent(item.toChannelCategory()))
    }

    // Falls back to fetching and storing the channel when it is not available locally.
    private suspend fun onChannelItemClicked(channelId: String) {
        // The local copy is checked first; a fetched channel is saved before it is opened, so the
        // next click finds it locally.
        Logger.d("#CLICK >>> load channel $channelId")
        val savedChannel = repository.getChannelById(channelId)
        if (savedChannel != null) {
            openChannelScreen(savedChannel)
        } else {
            val newChannel = repository.fetchChannel(channelId)
            if (newChannel == null) {
                // A failed fetch only sets the error message and emits no navigation effect.
                showErrorMessage(resourceManager.getString(R.string.error_message))
                return
            }
            repository.saveChannel(newChannel)
            openChannelScreen(newChannel)
        }
    }

    /**
     * Emits the effect on the Main dispatcher, whatever thread the repository calls left the
     * coroutine on.
     */
    private suspend fun openChannelScreen(channel: ChannelEntity) = withContext(Dispatchers.Main) {
        Logger.d("#CLICK >>> navigate to channel ${channel.channelId}")
        sendEffect(ViewModelEvent.OpenChannelEvent(channel.channelId))
    }

    /**
     * Uses postValue, so it may be called from any thread; the copy reads the latest value that
     * has already been applied.
     */
    fun setLoading(isLoading: Boolean) {
        uiStateLiveData.postValue(requireUiState().copy(isLoading = isLoading))
    }

    fun onDialogResult(dialogResult: DialogResult) {
        Logger.d("-> args: dialogResult: $dialogResult")
        // A confirmed ERROR_RETRY reloads the categories and a cancelled one closes the screen;
        // other dialog ids are only logged.
        when (dialogResult.id) {
            DialogMode.ERROR_RETRY -> if (dialogResult.isConfirmed) {
                makeTopChannels()
            } else {
                sendEffect(ViewModelEvent.DismissEvent)
            }

            else -> Logger.w("-> implement here: ${dialogResult.id} - now do nothing")
        }
    }

    fun onErrorReported(errorContent: String) {
        Logger.d("-> args: errorContent: $errorContent")
        // Clears the error once the screen has shown it; errorContent is only logged. Because it
        // sets value directly, it must be called on the main thread.
        uiStateLiveData.value = requireUiState().copy(errorMessage = null)
    }

    fun onQueryChanged(query: String) {
        Logger.d("-> args: query: $query")
        // Because the channel is conflated, typing "a" and then "ab" quickly may deliver only "ab"
        // to the search flow.
        searchQueryChannel.sendIn(viewModelScope, query)
    }
}
