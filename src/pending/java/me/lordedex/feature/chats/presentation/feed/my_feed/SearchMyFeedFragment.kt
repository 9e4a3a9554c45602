package me.lordedex.feature.chats.presentation.feed.my_feed

import analytics.AnalyticsTracker
import androidx.core.view.isVisible
import chats.R
import feedbase.BaseSearchFragment
import feedbase.ChannelNavigation
import helpers.ChatsFragmentHelper
import me.lordedex.core.utils.data.models.adapter.channels.DisplayableChannelItem
import me.lordedex.core.utils.ui.base.FragmentNavigator
import me.lordedex.core.utils.ui.custom_views.SearchView
import uiutils.ScreenRouter
import uiutils.setOnBackClickListener

class SearchMyFeedFragment : BaseSearchFragment() {

    override fun trackScreenView() {
        AnalyticsTracker.logEvent("feed_my_search")
    }

    override fun onResume() {
        super<BaseSearchFragment>.onResume()
        binding.searchView.requestFocus()
    }

    override fun onChannelItemClicked(item: DisplayableChannelItem) {
        // The search screen closes before the id check, so an item without a channel id just
        // closes search.
        ScreenRouter.closeScreen(this)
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
        binding.searchView.run {
            isVisible = true
            // The panel stays open after the search button is pressed.
            hideSearchPanelAfterSearchBtnClick = false
            setSearchTextChangeListener(object : SearchView.SearchTextChangeListener {
                override fun onSearchTextChanged(text: CharSequence?) {
                    // Every text change updates the query, and a null text gives a null query.
                    viewModel.setSearchQuery(text?.toString())
                    updateSearchState(true)
                }
            })
            setOnBackClickListener {
                onSearchClosed()
            }
            showSearchPanel()
            // With the close icon hidden, the back button is the way out, and it goes through
            // onSearchClosed.
            setCloseIconVisibility(false)
        }
    }

    override fun onSearchClosed() {
        ScreenRouter.closeScreen(this)
        // The search state is reset after the screen has closed.
        ChatsFragmentHelper.resetSearch(this)
    }
}
