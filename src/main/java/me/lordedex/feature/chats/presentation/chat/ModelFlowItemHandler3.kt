/*
 * ModelFlowCollector3 builds this handler once per collection and calls it for every PopupMenuData
 * value its flow emits.
 */
package me.lordedex.feature.chats.presentation.chat

import kotlinx.coroutines.flow.FlowCollector
import me.lordedex.core.utils.ui.dialog.popup.PopupMenuData

/**
 * Forwards each popup to the wrapped fragment's showMessagePopup.
 */
internal class ModelFlowItemHandler3(
    private val fragment: ChatFragment,
) : FlowCollector<PopupMenuData> {
    override suspend fun emit(value: PopupMenuData) {
        fragment.showMessagePopup(value)
    }
}
