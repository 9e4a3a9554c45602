package me.lordedex.feature.chats.presentation.chat

import kotlinx.coroutines.flow.FlowCollector
import chat.UnreadBadgeState as ProfileRepository

internal class ModelFlowItemHandler6(
    private val fragment: ChatFragment,
) : FlowCollector<ProfileRepository> {
    /**
     * Each emitted value goes to this fragment's updateUnreadBadge.
     */
    override suspend fun emit(value: ProfileRepository) {
        fragment.updateUnreadBadge(value)
    }
}
