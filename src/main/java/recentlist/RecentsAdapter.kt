package recentlist

import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.zalrebex.lordedex.R
import me.lordedex.core.utils.data.models.adapter.call.CallStatus
import me.lordedex.core.utils.data.models.adapter.call.RecentItem
import utils.setVisible

/**
 * The call history: each row shows who was called (or called) and how and when the call went. A
 * tap on the row reports the conversation with its kind (conference, deleted, Lordedex user); the
 * call button reports the same and whether the number is called out of Lordedex; the video button
 * shows for one-to-one Lordedex calls only.
 */
class RecentsAdapter(
    private val callbacks: RecentsCallbacks
) : PagingDataAdapter<RecentItem, RecentsAdapter.RecentViewHolder>(DIFF) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecentViewHolder =
        RecentViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_recent_call, parent, false))

    override fun onBindViewHolder(holder: RecentViewHolder, position: Int) {
        val item = getItem(position) ?: return
        holder.name.text = item.displayName ?: item.conversationId
        holder.info.text = describe(holder.itemView, item)
        holder.itemView.setOnClickListener {
            callbacks.onAudioCallClick(item.conversationId, item.isConference, item.isDeleted, item.isLordedexUser)
        }
        holder.audioCall.setOnClickListener {
            callbacks.onCallClick(item.conversationId, item.isConference, item.isDeleted, item.isLordedexUser, !item.isVoip)
        }
        holder.videoCall.setVisible(!item.isConference && item.isLordedexUser)
        holder.videoCall.setOnClickListener { callbacks.onVideoCallClick(item.conversationId) }
    }

    private fun describe(view: View, item: RecentItem): String {
        val context = view.context
        val direction = when {
            item.callStatus == CallStatus.MISSED.ordinal -> context.getString(R.string.recents_missed)
            item.isIncoming -> context.getString(R.string.recents_incoming)
            else -> context.getString(R.string.recents_outgoing)
        }
        val time = item.time?.takeIf { it > 0 } ?: return direction
        return direction + ", " + DateUtils.getRelativeTimeSpanString(time)
    }

    class RecentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tvName)
        val info: TextView = view.findViewById(R.id.tvInfo)
        val audioCall: View = view.findViewById(R.id.btnAudioCall)
        val videoCall: View = view.findViewById(R.id.btnVideoCall)
    }

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<RecentItem>() {
            override fun areItemsTheSame(oldItem: RecentItem, newItem: RecentItem) =
                oldItem.conversationId == newItem.conversationId && oldItem.isVoip == newItem.isVoip
            override fun areContentsTheSame(oldItem: RecentItem, newItem: RecentItem) = oldItem == newItem
        }
    }
}
