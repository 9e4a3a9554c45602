/*
 * Hands each share state, aliased locally as ShareMediaModel, to the fragment's processShareEvent
 * without inspecting it.
 */
package me.lordedex.feature.chats.presentation.chat

import chat.ShareState as ShareMediaModel

internal class ChatShareEventHandler(
    private val fragment: ChatFragment
) : (ShareMediaModel) -> Unit {

    override fun invoke(media: ShareMediaModel) {
        handleShareEvent(media)
    }

    private fun handleShareEvent(media: ShareMediaModel) {
        fragment.processShareEvent(media)
    }
}
