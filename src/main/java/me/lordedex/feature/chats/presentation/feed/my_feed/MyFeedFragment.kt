package me.lordedex.feature.chats.presentation.feed.my_feed

import com.zalrebex.lordedex.R
import dagger.hilt.android.AndroidEntryPoint
import feed.FeedPageFragment
import javax.inject.Inject
import repository.FeedRepository

/**
 * The feed tab's first page: the posts of the channels the user follows.
 */
@AndroidEntryPoint
class MyFeedFragment : FeedPageFragment() {

    @Inject
    lateinit var feedRepository: FeedRepository

    override val emptyText: Int = R.string.my_feed_empty

    override fun posts() = feedRepository.fetchMyFeedPage("")
}
