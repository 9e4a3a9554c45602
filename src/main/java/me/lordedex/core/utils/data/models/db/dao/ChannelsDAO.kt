package me.lordedex.core.utils.data.models.db.dao

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import kotlinx.coroutines.flow.Flow
import logging.Logger
import me.lordedex.core.utils.data.models.db.channels.CategoryEntity
import me.lordedex.core.utils.data.models.db.channels.ChannelEntity

@Dao
abstract class ChannelsDAO {
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract suspend fun insertIgnore(entity: ChannelEntity): Long

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract suspend fun insertIgnore(entity: CategoryEntity): Long

    @Update(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun updateReplace(entity: ChannelEntity)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun updateReplace(entity: CategoryEntity)

    /**
     * Same contract as the call upsert: the new row id on insert, or -1 when the existing row was
     * replaced through updateReplace.
     */
    suspend fun upsert(entity: ChannelEntity): Long {
        Logger.log("-> args: entity: $entity")
        // insertIgnore yields -1 when the row already exists
        val id = insertIgnore(entity)
        if (id != -1L) {
            return id
        } else {
            updateReplace(entity)
        }
        return -1L
    }

    /**
     * Same as upsert but without logging; -1 means the category already existed and was replaced.
     */
    suspend fun upsertCategory(entity: CategoryEntity): Long {
        val id = insertIgnore(entity)
        if (id != -1L) {
            return id
        } else {
            updateReplace(entity)
        }
        return -1L
    }

    @Query("SELECT * FROM Categories")
    abstract fun getAllRootCategories(): Flow<List<CategoryEntity>>

    @Query("SELECT * FROM Channels ORDER BY title DESC")
    abstract fun getAllChannelEntities(): Flow<List<ChannelEntity>>

    /**
     * Returns the description column, or null when no category has this id.
     */
    @Query("SELECT description FROM Categories WHERE id = :categoryId")
    abstract suspend fun getCategoryNameById(categoryId: Long): String?

    @Query("SELECT * FROM Channels WHERE category = :categoryId ORDER BY title")
    abstract suspend fun getChannelsByCategory(categoryId: Long): List<ChannelEntity>

    @Query("SELECT * FROM Channels ORDER BY title Desc")
    abstract suspend fun getAllChannels(): List<ChannelEntity>

    /**
     * Uses Room's default ABORT strategy, so one duplicate key throws and the whole list is rolled
     * back, unlike the upsert paths.
     */
    @Insert
    abstract suspend fun insertAllChannels(messages: List<ChannelEntity>)

    @Query("SELECT * FROM Categories WHERE parrentCategory = :categoryId")
    abstract fun getSubcategories(categoryId: Int): Flow<List<CategoryEntity>>

    /**
     * Filters on parrentCategory, not id; when several rows match, Room returns the first one.
     */
    @Query("SELECT * FROM Categories WHERE parrentCategory = :categoryId")
    abstract suspend fun getCategoryById(categoryId: Long): CategoryEntity?

    @Query("SELECT * FROM Categories WHERE description = :description")
    abstract suspend fun getCategoryByName(description: String): CategoryEntity?

    @Transaction
    open suspend fun insertAllCategories(categories: List<CategoryEntity>) {
        // All upserts share the transaction of insertAllCategories, so an exception rolls back
        // every category written so far; an empty list writes nothing.
        for (category in categories) {
            upsertCategory(category)
        }
    }

    @Query("SELECT * FROM Channels WHERE channelId = :channelId")
    abstract fun getChannelEntityById(channelId: String): Flow<ChannelEntity?>

    /**
     * The first ten channels by title in ascending order, while getAllChannelEntities sorts
     * descending.
     */
    @Query("SELECT * FROM Channels ORDER BY title ASC LIMIT 10 ")
    abstract fun getAllTopChannels(): Flow<List<ChannelEntity?>>

    @Query("SELECT * FROM Channels WHERE isMember = :isMember ORDER BY title ASC")
    abstract fun getAllChannelsWithCriteria(isMember: Boolean): Flow<List<ChannelEntity?>>

    /**
     * In SQLite '%' || NULL is NULL, so a null queryString matches no rows rather than all of
     * them.
     */
    @Query("SELECT * FROM Channels WHERE isMember = :isMember AND title LIKE '%' || :queryString || '%' ORDER BY title ASC")
    abstract fun getAllChannelsWithCriteria(isMember: Boolean, queryString: String?): Flow<List<ChannelEntity?>>

    @Query("SELECT * FROM Channels WHERE isMember = :isMember ORDER BY title ASC")
    abstract fun getAllChannelsWithCriteriaPaging(isMember: Boolean): PagingSource<Int, ChannelEntity>

    @Query("SELECT * FROM Channels WHERE isMember = :isMember AND title LIKE '%' || :queryString || '%' ORDER BY title ASC")
    abstract suspend fun getAllChannelsWithCriteriaPaging(
        isMember: Boolean,
        queryString: String?,
    ): MutableList<ChannelEntity?>

    @Query("SELECT * FROM Channels WHERE title LIKE '%' || :query || '%' ORDER BY title ASC LIMIT 10")
    abstract suspend fun getTopChannelsWithQuery(query: String): MutableList<ChannelEntity?>

    @Query("SELECT COUNT(*) FROM Channels WHERE isMember = 1")
    abstract fun getMemberChannelsCount(): Flow<Int?>

    @Query("SELECT * FROM Channels WHERE isMember = 1 ORDER BY title ASC")
    abstract suspend fun getMyChannels(): MutableList<ChannelEntity?>?

    @Query("UPDATE Channels SET unreadMessages = IFNULL(unreadMessages,0) + 1  WHERE channelId = :channelId")
    abstract suspend fun updateUnreadCount(channelId: String)

    /**
     * Emits null both for an unknown channelId and for a NULL column; updateUnreadCount treats
     * NULL as 0 before adding 1.
     */
    @Query("SELECT unreadMessages FROM Channels WHERE channelId = :channelId")
    abstract fun getUnreadCountMessage(channelId: String): Flow<Int?>

    @Query("UPDATE Channels SET unreadMessages = 0 WHERE channelId = :conversationId")
    abstract suspend fun clearUnreadCount(conversationId: String)

    /**
     * Returns the number of rows changed, which is 0 when no channel has this id.
     */
    @Query("UPDATE Channels SET draftMessage = :draftMessage, lastUpdateDate = :lastUpdateDate WHERE channelId = :channelId")
    abstract suspend fun updateDraftMessage(channelId: String, draftMessage: String, lastUpdateDate: Long): Int

    @Query("UPDATE Channels SET muteValue = :muteOrdinal, millisWhenMuteSet = :millisWhenMuteSet WHERE channelId = :channelID")
    abstract suspend fun setChannelMuteValue(muteOrdinal: Int, channelID: String, millisWhenMuteSet: Long)

    @Query("UPDATE Channels SET isFollowing = :following WHERE channelId = :channelId")
    abstract suspend fun setChannelFollowing(channelId: String, following: Boolean)

    /**
     * Toggles rather than sets, so calling it twice restores the previous value.
     */
    @Query("UPDATE Channels SET isPinned = not isPinned WHERE channelId = :channelID")
    abstract suspend fun pinChannel(channelID: String)

    @Query("UPDATE Channels SET avatarImage = :saveAvatarByLink WHERE channelId = :channelId")
    abstract suspend fun updateChannelAvatar(saveAvatarByLink: String, channelId: String)

    @Query("UPDATE Channels SET avatarFileId = :fileId WHERE channelId = :channelId")
    abstract suspend fun updateChannelAvatarFileId(channelId: String, fileId: String)

    @Query("DELETE FROM Channels WHERE channelId = :channelId")
    abstract suspend fun removeChannel(channelId: String)

    @Query("UPDATE Channels SET lastUpdatedTS = :lastUpdatedTS where channelId = :channelId")
    abstract suspend fun updateChannelLastUpdatedTS(channelId: String, lastUpdatedTS: Long)
}
