/*
 * Room data-access object for the message table, where Room generates the abstract queries and
 * writes and the concrete methods wrap them. Every concrete write first passes each entity through
 * validateEntity, so a null or blank msgInfo is stored as an empty string. The batch entry point,
 * insertOrUpdateMessagesAndUpdateUnreadCount, writes the messages first. Then, for each listed
 * conversation, it refreshes the unread count and calls updateLastMessageForConversation, which
 * copies the newest qualifying message into the conversation or channel row. Reads return rows as
 * MessageEntity, Message, MessageView or MessageWithProfile, one-shot or as PagingSource or Flow.
 */
package me.lordedex.core.utils.data.models.db.dao

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RawQuery
import androidx.room.Transaction
import androidx.room.Update
import ids.IdUtils
import me.lordedex.core.utils.data.models.db.message.MessageStatus
import androidx.sqlite.db.SupportSQLiteQuery
import kotlinx.coroutines.flow.Flow
import me.lordedex.core.utils.data.models.db.message.Message
import me.lordedex.core.utils.data.models.db.message.MessageEntity
import me.lordedex.core.utils.data.models.db.message.MessageType
import me.lordedex.core.utils.data.models.db.message.MessageView
import me.lordedex.core.utils.data.models.db.message.MessageWithProfile
import me.lordedex.core.utils.data.models.db.message.StatusDelivery
import me.lordedex.core.utils.data.models.db.message.StatusPreparing

/**
 * Room generates the subclass that implements the abstract members; the open transactional method
 * is overridden by it so its body runs inside a transaction.
 */
@Dao
abstract class MessageDAO {

    /**
     * With IGNORE, a row whose key already exists is skipped and Room returns -1 instead of a new
     * row id; upsert relies on that value.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract suspend fun insertIgnoreInternal(message: MessageEntity): Long

    /**
     * The caller's entity is changed in place by validateEntity before insertion, so the caller
     * sees the normalised msgInfo afterwards.
     */
    suspend fun insertIgnore(message: MessageEntity): Long {
        return insertIgnoreInternal(validateEntity(message))

    }

    /**
     * With REPLACE, an incoming row whose key already exists deletes the stored row and inserts
     * the new one in its place.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertAllInternal(messages: List<MessageEntity>)

    /**
     * Used both for plain batch inserts and for the not-yet-stored subset in the transactional
     * method, so existing rows passed here are overwritten whole.
     */
    suspend fun insertAll(messages: List<MessageEntity>) {
        insertAllInternal(messages.map { validateEntity(it) })
    }

    /**
     * Rows are matched by primary key, and the return value counts the rows actually changed, so
     * zero means no stored row had that key.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun updateReplaceInternal(message: MessageEntity): Int

    /**
     * Returns 0 when the message is not stored yet; it never inserts.
     */
    suspend fun updateReplace(message: MessageEntity): Int {
        return updateReplaceInternal(validateEntity(message))

    }

    /**
     * Inserts the message if it is not stored yet, otherwise replaces the stored one.
     * @return -1 if the message was inserted, else the number of updated rows
     * */
    suspend fun upsert(message: MessageEntity): Long {
        // validateEntity is applied again inside insertIgnore; this is harmless because it only
        // ever turns a null or blank msgInfo into an empty string.
        val validEntity = validateEntity(message)
        var result = -1L
        // For a new message the insert returns a row id such as 42, so result stays -1; for a
        // stored one it returns -1, the update runs and result becomes its count, usually 1.
        if (insertIgnore(validEntity) == -1L) {
            result = updateReplaceInternal(validEntity).toLong()
        }
        return result
    }

    @Update(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun updateAllInternal(messages: List<MessageEntity>)

    /**
     * Updates a batch of messages which already exist, matched by their msgId.
     * @param messages Make sure the primary key field contains a valid value.
     * */
    private suspend fun updateAll(messages: List<MessageEntity>) {
        updateAllInternal(messages.map { validateEntity(it) })
    }

    /**
     * Mutates and returns the same instance; both null and "   " become "", while any other text
     * is left untouched.
     */
    private fun validateEntity(message: MessageEntity): MessageEntity {
        if (message.msgInfo.isNullOrBlank()) {
            message.msgInfo = ""
        }
        return message
    }

    /**
     * The overload below drops the type filter, while this one leaves out exactly one type, given
     * as an int.
     */
    @Query("SELECT * FROM ${MessageEntity.TABLE_NAME} WHERE (chatWith = :chatWith) AND (type != :excludeType) ORDER BY date DESC LIMIT 1")
    abstract suspend fun getLastMessageEntityForConversationId(
        chatWith: String,
        excludeType: Int
    ): MessageEntity?

    @Query("SELECT * FROM ${MessageEntity.TABLE_NAME} WHERE (chatWith = :chatWith) ORDER BY date DESC LIMIT 1")
    abstract suspend fun getLastMessageEntityForConversationId(
        chatWith: String
    ): MessageEntity?

    /**
     * Although method name sounds like getting whole last message, But it technically returns the last message entity
     * for given Conversation except..\
     * Those messages types that are given in excludedTypes.
     * */
    @Query("SELECT * FROM ${MessageEntity.TABLE_NAME} WHERE ((msgFrom = :chatWith) AND ( type NOT IN( :excludedTypes ))) ORDER BY date DESC LIMIT 1")
    abstract suspend fun getLastMessageEntityWithoutExcludedTypes(
        chatWith: String,
        excludedTypes: List<Int> = MessageType.defaultExcludeOrdinalMessageTypes
    ): MessageEntity?

    /**
     * Gets entire list of messages for given ids, Of whatever type of chat it came from.
     * It's used in context of duplication prevention.
     * @param msgIds List of message ids, It's used in where clause \
     * @return list of entities already exists in database.
     * */
    @Query("Select * FROM ${MessageEntity.TABLE_NAME} WHERE msgId IN( :msgIds )")
    abstract fun getMessagesEntitiesByMsgIds(msgIds: List<String>): List<MessageEntity>

    /**
     * All writes in the body, including the chunked lookups, run as one Room transaction, so a
     * failure part way leaves no partial batch from this DAO.
     */
    @Transaction
    open suspend fun insertOrUpdateMessagesAndUpdateUnreadCount(
        messages: List<MessageEntity>,
        conversationDAO: ConversationDAO,
        conversationsList: List<String>,
        channelsDAO: ChannelsDAO? = null,
        checkForUpdate: Boolean = false
    ) {
        // Without checkForUpdate every message goes through insertAll, so any stored row with the
        // same key is replaced wholesale rather than merged.
        if (!checkForUpdate) {
            insertAll(messages)
        } else {
            val existsMsgList: MutableList<MessageEntity> = ArrayList()
            val noExistsMsgList: MutableList<MessageEntity> = ArrayList()

            // Looks up which of the messages are already stored, in chunks of 500 ids for large lists
            val dbMessages =
                if (messages.size < 500) {
                    // Fewer than 500 messages use one lookup; exactly 500 or more take the chunked
                    // branch.
                    getMessagesEntitiesByMsgIds(messages.map { it.msgId })
                } else {
                    // For example, 1,200 messages are split into chunks of 500, 500 and 200,
                    // giving three IN queries whose results are gathered into one list.
                    mutableListOf<MessageEntity>().also { bigDbMessagesList ->
                        messages.chunked(500) { list ->
                            bigDbMessagesList.addAll(
                                getMessagesEntitiesByMsgIds(
                                    list.map { message -> message.msgId }
                                )
                            )
                        }
                    }
                }

            // Each incoming message is matched by a linear search of the stored rows, so the cost
            // grows with the product of the two list sizes.
            messages.forEach { messageEntity ->
                val contains = dbMessages.find { it.msgId == messageEntity.msgId }
                // A msgId that appears twice in the input and is not stored lands twice in
                // noExistsMsgList, and REPLACE keeps the later one.
                if (contains == null) {
                    noExistsMsgList.add(messageEntity)
                } else {
                    // The stored row object, not the incoming one, is queued and then handed to
                    // MessageEntity.safeUpdateFields; whatever that call leaves on it is what
                    // updateAll writes back.
                    existsMsgList.add(contains)
                    MessageEntity.safeUpdateFields(contains, messageEntity)
                }
            }

            // Inserts run before updates, and both are skipped when their list is empty, so no
            // empty batch reaches Room.
            if (noExistsMsgList.isNotEmpty()) {
                insertAll(noExistsMsgList)
            }

            if (existsMsgList.isNotEmpty()) {
                updateAll(existsMsgList)
            }
        }

        // Runs after the writes, so both refreshes see the new rows; an id is refreshed even if no
        // message in the batch belonged to it, and an empty list refreshes nothing.
        conversationsList.forEach { conversationId ->
            conversationDAO.updateUnreadCount(conversationId)
            updateLastMessageForConversation(conversationId, conversationDAO, channelsDAO)
        }
    }

    /**
     * Updates the last message of a conversation, or the last updated timestamp of a channel.
     * @param channelsDAO Only needed when this method is used for Channels
     * */
    suspend fun updateLastMessageForConversation(
        conversationId: String,
        conversationDAO: ConversationDAO,
        channelsDAO: ChannelsDAO?
    ) {
        // Uses the default excluded types. When nothing qualifies, the placeholder clears the
        // conversation's last message to an empty id and text with date 0, and for a channel it
        // sets the timestamp to 0.
        val latestMsg = getLastMessageEntityWithoutExcludedTypes(conversationId)
            // fallback when the conversation has no messages
            ?: MessageEntity(
                msgId = "",
                date = 0L,
                _msgFrom = "",
                type = 0,
                statusPreparing = StatusPreparing.READY
            )
        // When conversationId is a channel id only the channel timestamp changes; with a null
        // channelsDAO nothing is written at all.
        if (IdUtils.isChannelId(conversationId)) {
            channelsDAO?.updateChannelLastUpdatedTS(conversationId, latestMsg.date)
        } else {
            // Null text or msgInfo on the chosen message is written as "", so the conversation row
            // never receives null for these two values.
            conversationDAO.updateLastMessage(
                jid = conversationId,
                msgId = latestMsg.msgId,
                messageText = latestMsg.messageText ?: "",
                lastMessageType = latestMsg.type,
                lastUpdateTime = latestMsg.date,
                msgFrom = latestMsg.msgFrom,
                sourceMsgInfo = latestMsg.msgInfo ?: ""
            )
        }
    }

    /**
     * MessageStatus.UNREAD is concatenated into the SQL text at compile time, so it must stay a
     * compile-time constant for the annotation to build.
     */
    @Query("SELECT * FROM MessageEntity WHERE ((chatWith = :conversationId) AND (status = " + MessageStatus.UNREAD + ")) ORDER BY date DESC")
    abstract suspend fun getUnreadMessages(conversationId: String): List<MessageEntity>

    /**
     * This method and the next read the same row but map it to different types; both return null
     * when the id is absent.
     */
    @Query("SELECT * FROM ${MessageEntity.TABLE_NAME} WHERE msgId = :msgId LIMIT 1")
    abstract suspend fun getMessageEntityByMsgId(msgId: String): MessageEntity?

    @Query("SELECT * FROM ${MessageEntity.TABLE_NAME} WHERE msgId = :msgId LIMIT 1")
    abstract suspend fun getMessageByMsgId(msgId: String): Message?

    /**
     * Retuns the position of message where it exists actually.
     * @param excludedType excludes message of this type even if it's also present in chat table
     * */
    @Query("Select COUNT(1) FROM ${MessageEntity.TABLE_NAME} WHERE ((chatWith = :chatId) AND (type != :excludedType)) AND (date > (Select date FROM ${MessageEntity.TABLE_NAME} WHERE msgId = :msgId))")
    abstract suspend fun getMessagePositionInChat(
        chatId: String,
        msgId: String,
        excludedType: Int = MessageType.DELETE_MSG.ordinal
    ): Int

    /**
     * Reads from the MessageView view rather than the table, so the columns follow that view's
     * definition.
     */
    @Query("Select * from MessageView WHERE msgId = :messageId LIMIT 1")
    abstract suspend fun getMessageViewByMessageId(messageId: String): MessageView?

    @Query("SELECT conversationId FROM MessageEntity WHERE msgId = :msgId LIMIT 1")
    abstract suspend fun getConversationIdByMsgId(msgId: String): String?

    @RawQuery(observedEntities = [MessageEntity::class])
    abstract fun getPageSourceChatViewMessagesByIdWithFilter(query: SupportSQLiteQuery): PagingSource<Int, MessageView>

    /**
     * Room invalidates the returned PagingSource whenever the message table changes, so the pager
     * reloads with fresh data; newest messages come first.
     */
    @Query("SELECT * FROM ${MessageEntity.TABLE_NAME} WHERE (msgFrom = :sourceId) AND (type NOT IN (:excludedTypes)) ORDER BY date DESC")
    abstract fun getPageSourceChannelMessagesById(
        sourceId: String,
        excludedTypes: List<Int>
    ): PagingSource<Int, Message>

    /**
     * Same paging query without a type filter, so every message from the source is included.
     */
    @Query("SELECT * FROM ${MessageEntity.TABLE_NAME} WHERE msgFrom = :sourceId ORDER BY date DESC")
    abstract fun getPageSourceChannelMessagesById(sourceId: String): PagingSource<Int, Message>


    /**
     * @param statusPreparing Messages in this preparing state are left out\
     * @return
     * */
    @Query("SELECT * FROM MessageEntity WHERE (statusPreparing != :statusPreparing)")
    abstract suspend fun getNonDeliveredMessages(statusPreparing: Int = StatusPreparing.READY.ordinal): List<MessageEntity>

    /**
     * Picks a row with the greatest date for that sender; when several share that date, LIMIT 1
     * keeps one of them without a defined order, and it returns null when the sender has none.
     */
    @Transaction
    @Query("SELECT * FROM ${MessageEntity.TABLE_NAME} WHERE msgFrom = :conversationId AND date = (SELECT MAX(date) FROM ${MessageEntity.TABLE_NAME} WHERE msgFrom = :conversationId ) LIMIT 1")
    abstract suspend fun getNewestMessageForConversation(conversationId: String): MessageEntity?

    @Transaction
    @Query("SELECT * FROM ${MessageEntity.TABLE_NAME} WHERE msgFrom = :id AND date = (SELECT MAX(date) FROM ${MessageEntity.TABLE_NAME} WHERE msgFrom = :id ) LIMIT 1")
    abstract suspend fun getNewestGroupMessageById(id: String): MessageEntity

    /**
     * The row stays in the table; only its text, info and expiry are blanked, and its status and
     * type are left as they were.
     */
    @Query("UPDATE ${MessageEntity.TABLE_NAME} SET messageText = '', msgInfo = '',expireTS = 0 " +
            "WHERE msgId = :msgId")
    abstract suspend fun markMessageAsDeleted(msgId: String)

    /**
     * The Flow emits again after every change to the table; rows are listed oldest first.
     */
    @Query("SELECT * FROM ${MessageEntity.TABLE_NAME} WHERE statusPreparing = :status ORDER BY date")
    abstract fun getMessagesByPrepareStatus(status: Int): Flow<List<Message>>

    /**
     * Deletes by msgFrom, so messages that reference the conversation only through chatWith are
     * kept.
     */
    @Query("DELETE FROM ${MessageEntity.TABLE_NAME} WHERE msgFrom = :conversationId")
    abstract suspend fun clearMessageByConversationId(conversationId: String)

    /**
     * No type filter is applied, so every row from this sender is emitted, again after each table
     * change.
     */
    @Query(
        "SELECT * FROM ${MessageEntity.TABLE_NAME} WHERE (msgFrom = :conversationId)"
    )
    abstract fun getAllMediaMessagesForConversationFlow(conversationId: String): Flow<List<MessageWithProfile>>

    /**
     * This one-shot variant filters on chatWith, not on msgFrom as the Flow variant above does.
     */
    @Query(
        "SELECT * FROM ${MessageEntity.TABLE_NAME} WHERE (chatWith = :conversationId)"
    )
    abstract suspend fun getAllMediaMessagesForConversation(conversationId: String): List<Message>

    /**
     * Without ORDER BY, which matching row comes back is not defined.
     */
    @Query("SELECT * FROM ${MessageEntity.TABLE_NAME} WHERE status = :status LIMIT 1")
    abstract suspend fun getFirstMessageByStatus(status: Int): Message?

    @Query("SELECT * FROM ${MessageEntity.TABLE_NAME} WHERE ((chatWith = :conversationId) AND (type IN (:types))) ORDER BY date DESC")
    abstract suspend fun getMessagesByType(conversationId: String, types: List<String>): List<Message>

    /**
     * Each progress report also forces msgPrepareStatus to 1, along with the new progress value.
     */
    @Query("UPDATE ${MessageEntity.TABLE_NAME} SET msgPrepareStatus = 1, " +
            "msgPrepareProgress = :progress WHERE msgId = :msgId")
    abstract suspend fun updateMessageProgressPreparing(
        msgId: String,
        progress: Int
    )

    /**
     * Writes only msgPrepareStatus, leaving the progress value and the update timestamp unchanged.
     */
    @Query(
        "UPDATE ${MessageEntity.TABLE_NAME} SET msgPrepareStatus = :statusPreparing " +
                "WHERE msgId = :msgId"
    )
    abstract suspend fun updateMessagePrepareStatus(
        msgId: String,
        statusPreparing: Int
    )

    /**
     * Changes only the time column; date, which the ordering queries use, is left as it is.
     */
    @Query("UPDATE ${MessageEntity.TABLE_NAME} SET time = :time WHERE msgId = :msgId")
    abstract suspend fun updateMessageTime(msgId: String, time: Long)

    /**
     * Sets wasEdited to 1 in the same statement, so the new content and the edited flag are never
     * written apart.
     */
    @Query("UPDATE ${MessageEntity.TABLE_NAME} SET messageText = :newMessageText, msgInfo = :newMessageInfo, " +
            "wasEdited = 1 WHERE msgId = :msgId")
    abstract suspend fun setMessageAsEdited(msgId: String, newMessageText: String, newMessageInfo: String)

    /**
     * Overwrites both counters with the given absolute values instead of adding to them.
     */
    @Query("UPDATE ${MessageEntity.TABLE_NAME} SET likesCount = :likes, " +
            "dislikesCount = :dislikes, myLastLikeState = :likeState WHERE msgId = :msgId")
    abstract suspend fun updateChannelMsgLikeStateByMsgId(
        msgId: String,
        likes: Long,
        dislikes: Long,
        likeState: Int
    )

    @Query("UPDATE ${MessageEntity.TABLE_NAME} SET myLastLikeState = :newLikeState WHERE msgId = :messageId")
    abstract suspend fun setChannelMessagesLikeStateById(messageId: String, newLikeState: Int)

    /**
     * Writes the literal 0 into statusPreparing and leaves msgPrepareStatus untouched.
     */
    @Query("UPDATE ${MessageEntity.TABLE_NAME} SET statusPreparing = 0 WHERE msgId = :msgId")
    abstract suspend fun setMessageServerDelivered(msgId: String)

    /**
     * Argument order is type, info and then id, which differs from most setters here, which take
     * msgId first.
     */
    @Query("UPDATE ${MessageEntity.TABLE_NAME} SET type = :type, msgInfo = :msgInfo  WHERE msgId = :msgId")
    abstract suspend fun updateMessageTypeAndInfo(type: Int, msgInfo: String, msgId: String)

    /**
     * Also writes 0 to both statusPreparing and msgPrepareStatus, so one call clears the
     * preparation state as well.
     */
    @Query("UPDATE ${MessageEntity.TABLE_NAME} SET status = :status, statusPreparing = 0, msgPrepareStatus = 0 WHERE msgId = :msgId")
    abstract suspend fun setMessageStatusById(status: Int, msgId: String)

    @Query("UPDATE ${MessageEntity.TABLE_NAME} SET notified = 1 WHERE msgId = :msgId")
    abstract suspend fun updateMessageNotified(msgId: String)

    /**
     * Applies to every message where chatWith matches, whatever its current status, and by default
     * writes the SEEN ordinal.
     */
    @Query("Update ${MessageEntity.TABLE_NAME} SET status = :statusDelivery WHERE (chatWith = :conversationId)")
    abstract suspend fun makeMessagesSeenByConversationId(conversationId: String, statusDelivery: Int = StatusDelivery.SEEN.ordinal)

    /**
     * Stores the preparation ordinal together with the time of the change, so both always describe
     * the same update.
     */
    @Query("UPDATE ${MessageEntity.TABLE_NAME} SET msgPrepareStatus = :ordinal, msgPrepareUpdatedTS = :millis WHERE msgId = :msgId")
    abstract suspend fun setMessagePrepareStateById(msgId: String, ordinal: Int, millis: Long)

    /**
     * Leaves out rows whose statusPreparing is 0 or 4 and lists the rest newest first, emitting
     * again on each table change.
     */
    @Query("SELECT * FROM ${MessageEntity.TABLE_NAME} " +
            "WHERE (statusPreparing != 0 AND statusPreparing != 4) " +
            "Order by date DESC")
    abstract fun getMessagesForNotification(): Flow<List<Message>>

}
