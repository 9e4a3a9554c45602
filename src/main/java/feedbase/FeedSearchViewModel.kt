package feedbase

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import me.lordedex.core.utils.data.models.FeedContract
import me.lordedex.core.utils.data.models.server.ServerMessage
import repository.FeedRepository

/**
 * The search of a feed (the destination's channelId: my feed or the recommended one): the posts
 * whose text contains the query; no query, no results.
 */
@HiltViewModel
class FeedSearchViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    feedRepository: FeedRepository,
) : ViewModel() {

    private val feedId: String = savedStateHandle["channelId"] ?: FeedContract.RECOMMENDED_FEED_CHANNEL_ID
    private val query = MutableStateFlow("")

    val hasQuery: Boolean get() = query.value.isNotEmpty()

    val results: Flow<PagingData<ServerMessage>> = query.flatMapLatest { text ->
        when {
            text.isEmpty() -> flowOf(PagingData.empty())
            feedId == FeedContract.MY_FEED_CHANNEL_ID -> feedRepository.fetchMyFeedPage(text)
            else -> feedRepository.fetchPage(text)
        }
    }.cachedIn(viewModelScope)

    fun setSearchQuery(text: String?) {
        query.value = text.orEmpty().trim()
    }
}
