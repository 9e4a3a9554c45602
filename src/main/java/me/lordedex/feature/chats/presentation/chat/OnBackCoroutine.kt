package me.lordedex.feature.chats.presentation.chat

internal class OnBackCoroutine(
    private val flag: Boolean,
    private val model: ChatFragmentViewModel,
) {
    suspend fun run() {
        // True clears the message entity id (the reply's), and false invalidates the chat id.
        when (flag) {
            true -> model.cancelReply()
            else -> model.invalidateChatId()
        }
    }
}
