package me.lordedex.core_utils.data.models.db.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy.IGNORE
import androidx.room.OnConflictStrategy.REPLACE
import androidx.room.Query
import androidx.room.Update
import core.app.utils.BundleFormatter
import logging.Logger
import me.lordedex.core_utils.data.models.db.channels.CategoryEntity
import me.lordedex.core_utils.data.models.db.channels.ChannelEntity

/**
 * Room DAO for channels (awchannels) and their categories (category_entity).
 */
@Dao
abstract class ChannelsDAO {

	//region #Channels #upsert
	fun upsert(entity: ChannelEntity): Long {
		Logger.debug("-> args: entity: $entity")

		// On a key conflict, the whole entity replaces the stored row and -1 is returned. No
		// transaction wraps the two steps.
		val result = insertIgnore(entity)
		if (result != -1L) {
			return result
		}
		updateReplace(entity)
		return -1

	}
	//endregion

	//region #Channels #insert

	@Insert(onConflict = IGNORE)
	abstract fun insertIgnore(entity: ChannelEntity): Long

	/**
	 * Channels already stored are skipped and not refreshed.
	 */
	@Insert(onConflict = IGNORE)
	abstract fun insertAllChannels(channels: List<ChannelEntity>)
	//endregion

	//region #Channels #update

	@Update(onConflict = REPLACE)
	abstract fun updateReplace(entity: ChannelEntity)

	/**
	 * The increment happens in SQL, so concurrent calls don't lose counts. A NULL unread_messages
	 * stays NULL, because NULL + 1 is NULL.
	 */
	@Query(
		"UPDATE awchannels SET unread_messages = unread_messages + 1" +
				" WHERE idx = :channelId"
	)
	abstract fun updateUnreadCount(channelId: String)

	@Query(
		"UPDATE awchannels SET unread_messages = 0" +
				" WHERE idx = :channelId"
	)
	abstract fun clearUnreadCount(channelId: String)

	/**
	 * Parameters bind by name, so the Kotlin argument order doesn't have to match the SQL.
	 */
	@Query(
		"UPDATE awchannels" +
				" SET mute_value =:muteValue," +
				" mute_time =:muteTime" +
				" WHERE idx =:channelId"
	)
	abstract fun setChannelMuteValue(muteValue: Int, channelId: String, muteTime: Long)

	@Query(
		"UPDATE awchannels SET avatar =:avatar" +
				" WHERE idx = :channelId"
	)
	abstract fun updateChannelAvatar(channelId: String, avatar: String)

	@Query(
		"UPDATE awchannels SET avatar_local =:avatarFileId" +
				" WHERE idx = :channelId"
	)
	abstract fun updateChannelAvatarFileID(channelId: String, avatarFileId: String)

	@Query(
		"UPDATE awchannels SET channel_last_update_ts =:lastUpdatedTs" +
				" WHERE idx = :channelId"
	)
	abstract fun updateChannelLastUpdatedTS(channelId: String, lastUpdatedTs: Long)

	@Query(
		"UPDATE awchannels" +
				" SET is_swiped = 0" +
				" WHERE idx = :channelId"
	)
	abstract fun setChannelIsFromTop(channelId: String, isFromTop: Boolean)
	//endregion

	//region #Channels #queries
	@get:Query(
		"SELECT * FROM awchannels" +
				" WHERE is_subscribed = 1" +
				" AND coalesce(is_leaved, 0) <> 1" +
				" AND coalesce(is_swiped, 0) <> 1" +
				" ORDER BY last_update_ts DESC" + LIMIT
	)
	/**
	 * coalesce makes NULL is_leaved and is_swiped count as 0, so those rows are kept.
	 * is_subscribed has no coalesce, so a NULL there excludes the row.
	 */
	abstract val subscribedChannelsInternal: LiveData<List<ChannelEntity>>
	//endregion

	//region #Channels #categories #queries
	@Query(
		"SELECT * FROM awchannels" +
				" WHERE is_subscribed =:isSubscribed" +
				" AND coalesce(is_leaved, 0) <> 1" +
				" AND coalesce(is_swiped, 0) <> 1" +
				" ORDER BY last_update_ts DESC"
	)
	abstract fun getLDAllChannelsWithCriteria(isSubscribed: Boolean): LiveData<List<ChannelEntity>>

	/**
	 * LIKE with % on both sides is a substring match, case-insensitive for ASCII in SQLite. % or _
	 * inside query act as wildcards. An empty query matches any non-NULL name or description.
	 */
	@Query(
		"SELECT * FROM awchannels" +
				" WHERE (name LIKE '%' || :query || '%' OR description LIKE '%' || :query || '%')" +
				" AND is_subscribed = :isSubscribed" +
				" AND coalesce(is_leaved, 0) <> 1" +
				" AND coalesce(is_swiped, 0) <> 1" +
				" ORDER BY last_update_ts DESC"
	)
	abstract fun getLDAllChannelsWithCriteria(isSubscribed: Boolean, query: String): LiveData<List<ChannelEntity>>
	//endregion

	//region #Channel subscription
	@Query(
		"UPDATE awchannels" +
				" SET is_subscribed = :isSubscribed" +
				" WHERE idx = :channelId"
	)
	abstract fun setChannelFollowing(channelId: String, isSubscribed: Boolean)
	//endregion

	//region #Get Channels
	@Query("SELECT unread_messages FROM awchannels WHERE idx = :channelId")
	abstract fun getLDUnreadCountMessage(channelId: String): LiveData<Int>

	@get:Query(
		"SELECT * FROM awchannels" +
				" WHERE coalesce(is_leaved, 0) <> 1" +
				" AND coalesce(is_swiped, 0) <> 1" +
				" ORDER BY last_update_ts DESC"
	)
	/**
	 * There is no row limit, unlike the top-channel queries.
	 */
	abstract val lDAllChannelEntitiesInternal: LiveData<List<ChannelEntity>>

	val lDAllChannelEntities: LiveData<List<ChannelEntity>>
		get() = BundleFormatter.wrap(lDAllChannelEntitiesInternal)

	@get:Query(
		"SELECT * FROM awchannels" +
				" WHERE coalesce(is_leaved, 0) <> 1" +
				" AND coalesce(is_swiped, 0) <> 1" +
				" ORDER BY last_update_ts DESC"
	)
	/**
	 * This is a blocking read. Room rejects it on the main thread unless main-thread queries are
	 * allowed.
	 */
	abstract val allChannels: List<ChannelEntity>

	@Query("SELECT * FROM awchannels WHERE idx =:channelId")
	abstract fun getChannelEntityById(channelId: String): ChannelEntity?

	@Query("SELECT * FROM awchannels WHERE idx =:channelId")
	abstract fun getLDChannelEntityById(channelId: String): LiveData<ChannelEntity>

	@Query("DELETE FROM awchannels WHERE idx =:channelId")
	abstract fun removeChannel(channelId: String)

	@Query("UPDATE awchannels SET is_pinned = 1 WHERE idx =:channelId")
	abstract fun pinChannel(channelId: String)

	/**
	 * The CASE branches are checked in order, first status, then excluded, then message_type, and
	 * the first match wins. When the subquery finds no message, last_message becomes NULL.
	 */
	@Query(
		"UPDATE awchannels SET" +
				" last_message = (" +
				" SELECT CASE" +
				" WHEN cm.status = 8 THEN '...odeleted'" +
				" WHEN coalesce(cm.excluded, 0) = 1 THEN '<>excluded<>'" +
				" WHEN cm.message_type = 0 THEN cm.message" +
				" WHEN cm.message_type = 1 THEN '... [card id=[image] /]'" +
				" WHEN cm.message_type = 7 THEN '... [card id=[video] /]'" +
				" WHEN cm.message_type = 9 THEN '... [card id=[voiceMessage] /]'" +
				" ELSE '<>unknown message type<>' END AS last_message" +
				" FROM awchannels c" +
				" INNER JOIN awchannelmessages cm ON cm.channel_id = c.channel_id" +
				" WHERE cm.idx = c.max_ts_msg_id" +
				")" +
				" WHERE idx =:channelId"
	)
	abstract fun updateLastMessage(channelId: String)

	@Query(
		"SELECT * FROM awchannels" +
				" WHERE coalesce(is_leaved, 0) <> 1" +
				" AND coalesce(is_swiped, 0) <> 1" +
				" ORDER BY last_update_ts DESC" +
				" LIMIT 100"
	)
	/**
	 * As a suspend function, Room runs this off the calling thread.
	 */
	abstract suspend fun getAllTopChannels(): List<ChannelEntity>

	/**
	 * NULL is_from_top is treated as 0, so those rows survive.
	 */
	@Query("DELETE FROM awchannels WHERE coalesce(is_from_top, 0) > 0")
	abstract fun clearStoredTopChannels()

	@get:Query(
		"SELECT * FROM awchannels" +
				" WHERE categories_id = 1" +
				" ORDER BY last_update_ts DESC" +
				" LIMIT 100"
	)
	abstract val lDAllTopChannels: LiveData<List<ChannelEntity>>

	/**
	 * NULL is_subscribed counts as unsubscribed here. The isSubscribed variants compare without
	 * coalesce, so there a NULL matches neither value.
	 */
	@Query(
		"SELECT * FROM awchannels c" +
				" WHERE (c.name LIKE '%' || :query || '%'" +
				" OR c.description LIKE '%' || :query || '%')" +
				" AND coalesce(c.is_leaved, 0) <> 1" +
				" AND coalesce(c.is_swiped, 0) <> 1" +
				" AND coalesce(c.is_subscribed, 0) = 0" +
				" ORDER BY c.last_update_ts DESC" +
				" LIMIT 100"
	)
	abstract fun getTopChannelsWithQuery(query: String): List<ChannelEntity>?

	@Query(
		"SELECT * FROM awchannels" +
				" WHERE coalesce(is_leaved, 0) <> 1" +
				" AND coalesce(is_swiped, 0) <> 1" +
				" AND is_subscribed = 1" +
				" ORDER BY last_update_ts DESC" +
				" LIMIT 100"
	)
	abstract fun getMyChannels(): List<ChannelEntity>?
	//endregion

	//region #Paging
	@Query(
		"SELECT * FROM awchannels" +
				" WHERE (name LIKE '%' || :query || '%' OR description LIKE '%' || :query || '%')" +
				" AND is_subscribed = :isSubscribed" +
				" AND coalesce(is_leaved, 0) <> 1" +
				" AND coalesce(is_swiped, 0) <> 1" +
				" ORDER BY last_update_ts DESC"
	)
	abstract fun getAllChannelsWithCriteria(isSubscribed: Boolean, query: String): List<ChannelEntity>

	@get:Query(
		"SELECT COUNT(*) FROM awchannels" +
				" WHERE is_subscribed = 0" +
				" AND coalesce(is_leaved, 0) <> 1"
	)
	/**
	 * Swiped channels are still counted here, unlike in the list queries.
	 */
	abstract val nonSubscribedChannelsCount: Int
	//endregion

	//region #Categories
	@Insert(onConflict = IGNORE)
	abstract fun insertIgnore(category: CategoryEntity): Long

	@Update(onConflict = REPLACE)
	abstract fun updateReplace(category: CategoryEntity)

	@Query("SELECT * FROM category_entity WHERE idx =:categoryId")
	abstract fun getCategoryById(categoryId: Long): CategoryEntity?

	@Query("SELECT * FROM category_entity")
	abstract fun getLDAllCategoriesInternal(): LiveData<List<CategoryEntity>?>

	@Query("SELECT name FROM category_entity WHERE idx =:categoryId")
	abstract fun getCategoryNameById(categoryId: Long): String

	@Query("SELECT * FROM category_entity")
	abstract suspend fun getAllCategories(): List<CategoryEntity>

	@Query("SELECT * FROM category_entity WHERE name =:name")
	abstract fun getCategoryByName(name: String): CategoryEntity

	@Query(
		"SELECT * FROM awchannels WHERE category_id =:categoryId" +
				" ORDER BY last_update_ts DESC LIMIT 5"
	)
	/**
	 * Returns at most the 5 newest channels in the category.
	 */
	abstract fun getChannelsByCategory(categoryId: Long): List<ChannelEntity>?

	@get:Query("SELECT count(*) FROM category_entity")
	abstract val categoriesCount: Int

	/**
	 * Same insert-then-replace pattern as upsert, without logging. It returns -1 when an existing
	 * row was replaced.
	 */
	fun upsertCategory(entity: CategoryEntity): Long {
		val result = insertIgnore(entity)
		if (result != -1L) {
			return result
		}
		updateReplace(entity)
		return -1
	}
	//endregion
}
