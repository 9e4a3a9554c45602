package me.lordedex.feature.chats.presentation.chat

internal class ConfCallCoroutine(
    private val conversationId: String,
    private val model: ChatFragmentViewModel,
) {
    suspend operator fun invoke() {
        // The conversation's group call is started; its answer (a busy line) is told in a dialog.
        val action = model.callState.startGroupCall(conferenceId = conversationId)
        model.callHandler.handle(action)
    }
}
