package me.lordedex.core.utils.data.models.db.dao

import android.database.Cursor
import androidx.paging.PagingSource
import androidx.room.CoroutinesRoom
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.paging.LimitOffsetPagingSource
import androidx.room.withTransaction
import androidx.sqlite.db.SupportSQLiteQuery
import java.util.concurrent.Callable
import kotlinx.coroutines.flow.Flow
import me.lordedex.core.utils.data.models.db.message.Message
import me.lordedex.core.utils.data.models.db.message.MessageEntity
import me.lordedex.core.utils.data.models.db.message.MessageView
import me.lordedex.core.utils.data.models.db.message.MessageWithProfile
import me.lordedex.core.utils.data.models.db.profile.ProfileEntity
import me.lordedex.core.utils.data.models.db.message.StatusDelivery
import me.lordedex.core.utils.data.models.db.message.StatusPreparing

/**
 * MessageDAO on the `messages` table and the MessageView built over it. A Message carries the
 * file and the gif stored under its msgId.
 */
class MessageDAO_Impl(private val __db: RoomDatabase) : MessageDAO() {

    private val __insertionAdapterOfMessageEntity = messageInsertionAdapter(__db, "IGNORE")

    private val __insertionAdapterOfMessageEntity_1 = messageInsertionAdapter(__db, "REPLACE")

    private val __updateAdapterOfMessageEntity = messageUpdateAdapter(__db)

    override suspend fun insertIgnoreInternal(message: MessageEntity): Long = __db.write {
        __insertionAdapterOfMessageEntity.insertAndReturnId(message)
    }

    override suspend fun insertAllInternal(messages: List<MessageEntity>) = __db.write {
        __insertionAdapterOfMessageEntity_1.insert(messages)
    }

    override suspend fun updateReplaceInternal(message: MessageEntity): Int = __db.write {
        __updateAdapterOfMessageEntity.handle(message)
    }

    override suspend fun updateAllInternal(messages: List<MessageEntity>) = __db.write {
        __updateAdapterOfMessageEntity.handleMultiple(messages)
        Unit
    }

    override suspend fun insertOrUpdateMessagesAndUpdateUnreadCount(
        messages: List<MessageEntity>,
        conversationDAO: ConversationDAO,
        conversationsList: List<String>,
        channelsDAO: ChannelsDAO?,
        checkForUpdate: Boolean
    ) = __db.withTransaction {
        super.insertOrUpdateMessagesAndUpdateUnreadCount(messages, conversationDAO, conversationsList, channelsDAO, checkForUpdate)
    }

    override suspend fun getLastMessageEntityForConversationId(chatWith: String, excludeType: Int): MessageEntity? =
        queryEntities("SELECT * FROM messages WHERE chat_with = ? AND type != ? ORDER BY date DESC LIMIT 1", chatWith, excludeType).firstOrNull()

    override suspend fun getLastMessageEntityForConversationId(chatWith: String): MessageEntity? =
        queryEntities("SELECT * FROM messages WHERE chat_with = ? AND isDeleted = 0  ORDER BY date DESC LIMIT 1", chatWith).firstOrNull()

    override suspend fun getLastMessageEntityWithoutExcludedTypes(chatWith: String, excludedTypes: List<Int>): MessageEntity? =
        queryEntities(
            "SELECT * FROM messages WHERE chat_with = ? AND type NOT IN(${placeholders(excludedTypes.size)}) ORDER BY date DESC LIMIT 1",
            chatWith, *excludedTypes.toTypedArray()
        ).firstOrNull()

    override fun getMessagesEntitiesByMsgIds(msgIds: List<String>): List<MessageEntity> {
        __db.assertNotSuspendingTransaction()
        return readMessageEntities(__db.queryCursor("SELECT * FROM messages WHERE msgId IN(${placeholders(msgIds.size)})", *msgIds.toTypedArray()))
    }

    override suspend fun getUnreadMessages(conversationId: String): List<MessageEntity> =
        queryEntities("SELECT * FROM messages WHERE statusDelivery = 1 AND chat_with = ? AND is_incoming = 1", conversationId)

    override suspend fun getMessageEntityByMsgId(msgId: String): MessageEntity? =
        queryEntities("SELECT * FROM messages WHERE msgId = ? LIMIT 1", msgId).firstOrNull()

    override suspend fun getMessageByMsgId(msgId: String): Message? =
        queryMessages("SELECT * FROM messages WHERE msgId = ? LIMIT 1", msgId).firstOrNull()

    override suspend fun getMessagePositionInChat(chatId: String, msgId: String, excludedType: Int): Int = __db.read {
        __db.queryCursor(
            "SELECT COUNT(1) FROM messages WHERE chat_with = ? AND type != ? AND date > (SELECT date FROM messages WHERE msgId = ?)",
            chatId, excludedType, msgId
        ).use { if (it.moveToFirst()) it.getInt(0) else 0 }
    }

    override suspend fun getMessageViewByMessageId(messageId: String): MessageView? = __db.read {
        __db.queryCursor("SELECT * FROM MessageView WHERE msgId = ? LIMIT 1", messageId).use { if (it.moveToFirst()) readMessageView(it) else null }
    }

    override suspend fun getConversationIdByMsgId(msgId: String): String? = __db.read {
        __db.queryCursor("SELECT chat_with FROM messages WHERE msgId = ?", msgId).use { if (it.moveToFirst() && !it.isNull(0)) it.getString(0) else null }
    }

    override fun getPageSourceChatViewMessagesByIdWithFilter(query: SupportSQLiteQuery): PagingSource<Int, MessageView> =
        object : LimitOffsetPagingSource<MessageView>(query, __db, "messages", "files", "gifs") {
            override fun convertRows(cursor: Cursor): List<MessageView> {
                val result = ArrayList<MessageView>(cursor.count)
                while (cursor.moveToNext()) result.add(readMessageView(cursor))
                return result
            }
        }

    override fun getPageSourceChannelMessagesById(sourceId: String, excludedTypes: List<Int>): PagingSource<Int, Message> =
        messagePagingSource(
            "SELECT * FROM messages WHERE chat_with = ? AND isDeleted = 0 AND type NOT IN (${placeholders(excludedTypes.size)}) ORDER BY msgId DESC",
            sourceId, *excludedTypes.toTypedArray()
        )

    override fun getPageSourceChannelMessagesById(sourceId: String): PagingSource<Int, Message> =
        messagePagingSource("SELECT * FROM messages WHERE chat_with = ? AND isDeleted = 0 ORDER BY msgId DESC", sourceId)

    override suspend fun getNonDeliveredMessages(statusPreparing: Int): List<MessageEntity> = queryEntities(
        "SELECT * FROM messages WHERE statusDelivery = 0 AND is_incoming = 0 AND statusPreparing = ? AND serverDelivered = 0",
        statusPreparing
    )

    override suspend fun getNewestMessageForConversation(conversationId: String): MessageEntity? =
        queryEntities("SELECT * FROM messages WHERE chat_with = ? ORDER BY tsDelivery DESC LIMIT 1 ", conversationId).firstOrNull()

    override suspend fun getNewestGroupMessageById(id: String): MessageEntity =
        checkNotNull(queryEntities("SELECT * FROM messages WHERE chat_with = ? ORDER BY tsDelivery DESC LIMIT 1", id).firstOrNull()) {
            "no message in $id"
        }

    override suspend fun markMessageAsDeleted(msgId: String) =
        __db.executeSql("UPDATE messages SET isDeleted = 1 WHERE msgId = ?", msgId)

    override fun getMessagesByPrepareStatus(status: Int): Flow<List<Message>> =
        messagesFlow("SELECT * FROM messages WHERE statusPreparing = ?", status)

    override suspend fun clearMessageByConversationId(conversationId: String) =
        __db.executeSql("DELETE FROM messages WHERE chat_with = ?", conversationId)

    override fun getAllMediaMessagesForConversationFlow(conversationId: String): Flow<List<MessageWithProfile>> =
        CoroutinesRoom.createFlow(__db, false, arrayOf("messages", "files", "gifs", "profiles"), Callable {
            val messages = attachFilesAndGifs(__db, readMessageEntities(__db.queryCursor("SELECT * FROM messages WHERE chat_with = ? ORDER BY date DESC", conversationId)))
            val profiles = HashMap<String, ProfileEntity>()
            messages.map { it.messageEntity.msgFrom }.distinct().chunked(999).forEach { ids ->
                forEachRow(__db, "SELECT * FROM profiles WHERE idProfile IN (${placeholders(ids.size)})", ids) {
                    val profile = readProfileEntity(it)
                    profiles[profile.idProfile] = profile
                }
            }
            messages.map { MessageWithProfile(it, profiles[it.messageEntity.msgFrom]) }
        })

    override suspend fun getAllMediaMessagesForConversation(conversationId: String): List<Message> =
        queryMessages("SELECT * FROM messages WHERE chat_with = ?", conversationId)

    override suspend fun getFirstMessageByStatus(status: Int): Message? =
        queryMessages("SELECT * FROM messages WHERE statusPreparing = ? LIMIT 1", status).firstOrNull()

    override suspend fun getMessagesByType(conversationId: String, types: List<String>): List<Message> = queryMessages(
        "SELECT * FROM messages WHERE chat_with = ? AND type IN (${placeholders(types.size)}) ORDER BY date DESC",
        conversationId, *types.toTypedArray()
    )

    override suspend fun updateMessageProgressPreparing(msgId: String, progress: Int) =
        __db.executeSql("UPDATE messages SET progressPreparing = ? WHERE msgId = ?", progress, msgId)

    override suspend fun updateMessagePrepareStatus(msgId: String, statusPreparing: Int) =
        __db.executeSql("UPDATE messages SET statusPreparing = ? WHERE msgId = ?", statusPreparing, msgId)

    override suspend fun updateMessageTime(msgId: String, time: Long) =
        __db.executeSql("UPDATE messages SET date = ? WHERE msgId = ?", time, msgId)

    override suspend fun setMessageAsEdited(msgId: String, newMessageText: String, newMessageInfo: String) = __db.executeSql(
        "UPDATE messages SET isEdited = 1, message_text = ?, msg_info = ?, notified = 0 WHERE msgId = ?",
        newMessageText, newMessageInfo, msgId
    )

    override suspend fun updateChannelMsgLikeStateByMsgId(msgId: String, likes: Long, dislikes: Long, likeState: Int) =
        __db.executeSql("UPDATE messages SET likes = ?, dislikes = ?, likeState = ? WHERE msgId = ?", likes, dislikes, likeState, msgId)

    override suspend fun setChannelMessagesLikeStateById(messageId: String, newLikeState: Int) =
        __db.executeSql("UPDATE messages SET likeState = ? WHERE msgId = ?", newLikeState, messageId)

    override suspend fun setMessageServerDelivered(msgId: String) =
        __db.executeSql("UPDATE messages SET serverDelivered = 1 WHERE msgId = ?", msgId)

    override suspend fun updateMessageTypeAndInfo(type: Int, msgInfo: String, msgId: String) =
        __db.executeSql("UPDATE messages SET type = ?, msg_info = ? WHERE msgId = ?", type, msgInfo, msgId)

    override suspend fun setMessageStatusById(status: Int, msgId: String) =
        __db.executeSql("UPDATE messages SET statusDelivery = ? WHERE msgId = ?", status, msgId)

    override suspend fun updateMessageNotified(msgId: String) =
        __db.executeSql("UPDATE messages SET notified = 1 WHERE msgId = ?", msgId)

    override suspend fun makeMessagesSeenByConversationId(conversationId: String, statusDelivery: Int) =
        __db.executeSql("UPDATE messages SET statusDelivery = ? WHERE chat_with = ? AND is_incoming = 1", statusDelivery, conversationId)

    override suspend fun setMessagePrepareStateById(msgId: String, ordinal: Int, millis: Long) =
        __db.executeSql("UPDATE messages SET statusPreparing = ?, tsPreparing = ? WHERE msgId = ?", ordinal, millis, msgId)

    override fun getMessagesForNotification(): Flow<List<Message>> =
        messagesFlow("SELECT * FROM messages WHERE notified = 0 AND is_incoming = 1")





    private suspend fun queryEntities(sql: String, vararg args: Any): List<MessageEntity> =
        __db.read { readMessageEntities(__db.queryCursor(sql, *args)) }

    private suspend fun queryMessages(sql: String, vararg args: Any): List<Message> =
        __db.read { attachFilesAndGifs(__db, readMessageEntities(__db.queryCursor(sql, *args))) }

    private fun messagesFlow(sql: String, vararg args: Any): Flow<List<Message>> =
        CoroutinesRoom.createFlow(__db, false, arrayOf("messages", "files", "gifs"), Callable {
            attachFilesAndGifs(__db, readMessageEntities(__db.queryCursor(sql, *args)))
        })

    private fun messagePagingSource(sql: String, vararg args: Any): PagingSource<Int, Message> {
        val statement = RoomSQLiteQuery.acquire(sql, args.size)
        args.forEachIndexed { index, arg -> bindArg(statement, index + 1, arg) }
        return object : LimitOffsetPagingSource<Message>(statement, __db, "messages", "files", "gifs") {
            override fun convertRows(cursor: Cursor): List<Message> {
                val entities = ArrayList<MessageEntity>(cursor.count)
                while (cursor.moveToNext()) entities.add(readMessageEntity(cursor))
                return attachFilesAndGifs(__db, entities)
            }
        }
    }

    private fun readMessageView(cursor: Cursor): MessageView = MessageView(
        id = cursor.string("msgId") ?: "",
        date = cursor.long("date"),
        messageText = cursor.string("message_text"),
        msgInfo = cursor.string("msg_info"),
        type = cursor.int("type"),
        chatWith = cursor.string("chat_with") ?: "",
        msgFrom = cursor.string("msg_from") ?: "",
        msgTo = cursor.string("msg_to") ?: "",
        isIncoming = cursor.boolean("is_incoming"),
        isEdited = cursor.boolean("isEdited"),
        statusDelivery = StatusDelivery.fromOrdinal(cursor.int("statusDelivery")),
        statusPreparing = StatusPreparing.values()[cursor.int("statusPreparing")],
        isGroup = cursor.boolean("isGroup"),
        msgIdToReply = cursor.string("msgIdToReply"),
        progressPreparing = cursor.int("progressPreparing"),
        fileId = cursor.string("file_id"),
        fileType = cursor.string("file_type"),
        fileName = cursor.string("file_name"),
        fileSize = cursor.nullableLong("file_size"),
        fileLocalPath = cursor.string("file_local_path"),
        fileRemotePath = cursor.string("file_remote_path"),
        previewBase64 = cursor.string("previewBase64"),
        isDownloaded = cursor.nullableLong("file_is_downloaded")?.let { it != 0L },
        sourceID = cursor.string("source_id"),
        sourceType = cursor.int("source_type"),
        sourceMsgFrom = cursor.string("source_msg_from"),
        sourceMessageText = cursor.string("source_message_text"),
        sourceMsgInfo = cursor.string("source_msg_info"),
        sourceFileLocalPath = cursor.string("source_file_local_path"),
        sourceFileBase64 = cursor.string("source_file_base_64"),
        sourceFileID = cursor.string("source_file_id"),
        gifId = cursor.string("gif_id"),
        gifUrl = cursor.string("gif_url"),
        gifPreview = cursor.string("gif_preview"),
        gifWidth = cursor.nullableLong("gif_width")?.toInt(),
        gifHeight = cursor.nullableLong("gif_height")?.toInt(),
    )

    companion object {
        @JvmStatic
        fun getRequiredConverters(): List<Class<*>> = emptyList()
    }
}
