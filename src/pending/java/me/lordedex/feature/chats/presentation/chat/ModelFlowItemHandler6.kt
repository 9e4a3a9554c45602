package me.lordedex.feature.chats.presentation.chat

import kotlinx.coroutines.flow.FlowCollector
import wq.ProfileRepository

internal class ModelFlowItemHandler6(
    private val fragment: ChatFragment,
) : FlowCollector<ProfileRepository> {
    /**
     * Each emitted value goes to ChatFragment.forwardUnreadBadge for this fragment.
     */
    override suspend fun emit(value: ProfileRepository) {
        ChatFragment.forwardUnreadBadge(fragment, value)
    }
}
