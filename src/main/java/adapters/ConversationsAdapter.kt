package adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.zalrebex.lordedex.R
import me.lordedex.core.utils.data.models.adapter.SwipeAction
import me.lordedex.core.utils.data.models.db.conversations.ConversationPagingView
import utils.setTextOrGone

/**
 * The chats list: each row shows the conversation's name, its last message and how many messages
 * are unread; a tap opens it.
 */
class ConversationsAdapter(
    private val listener: ConversationListener?
) : PagingDataAdapter<ConversationPagingView, ConversationsAdapter.ConversationViewHolder>(DIFF) {

    interface ConversationListener {
        fun onConversationClick(conversationId: String)
        fun onSwipeAction(swipeAction: SwipeAction, conversationId: String)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ConversationViewHolder =
        ConversationViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_conversation, parent, false))

    override fun onBindViewHolder(holder: ConversationViewHolder, position: Int) {
        val item = getItem(position) ?: return
        holder.name.text = displayName(item)
        holder.lastMessage.text = item.draftMessage?.takeIf { it.isNotEmpty() } ?: item.msg
        holder.unread.setTextOrGone(item.countUnreadMsg?.takeIf { it > 0 }?.toString())
        holder.itemView.setOnClickListener { listener?.onConversationClick(item.id) }
    }

    /**
     * The adapter outlives the screen's view: releasing it keeps the listener, so the rows of the
     * next view still open their conversation.
     */
    fun release() {
    }

    private fun displayName(item: ConversationPagingView): String {
        if (item.isGroup) return item.groupTitle.orEmpty()
        val phoneBookName = listOfNotNull(item.phoneBookFirstName, item.phoneBookLastName).joinToString(" ").trim()
        val profileName = listOfNotNull(item.profileFirstName, item.profileLastName).joinToString(" ").trim()
        return phoneBookName.ifEmpty { profileName.ifEmpty { item.nickname?.takeIf { it.isNotEmpty() } ?: item.id } }
    }

    class ConversationViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tvConversationName)
        val lastMessage: TextView = view.findViewById(R.id.tvLastMessage)
        val unread: TextView = view.findViewById(R.id.tvConversationUnread)
    }

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<ConversationPagingView>() {
            override fun areItemsTheSame(oldItem: ConversationPagingView, newItem: ConversationPagingView) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: ConversationPagingView, newItem: ConversationPagingView) = oldItem == newItem
        }
    }
}
