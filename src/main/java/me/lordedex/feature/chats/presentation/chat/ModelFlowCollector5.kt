/*
 * Feeds each nullable string from the flow to ModelFlowItemHandler5, which updates the toolbar
 * subtitle; a newer string cancels any unfinished handling.
 */
package me.lordedex.feature.chats.presentation.chat

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest

internal class ModelFlowCollector5(
    private val flow: Flow<String?>,
    private val fragment: ChatFragment,
) {
    suspend fun collectFlow() {
        val itemHandler = ModelFlowItemHandler5(fragment)
        flow.collectLatest { itemHandler.emit(it) }
    }
}
