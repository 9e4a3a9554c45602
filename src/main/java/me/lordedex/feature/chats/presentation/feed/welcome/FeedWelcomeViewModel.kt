/*
 * Uses the shared feed-setup view model for the welcome screen, always reporting auto
 * recommendations as unchecked.
 */
package me.lordedex.feature.chats.presentation.feed.welcome

import me.lordedex.feature.chats.presentation.feed.setup.FeedSetupViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import resources.ResourceManager
import usecase.RecommendationsUseCase

@HiltViewModel
class FeedWelcomeViewModel @Inject constructor(
        resourceManager: ResourceManager,
        recommendationsUseCase: RecommendationsUseCase
)
    : FeedSetupViewModel(
        resourceManager,
        recommendationsUseCase
) {

    override fun isAutoRecommendationsChecked(): Boolean = false

    /**
     * Ignores the value, so toggling never changes the reported state.
     */
    override fun setAutoRecommendationsChecked(value: Boolean) {}
}
