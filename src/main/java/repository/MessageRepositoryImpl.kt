package repository

import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap
import com.zalrebex.pinngleme.core.HTTPServices
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import logging.Logger
import me.lordedex.core.utils.arch.ServiceResult
import kotlinx.coroutines.flow.Flow
import me.lordedex.core.utils.data.DataClientApi
import me.lordedex.core.utils.data.models.db.LordedexDB
import me.lordedex.core.utils.data.models.db.conversations.Conversation
import me.lordedex.core.utils.data.models.adapter.stickers.StickerDialogDisplayableItem
import me.lordedex.core.utils.data.models.db.conversations.ConversationType
import me.lordedex.core.utils.data.models.db.message.Message
import me.lordedex.core.utils.data.models.db.message.MessageType
import me.lordedex.core.utils.data.models.db.message.StatusDelivery
import me.lordedex.core.utils.data.models.db.message.StatusPreparing
import me.lordedex.core.utils.data.models.db.stickers.StickerEntity
import me.lordedex.core.utils.ui.dialog.mute.MuteOption

/**
 * Conversations and messages of the app's Room database; contact loading is left to the next
 * sync, which these calls request.
 */
class MessageRepositoryImpl @Inject constructor(
    @ApplicationContext private val context: Context,
    private val database: LordedexDB,
    private val dataClientApi: DataClientApi,
    private val chatRepository: ChatRepository,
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

    override suspend fun getOwnerId(): String = getCurrentUserId()

    override suspend fun getMessage(messageId: String): Message? = chatRepository.getMessage(messageId)

    override suspend fun onConversationOpened(conversationId: String) =
        database.conversationDAO().clearUnreadMessagesCount(conversationId)

    override suspend fun markAllMessagesSeen(conversationId: String) =
        database.messageDAO().makeMessagesSeenByConversationId(conversationId)

    override suspend fun updateConversation(conversationId: String) =
        database.messageDAO().updateLastMessageForConversation(conversationId, database.conversationDAO(), database.channelsDAO())

    override suspend fun updateStatusPreparing(messageId: String, status: StatusPreparing) =
        database.messageDAO().updateMessagePrepareStatus(messageId, status.ordinal)

    override suspend fun updateStatusDelivery(messageId: String, status: StatusDelivery) =
        database.messageDAO().setMessageStatusById(status.ordinal, messageId)

    override suspend fun prepareForSending(message: Message) {
        message.messageEntity.statusPreparing = StatusPreparing.WAITING
        saveMessage(message)
    }

    override suspend fun sendMessage(message: Message) = chatRepository.sendMessage(message)

    override suspend fun sendImage(conversationId: String, path: String, comment: String) =
        chatRepository.sendImage(conversationId, path, comment, null)

    override suspend fun sendVideo(conversationId: String, path: String, comment: String) =
        chatRepository.sendFile(conversationId, path, comment, null)

    override suspend fun sendContact(userId: String, isGroupChat: Boolean, conversationId: String): Result<Unit> = runCatching {
        val profile = checkNotNull(database.profileDAO().getFullProfileByUid(userId)) { "no profile $userId" }
        sendMessage(Message.fromProfile(profile, getOwnerId(), conversationId, ""))
    }

    override suspend fun makeMessageFromFilePath(filePath: String, conversationId: String) =
        if (getMessageType(filePath) == MessageType.IMAGE) sendImage(conversationId, filePath, "")
        else chatRepository.sendFile(conversationId, filePath, "", null)

    override suspend fun cacheFileByUri(uri: Uri, conversationId: String) {
        val target = withContext(Dispatchers.IO) {
            val name = uri.lastPathSegment?.substringAfterLast('/') ?: System.currentTimeMillis().toString()
            File(context.cacheDir, name).also { file ->
                context.contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } }
            }
        }
        makeMessageFromFilePath(target.absolutePath, conversationId)
    }

    override fun getMessageType(source: String): MessageType {
        val mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(File(source).extension.lowercase()).orEmpty()
        return when {
            mime.startsWith("image/") -> MessageType.IMAGE
            mime.startsWith("video/") -> MessageType.VIDEO
            mime.startsWith("audio/") -> MessageType.VOICE
            else -> MessageType.FILE
        }
    }

    override fun getMediaFolder(conversationId: String, conversationType: ConversationType, messageType: MessageType): File =
        File(context.filesDir, "media/${conversationType.name.lowercase()}/$conversationId/${messageType.name.lowercase()}")

    override suspend fun getSticker(stickerId: String): StickerEntity? = database.stickersDAO().getStickerById(stickerId)

    override fun getStickerItems(): Flow<List<StickerDialogDisplayableItem>> =
        database.stickersDAO().getMyStickerPacks().map { packs ->
            val cookie = getCookieString()
            packs.map { StickerDialogDisplayableItem.fromStickerPackEntity(it, cookie) }
        }

    override suspend fun getMyStickers(): List<StickerDialogDisplayableItem> {
        val cookie = getCookieString()
        return database.stickersDAO().getMyStickerPacks().first().map { StickerDialogDisplayableItem.fromStickerPackEntity(it, cookie) }
    }

    override fun getMetaDataMap(): Map<String, String> = emptyMap()
}
