package repository

import android.net.Uri
import java.io.File
import me.lordedex.core.utils.arch.ServiceResult
import me.lordedex.core.utils.data.models.db.message.MessageEntity
import me.lordedex.core.utils.data.models.server.ReportMessage
import kotlinx.coroutines.flow.Flow
import me.lordedex.core.utils.data.models.adapter.stickers.StickerDialogDisplayableItem
import me.lordedex.core.utils.data.models.db.conversations.Conversation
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
import me.lordedex.feature.chats.presentation.views.inputview.TypingStatus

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

    /** The user's own id, as a message's sender. */
    suspend fun getOwnerId(): String

    /** Who owns a received message: its sender's id; none for the user's own message or an unknown one. */
    suspend fun getOwnerId(messageId: String): String?

    suspend fun getMessage(messageId: String): Message?

    suspend fun getGroup(groupId: String): GroupEntity?
    suspend fun reportMessage(reportMessage: ReportMessage): ServiceResult<String>

    /** The conversation is open: its unread count is cleared. */
    suspend fun onConversationOpened(conversationId: String)

    /** Keeps the id of the chat the user has open ("" for none). */
    fun setActiveChatId(chatId: String)

    suspend fun markAllMessagesSeen(conversationId: String)

    /** The conversation's messages the user has not seen yet. */
    suspend fun getUnseenMessages(conversationId: String): List<MessageEntity>

    /** Stores a message the user has seen as seen, and tells its sender. */
    suspend fun sendMessageSeenStatus(msgFrom: String, msgId: String, chatWith: String)

    /** The text left in the conversation's input, shown again when it opens. */
    suspend fun updateDraftMessage(conversationId: String, draftMessage: String?)

    /** The user's typing goes to the other side through the engine. */
    suspend fun sendTypingStatus(status: TypingStatus, sendTo: String)

    /** The conversation's unread count, last message and time brought up to its stored messages. */
    suspend fun updateConversation(conversationId: String)

    suspend fun updateStatusPreparing(messageId: String, status: StatusPreparing)

    suspend fun updateStatusDelivery(messageId: String, status: StatusDelivery)

    /** Stores the message as waiting to be sent. */
    suspend fun prepareForSending(message: Message)

    /** Sends the message (a text through the engine) and stores it. */
    suspend fun sendMessage(message: Message)

    suspend fun sendImage(conversationId: String, path: String, comment: String)

    suspend fun sendVideo(conversationId: String, path: String, comment: String)

    /** Sends the user's profile as a contact message. */
    suspend fun sendContact(userId: String, isGroupChat: Boolean, conversationId: String): Result<Unit>

    /** Sends the file at the path as a message of its type. */
    suspend fun makeMessageFromFilePath(filePath: String, conversationId: String)

    /** Copies the file behind the uri into the app's files and sends it. */
    suspend fun cacheFileByUri(uri: Uri, conversationId: String)

    /** The message type of a picked file by its name. */
    fun getMessageType(source: String): MessageType

    /** The folder a conversation's files of the type are kept in. */
    fun getMediaFolder(conversationId: String, conversationType: ConversationType, messageType: MessageType): File

    suspend fun getSticker(stickerId: String): StickerEntity?

    /** The user's sticker packs, as the sticker panel shows them. */
    fun getStickerItems(): Flow<List<StickerDialogDisplayableItem>>

    suspend fun getMyStickers(): List<StickerDialogDisplayableItem>

    /** Mentioned ids and the names they show as (none are stored outside group chats). */
    fun getMetaDataMap(): Map<String, String>

    /** A conversation's images and videos that are not deleted, the latest first, with their senders. */
    fun getMediaMessages(chatWith: String): Flow<List<MessageWithProfile>>

    /** Does what the full screen viewer's menu item asks for the message (its delete). */
    suspend fun handleMenuAction(menuItem: PopupMenuItem, msgId: String)

    /** Deletes the message here and, for everyone, through the engine as well. */
    suspend fun deleteMessage(msgId: String, deleteForAll: Boolean)

    /** The file server's address, which a file's remote path starts with. */
    fun getRemoteFilePath(): String

    /** Stores the file server's link of the file, by its file id. */
    suspend fun fetchFileRemotePath(fileEntity: FileEntity)

    suspend fun getUpdatedFile(msgId: String): FileEntity?

    /** The file id the server keeps the file of the key under (the key ends with the message's id). */
    suspend fun requestFileId(requestId: String, key: String, isMedia: Boolean): ServiceResult<String>

    /** The file's bytes and name from the file server; null when it can't be had. */
    suspend fun downloadFile(fileId: String, chatRoomId: String?, peerJid: String?): Pair<ByteArray, String>?

    suspend fun updateFileLocalPath(ownerFileId: String, msgId: String, fileId: String, localPath: String)
}
