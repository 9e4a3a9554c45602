package me.lordedex.feature.chats.presentation.chat

import kotlinx.coroutines.flow.FlowCollector

internal class ModelFlowItemHandler4(
    private val fragment: ChatFragment,
) : FlowCollector<List<*>> {
    override suspend fun emit(value: List<*>) {
        ChatFragment.forwardGroupProfiles(fragment, value)
    }
}
