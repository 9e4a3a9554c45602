package paging

import androidx.paging.PagingSource
import androidx.paging.PagingState
import items.ChannelListItem
import items.ItemFactory
import me.lordedex.feature.chats.data.ChannelCategory
import me.lordedex.feature.chats.data.ChannelSubCategory
import repository.ChannelRepository

/**
 * The channels of a category (of its sub-category when one is given, of all categories when none
 * is), those whose name holds the query when there is one, from the backend; a root category's
 * list starts with its sub-categories when requireRootCategory is set (not in the search screen).
 * The key is the offset of the page's first row.
 */
class ChannelsPagingSource(
    private val repository: ChannelRepository,
    private val channelItemFactory: ItemFactory,
    private val category: ChannelCategory?,
    private val sourceCategory: ChannelSubCategory?,
    private val query: String?,
    private val isSearch: Boolean = false,
    private val requireRootCategory: Boolean = false,
) : PagingSource<Int, ChannelListItem>() {

    private var rows: List<ChannelListItem>? = null

    private suspend fun rows(): List<ChannelListItem> = rows ?: run {
        val categoryId = sourceCategory?.id ?: category?.id
        val subCategories = if (requireRootCategory && !isSearch && sourceCategory == null && query.isNullOrEmpty() && category != null) {
            repository.loadSubCategories(category.id).map(channelItemFactory::buildSubCategory)
        } else {
            emptyList()
        }
        subCategories + repository.loadChannels(categoryId, query).map(channelItemFactory::buildChannel)
    }.also { rows = it }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, ChannelListItem> = try {
        val all = rows()
        val offset = params.key ?: 0
        val end = minOf(all.size, offset + params.loadSize)
        LoadResult.Page(
            data = all.subList(minOf(offset, end), end),
            prevKey = null,
            nextKey = end.takeIf { it < all.size },
        )
    } catch (e: Exception) {
        LoadResult.Error(e)
    }

    override fun getRefreshKey(state: PagingState<Int, ChannelListItem>): Int? = null
}
