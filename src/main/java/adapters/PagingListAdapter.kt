package adapters

import android.view.ViewGroup
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import items.ChannelListItem
import items.ItemFactory

/**
 * A paged list of channel catalog rows, whose views the item factory makes and fills.
 */
class PagingListAdapter<T : ChannelListItem>(
    private val itemFactory: ItemFactory,
) : PagingDataAdapter<T, ItemFactory.ItemViewHolder>(DiffCallback()) {

    override fun getItemViewType(position: Int): Int = itemFactory.viewType(peek(position))

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = itemFactory.createViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: ItemFactory.ItemViewHolder, position: Int) {
        getItem(position)?.let { itemFactory.bind(holder, it) }
    }

    private class DiffCallback<T : ChannelListItem> : DiffUtil.ItemCallback<T>() {
        override fun areItemsTheSame(oldItem: T, newItem: T) = oldItem.key == newItem.key
        override fun areContentsTheSame(oldItem: T, newItem: T) = oldItem == newItem
    }
}
