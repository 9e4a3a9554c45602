package searchsource

import androidx.paging.DataSource
import androidx.paging.PositionalDataSource
import chatdata.ChatItemFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking
import me.lordedex.core.utils.data.models.adapter.user_search.DisplayableUserSearchItem
import me.lordedex.feature.chats.presentation.users_search.UserSearchType
import repository.SearchRepository

/**
 * Told when the people search starts and ends loading its first page (loading) or a later one
 * (refreshing).
 */
object CallStateObserver {

    interface Listener {
        fun onLoadingChanged(isLoading: Boolean)
        fun onRefreshingChanged(isRefreshing: Boolean)
    }
}

/**
 * The pages of one people search: the chats, contacts or recent calls whose name matches the
 * query, made into rows by the item factory, on the paging library's fetch thread.
 */
class SearchPagingSourceFactory(
    private val listener: CallStateObserver.Listener,
    private val scope: CoroutineScope,
    private val itemFactory: ChatItemFactory,
    private val query: String,
    private val searchRepository: SearchRepository,
    private val searchType: UserSearchType,
) : DataSource.Factory<Int, DisplayableUserSearchItem>() {

    override fun create(): DataSource<Int, DisplayableUserSearchItem> = SearchDataSource()

    private inner class SearchDataSource : PositionalDataSource<DisplayableUserSearchItem>() {

        override fun loadInitial(params: LoadInitialParams, callback: LoadInitialCallback<DisplayableUserSearchItem>) {
            listener.onLoadingChanged(true)
            try {
                callback.onResult(load(0, params.requestedLoadSize), 0)
            } finally {
                listener.onLoadingChanged(false)
            }
        }

        override fun loadRange(params: LoadRangeParams, callback: LoadRangeCallback<DisplayableUserSearchItem>) {
            listener.onRefreshingChanged(true)
            try {
                callback.onResult(load(params.startPosition, params.loadSize))
            } finally {
                listener.onRefreshingChanged(false)
            }
        }

        private fun load(offset: Int, limit: Int): List<DisplayableUserSearchItem> =
            runBlocking(scope.coroutineContext) { itemFactory.page(searchType, query, offset, limit) }
    }
}
