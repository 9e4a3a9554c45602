package me.lordedex.feature.chats.presentation.chat

import kotlinx.coroutines.flow.FlowCollector
import chat.UnreadBadgeState

internal class ModelFlowItemHandler6(
    private val fragment: ChatFragment,
) : FlowCollector<UnreadBadgeState> {
    /**
     * Each emitted value goes to this fragment's updateUnreadBadge.
     */
    override suspend fun emit(value: UnreadBadgeState) {
        fragment.updateUnreadBadge(value)
    }
}
