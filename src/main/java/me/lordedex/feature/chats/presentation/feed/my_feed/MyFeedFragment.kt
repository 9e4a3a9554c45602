package me.lordedex.feature.chats.presentation.feed.my_feed

import androidx.fragment.app.viewModels
import com.zalrebex.lordedex.R
import dagger.hilt.android.AndroidEntryPoint
import feed.FeedPageFragment

/**
 * The feed tab's first page: the posts of the channels the user follows, loaded again when they
 * change.
 */
@AndroidEntryPoint
class MyFeedFragment : FeedPageFragment() {

    override val viewModel by viewModels<MyFeedViewModel>()

    override val emptyText: Int = R.string.my_feed_empty

    override fun reloads() = viewModel.feedChangedFlow
}
