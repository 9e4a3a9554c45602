/*
 * Routes each ChatAction from the flow to the fragment's showEffect through ModelFlowItemHandler7,
 * dropping unfinished handling of an action once the next arrives.
 */
package me.lordedex.feature.chats.presentation.chat

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest

internal class ModelFlowCollector7(
    private val flow: Flow<ChatFragmentViewModel.ChatAction>,
    private val fragment: ChatFragment,
) {
    suspend fun collectFlow() {
        val itemHandler = ModelFlowItemHandler7(fragment)
        flow.collectLatest { itemHandler.emit(it) }
    }
}
