package feed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.paging.LoadState
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import feedbase.BaseFeedViewModel
import com.zalrebex.lordedex.R
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import me.lordedex.core.utils.data.models.server.ServerMessage
import utils.setVisible

/**
 * A page of the feed tab: the posts of its feed, or its empty text when there are none; loaded
 * again when its feed tells of a change.
 */
abstract class FeedPageFragment : Fragment() {

    protected val adapter = PostsAdapter()

    abstract val viewModel: BaseFeedViewModel

    abstract fun reloads(): Flow<Unit>

    abstract val emptyText: Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.feed_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<RecyclerView>(R.id.feedList)
        val empty = view.findViewById<TextView>(R.id.feedEmpty)
        empty.setText(emptyText)
        list.layoutManager = LinearLayoutManager(view.context)
        list.adapter = adapter
        viewLifecycleOwner.lifecycleScope.launch {
            adapter.loadStateFlow.collect { states ->
                if (states.refresh is LoadState.NotLoading) empty.setVisible(adapter.itemCount == 0)
            }
        }
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            viewModel.fetchFeedPage("").collectLatest { adapter.submitData(it) }
        }
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            reloads().collect { adapter.refresh() }
        }
    }

    /** The rows of posts (and of channels: a name alone); a click on one hands it to onClick. */
    class PostsAdapter(private val onClick: (ServerMessage) -> Unit = {}) : PagingDataAdapter<ServerMessage, RecyclerView.ViewHolder>(PostsDiff) {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_feed_post, parent, false)
            ) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val post = getItem(position) ?: return
            holder.itemView.findViewById<TextView>(R.id.postChannel).text = post.senderName ?: post.pid
            holder.itemView.findViewById<TextView>(R.id.postText).text = post.msg
            holder.itemView.setOnClickListener { onClick(post) }
        }
    }

    private object PostsDiff : DiffUtil.ItemCallback<ServerMessage>() {
        override fun areItemsTheSame(oldItem: ServerMessage, newItem: ServerMessage) = oldItem.msgId == newItem.msgId
        override fun areContentsTheSame(oldItem: ServerMessage, newItem: ServerMessage) = oldItem == newItem
    }
}
