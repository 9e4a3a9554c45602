package channellist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.zalrebex.lordedex.R
import items.ChannelItem
import me.lordedex.core.utils.data.models.adapter.SwipeAction
import me.lordedex.core.utils.data.models.db.channels.ChannelEntity

/**
 * The followed channels: each row shows the channel's name and followers; a tap opens it, and the
 * row's swipe actions (pin, mute, delete) are handed to the listener.
 */
class ChannelsAdapter(
    private val listener: ChannelActionListener,
) : PagingDataAdapter<ChannelItem, ChannelsAdapter.ChannelViewHolder>(DIFF) {

    interface ChannelActionListener {
        fun onChannelClick(channelId: String)
        fun onSwipeAction(swipeAction: SwipeAction, channelEntity: ChannelEntity)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ChannelViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_followed_channel, parent, false))

    override fun onBindViewHolder(holder: ChannelViewHolder, position: Int) {
        val channel = getItem(position)?.channel ?: return
        holder.name.text = channel.name
        holder.subtitle.text = holder.itemView.resources.getString(R.string.channel_subscribers, channel.subscribersCount)
        holder.muted.visibility = if (channel.isMuted()) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener { listener.onChannelClick(channel.channelId) }
        holder.swipeButtons.forEach { (action, button) ->
            button.setOnClickListener { listener.onSwipeAction(action, channel) }
        }
    }

    class ChannelViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tvChannelName)
        val subtitle: TextView = view.findViewById(R.id.tvChannelSubtitle)
        val muted: View = view.findViewById(R.id.ivChannelMuted)
        val swipeButtons = mapOf(
            SwipeAction.PIN to view.findViewById<View>(R.id.btnSwipePin),
            SwipeAction.MUTE to view.findViewById<View>(R.id.btnSwipeMute),
            SwipeAction.DELETE to view.findViewById<View>(R.id.btnSwipeDelete),
        )
    }

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<ChannelItem>() {
            override fun areItemsTheSame(oldItem: ChannelItem, newItem: ChannelItem) = oldItem.channelId == newItem.channelId
            override fun areContentsTheSame(oldItem: ChannelItem, newItem: ChannelItem) = oldItem == newItem
        }
    }
}
