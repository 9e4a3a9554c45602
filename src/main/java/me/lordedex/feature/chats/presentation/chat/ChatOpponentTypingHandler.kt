package me.lordedex.feature.chats.presentation.chat

internal class ChatOpponentTypingHandler(
    private val fragment: ChatFragment
) : (Boolean) -> Unit {

    override fun invoke(p1: Boolean) {
        handleOpponentTyping(p1)
    }

    /**
     * Every flag is forwarded; repeated identical values are not filtered here.
     */
    private fun handleOpponentTyping(isTyping: Boolean) {
        fragment.processOpponentTyping(isTyping)
    }
}
