/*
 * A search screen over the recommended feed, built on BaseSearchFragment and backed by its own
 * RecommendedFeedViewModel. setupToolbar swaps the toolbar for a search view that opens at once
 * and sends each text change to setSearchQuery. Clicking a channel leaves this screen and then
 * opens that channel. Closing the search leaves the screen through both routers.
 */
package me.lordedex.feature.chats.presentation.feed.recommended_feed

import analytics.AnalyticsTracker
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import com.zalrebex.lordedex.R
import dagger.hilt.android.AndroidEntryPoint
import extensions.ScreenRouter
import extensions.setOnSearchCloseListener
import feedbase.BaseSearchFragment
import feedbase.ChannelNavigation
import navigation.ChatsFragmentHelper
import me.lordedex.core.utils.data.models.adapter.channels.DisplayableChannelItem
import me.lordedex.core.utils.ui.base.FragmentNavigator2
import me.lordedex.core.utils.ui.custom_views.SearchView

@AndroidEntryPoint
class SearchRecommendedFeedFragment : BaseSearchFragment() {

    /**
     * viewModels() scopes the view model to this fragment, so the search screen gets its own
     * instance and does not share state with other feed screens.
     */
    override val viewModel by viewModels<RecommendedFeedViewModel>()

    override fun trackScreen() {
        AnalyticsTracker.trackEvent("feed_recommended_search")
    }

    override fun onResume() {
        super.onResume()
        // Focus is requested on every resume, not only the first, so the search field is active
        // again after the user returns from a channel.
        binding.searchView.requestFocus()
    }

    override fun onChannelItemClicked(item: DisplayableChannelItem) {
        // The screen is popped before the null check. If channelId is null, the user just lands
        // back on the previous screen and no channel opens.
        ScreenRouter.back(this@SearchRecommendedFeedFragment)
        val channelId = item.channelId ?: return
        FragmentNavigator2.navigate(
            this@SearchRecommendedFeedFragment,
            ChannelNavigation.open(channelId)
        )
    }

    override fun setupToolbar() {
        binding.apply {
            // The base setup runs first, so the visibility and empty-state changes below override
            // whatever it set.
            super.setupToolbar()
            channelToolbar.isVisible = true
            lToolbar.isVisible = false
            btnEmptyCta.isVisible = false
            ivEmpty.setImageResource(R.drawable.ic_recommended_empty)
            tvEmpty.setText(R.string.recommended_feed_empty)
            searchView.apply {
                isVisible = true
                // Passing false keeps the search panel open after the search button is pressed.
                setHideSearchPanelAfterSearchBtnClick(false)
                setSearchTextChangeListener(object : SearchView.OnQueryTextListener {
                    override fun onQueryChanged(newText: CharSequence) {
                        // Every keystroke is forwarded as a plain string. This handler adds no
                        // debouncing.
                        viewModel.setSearchQuery(newText.toString())
                    }
                })
                // Closing the search view closes the whole screen.
                setOnSearchCloseListener { closeScreen() }

                // The panel opens immediately and its close icon is hidden.
                showSearchPanel()
                setCloseIconVisibility(false)
            }
        }
    }

    override fun closeScreen() {
        ScreenRouter.back(this)
        ChatsFragmentHelper.back(this@SearchRecommendedFeedFragment)
    }
}
