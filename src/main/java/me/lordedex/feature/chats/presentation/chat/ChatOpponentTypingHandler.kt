/*
 * Relays the boolean typing flag for the chat opponent straight to the fragment's
 * processOpponentTyping.
 */
package me.lordedex.feature.chats.presentation.chat

internal class ChatOpponentTypingHandler(
    private val fragment: ChatFragment
) : (Boolean) -> Unit {

    override fun invoke(isTyping: Boolean) {
        handleOpponentTyping(isTyping)
    }

    private fun handleOpponentTyping(isTyping: Boolean) {
        fragment.processOpponentTyping(isTyping)
    }
}
