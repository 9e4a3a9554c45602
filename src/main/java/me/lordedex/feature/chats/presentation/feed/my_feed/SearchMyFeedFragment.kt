/*
 * Search screen for the user's own feed, reusing the shared search layout with its own toolbar,
 * empty-state image and text. Typed text goes straight to MyFeedViewModel as the query, and the
 * search field takes focus on every resume. Picking a channel closes the search before opening
 * that channel.
 */
package me.lordedex.feature.chats.presentation.feed.my_feed

import analytics.AnalyticsTracker
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import com.zalrebex.lordedex.R
import dagger.hilt.android.AndroidEntryPoint
import feedbase.BaseSearchFragment
import feedbase.ChannelNavigation
import extensions.ScreenRouter
import extensions.setOnBackClickListener
import navigation.ChatsFragmentHelper
import me.lordedex.core.utils.data.models.adapter.channels.DisplayableChannelItem
import me.lordedex.core.utils.ui.base.FragmentNavigator
import me.lordedex.core.utils.ui.custom_views.SearchView

@AndroidEntryPoint
class SearchMyFeedFragment : BaseSearchFragment() {

    override val viewModel by viewModels<MyFeedViewModel>()

    override fun trackScreen() {
        AnalyticsTracker.logEvent("feed_my_search")
    }

    override fun onResume() {
        super<BaseSearchFragment>.onResume()
        binding.searchView.requestFocus()
    }

    override fun onChannelItemClicked(item: DisplayableChannelItem) {
        ScreenRouter.back(this)
        // The search screen is already closed before this check, so an item without a channel id
        // only closes it.
        val channelId = item.channelId ?: return
        FragmentNavigator.navigate(this, ChannelNavigation.open(channelId))
    }

    override fun setupViews() {
        super<BaseSearchFragment>.setupViews()
        binding.channelToolbar.isVisible = true
        binding.lToolbar.isVisible = false
        binding.btnEmptyCta.isVisible = false
        binding.ivEmpty.setImageResource(R.drawable.ic_search_my_feed_empty)
        binding.tvEmpty.setText(R.string.search_my_feed_empty)
        // The panel stays open after the search button is pressed and the close icon is hidden, so
        // the screen is left through the back action.
        binding.searchView.run {
            isVisible = true
            setHideSearchPanelAfterSearchBtnClick(false)
            setSearchTextChangeListener(object : SearchView.OnQueryTextListener {
                override fun onQueryChanged(text: CharSequence) {
                    viewModel.setSearchQuery(text.toString())
                    // Runs on every text change, empty text included, so the query is replaced
                    // each time before the state update.
                    updateSearchState(true)
                }
            })
            setOnBackClickListener {
                onSearchClosed()
            }
            showSearchPanel()
            setCloseIconVisibility(false)
        }
    }

    override fun onSearchClosed() {
        // Also called from the search view's back action; both back helpers run each time,
        // ScreenRouter first.
        ScreenRouter.back(this)
        ChatsFragmentHelper.back(this)
    }
}
