/*
 * Shows the channels of one category as a searchable, paged list and turns item clicks into
 * navigation events. The category and subcategory come from the saved-state navigation arguments.
 * Text passed to onSearchQueryChanged feeds a channel, and each new query rebuilds the pager. A
 * background collector listens to the item factory's events, resolves each click and emits it to
 * navigationEvents. Loading, empty and error state live in one LiveData that later updates copy
 * forward.
 */
package me.lordedex.feature.chats.presentation.channels.category

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import channelcategory.CategoryFragmentArgs as CategoryArgs
import channelstate.ChannelsUiState as UiState
import com.zalrebex.lordedex.R
import dagger.hilt.android.lifecycle.HiltViewModel
import extensions.sendIn
import items.ChannelItem
import items.ChannelListItem
import items.ItemEvent
import items.ItemFactory
import items.SubCategoryItem
import javax.inject.Inject
import paging.ChannelsPagingSource as ChannelPagingSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch
import logging.Logger
import me.lordedex.feature.chats.data.ChannelCategory
import repository.ChannelRepository
import resources.ResourceManager

@HiltViewModel
class CategoryViewModel @Inject constructor(
    private val repository: ChannelRepository,
    private val resourceManager: ResourceManager,
    val itemFactory: ItemFactory,
    stateHandle: SavedStateHandle,
) : ViewModel() {

    private val categoryArgs = CategoryArgs.from(stateHandle)
    private fun currentCategory() = categoryArgs.category
    private fun currentSubCategory() = categoryArgs.subCategory
    /**
     * Relies on init having set a first state. Every update copies this value, so fields not named
     * in the copy keep their previous values.
     */
    private fun currentUiState() = _uiLiveData.value!!

    private val _uiLiveData = MutableLiveData<UiState>()
    val uiLiveData: LiveData<UiState> get() = _uiLiveData

    sealed class NavigationEvent {
        data class NavigateToChannel(val channelId: String) : NavigationEvent()
        data class NavigateToSubCategory(val subCategory: SubCategoryItem) : NavigationEvent()
    }

    /**
     * With no replay and one buffer slot that drops the oldest event, emit does not suspend.
     * Events emitted while nothing collects are not kept for later collectors.
     */
    private val _navigationEvents = MutableSharedFlow<NavigationEvent>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val navigationEvents: Flow<NavigationEvent> get() = _navigationEvents


    init {
        _uiLiveData.value = UiState(isLoading = true)

        // Runs on Dispatchers.Default, so the click handlers below execute off the main thread and
        // update LiveData through postValue.
        viewModelScope.launch(Dispatchers.Default) {
            itemFactory.itemEvents().collect { event ->
                when (event) {
                    is ItemEvent.ChannelClicked -> onChannelClicked(event.item)
                    is ItemEvent.SubCategoryClicked -> onSubCategoryClicked(event.item)
                }
            }
        }
    }

    //
    // PAGING
    //

    private val searchQueryFlow = Channel<String>()

    // Empty queries are mapped to null; an initial "" is emitted so the list loads before any search
    @OptIn(ExperimentalCoroutinesApi::class)
    val pagingData: Flow<PagingData<ChannelListItem>> = searchQueryFlow.receiveAsFlow()
        .map { it.takeIf { it.isNotEmpty() } }
        .onStart { emit("") }
        .flatMapLatest { searchQuery ->
            Logger.d("pagingAdapterFlow -> category ${currentCategory()} - searchQuery $searchQuery: ")
            // flatMapLatest cancels the previous query's pager flow when a new query arrives, so
            // only the newest search keeps loading.
            createPagingData(currentCategory(), searchQuery)
        }

    private fun createPagingData(
        category: ChannelCategory,
        searchQuery: String?
    ): Flow<PagingData<ChannelListItem>> {
        // The source factory runs again on every invalidation, so currentSubCategory is read for
        // each new source. cachedIn keeps loaded pages in the ViewModel scope, so a UI that
        // collects again does not reload them.
        return Pager(
            config = PagingConfig(
                pageSize = 20,
                prefetchDistance = 20,
                enablePlaceholders = false
            ),
            pagingSourceFactory = {
                ChannelPagingSource(
                    repository,
                    itemFactory,
                    category,
                    currentSubCategory(),
                    searchQuery,
                    requireRootCategory = true
                )
            },
        )
            .flow
            .cachedIn(viewModelScope)
            .flowOn(Dispatchers.Default)
    }

    private suspend fun onChannelClicked(channelItem: ChannelItem) {
        val selectedChannel = repository.getChannelById(channelItem.channelId)
        // An id the repository cannot resolve posts the not-found error instead of navigating.
        if (selectedChannel == null) {
            setErrorContent()
            return
        }

        Logger.d("#CLICK >> navigate to channel ${selectedChannel.channelId}")
        _navigationEvents.emit(NavigationEvent.NavigateToChannel(selectedChannel.channelId))
    }

    private suspend fun onSubCategoryClicked(subCategory: SubCategoryItem) {
        Logger.d("#CLICK >> navigate to subCategory ${subCategory.id}")
        _navigationEvents.emit(NavigationEvent.NavigateToSubCategory(subCategory))
    }

    private fun setErrorContent(errorContent: String = resourceManager.getString(R.string.error_channel_not_found)) {
        _uiLiveData.postValue(currentUiState().copy(errorContent = errorContent))
    }

    fun showError(errorContent: String) {
        Logger.d("-> args: errorContent: $errorContent")

        _uiLiveData.value = currentUiState().copy(errorContent = null)
    }

    /**
     * Any call ends loading. An itemCount of 0 sets isEmpty to true, while a count of 5 sets it to
     * false.
     */
    fun onListDataSourceChanged(itemCount: Int) {
        Logger.i("onListDataSourceChanged -> itemCount: %s", itemCount)
        _uiLiveData.postValue(
            currentUiState().copy(
                isLoading = false,
                isEmpty = itemCount == 0
            )
        )
    }

    /**
     * Each text change, including clearing the text, goes to the query channel and restarts paging
     * through pagingData.
     */
    fun onSearchQueryChanged(newText: String) {
        searchQueryFlow.sendIn(viewModelScope, newText)
    }


}
