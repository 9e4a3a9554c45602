package me.lordedex.core_utils.data.models.db.dao

import androidx.lifecycle.LiveData
import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy.IGNORE
import androidx.room.OnConflictStrategy.REPLACE
import androidx.room.Query
import androidx.room.RawQuery
import androidx.room.Transaction
import androidx.room.Update
import androidx.sqlite.db.SupportSQLiteQuery
import core.app.utils.BundleFormatter
import logging.Logger
import me.lordedex.core_utils.data.models.db.conversations.Conversation
import me.lordedex.core_utils.data.models.db.conversations.ConversationEntity
import me.lordedex.core_utils.data.models.db.conversations.ConversationPagingView
import me.lordedex.core_utils.data.models.db.group.GroupEntity
import me.lordedex.core_utils.data.models.db.message.MessageType
import me.lordedex.core_utils.data.models.db.message.StatusDelivery
import me.lordedex.core_utils.data.models.db.profile.ProfileEntity

/**
 * Room DAO for conversationentity. Conversations are keyed by id_from.
 */
@Dao
abstract class ConversationDAO {

	fun upsert(entity: ConversationEntity): Long {
		val result = insertIgnore(entity)
		if (result != -1L) {
			return result
		}

		// An entity with a 0 lastUpdateDate never overwrites a stored row. The result is -1
		// whether or not the update ran.
		if (entity.lastUpdateDate != 0L) {
			updateReplace(entity)
		} else {
			Logger.debug("-> here update TS = 0 - not updating existing ConversationEntity")
		}
		return -1
	}

	@Insert(onConflict = IGNORE)
	abstract fun insertIgnore(entity: ConversationEntity): Long

	@Insert(onConflict = IGNORE)
	abstract fun insertIgnore(entity: ProfileEntity): Long

	@Insert(onConflict = IGNORE)
	abstract fun insertIgnore(entity: GroupEntity): Long

	@Update(onConflict = REPLACE)
	abstract fun updateReplace(entity: ConversationEntity)


	/**
	 * The write is skipped when the stored mute ordinal already equals muteValue, even if
	 * muteTimeMillisecond differs. With no stored row, the UPDATE runs but matches nothing.
	 */
	fun updateConversationMute(idConversation: String, muteValue: Int, muteTimeMillisecond: Long) {
		val currentStoredConversation = getConversationEntityByID(idConversation)
		if (currentStoredConversation != null) {
			if (currentStoredConversation.muteValue.ordinal != muteValue)
				doConversationMute(idConversation, muteValue, muteTimeMillisecond)
		} else {
			doConversationMute(idConversation, muteValue, muteTimeMillisecond)
		}
	}

	@Query(
		"UPDATE conversationentity" +
				" SET mute_value =:muteValue," +
				" mute_time =:muteTimeMillisecond" +
				" WHERE id_from =:idConversation"
	)
	abstract fun doConversationMute(idConversation: String, muteValue: Int, muteTimeMillisecond: Long)

	@Transaction
	@Query("SELECT * FROM conversationentity")
	abstract fun getLDAllConversationsInternal(): LiveData<List<Conversation>>

	/**
	 * Only the unsorted variant is passed through BundleFormatter.wrap.
	 */
	fun getLDAllConversations(isSortByLastUpdateDate: Boolean): LiveData<List<Conversation>> {
		return if (isSortByLastUpdateDate) {
			getLDAllConversationsInternalSortedByUpdateTS()
		} else {
			BundleFormatter.wrap(getLDAllConversationsInternal())
		}
	}

	/**
	 * A NULL last_update_date sorts as 0, so those conversations come last.
	 */
	@Transaction
	@Query("SELECT * FROM conversationentity ORDER BY coalesce(last_update_date, 0) DESC")
	abstract fun getLDAllConversationsInternalSortedByUpdateTS(): LiveData<List<Conversation>>

	@Transaction
	@Query("SELECT * FROM conversationentity WHERE conversationentity.id_from =:idConversation")
	abstract fun getLDConversationByID(idConversation: String): LiveData<Conversation?>

	@Transaction
	@Query("SELECT unread_messages FROM conversationentity WHERE id_from =:idConversation")
	abstract fun getLDUnreadCountMessageConversation(idConversation: String): LiveData<Int?>

	@Query("SELECT * FROM conversationentity WHERE id_from =:idConversation")
	abstract fun getConversationEntityByID(idConversation: String): ConversationEntity?

	@Transaction
	@Query("SELECT * FROM conversationentity WHERE last_message LIKE '%' || :query || '%'")
	abstract fun getLDAllConversationsInternal(query: String): LiveData<List<Conversation>>

	@Transaction
	@Query("SELECT * FROM conversationentity WHERE id_from =:idConversation")
	abstract fun getConversationByID(idConversation: String): Conversation?

	fun getConversationByIDSafe(idConversation: String): Conversation? {
		// Any exception is logged and turned into null, so null means either no row or a failed
		// read.
		try {
			return getConversationByID(idConversation)
		} catch (e: Exception) {
			Logger.warn("-> failed to get from DB conversation with ID: $idConversation")
		}
		return null
	}

	@Transaction
	@Query("SELECT * FROM conversationentity WHERE profile_id =:profileId")
	abstract fun getConversationByProfileID(profileId: String): Conversation?


	@Query(
		"UPDATE conversationentity" +
				" SET last_update_date = :timestamp" +
				" WHERE id_from = :idConversation"
	)
	/**
	 * Returns the number of rows changed, which is 0 when no conversation has this id.
	 */
	abstract fun updateConversationUpdateTS(idConversation: String, timestamp: Long): Int


	/**
	 * last_update_date is set to the message date, so date-sorted lists follow the latest message.
	 */
	@Query(
		"UPDATE conversationentity SET" +
				" last_message = :lastMessage," +
				" last_message_id = :lastMessageID," +
				" last_message_type = :lastMessageType," +
				" last_message_date = :lastMessageDate," +
				" last_message_sender_id = :lastMessageSenderID," +
				" last_message_sender_name = :lastMessageSenderName," +
				" last_update_date = :lastMessageDate" +
				" WHERE id_from = :idConversation"
	)
	abstract fun updateLastMessage(
		idConversation: String,
		lastMessage: String,
		lastMessageID: String,
		lastMessageType: Int,
		lastMessageDate: Long,
		lastMessageSenderID: String,
		lastMessageSenderName: String?
	): Int


	@get:Transaction
	@get:Query("SELECT * FROM conversationentity")
	abstract val allConversations: List<Conversation>

	/**
	 * Room can't see which tables a raw query reads. observedEntities ties invalidation to
	 * conversationentity changes only.
	 */
	@Transaction
	@RawQuery(observedEntities = [ConversationEntity::class])
	abstract fun getConversationSortedByUpdateTime(query: SupportSQLiteQuery): DataSource.Factory<Int, ConversationPagingView>

	fun getLDAllConversations(query: String): LiveData<List<Conversation>> {
		return BundleFormatter.wrap(getLDAllConversationsInternal(query))
	}

	@Transaction
	@Query(
		"UPDATE conversationentity" +
				" SET unread_messages = unread_messages + 1" +
				" WHERE id_from = :idConversation"
	)
	abstract fun updateUnreadCount(
		idConversation: String,
		status: Int = StatusDelivery.DELIVERED.ordinal
	)

	@Query(
		"UPDATE conversationentity" +
				" SET unread_messages = 0" +
				" WHERE id_from = :idConversation"
	)
	abstract suspend fun clearUnreadMessagesCount(idConversation: String)

	/**
	 * Can update several rows: any row whose id_from is conversationId or whose id_to is senderId,
	 * as long as recipient is on either side. last_remote_message_id is set to the same id as
	 * last_message_id.
	 */
	@Query(
		"UPDATE conversationentity SET" +
				" last_message = :lastMessage," +
				" last_message_type = :messageType," +
				" last_message_id = :lastMessageId," +
				" last_update_date =:timestamp," +
				" toSend = 0," +
				" last_remote_message_id = :lastMessageId" +
				" WHERE (id_from =:conversationId OR id_to =:senderId)" +
				" AND ((id_to =:recipient OR id_from =:recipient))"
	)
	abstract fun updateWithMessage(
		conversationId: String,
		lastMessageId: String,
		senderId: String,
		recipient: String,
		messageType: Int,
		lastMessage: String,
		timestamp: Long
	)

	/**
	 * Same match as updateWithMessage. Null lastMessage or sender name are written as NULL.
	 */
	@Query(
		"UPDATE conversationentity SET" +
				" last_message = :lastMessage," +
				" last_message_type = :messageType," +
				" last_message_id = :lastMessageId," +
				" last_update_date =:timestamp," +
				" last_message_sender_name = :lastMessageSenderName," +
				" toSend = 0," +
				" last_remote_message_id = :lastMessageId" +
				" WHERE (id_from =:conversationId OR id_to =:senderId)" +
				" AND ((id_to =:recipient OR id_from =:recipient))"
	)
	abstract fun updateWithTextMessage(
		conversationId: String,
		lastMessageId: String,
		senderId: String,
		recipient: String,
		messageType: Int,
		lastMessage: String?,
		lastMessageSenderName: String?,
		timestamp: Long
	)


	/**
	 * Takes the message whose idx is last_remote_message_id, sent between the same two ids in
	 * either direction, and skips excluded types. With no match, last_message becomes NULL. An
	 * empty exclusion list excludes nothing.
	 */
	@Query(
		"UPDATE conversationentity SET" +
				" last_message = (" +
				" SELECT CASE" +
				" WHEN m.status = 8 THEN 'deleted'" +
				" WHEN coalesce(m.excluded, 0) = 1 THEN '<>excluded<>'" +
				" WHEN m.message_type = 0 THEN m.message" +
				" WHEN m.message_type = 1 THEN '... sent a picture'" +
				" WHEN m.message_type = 7 THEN '... sent a video'" +
				" WHEN m.message_type = 9 THEN '... sent a voice message...'" +
				" ELSE '<>unknown message type<>' END AS last_message" +
				" FROM conversationentity c" +
				" INNER JOIN messagesinstance m" +
				" ON ((m.id_from = c.id_from AND m.id_to = c.id_to)" +
				" OR (m.id_from = c.id_to AND m.id_to = c.id_from))" +
				" AND m.idx = c.last_remote_message_id" +
				" AND m.message_type NOT IN (:excludedMessageTypes))" +
				" WHERE id_from = :idConversation"
	)
	abstract fun updateLastMessage(
		idConversation: String,
		excludedMessageTypes: List<Int> = MessageType.defaultExcludeOrdinalMessageTypes
	)

	@Query("DELETE FROM conversationentity WHERE id_from = :idConversation")
	abstract fun removeConversationById(idConversation: String)

	@Query("UPDATE conversationentity SET pinned = 1 WHERE id_from = :idConversation")
	abstract fun pinChat(idConversation: String)

}
