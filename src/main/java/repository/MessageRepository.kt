package repository

import me.lordedex.core.utils.arch.ServiceResult
import kotlinx.coroutines.flow.Flow
import me.lordedex.core.utils.data.models.db.conversations.Conversation
import me.lordedex.core.utils.data.models.db.message.Message
import me.lordedex.core.utils.ui.dialog.mute.MuteOption

/**
 * Conversations and their messages, in the local database and through the engine.
 */
interface MessageRepository {

    fun conversationFlow(conversationId: String): Flow<Conversation?>

    suspend fun getCurrentUserId(): String

    suspend fun getCurrentJid(): String

    /**
     * The session cookie, as the file server wants it with each download.
     */
    suspend fun getCookieString(): String

    /**
     * Hands the code a web session's page showed to the backend, which signs that page in with
     * this account.
     */
    suspend fun sendQrCode(qrCode: String): ServiceResult<String>

    suspend fun saveMessage(message: Message)

    suspend fun loadChats(query: String)

    suspend fun loadContacts()

    suspend fun refreshContacts()

    suspend fun getMute(conversationId: String): MuteOption

    suspend fun setMute(conversationId: String, mute: MuteOption, millisWhenMuteSet: Long)

    suspend fun setMuteAt(conversationId: String, position: Int, millisWhenMuteSet: Long)

    suspend fun pinChat(conversationId: String)

    suspend fun removeChat(conversationId: String)
}
