package repository

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import androidx.paging.PagingState
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import me.lordedex.core.utils.data.models.adapter.user_search.DisplayableUserSearchItem
import me.lordedex.core.utils.data.models.adapter.user_search.SearchContactItem
import me.lordedex.core.utils.data.models.db.LordedexDB

/**
 * The contacts a user picks from, by name: all of them, or in select mode only the app's users.
 */
class SearchRepository @Inject constructor(private val database: LordedexDB) {

    fun search(query: String, selectMode: Boolean, config: PagingConfig): Flow<PagingData<DisplayableUserSearchItem>> =
        Pager(config) { ContactsPagingSource(database, ftsQuery(query), selectMode) }.flow

    /** Every word of the query as a prefix, quoted so that the user's text is no FTS syntax. */
    private fun ftsQuery(query: String): String =
        query.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }
            .joinToString(" ") { "\"" + it.replace("\"", "") + "\"*" }

    private class ContactsPagingSource(
        private val database: LordedexDB,
        private val query: String,
        private val selectMode: Boolean,
    ) : PagingSource<Int, DisplayableUserSearchItem>() {

        override suspend fun load(params: LoadParams<Int>): LoadResult<Int, DisplayableUserSearchItem> {
            val offset = params.key ?: 0
            val dao = database.searchDAO()
            val rows = if (query.isEmpty()) {
                dao.getContactsSortedByNameASC(params.loadSize, offset, selectMode)
            } else {
                dao.getSearchContactsSortedByNameASC(params.loadSize, offset, selectMode, query)
            }
            return LoadResult.Page(
                data = rows.map { SearchContactItem.fromContactView(it, selectMode) },
                prevKey = if (offset == 0) null else maxOf(0, offset - params.loadSize),
                nextKey = if (rows.size < params.loadSize) null else offset + rows.size,
            )
        }

        override fun getRefreshKey(state: PagingState<Int, DisplayableUserSearchItem>): Int? = null
    }
}
