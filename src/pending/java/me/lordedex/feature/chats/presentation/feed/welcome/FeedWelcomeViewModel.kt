package me.lordedex.feature.chats.presentation.feed.welcome

import me.lordedex.feature.chats.presentation.feed.setup.FeedSetupViewModel
import op.RecommendationsUseCase
import qm.ResourceManager

class FeedWelcomeViewModel(
        resourceManager: ResourceManager,
        recommendationsUseCase: RecommendationsUseCase
)
    : FeedSetupViewModel(
        resourceManager,
        recommendationsUseCase
) {

    /**
     * Always reads false, and the setter discards every assignment.
     */
    override var isAutoRecommendationsChecked: Boolean
        get() = false
        set(value) {}
}
