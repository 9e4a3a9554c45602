package me.lordedex.feature.chats.presentation.chat

import kotlinx.coroutines.flow.FlowCollector

internal class ModelFlowItemHandler7(
    private val fragment: ChatFragment,
) : FlowCollector<ChatFragmentViewModel.ChatAction> {
    /**
     * Each emitted action goes to this fragment's showEffect.
     */
    override suspend fun emit(value: ChatFragmentViewModel.ChatAction) {
        fragment.showEffect(value)
    }
}
