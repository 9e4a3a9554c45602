package feedbase

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.paging.CombinedLoadStates
import androidx.paging.LoadState
import androidx.recyclerview.widget.LinearLayoutManager
import databinding.FeedSearchBinding
import feed.FeedPageFragment
import kotlinx.coroutines.flow.collectLatest
import me.lordedex.core.utils.data.models.adapter.channels.DisplayableChannelItem
import me.lordedex.core.utils.data.models.adapter.channels.toUnknownItem
import me.lordedex.core.utils.data.models.db.message.Message
import me.lordedex.core.utils.data.models.db.message.MessageEntity
import me.lordedex.core.utils.data.models.db.message.StatusPreparing
import presentation.BaseFragment
import utils.setVisible

/**
 * The search screen of a feed: a search field over the channels and posts found, or the screen's
 * empty state when a query finds none.
 */
abstract class BaseSearchFragment : BaseFragment() {

    private var _binding: FeedSearchBinding? = null

    private var loadStateListener: ((CombinedLoadStates) -> Unit)? = null

    /**
     * Valid only between onCreateView and onDestroyView.
     */
    protected val binding get() = _binding!!

    /** The searched feed's view model. */
    protected abstract val viewModel: BaseFeedViewModel

    /** A row opens its channel, as a channel item of the row's channel. */
    private val adapter = FeedPageFragment.PostsAdapter { row ->
        val entity = MessageEntity(msgId = row.msgId, statusPreparing = StatusPreparing.READY, _chatWith = row.pid.orEmpty())
        onChannelItemClicked(Message(entity, null).toUnknownItem("", row.time ?: 0))
    }

    abstract fun onChannelItemClicked(item: DisplayableChannelItem)

    open fun onSearchClosed() = closeScreen()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FeedSearchBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        loadStateListener?.let { adapter.removeLoadStateListener(it) }
        loadStateListener = null
        _binding = null
    }

    override fun setupViews() {
        binding.list.layoutManager = LinearLayoutManager(requireContext())
        binding.list.adapter = adapter
        val listener: (CombinedLoadStates) -> Unit = { states ->
            if (states.refresh is LoadState.NotLoading && _binding != null) {
                val empty = viewModel.hasQuery && adapter.itemCount == 0
                binding.lEmpty.setVisible(empty)
                binding.list.setVisible(!empty)
            }
        }
        loadStateListener = listener
        adapter.addLoadStateListener(listener)
    }

    override fun observeViewModel() {
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            viewModel.results.collectLatest { adapter.submitData(it) }
        }
    }

    /**
     * A new search hides the empty state of the last one until its results are in.
     */
    fun updateSearchState(isSearching: Boolean) {
        if (isSearching) binding.lEmpty.setVisible(false)
    }
}
