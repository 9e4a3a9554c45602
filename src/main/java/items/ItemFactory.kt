package items

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.paging.PagingData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapters.PagingListAdapter
import com.zalrebex.lordedex.R
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import me.lordedex.core.utils.data.models.db.channels.ChannelEntity
import me.lordedex.core.utils.data.models.server.http.channels.ServerResponseCategory
import me.lordedex.feature.chats.data.ChannelCategory

/**
 * Builds the channel catalog's rows and their views; a tap on a row is told through itemEvents.
 */
class ItemFactory @Inject constructor() {

    private val events = MutableSharedFlow<ItemEvent>(extraBufferCapacity = 8)

    fun itemEvents(): SharedFlow<ItemEvent> = events

    fun buildItems(
        list: List<ServerResponseCategory>,
        channelFlowProducer: (ServerResponseCategory) -> Flow<PagingData<ChannelListItem>>,
        coroutineScope: CoroutineScope,
    ): List<ChannelListItem> = list.map {
        CategoryItem(it.id, it.name, it.totalCount, channelFlowProducer(it), coroutineScope)
    }

    fun buildChannel(channel: ChannelEntity) = ChannelItem(channel)

    fun buildSubCategory(category: ChannelCategory) = SubCategoryItem(category.id, category.name, category.totalCount)

    fun viewType(item: ChannelListItem?): Int = when (item) {
        is CategoryItem -> R.layout.item_channel_category
        is SubCategoryItem -> R.layout.item_channel_subcategory
        else -> R.layout.item_channel
    }

    fun createViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder =
        ItemViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))

    fun bind(holder: ItemViewHolder, item: ChannelListItem) {
        holder.job?.cancel()
        val view = holder.itemView
        when (item) {
            is ChannelItem -> {
                view.text(R.id.tvChannelName, item.channel.name)
                view.text(R.id.tvChannelSubtitle, view.resources.getString(R.string.channel_subscribers, item.channel.subscribersCount))
                view.setOnClickListener { events.tryEmit(ItemEvent.ChannelClicked(item)) }
            }
            is SubCategoryItem -> {
                view.text(R.id.tvSubCategoryName, "${item.title} (${item.channelCount})")
                view.setOnClickListener { events.tryEmit(ItemEvent.SubCategoryClicked(item)) }
            }
            is CategoryItem -> {
                view.text(R.id.tvCategoryName, "${item.title} (${item.channelCount})")
                view.findViewById<View>(R.id.tvCategoryAll).setOnClickListener { events.tryEmit(ItemEvent.CategoryClicked(item)) }
                val channels = PagingListAdapter<ChannelListItem>(this)
                view.findViewById<RecyclerView>(R.id.rvCategoryChannels).apply {
                    layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                    adapter = channels
                }
                holder.job = item.scope.launch { item.channels.collectLatest { channels.submitData(it) } }
            }
        }
    }

    private fun View.text(id: Int, text: String) {
        findViewById<TextView>(id).text = text
    }

    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var job: Job? = null
    }
}
