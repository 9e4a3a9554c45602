package me.lordedex.feature.chats.presentation.chat

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import me.lordedex.core.utils.ui.dialog.popup.PopupMenuData

internal class ModelFlowCollector3(
    private val flow: Flow<PopupMenuData>,
    private val fragment: ChatFragment,
) {
    suspend fun collectFlow() {
        val itemHandler = ModelFlowItemHandler3(fragment)
        // collectLatest cancels a still-running forward when a newer value arrives, so stale
        // popups can be dropped.
        flow.collectLatest { itemHandler.emit(it) }
    }
}
