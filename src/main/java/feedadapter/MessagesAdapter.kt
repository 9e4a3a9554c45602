package feedadapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.zalrebex.lordedex.R
import me.lordedex.core.utils.data.models.adapter.channels.ChannelContactItem
import me.lordedex.core.utils.data.models.adapter.channels.ChannelMessagesDateItem
import me.lordedex.core.utils.data.models.adapter.channels.ChannelMessagesListItem
import me.lordedex.core.utils.data.models.adapter.channels.DisplayableChannelItem
import me.lordedex.core.utils.data.models.ui.LikeState
import media.MediaUrlUtils
import utils.setVisible

/**
 * A channel's feed: its posts (text, picture or contact's name, likes) under the day they were posted. The pictures
 * of a post take the width of one of spanCount columns.
 */
class MessagesAdapter(
    private val callback: ChannelItemCallback,
    private val spanCount: Int,
) : PagingDataAdapter<DisplayableChannelItem, RecyclerView.ViewHolder>(ItemsDiff) {

    override fun getItemViewType(position: Int): Int =
        if (peek(position) is ChannelMessagesDateItem) R.layout.item_channel_date else R.layout.item_channel_post

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position) ?: return
        val view = holder.itemView
        if (item is ChannelMessagesDateItem) {
            (view as TextView).text = item.dateString
            return
        }
        callback.onItemSelected(item)
        view.findViewById<TextView>(R.id.postDate).text = item.dateString
        view.findViewById<TextView>(R.id.postLikes).text = item.likesCount.toString()
        val like = view.findViewById<ImageView>(R.id.postLike)
        like.isActivated = item.likeState == LikeState.LIKE.ordinal
        like.setOnClickListener {
            val to = if (item.likeState == LikeState.LIKE.ordinal) LikeState.NONE else LikeState.LIKE
            callback.onItemAction(item, item.likeState, to.ordinal)
        }
        view.setOnClickListener { callback.onItemClicked(item, it) }
        view.setOnLongClickListener { callback.onItemMenu(item, it); true }
        val post = item as? ChannelMessagesListItem
        view.findViewById<TextView>(R.id.postText).text = post?.description ?: (item as? ChannelContactItem)?.contactModel?.getName()
        view.findViewById<View>(R.id.postShare).setOnClickListener { post?.let { callback.onMessageClick(it, holder.bindingAdapterPosition) } }
        bindPicture(view.findViewById(R.id.postImage), post, holder)
    }

    private fun bindPicture(image: ImageView, post: ChannelMessagesListItem?, holder: RecyclerView.ViewHolder) {
        val file = post?.file?.takeIf { post.isMedia() }
        image.setVisible(file != null)
        if (file == null) return
        image.layoutParams.width = (image.parent as View).width.takeIf { it > 0 }?.div(spanCount) ?: ViewGroup.LayoutParams.MATCH_PARENT
        val source = file.fileLocalPath?.takeIf { file.isDownloaded } ?: MediaUrlUtils.url(file.fileId)
        Glide.with(image).load(source).into(image)
        image.setOnLongClickListener { post?.let { callback.onMessageLongClick(it, holder.bindingAdapterPosition) }; true }
    }

    private object ItemsDiff : DiffUtil.ItemCallback<DisplayableChannelItem>() {
        override fun areItemsTheSame(oldItem: DisplayableChannelItem, newItem: DisplayableChannelItem) =
            oldItem.messageId == newItem.messageId && oldItem.dateTS == newItem.dateTS

        override fun areContentsTheSame(oldItem: DisplayableChannelItem, newItem: DisplayableChannelItem) = oldItem == newItem
    }
}
