package adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import me.lordedex.core.utils.data.models.adapter.group.DisplayableGroupItem
import me.lordedex.core.utils.data.models.adapter.group.UserItem
import sharedmedia.SharedMediaAdapter
import sharedmedia.SharedMediaListener

/**
 * The pages of a group's or channel's members, each row in its item's layout as the info screens
 * show members.
 */
class MembersAdapter(private val sharedMediaListener: SharedMediaListener) :
    PagingDataAdapter<DisplayableGroupItem, SharedMediaAdapter.ViewHolder>(DIFF) {

    override fun getItemViewType(position: Int): Int = peek(position)!!.layout

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        SharedMediaAdapter.ViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))

    override fun onBindViewHolder(holder: SharedMediaAdapter.ViewHolder, position: Int) {
        getItem(position)?.let { holder.bind(it, sharedMediaListener) }
    }

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<DisplayableGroupItem>() {
            override fun areItemsTheSame(oldItem: DisplayableGroupItem, newItem: DisplayableGroupItem) =
                (oldItem as? UserItem)?.idProfile == (newItem as? UserItem)?.idProfile && oldItem.itemType == newItem.itemType

            override fun areContentsTheSame(oldItem: DisplayableGroupItem, newItem: DisplayableGroupItem) =
                oldItem is UserItem && newItem is UserItem && UserItem.isUserItemContentsSame(oldItem, newItem)
        }
    }
}
