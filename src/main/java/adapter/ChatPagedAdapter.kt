package adapter

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.zalrebex.lordedex.R
import me.lordedex.core.utils.data.models.adapter.chat.DateItem
import me.lordedex.core.utils.data.models.adapter.chat.ItemType
import me.lordedex.core.utils.data.models.adapter.chat.base.DisplayableChatItem
import me.lordedex.core.utils.data.models.adapter.chat.base.DisplayableMessageChatItem
import me.lordedex.core.utils.data.models.db.message.StatusDelivery
import utils.ColorUtils
import utils.setVisible

/**
 * A conversation's rows, page by page, the latest first: a message shows its text, the message
 * it answers, its time and (the user's own) whether it was delivered or seen; other rows (days,
 * service notes) show their text. A click on a message opens its actions (on an image, the image
 * full screen), a long click its menu; a voice message's play button plays it.
 */
class ChatPagedAdapter(
    private val listener: DialogCallback,
    private val colorUtils: ColorUtils,
) : PagingDataAdapter<DisplayableChatItem, ChatPagedAdapter.Holder>(Diff) {

    private var profiles: Map<String, String> = emptyMap()
    private val voiceProgress = HashMap<String, Pair<Int, String?>>()
    private val songDurations = HashMap<String, Int>()
    private val songProgress = HashMap<String, Int>()

    /**
     * The view model's date separators tell, for each row, the date row put before it (or none);
     * that date row already comes in the paged list, so the adapter keeps nothing of it.
     */
    fun addDateItem(dateItem: DateItem?, next: DisplayableChatItem) = Unit

    /** The names of a group's members, by profile id, for the rows' authors. */
    fun setProfiles(map: Map<String, String>) {
        profiles = map
        notifyItemRangeChanged(0, itemCount)
    }

    /** The loaded rows from first to last; none when either is no position. */
    fun getItemsRange(first: Int, last: Int): List<DisplayableChatItem> {
        if (first < 0 || last < first) return emptyList()
        return (first..minOf(last, itemCount - 1)).mapNotNull { peek(it) }
    }

    fun updateVoice(path: String, progress: Int, durationText: String?) {
        voiceProgress[path] = progress to durationText
    }

    fun updateSongDuration(path: String, duration: Int) {
        songDurations[path] = duration
    }

    fun updateSongProgress(path: String, progress: Int) {
        songProgress[path] = progress
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_chat_message, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        getItem(position)?.let(holder::bind)
    }

    inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
        private val row: LinearLayout = view.findViewById(R.id.lChatMessage)
        private val reply: TextView = view.findViewById(R.id.tvChatReply)
        private val text: TextView = view.findViewById(R.id.tvChatMessageText)
        private val info: TextView = view.findViewById(R.id.tvChatMessageInfo)
        private val play: View = view.findViewById(R.id.ivChatPlay)

        fun bind(item: DisplayableChatItem) {
            itemView.tag = item.msgId
            if (item !is DisplayableMessageChatItem) {
                row.gravity = Gravity.CENTER_HORIZONTAL
                text.text = item.date
                reply.setVisible(false)
                info.setVisible(false)
                play.setVisible(false)
                itemView.setOnClickListener(null)
                itemView.setOnLongClickListener(null)
                return
            }
            row.gravity = if (item.isIncoming) Gravity.START else Gravity.END
            val author = item.profileId?.let(profiles::get)
            text.text = if (item.isGroup && item.isIncoming && author != null) "$author: ${item.messageText ?: ""}" else item.messageText
            reply.setVisible(item.replyMessageId != null)
            reply.text = listOfNotNull(item.replyAuthor, item.replyMessage).joinToString(": ")
            reply.setOnClickListener { listener.onMessageReplyClicked(item) }
            info.setVisible(true)
            play.setVisible(item.itemType == ItemType.VOICE)
            play.setOnClickListener { listener.onPlayClicked(item.msgId, bindingAdapterPosition) }
            info.text = if (item.isIncoming) item.messageDate else "${item.messageDate} ${statusText(item.statusDelivery)}"
            itemView.setOnClickListener { listener.onMessageItemClicked(item, it) }
            itemView.setOnLongClickListener {
                listener.onMenuClicked(item, it)
                true
            }
        }

        private fun statusText(status: StatusDelivery): String = itemView.context.getString(
            when (status) {
                StatusDelivery.NOT_DELIVERED -> R.string.chat_status_sent
                StatusDelivery.DELIVERED -> R.string.chat_status_delivered
                StatusDelivery.SEEN -> R.string.chat_status_seen
                StatusDelivery.ERROR -> R.string.chat_status_failed
            }
        )
    }

    private object Diff : DiffUtil.ItemCallback<DisplayableChatItem>() {
        override fun areItemsTheSame(oldItem: DisplayableChatItem, newItem: DisplayableChatItem) = oldItem.id == newItem.id
        override fun areContentsTheSame(oldItem: DisplayableChatItem, newItem: DisplayableChatItem) = oldItem == newItem
    }
}
