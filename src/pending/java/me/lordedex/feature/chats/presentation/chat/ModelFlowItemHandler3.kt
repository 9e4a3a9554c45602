package me.lordedex.feature.chats.presentation.chat

import kotlinx.coroutines.flow.FlowCollector
import zo.XmppStatusProvider

/**
 * Forwards each status value to ChatFragment.forwardPopup for the wrapped fragment.
 */
internal class ModelFlowItemHandler3(
    private val fragment: ChatFragment,
) : FlowCollector<XmppStatusProvider> {
    override suspend fun emit(value: XmppStatusProvider) {
        ChatFragment.forwardPopup(fragment, value)
    }
}
