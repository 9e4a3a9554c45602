/*
 * Forwards each UnreadBadgeState from the flow to the fragment through ModelFlowItemHandler6;
 * collectLatest cancels an older state's handling when a newer one arrives.
 */
package me.lordedex.feature.chats.presentation.chat

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import chat.UnreadBadgeState

internal class ModelFlowCollector6(
    private val flow: Flow<UnreadBadgeState>,
    private val fragment: ChatFragment,
) {
    suspend fun collectFlow() {
        val itemHandler = ModelFlowItemHandler6(fragment)
        flow.collectLatest { itemHandler.emit(it) }
    }
}
