package me.lordedex.core.utils.data.models.db.dao

import android.database.Cursor
import androidx.paging.PagingSource
import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.paging.LimitOffsetPagingSource
import androidx.room.withTransaction
import androidx.sqlite.db.SupportSQLiteStatement
import kotlinx.coroutines.flow.Flow
import me.lordedex.core.utils.data.models.db.channels.CategoryEntity
import me.lordedex.core.utils.data.models.db.channels.ChannelEntity
import me.lordedex.core.utils.ui.dialog.mute.MuteOption

/**
 * ChannelsDAO on `channels` and `categories`. Channel lists are ordered by name; a channel's
 * category is its `category` column.
 */
class ChannelsDAO_Impl(private val __db: RoomDatabase) : ChannelsDAO() {

    private val __insertionAdapterOfChannelEntity = channelInsertionAdapter("IGNORE")

    private val __insertionAdapterOfChannelEntity_1 = channelInsertionAdapter("ABORT")

    private val __updateAdapterOfChannelEntity = object : EntityDeletionOrUpdateAdapter<ChannelEntity>(__db) {
        override fun createQuery(): String =
            "UPDATE OR REPLACE `channels` SET " + CHANNEL_COLUMNS.split(",").joinToString(",") { "$it = ?" } + " WHERE `channelId` = ?"

        override fun bind(statement: SupportSQLiteStatement, entity: ChannelEntity) {
            bindChannel(statement, entity)
            statement.bindString(24, entity.channelId)
        }
    }

    private val __insertionAdapterOfCategoryEntity = object : EntityInsertionAdapter<CategoryEntity>(__db) {
        override fun createQuery(): String =
            "INSERT OR IGNORE INTO `categories` (`categoryId`,`parentId`,`name`,`priority`) VALUES (?,?,?,?)"

        override fun bind(statement: SupportSQLiteStatement, entity: CategoryEntity) = bindCategory(statement, entity)
    }

    private val __updateAdapterOfCategoryEntity = object : EntityDeletionOrUpdateAdapter<CategoryEntity>(__db) {
        override fun createQuery(): String =
            "UPDATE OR REPLACE `categories` SET `categoryId` = ?,`parentId` = ?,`name` = ?,`priority` = ? WHERE `categoryId` = ?"

        override fun bind(statement: SupportSQLiteStatement, entity: CategoryEntity) {
            bindCategory(statement, entity)
            statement.bindLong(5, entity.id)
        }
    }

    override suspend fun insertIgnore(entity: ChannelEntity): Long = __db.write {
        __insertionAdapterOfChannelEntity.insertAndReturnId(entity)
    }

    override suspend fun insertIgnore(entity: CategoryEntity): Long = __db.write {
        __insertionAdapterOfCategoryEntity.insertAndReturnId(entity)
    }

    override suspend fun updateReplace(entity: ChannelEntity) = __db.write {
        __updateAdapterOfChannelEntity.handle(entity)
        Unit
    }

    override suspend fun updateReplace(entity: CategoryEntity) = __db.write {
        __updateAdapterOfCategoryEntity.handle(entity)
        Unit
    }

    override fun getAllRootCategories(): Flow<List<CategoryEntity>> = __db.observe(arrayOf("categories")) {
        readCategories("SELECT * FROM categories")
    }

    override fun getAllChannelEntities(): Flow<List<ChannelEntity>> = __db.observe(arrayOf("channels")) {
        readChannels("SELECT * FROM channels ORDER BY name DESC")
    }

    override suspend fun getCategoryNameById(categoryId: Long): String? = __db.read {
        __db.queryCursor("SELECT name FROM categories WHERE categoryId = ?", categoryId).use {
            if (it.moveToFirst() && !it.isNull(0)) it.getString(0) else null
        }
    }

    override suspend fun getChannelsByCategory(categoryId: Long): List<ChannelEntity> =
        __db.read { readChannels("SELECT * FROM channels WHERE category = ? ORDER BY name", categoryId) }

    override suspend fun getAllChannels(): List<ChannelEntity> =
        __db.read { readChannels("SELECT * FROM channels ORDER BY name DESC") }

    override suspend fun insertAllChannels(messages: List<ChannelEntity>) = __db.write {
        __insertionAdapterOfChannelEntity_1.insert(messages)
    }

    override fun getSubcategories(categoryId: Int): Flow<List<CategoryEntity>> = __db.observe(arrayOf("categories")) {
        readCategories("SELECT * FROM categories WHERE parentId = ?", categoryId)
    }

    override suspend fun getCategoryById(categoryId: Long): CategoryEntity? =
        __db.read { readCategories("SELECT * FROM categories WHERE categoryId = ?", categoryId).firstOrNull() }

    override suspend fun getCategoryByName(description: String): CategoryEntity? =
        __db.read { readCategories("SELECT * FROM categories WHERE name = ? LIMIT 1", description).firstOrNull() }

    override suspend fun insertAllCategories(categories: List<CategoryEntity>) = __db.withTransaction {
        super.insertAllCategories(categories)
    }

    override fun getChannelEntityById(channelId: String): Flow<ChannelEntity?> = __db.observe(arrayOf("channels")) {
        readChannels("SELECT * FROM channels WHERE channelId = ?", channelId).firstOrNull()
    }

    override fun getAllTopChannels(): Flow<List<ChannelEntity?>> = __db.observe(arrayOf("channels")) {
        readChannels("SELECT * FROM channels ORDER BY name ASC LIMIT 10")
    }

    override fun getAllChannelsWithCriteria(isMember: Boolean): Flow<List<ChannelEntity?>> = __db.observe(arrayOf("channels")) {
        readChannels("SELECT * FROM channels WHERE isMember = ? ORDER BY name ASC", isMember)
    }

    override fun getAllChannelsWithCriteria(isMember: Boolean, queryString: String?): Flow<List<ChannelEntity?>> =
        __db.observe(arrayOf("channels")) {
            readChannels("SELECT * FROM channels WHERE isMember = ? AND name LIKE '%' || ? || '%' ORDER BY name ASC", isMember, queryString)
        }

    override fun getAllChannelsWithCriteriaPaging(isMember: Boolean): PagingSource<Int, ChannelEntity> {
        val statement = RoomSQLiteQuery.acquire("SELECT * FROM channels WHERE isMember = ? ORDER BY name ASC", 1)
        statement.bindLong(1, if (isMember) 1 else 0)
        return object : LimitOffsetPagingSource<ChannelEntity>(statement, __db, "channels") {
            override fun convertRows(cursor: Cursor): List<ChannelEntity> {
                val result = ArrayList<ChannelEntity>(cursor.count)
                while (cursor.moveToNext()) result.add(readChannel(cursor))
                return result
            }
        }
    }

    override suspend fun getAllChannelsWithCriteriaPaging(isMember: Boolean, queryString: String?): MutableList<ChannelEntity?> =
        __db.read {
            readChannels("SELECT * FROM channels WHERE isMember = ? AND name LIKE '%' || ? || '%' ORDER BY name ASC", isMember, queryString)
                .toMutableList()
        }

    override suspend fun getTopChannelsWithQuery(query: String): MutableList<ChannelEntity?> = __db.read {
        readChannels("SELECT * FROM channels WHERE name LIKE '%' || ? || '%' ORDER BY name ASC LIMIT 10", query).toMutableList()
    }

    override fun getMemberChannelsCount(): Flow<Int?> = __db.observe(arrayOf("channels")) {
        __db.queryCursor("SELECT COUNT(*) FROM channels WHERE isMember = 1").use { if (it.moveToFirst()) it.getInt(0) else null }
    }

    override suspend fun getMyChannels(): MutableList<ChannelEntity?>? =
        __db.read { readChannels("SELECT * FROM channels WHERE isMember = 1 ORDER BY name ASC").toMutableList() }

    override suspend fun updateUnreadCount(channelId: String) =
        __db.executeSql("UPDATE channels SET unreadCount = IFNULL(unreadCount, 0) + 1 WHERE channelId = ?", channelId)

    override fun getUnreadCountMessage(channelId: String): Flow<Int?> = __db.observe(arrayOf("channels")) {
        __db.queryCursor("SELECT unreadCount FROM channels WHERE channelId = ?", channelId).use {
            if (it.moveToFirst() && !it.isNull(0)) it.getInt(0) else null
        }
    }

    override suspend fun clearUnreadCount(conversationId: String) =
        __db.executeSql("UPDATE channels SET unreadCount = 0 WHERE channelId = ?", conversationId)

    override suspend fun updateDraftMessage(channelId: String, draftMessage: String, lastUpdateDate: Long): Int =
        __db.update("UPDATE channels SET draftMessage = ?, lastUpdatedTS = ? WHERE channelId = ?", draftMessage, lastUpdateDate, channelId)

    override suspend fun setChannelMuteValue(muteOrdinal: Int, channelID: String, millisWhenMuteSet: Long) =
        __db.executeSql("UPDATE channels SET muteValue = ?, muteTs = ? WHERE channelId = ?", muteOrdinal, millisWhenMuteSet, channelID)

    override suspend fun setChannelFollowing(channelId: String, following: Boolean) =
        __db.executeSql("UPDATE channels SET isMember = ? WHERE channelId = ?", following, channelId)

    override suspend fun pinChannel(channelID: String) =
        __db.executeSql("UPDATE channels SET isPinned = CASE WHEN isPinned = 0 THEN 1 ELSE 0 END WHERE channelId = ?", channelID)

    override suspend fun updateChannelAvatar(saveAvatarByLink: String, channelId: String) =
        __db.executeSql("UPDATE channels SET icon = ? WHERE channelId = ?", saveAvatarByLink, channelId)

    override suspend fun updateChannelAvatarFileId(channelId: String, fileId: String) =
        __db.executeSql("UPDATE channels SET fileIdUrl = ? WHERE channelId = ?", fileId, channelId)

    override suspend fun removeChannel(channelId: String) =
        __db.executeSql("DELETE FROM channels WHERE channelId = ?", channelId)

    override suspend fun updateChannelLastUpdatedTS(channelId: String, lastUpdatedTS: Long) =
        __db.executeSql("UPDATE channels SET lastUpdatedTS = ? WHERE channelId = ?", lastUpdatedTS, channelId)

    private fun channelInsertionAdapter(conflict: String) = object : EntityInsertionAdapter<ChannelEntity>(__db) {
        override fun createQuery(): String = "INSERT OR $conflict INTO `channels` ($CHANNEL_COLUMNS) VALUES (${placeholders(23)})"

        override fun bind(statement: SupportSQLiteStatement, entity: ChannelEntity) = bindChannel(statement, entity)
    }

    private fun bindChannel(statement: SupportSQLiteStatement, entity: ChannelEntity) {
        statement.bindString(1, entity.channelId)
        statement.bindString(2, entity.name)
        statement.bindLong(3, entity.categoryId)
        statement.bindLong(4, entity.subcategoryId)
        statement.bindString(5, entity.description)
        statement.bindNullable(6, entity.channelPublicLink)
        statement.bindNullable(7, entity.channelPrivateLink)
        statement.bindLong(8, entity.subscribersCount)
        statement.bindLong(9, if (entity.isOwner) 1 else 0)
        statement.bindLong(10, entity.lastUpdatedTS)
        statement.bindNullable(11, entity.icon)
        statement.bindNullable(12, entity.fileIdUrl)
        statement.bindLong(13, if (entity.isMember) 1 else 0)
        statement.bindLong(14, if (entity.isAdmin) 1 else 0)
        statement.bindLong(15, if (entity.isMine) 1 else 0)
        statement.bindLong(16, if (entity.isPinned) 1 else 0)
        statement.bindLong(17, entity.muteTS)
        statement.bindLong(18, entity.muteValue.ordinal.toLong())
        statement.bindLong(19, if (entity.callToOwnerEnabled) 1 else 0)
        statement.bindLong(20, if (entity.chatWithOwnerEnabled) 1 else 0)
        statement.bindLong(21, entity.unreadCount.toLong())
        statement.bindLong(22, if (entity.isFromTop) 1 else 0)
        statement.bindNullable(23, entity.draftMessage)
    }

    private fun readChannel(cursor: Cursor) = ChannelEntity(
        channelId = cursor.string("channelId") ?: "",
        name = cursor.string("name") ?: "",
        categoryId = cursor.long("category"),
        subcategoryId = cursor.long("subcategoryId"),
        description = cursor.string("description") ?: "",
        channelPublicLink = cursor.string("channelPublicLink"),
        channelPrivateLink = cursor.string("channelPrivateLink"),
        subscribersCount = cursor.long("subscribersCount"),
        isOwner = cursor.boolean("isOwner"),
        lastUpdatedTS = cursor.long("lastUpdatedTS"),
        icon = cursor.string("icon"),
        fileIdUrl = cursor.string("fileIdUrl"),
        isMember = cursor.boolean("isMember"),
        isAdmin = cursor.boolean("isAdmin"),
        isMine = cursor.boolean("isMine"),
        isPinned = cursor.boolean("isPinned"),
        muteTS = cursor.long("muteTs"),
        muteValue = MuteOption.values()[cursor.int("muteValue")],
        callToOwnerEnabled = cursor.boolean("callToOwnerEnabled"),
        chatWithOwnerEnabled = cursor.boolean("chatWithOwnerEnabled"),
        unreadCount = cursor.int("unreadCount"),
        isFromTop = cursor.boolean("fromTop"),
        draftMessage = cursor.string("draftMessage"),
    )

    private fun readChannels(sql: String, vararg args: Any?): List<ChannelEntity> = __db.queryCursor(sql, *args).use {
        val result = ArrayList<ChannelEntity>(it.count)
        while (it.moveToNext()) result.add(readChannel(it))
        result
    }

    private fun bindCategory(statement: SupportSQLiteStatement, entity: CategoryEntity) {
        statement.bindLong(1, entity.id)
        val parentId = entity.parentId
        if (parentId == null) statement.bindNull(2) else statement.bindLong(2, parentId)
        statement.bindString(3, entity.name)
        statement.bindLong(4, entity.priority.toLong())
    }

    private fun readCategories(sql: String, vararg args: Any?): List<CategoryEntity> = __db.queryCursor(sql, *args).use {
        val result = ArrayList<CategoryEntity>(it.count)
        while (it.moveToNext()) {
            result.add(CategoryEntity(it.long("categoryId"), it.nullableLong("parentId"), it.string("name") ?: "", it.int("priority")))
        }
        result
    }

    companion object {
        private const val CHANNEL_COLUMNS = "`channelId`,`name`,`category`,`subcategoryId`,`description`,`channelPublicLink`," +
            "`channelPrivateLink`,`subscribersCount`,`isOwner`,`lastUpdatedTS`,`icon`,`fileIdUrl`,`isMember`,`isAdmin`,`isMine`," +
            "`isPinned`,`muteTs`,`muteValue`,`callToOwnerEnabled`,`chatWithOwnerEnabled`,`unreadCount`,`fromTop`,`draftMessage`"

        @JvmStatic
        fun getRequiredConverters(): List<Class<*>> = emptyList()
    }
}
