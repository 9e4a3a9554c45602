package conversation

import javax.inject.Inject
import me.lordedex.core.utils.ui.dialog.mute.MuteOption
import repository.MessageRepository

/**
 * What a pushed message of a conversation asks for.
 */
class ConversationUseCase @Inject constructor(private val repository: MessageRepository) {

    /**
     * A muted conversation's message is handled without a notification.
     */
    suspend fun handleMessage(conversationId: String?): Boolean =
        conversationId != null && repository.getMute(conversationId) != MuteOption.NOT_MUTED
}
