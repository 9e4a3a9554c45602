package repository

import kotlinx.coroutines.flow.Flow
import me.lordedex.core.utils.data.models.db.conversations.Conversation
import me.lordedex.core.utils.data.models.db.message.Message

/**
 * Conversations and their messages, in the local database and through the engine.
 */
interface MessageRepository {

    fun conversationFlow(conversationId: String): Flow<Conversation?>

    suspend fun getCurrentUserId(): String

    suspend fun saveMessage(message: Message)
}
