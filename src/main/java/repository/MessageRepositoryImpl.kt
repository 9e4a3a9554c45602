package repository

import com.zalrebex.pinngleme.core.HTTPServices
import javax.inject.Inject
import logging.Logger
import me.lordedex.core.utils.arch.ServiceResult
import kotlinx.coroutines.flow.Flow
import me.lordedex.core.utils.data.DataClientApi
import me.lordedex.core.utils.data.models.db.LordedexDB
import me.lordedex.core.utils.data.models.db.conversations.Conversation
import me.lordedex.core.utils.data.models.db.message.Message
import me.lordedex.core.utils.ui.dialog.mute.MuteOption

/**
 * Conversations and messages of the app's Room database; contact loading is left to the next
 * sync, which these calls request.
 */
class MessageRepositoryImpl @Inject constructor(
    private val database: LordedexDB,
    private val dataClientApi: DataClientApi,
) : MessageRepository {

    override fun conversationFlow(conversationId: String): Flow<Conversation?> =
        database.conversationDAO().getConversationById(conversationId)

    override suspend fun getCurrentUserId(): String = dataClientApi.currentProfileId().orEmpty()

    override suspend fun getCurrentJid(): String = getCurrentUserId()

    override suspend fun getCookieString(): String =
        HTTPServices.loadCookies().orEmpty().joinToString("; ") { "${it.name}=${it.value}" }

    override suspend fun sendQrCode(qrCode: String): ServiceResult<String> =
        runCatching { HTTPServices.sendQR(qrCode, getCurrentUserId(), dataClientApi.getToken().orEmpty()) }
            .onFailure { Logger.warn(it, "-> qr code") }.getOrNull() ?: ServiceResult()

    override suspend fun saveMessage(message: Message) {
        database.messageDAO().upsert(message.messageEntity)
    }

    override suspend fun loadChats(query: String) {
        val conversations = database.conversationDAO().getAllConversationsSortedUpdateDateDesc().orEmpty()
        conversations.filterNotNull().forEach {
            database.conversationDAO().updateUnreadCount(it.conversationEntity.convJid)
        }
    }

    override suspend fun loadContacts() = dataClientApi.setNeedSync(true)

    override suspend fun refreshContacts() = dataClientApi.resetLastSync(0)

    override suspend fun getMute(conversationId: String): MuteOption =
        database.conversationDAO().getConversationEntityById(conversationId)?.muteValue ?: MuteOption.NOT_MUTED

    override suspend fun setMute(conversationId: String, mute: MuteOption, millisWhenMuteSet: Long) =
        dataClientApi.updateConversationMuteStatus(conversationId, mute, millisWhenMuteSet)

    override suspend fun setMuteAt(conversationId: String, position: Int, millisWhenMuteSet: Long) =
        database.conversationDAO().doConversationMute(conversationId, position, millisWhenMuteSet)

    override suspend fun pinChat(conversationId: String) = database.conversationDAO().pinChat(conversationId)

    override suspend fun removeChat(conversationId: String) =
        database.conversationDAO().removeConversationById(conversationId)
}
