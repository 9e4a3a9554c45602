/*
 * Keeps the channel feed in step with scrolling. Each scroll step hands the items in the visible
 * position range to the view model and refreshes video playback. Each change of scroll state is
 * reported to the fragment.
 */
package me.lordedex.feature.chats.presentation.channels.channel_feed

import adapter.ChannelItemProvider
import androidx.recyclerview.widget.RecyclerView
import me.lordedex.core.utils.ui.views.recycler_view.LinearLayoutManagerWrapper

class ChannelFeedScrollListener(
    private val layoutManager: LinearLayoutManagerWrapper,
    private val itemProvider: ChannelItemProvider,
    private val fragment: ChannelFeedFragment,
    private val view: RecyclerView
) : RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)

        fragment.onListScrolled(newState, view.layoutManager)

        // Idle is the only state that triggers a playback refresh here; dragging and settling are
        // only reported.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            fragment.updateVideoPlayback(fragment.binding.rvAll, true)
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        val firstVisible = layoutManager.findFirstVisibleItemPosition()
        val lastVisible = layoutManager.findLastVisibleItemPosition()
        val items = itemProvider.getChannelItems(firstVisible, lastVisible)

        fragment.viewModel.updateItems(items)

        fragment.updateVideoPlayback(fragment.binding.rvAll, true)
    }
}
