package repository

import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap
import com.zalrebex.pinngleme.core.HTTPServices
import com.zalrebex.pinngleme.core.wrapper.LordedexMeWrapper
import com.zalrebex.pinngleme.core.model.sms.ReportMessage as SmsReportMessage
import com.zalrebex.pinngleme.core.model.sms.enums.REPORT_ACTION
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import logging.Logger
import me.lordedex.core.utils.arch.ServiceResult
import me.lordedex.core.utils.data.models.db.message.MessageEntity
import me.lordedex.core.utils.data.models.server.ReportMessage
import kotlinx.coroutines.flow.Flow
import me.lordedex.core.utils.data.DataClientApi
import me.lordedex.core.utils.data.models.db.LordedexDB
import me.lordedex.core.utils.data.models.db.conversations.Conversation
import me.lordedex.core.utils.data.models.adapter.stickers.StickerDialogDisplayableItem
import me.lordedex.core.utils.data.models.db.conversations.ConversationType
import me.lordedex.core.utils.data.models.db.group.GroupEntity
import me.lordedex.core.utils.data.models.db.message.FileEntity
import me.lordedex.core.utils.data.models.db.message.Message
import me.lordedex.core.utils.data.models.db.message.MessageType
import me.lordedex.core.utils.data.models.db.message.MessageWithProfile
import me.lordedex.core.utils.data.models.db.message.StatusDelivery
import me.lordedex.core.utils.data.models.db.message.StatusPreparing
import me.lordedex.core.utils.data.models.db.stickers.StickerEntity
import me.lordedex.core.utils.ui.dialog.mute.MuteOption
import me.lordedex.core.utils.ui.dialog.popup.PopupMenuItem
import me.lordedex.core.utils.ui.dialog.popup.PopupMenuItemType
import me.lordedex.feature.chats.presentation.views.inputview.TypingStatus
import me.lordedex.core.utils.arch.ServiceResultEnum
import okhttp3.OkHttpClient
import okhttp3.Request
import media.MediaUrlUtils

/** The chat the user has open, one for the app (each view model gets a repository of its own); nothing reads it yet. */
@Volatile
private var activeChatId = ""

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

    /** A message the user's screen saves (the location screen's) is stored and goes out, as ChatRepository.sendMessage does both. */
    override suspend fun saveMessage(message: Message) = chatRepository.sendMessage(message)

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

    override suspend fun getOwnerId(messageId: String): String? =
        getMessage(messageId)?.messageEntity?.takeIf { it.isIncoming }?.msgFrom

    override suspend fun getMessage(messageId: String): Message? = chatRepository.getMessage(messageId)

    override suspend fun getGroup(groupId: String): GroupEntity? = database.groupDAO().getGroupEntityById(groupId)
    override suspend fun reportMessage(reportMessage: ReportMessage): ServiceResult<String> =
        withContext(Dispatchers.IO) {
            with(reportMessage) { HTTPServices.sendReportMessage(SmsReportMessage(msgId, pid, REPORT_ACTION.valueOf(type.name), description)) }
                ?: ServiceResult()
        }

    override suspend fun onConversationOpened(conversationId: String) =
        database.conversationDAO().clearUnreadMessagesCount(conversationId)

    override fun setActiveChatId(chatId: String) {
        activeChatId = chatId
    }

    override suspend fun markAllMessagesSeen(conversationId: String) =
        database.messageDAO().makeMessagesSeenByConversationId(conversationId)

    override suspend fun getUnseenMessages(conversationId: String): List<MessageEntity> =
        database.messageDAO().getUnreadMessages(conversationId)

    /** ChatRepository.markMessageSeen stores it seen (the tab's unread count drops) and tells its sender, a group member as "member/group". */
    override suspend fun sendMessageSeenStatus(msgFrom: String, msgId: String, chatWith: String) = chatRepository.markMessageSeen(msgId)

    override suspend fun updateDraftMessage(conversationId: String, draftMessage: String?) {
        database.conversationDAO().updateDraftMessage(conversationId, draftMessage.orEmpty(), System.currentTimeMillis())
    }

    override suspend fun sendTypingStatus(status: TypingStatus, sendTo: String) {
        LordedexMeWrapper.sendTyping(sendTo, status == TypingStatus.TYPING)
    }

    override suspend fun updateConversation(conversationId: String) =
        database.messageDAO().updateLastMessageForConversation(conversationId, database.conversationDAO(), database.channelsDAO())

    override suspend fun updateStatusPreparing(messageId: String, status: StatusPreparing) =
        database.messageDAO().updateMessagePrepareStatus(messageId, status.ordinal)

    override suspend fun updateStatusDelivery(messageId: String, status: StatusDelivery) =
        database.messageDAO().setMessageStatusById(status.ordinal, messageId)

    /** A new message (no id yet) is stored by sendMessage under the id the engine gives it. */
    override suspend fun prepareForSending(message: Message) {
        message.messageEntity.statusPreparing = StatusPreparing.WAITING
        if (message.messageEntity.msgId.isNotEmpty()) database.messageDAO().upsert(message.messageEntity)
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

    override fun getMediaMessages(chatWith: String): Flow<List<MessageWithProfile>> =
        database.messageDAO().getAllMediaMessagesForConversationFlow(chatWith).map { messages ->
            messages.filter {
                !it.message.messageEntity.isDeleted && it.message.messageEntity.type in MEDIA_TYPES
            }
        }

    override suspend fun handleMenuAction(menuItem: PopupMenuItem, msgId: String) = when (menuItem.type) {
        PopupMenuItemType.DELETE -> chatRepository.deleteMessage(msgId)
        else -> Logger.w("-> menu item %s not handled for %s", menuItem.type, msgId)
    }

    override suspend fun deleteMessage(msgId: String, deleteForAll: Boolean) = chatRepository.deleteMessage(msgId, deleteForAll)

    override fun getRemoteFilePath(): String = chatRepository.getFileServerUrl()

    override suspend fun fetchFileRemotePath(fileEntity: FileEntity) {
        if (fileEntity.fileId.isNotEmpty()) database.fileDAO().upsert(fileEntity.apply { fileRemotePath = MediaUrlUtils.buildRemotePath(fileId) })
    }

    override suspend fun getUpdatedFile(msgId: String): FileEntity? = chatRepository.getFileByMessageId(msgId)

    override suspend fun requestFileId(requestId: String, key: String, isMedia: Boolean): ServiceResult<String> {
        val fileId = getUpdatedFile(key.substringAfterLast('/'))?.fileId
        Logger.d("-> request %s for %s: %s", requestId, key, fileId)
        return ServiceResult<String>(if (fileId.isNullOrEmpty()) ServiceResultEnum.FAILED else ServiceResultEnum.SUCCESS)
            .apply { body = fileId }
    }

    override suspend fun downloadFile(fileId: String, chatRoomId: String?, peerJid: String?): Pair<ByteArray, String>? =
        withContext(Dispatchers.IO) {
            Logger.d("-> download %s of %s", fileId, chatRoomId ?: peerJid)
            runCatching {
                httpClient.newCall(Request.Builder().url(MediaUrlUtils.url(fileId)).build()).execute().use { response ->
                    if (!response.isSuccessful) return@use null
                    response.body?.bytes()?.let { it to MediaUrlUtils.normalize(fileId) }
                }
            }.onFailure { Logger.warn(it, "-> download of %s", fileId) }.getOrNull()
        }

    override suspend fun updateFileLocalPath(ownerFileId: String, msgId: String, fileId: String, localPath: String) =
        database.fileDAO().updateFileLocalPath(msgId, localPath, true)

    private val httpClient by lazy { OkHttpClient() }

    private companion object {
        val MEDIA_TYPES = setOf(MessageType.IMAGE.ordinal, MessageType.VIDEO.ordinal)
    }
}
