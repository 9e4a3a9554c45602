package me.lordedex.feature.chats.presentation.chat

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import me.lordedex.core.utils.ui.dialog.popup.PopupMenuData as XmppStatusProvider

internal class ModelFlowCollector3(
    private val flow: Flow<XmppStatusProvider>,
    private val fragment: ChatFragment,
) {
    suspend fun collectFlow() {
        val itemHandler = ModelFlowItemHandler3(fragment)
        // collectLatest cancels a still-running forward when a newer value arrives, so stale
        // statuses can be dropped.
        flow.collectLatest { itemHandler.emit(it) }
    }
}
