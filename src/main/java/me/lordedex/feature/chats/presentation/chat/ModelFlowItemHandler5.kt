package me.lordedex.feature.chats.presentation.chat

import kotlinx.coroutines.flow.FlowCollector

internal class ModelFlowItemHandler5(
    private val fragment: ChatFragment,
) : FlowCollector<String?> {
    /**
     * Each emitted string goes to this fragment's updateToolbarSubtitle.
     */
    override suspend fun emit(value: String?) {
        fragment.updateToolbarSubtitle(value)
    }
}
