package me.lordedex.feature.chats.presentation.chat

import kotlinx.coroutines.flow.FlowCollector
import me.lordedex.core.utils.ui.dialog.popup.PopupMenuData as XmppStatusProvider

/**
 * Forwards each status value to the wrapped fragment's showMessagePopup.
 */
internal class ModelFlowItemHandler3(
    private val fragment: ChatFragment,
) : FlowCollector<XmppStatusProvider> {
    override suspend fun emit(value: XmppStatusProvider) {
        fragment.showMessagePopup(value)
    }
}
