package me.lordedex.core.utils.data.models.db.dao

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RawQuery
import androidx.room.SkipQueryVerification
import androidx.room.Transaction
import androidx.room.Update
import androidx.sqlite.db.SupportSQLiteQuery
import kotlinx.coroutines.flow.Flow
import me.lordedex.core.utils.data.models.db.conversations.Conversation
import me.lordedex.core.utils.data.models.db.conversations.ConversationEntity
import me.lordedex.core.utils.data.models.db.conversations.ConversationPagingView
import me.lordedex.core.utils.data.models.db.message.StatusDelivery
import me.lordedex.core.utils.data.models.db.profile.ProfileEntity

@Dao
abstract class ConversationDAO {
    @Update(onConflict = OnConflictStrategy.Companion.REPLACE)
    abstract suspend fun updateReplace(entity: ConversationEntity)

    @Insert(onConflict = OnConflictStrategy.Companion.IGNORE)
    abstract suspend fun insertIgnore(profileEntity: ProfileEntity): Long

    @Insert(onConflict = OnConflictStrategy.Companion.IGNORE)
    abstract suspend fun insertIgnore(entity: ConversationEntity): Long

    @Query("SELECT * FROM Conversations")
    abstract fun getAllConversations(): Flow<List<Conversation>?>

    @Query("SELECT * FROM Conversations ORDER BY lastUpdateTime DESC")
    abstract suspend fun getAllConversationsSortedUpdateDateDesc(): MutableList<Conversation?>?

    @Transaction
    @Query("SELECT * FROM Conversations ORDER BY lastUpdateTime DESC")
    abstract fun getAllConversationsSortedByUpdateTS(): Flow<MutableList<Conversation?>?>

    /**
     * The PagingSource is invalidated when the tables behind Conversation change; the SQL in query
     * must yield columns that map to ConversationPagingView.
     */
    @RawQuery(observedEntities = [Conversation::class])
    abstract fun getConversationsSourceSortedByUpdateTime(query: SupportSQLiteQuery): PagingSource<Int, ConversationPagingView>

    @Query("SELECT * FROM Conversations WHERE idConversation = :idConversation")
    abstract fun getConversationById(idConversation: String): Flow<Conversation?>

    @Query("SELECT * FROM Conversations WHERE idConversation = :id")
    abstract suspend fun getConversationEntityById(id: String): ConversationEntity?

    @Transaction
    @Query("SELECT * FROM Conversations WHERE profileId = :profileId LIMIT 1")
    abstract suspend fun getConversationByProfileId(profileId: String): Conversation?

    @Query("UPDATE Conversations SET muteValue = :muteOrdinal, tsMute = :tsMute WHERE idConversation = :idConversation")
    abstract suspend fun doConversationMute(idConversation: String, muteOrdinal: Int, tsMute: Long)

    @Query(
        "UPDATE Conversations SET draftMessage = :draftMessage, lastUpdateTime = :lastUpdateDate WHERE idConversation = :idConversation"
    )
    abstract suspend fun updateDraftMessage(idConversation: String, draftMessage: String, lastUpdateDate: Long): Int

    @Query("UPDATE Conversations SET lastUpdateTime = :date WHERE idConversation = :id")
    abstract suspend fun updateConversationUpdateTS(id: String, date: Long): Int

    /**
     * Toggles isPinned, so two calls restore the previous value.
     */
    @Query("UPDATE Conversations SET isPinned = not isPinned WHERE idConversation = :conversationId")
    abstract suspend fun pinChat(conversationId: String)

    @Query("DELETE FROM Conversations WHERE idConversation = :conversationId")
    abstract suspend fun removeConversationById(conversationId: String)

    /**
     * Update conversation mute value, skipping it when the stored value is already the same.
     */
    suspend fun updateConversationMute(idConversation: String, muteOrdinal: Int, tsMute: Long) {
        // Read and write are separate statements. The write is skipped only when the row exists
        // and already holds this ordinal, and tsMute then keeps its earlier value. For an unknown
        // id the UPDATE still runs and matches nothing.
        val conv = getConversationEntityById(idConversation)
        if (conv != null && conv.muteValue.ordinal == muteOrdinal) return
        doConversationMute(idConversation, muteOrdinal, tsMute)
    }

    @Query("UPDATE Conversations SET unreadMessages = :unreadCount WHERE idConversation = :conversationId")
    abstract suspend fun updateUnreadMessagesCount(conversationId: String, unreadCount: Int)

    /**
     * Returns the number of updated rows, which is 0 when no conversation has idConversation equal
     * to jid.
     */
    @Query("UPDATE Conversations SET lastMessageId = :msgId, lastMessageText = :messageText, lastMessageType = :lastMessageType, lastMessageSent = :msgFrom, lastUpdateTime = :lastUpdateTime, sourceMsgInfo = :sourceMsgInfo WHERE idConversation = :jid")
    abstract suspend fun updateLastMessage(
        jid: String,
        msgId: String,
        messageText: String,
        lastMessageType: Int,
        lastUpdateTime: Long,
        msgFrom: String,
        sourceMsgInfo: String,
    ): Int

    /**
     * Leaves lastMessageText unchanged; updateWithTextMessage is the variant that also writes the
     * text.
     */
    @Query("UPDATE Conversations SET lastMessageId = :msgId, lastMessageSent = :msgFrom, lastMessageType = :lastMessageType, lastUpdateTime = :date WHERE idConversation = :id")
    abstract suspend fun updateWithMessage(
        id: String,
        msgFrom: String,
        msgTo: String,
        chatWith: String,
        lastMessageType: Int,
        msgId: String,
        date: Long,
    )

    @Query("UPDATE Conversations SET lastMessageId = :msgId, lastMessageSent = :msgFrom, lastMessageType = :lastMessageType, lastMessageText = :messageText, lastUpdateTime = :date WHERE idConversation = :id")
    abstract suspend fun updateWithTextMessage(
        id: String,
        msgFrom: String,
        msgTo: String,
        chatWith: String,
        lastMessageType: Int,
        msgId: String,
        messageText: String,
        date: Long,
    )

    /**
     * Recounts from the Message table instead of incrementing. It counts messages in this chat
     * that the target endpoint has not read and whose statusCode is above DELIVERED's ordinal. The
     * count and the write are two statements, and the count query is not suspending, so it blocks
     * the calling thread.
     */
    suspend fun updateUnreadCount(conversationId: String) {
        updateUnreadMessagesCount(conversationId, getUnreadMessageCount(conversationId))
    }

    /**
     * Room does not check this SQL against the schema at compile time, so a renamed column only
     * fails at runtime.
     */
    @SkipQueryVerification
    @Query("SELECT unreadMessages FROM Conversations WHERE idConversation = :conversationId")
    abstract fun getUnreadCountMessageConversation(conversationId: String): Flow<Int?>?

    @SkipQueryVerification
    @Query("SELECT count(message.id) FROM Message WHERE chatWith = :conversationId AND ifnull(wasReadByTargetEndpoint,0)=0 and statusCode > :statusDelivery")
    abstract fun getUnreadMessageCount(conversationId: String, statusDelivery: Int = StatusDelivery.DELIVERED.ordinal): Int

    @Query("UPDATE Conversations SET unreadMessages = 0 WHERE idConversation = :conversationId")
    abstract suspend fun clearUnreadMessagesCount(conversationId: String)
}
