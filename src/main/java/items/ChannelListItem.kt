package items

import androidx.paging.PagingData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import me.lordedex.core.utils.data.models.db.channels.ChannelEntity
import me.lordedex.feature.chats.data.ChannelCategory

/**
 * A row of the channel catalog: a category with its channels, a sub-category, or a channel.
 */
sealed class ChannelListItem {
    abstract val key: String
}

/**
 * A category with a row of its channels, paged from channels, collected in scope while shown.
 */
data class CategoryItem(
    val id: Int,
    val title: String,
    val channelCount: Int,
    val channels: Flow<PagingData<ChannelListItem>>,
    val scope: CoroutineScope,
) : ChannelListItem() {
    override val key get() = "category-$id"

    fun toChannelCategory() = ChannelCategory(id, title, channelCount)
}

data class SubCategoryItem(val id: Int, val title: String, val channelCount: Int) : ChannelListItem() {
    override val key get() = "subcategory-$id"
}

data class ChannelItem(val channel: ChannelEntity) : ChannelListItem() {
    override val key get() = "channel-$channelId"

    val channelId: String get() = channel.channelId
}

/**
 * What a tap on a catalog row asks for; each screen handles the taps its rows can have.
 */
interface ItemEvent {
    data class ChannelClicked(val item: ChannelItem) : ItemEvent
    data class SubCategoryClicked(val item: SubCategoryItem) : ItemEvent
    data class CategoryClicked(val item: CategoryItem) : ItemEvent
}
