package adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.zalrebex.lordedex.R
import feedsetup.FeedSetupController
import feedsetup.FeedSetupItem
import feedsetup.FeedSetupViewHolder
import feedsetup.HeaderViewHolder
import feedsetup.ItemViewHolder

/**
 * The feed settings list; subcategories are laid out indented, as ItemViewHolder rows.
 */
class FeedSetupAdapter<T : FeedSetupItem>(
    private val controller: FeedSetupController,
) : ListAdapter<T, FeedSetupViewHolder>(DiffCallback()) {

    override fun getItemViewType(position: Int): Int =
        if (getItem(position) is FeedSetupItem.SubcategoryItem) TYPE_ITEM else TYPE_HEADER

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeedSetupViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == TYPE_ITEM) {
            ItemViewHolder(inflater.inflate(R.layout.item_feed_setup_subcategory, parent, false))
        } else {
            HeaderViewHolder(inflater.inflate(R.layout.item_feed_setup, parent, false))
        }
    }

    override fun onBindViewHolder(holder: FeedSetupViewHolder, position: Int) {
        holder.bind(getItem(position), controller)
    }

    private class DiffCallback<T : FeedSetupItem> : DiffUtil.ItemCallback<T>() {
        override fun areItemsTheSame(oldItem: T, newItem: T): Boolean = when {
            oldItem is FeedSetupItem.CategoryItem && newItem is FeedSetupItem.CategoryItem -> oldItem.category.id == newItem.category.id
            oldItem is FeedSetupItem.SubcategoryItem && newItem is FeedSetupItem.SubcategoryItem -> oldItem.subcategory.id == newItem.subcategory.id
            else -> oldItem::class == newItem::class
        }

        override fun areContentsTheSame(oldItem: T, newItem: T): Boolean = oldItem == newItem
    }

    private companion object {
        const val TYPE_HEADER = 0
        const val TYPE_ITEM = 1
    }
}
