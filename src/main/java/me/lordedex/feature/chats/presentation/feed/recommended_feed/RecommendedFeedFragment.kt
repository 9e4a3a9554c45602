package me.lordedex.feature.chats.presentation.feed.recommended_feed

import androidx.fragment.app.viewModels
import com.zalrebex.lordedex.R
import dagger.hilt.android.AndroidEntryPoint
import feed.FeedPageFragment

/**
 * The feed tab's second page: the posts of the channels of the categories picked in the feed's
 * settings, loaded again when the settings are saved.
 */
@AndroidEntryPoint
class RecommendedFeedFragment : FeedPageFragment() {

    override val viewModel by viewModels<RecommendedFeedViewModel>()

    override val emptyText: Int = R.string.recommended_feed_empty

    override fun reloads() = viewModel.getRecommendedFeedFlow()
}
