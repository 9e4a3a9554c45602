package me.lordedex.feature.chats.presentation.feed.recommended_feed

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.zalrebex.lordedex.R
import dagger.hilt.android.AndroidEntryPoint
import feed.FeedPageFragment
import javax.inject.Inject
import kotlinx.coroutines.flow.collect
import repository.FeedRepository
import usecase.RecommendationsUseCase

/**
 * The feed tab's second page: the posts of the channels of the categories picked in the feed's
 * settings, loaded again when the settings are saved.
 */
@AndroidEntryPoint
class RecommendedFeedFragment : FeedPageFragment() {

    @Inject
    lateinit var feedRepository: FeedRepository

    @Inject
    lateinit var recommendationsUseCase: RecommendationsUseCase

    override val emptyText: Int = R.string.recommended_feed_empty

    override fun posts() = feedRepository.fetchPage("")

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            recommendationsUseCase.flow().collect { adapter.refresh() }
        }
    }
}
