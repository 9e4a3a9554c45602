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
import me.lordedex.core.utils.data.models.db.group.Group
import me.lordedex.core.utils.data.models.db.group.GroupEntity
import me.lordedex.core.utils.data.models.db.group.GroupMemberEntity
import me.lordedex.core.utils.data.models.db.profile.ShortProfile

/**
 * GroupDAO on `groups` and `group_members`. A Group carries the group's member rows both as its
 * members and as its admins list, as the relation reads them.
 */
class GroupDAO_Impl(private val __db: RoomDatabase) : GroupDAO() {

    private val __insertionAdapterOfGroupEntity = object : EntityInsertionAdapter<GroupEntity>(__db) {
        override fun createQuery(): String = "INSERT OR IGNORE INTO `groups` ($GROUP_COLUMNS) VALUES (${placeholders(14)})"

        override fun bind(statement: SupportSQLiteStatement, entity: GroupEntity) = bindGroup(statement, entity)
    }

    private val __updateAdapterOfGroupEntity = object : EntityDeletionOrUpdateAdapter<GroupEntity>(__db) {
        override fun createQuery(): String =
            "UPDATE OR REPLACE `groups` SET " + GROUP_COLUMNS.split(",").joinToString(",") { "$it = ?" } + " WHERE `groupId` = ?"

        override fun bind(statement: SupportSQLiteStatement, entity: GroupEntity) {
            bindGroup(statement, entity)
            statement.bindString(15, entity.groupId)
        }
    }

    private val __insertionAdapterOfGroupMemberEntity = memberInsertionAdapter("IGNORE")

    private val __insertionAdapterOfGroupMemberEntity_1 = memberInsertionAdapter("REPLACE")

    private val __updateAdapterOfGroupMemberEntity = object : EntityDeletionOrUpdateAdapter<GroupMemberEntity>(__db) {
        override fun createQuery(): String =
            "UPDATE OR REPLACE `group_members` SET `role` = ?,`idProfile` = ?,`idGroup` = ? WHERE `idProfile` = ? AND `idGroup` = ?"

        override fun bind(statement: SupportSQLiteStatement, entity: GroupMemberEntity) {
            bindMember(statement, entity)
            statement.bindString(4, entity.idProfile)
            statement.bindString(5, entity.idGroup)
        }
    }

    override suspend fun insertIgnore(list: List<GroupMemberEntity>) = __db.write {
        __insertionAdapterOfGroupMemberEntity.insert(list)
    }

    override suspend fun updateGroupWithMembers(
        groupId: String,
        title: String,
        description: String?,
        membersCount: Long,
        adminsCount: Long,
        avatarFileId: String?,
        avatarLocal: String?
    ) = __db.executeSql(
        "UPDATE groups SET title = ?, description = ?, membersCount = ?, adminsCount = ?, avatarFileId = ?, avatarLocal = ? WHERE groupId = ?",
        title, description, membersCount, adminsCount, avatarFileId, avatarLocal, groupId
    )

    override suspend fun updateGroupWithMembers(groupWithMembers: Group) = __db.withTransaction {
        super.updateGroupWithMembers(groupWithMembers)
    }

    override fun getAllGroupEntities(): Flow<List<GroupEntity>> = __db.observe(arrayOf("groups")) {
        readGroupEntities("SELECT * FROM groups")
    }

    override suspend fun getAllGroups(): List<GroupEntity> = __db.read { readGroupEntities("SELECT * FROM groups") }

    override suspend fun getGroupEntityById(idGroup: String): GroupEntity? =
        __db.read { readGroupEntities("SELECT * FROM groups WHERE groupId = ? LIMIT 1", idGroup).firstOrNull() }

    override fun getGroupWithMembersById(idGroup: String): Flow<Group> = groupFlow(idGroup)

    override fun getGroupById(groupId: String): Flow<Group> = groupFlow(groupId)

    override suspend fun insertIgnore(entity: GroupEntity): Long = __db.write {
        __insertionAdapterOfGroupEntity.insertAndReturnId(entity)
    }

    override suspend fun insertIgnore(entity: GroupMemberEntity): Long = __db.write {
        __insertionAdapterOfGroupMemberEntity.insertAndReturnId(entity)
    }

    override suspend fun updateReplace(entity: GroupEntity) = __db.write {
        __updateAdapterOfGroupEntity.handle(entity)
        Unit
    }

    override suspend fun updateReplace(entity: GroupMemberEntity): Int = __db.write {
        __updateAdapterOfGroupMemberEntity.handle(entity)
    }

    override suspend fun insertReplace(entity: GroupMemberEntity) = __db.write {
        __insertionAdapterOfGroupMemberEntity_1.insert(entity)
    }

    override suspend fun upsert(groupWithMembers: Group) = __db.withTransaction {
        super.upsert(groupWithMembers)
    }

    override suspend fun updateGroupNameAndDescription(groupId: String, name: String, description: String) =
        __db.executeSql("UPDATE groups SET title = ?, description = ? WHERE groupId = ?", name, description, groupId)

    override suspend fun updateGroupName(groupId: String, name: String) =
        __db.executeSql("UPDATE groups SET title = ? WHERE groupId = ?", name, groupId)

    override suspend fun getGroupMembersByGroupId(roomId: String): List<GroupMemberEntity> =
        __db.read { readMembers(roomId) }

    override suspend fun removeMembersByGroupId(roomId: String) =
        __db.executeSql("DELETE FROM group_members WHERE idGroup = ?", roomId)

    override fun getPagedGroupMembersByGroupId(roomId: String): PagingSource<Int, GroupMemberEntity> {
        val statement = RoomSQLiteQuery.acquire("SELECT * FROM group_members WHERE idGroup = ? ORDER BY role", 1)
        statement.bindString(1, roomId)
        return object : LimitOffsetPagingSource<GroupMemberEntity>(statement, __db, "group_members") {
            override fun convertRows(cursor: Cursor): List<GroupMemberEntity> {
                val result = ArrayList<GroupMemberEntity>(cursor.count)
                while (cursor.moveToNext()) result.add(readMember(cursor))
                return result
            }
        }
    }

    override suspend fun getGroupMembersCount(groupId: String): Int = __db.read {
        __db.queryCursor("SELECT COUNT(idProfile) FROM group_members WHERE idGroup = ?", groupId).use {
            if (it.moveToFirst()) it.getInt(0) else 0
        }
    }

    override suspend fun removeMember(gid: String, memberId: String) =
        __db.executeSql("DELETE FROM group_members WHERE idGroup = ? AND idProfile = ?", gid, memberId)

    override suspend fun markGroupAsDeleted(gid: String) =
        __db.executeSql("UPDATE groups SET isDeleted = 1 WHERE groupId = ?", gid)

    override fun getGroupMembersShortProfiles(gid: String): Flow<List<ShortProfile>> = __db.observe(arrayOf("profiles", "group_members")) {
        __db.queryCursor(
            "SELECT profiles.* FROM profiles JOIN group_members ON profiles.idProfile = group_members.idProfile WHERE group_members.idGroup = ?",
            gid
        ).use {
            val result = ArrayList<ShortProfile>(it.count)
            while (it.moveToNext()) {
                result.add(
                    ShortProfile(
                        idProfile = it.string("idProfile") ?: "",
                        firstName = it.string("firstName"),
                        lastName = it.string("lastName"),
                        phoneBookFirstName = it.string("phoneBookFirstName") ?: "",
                        phoneBookLastName = it.string("phoneBookLastName") ?: "",
                        nickname = it.string("nickname") ?: "",
                        avatarPath = it.string("avatarPath"),
                        avatarFileId = it.string("avatarFileId"),
                    )
                )
            }
            result
        }
    }

    override suspend fun storeNewGroupAvatar(groupId: String, resultPath: String) =
        __db.executeSql("UPDATE groups SET avatarLocal = ? WHERE groupId = ?", resultPath, groupId)

    override suspend fun updateGroupAvatarFileId(groupId: String, fileId: String) =
        __db.executeSql("UPDATE groups SET avatarFileId = ? WHERE groupId = ?", fileId, groupId)

    private fun groupFlow(groupId: String): Flow<Group> = __db.observe(arrayOf("groups", "group_members")) {
        val group = readGroupEntities("SELECT * FROM groups WHERE groupId = ? LIMIT 1", groupId).firstOrNull()
        val members = readMembers(groupId)
        Group(group ?: GroupEntity(), members, members)
    }

    private fun memberInsertionAdapter(conflict: String) = object : EntityInsertionAdapter<GroupMemberEntity>(__db) {
        override fun createQuery(): String = "INSERT OR $conflict INTO `group_members` (`role`,`idProfile`,`idGroup`) VALUES (?,?,?)"

        override fun bind(statement: SupportSQLiteStatement, entity: GroupMemberEntity) = bindMember(statement, entity)
    }

    private fun bindMember(statement: SupportSQLiteStatement, entity: GroupMemberEntity) {
        statement.bindLong(1, entity.role.toLong())
        statement.bindString(2, entity.idProfile)
        statement.bindString(3, entity.idGroup)
    }

    private fun bindGroup(statement: SupportSQLiteStatement, entity: GroupEntity) {
        statement.bindNullable(1, entity.baseType)
        statement.bindLong(2, entity.membersCount)
        statement.bindLong(3, entity.adminsCount)
        statement.bindLong(4, if (entity.isDeleted) 1 else 0)
        statement.bindString(5, entity.groupId)
        statement.bindLong(6, entity.type.toLong())
        statement.bindNullable(7, entity.title)
        statement.bindNullable(8, entity.description)
        statement.bindNullable(9, entity.link)
        statement.bindNullable(10, entity.privateUrl)
        statement.bindNullable(11, entity.publicUrl)
        statement.bindNullable(12, entity.avatarFileId)
        statement.bindNullable(13, entity.avatarLocal)
        statement.bindString(14, entity.conversationId)
    }

    private fun readMembers(groupId: String): List<GroupMemberEntity> {
        val result = ArrayList<GroupMemberEntity>()
        forEachRow(__db, "SELECT * FROM group_members WHERE idGroup = ?", listOf(groupId)) { result.add(readMember(it)) }
        return result
    }

    private fun readMember(cursor: Cursor) = GroupMemberEntity(
        idProfile = cursor.string("idProfile") ?: "",
        idGroup = cursor.string("idGroup") ?: "",
    ).apply { role = cursor.int("role") }

    private fun readGroupEntities(sql: String, vararg args: Any?): List<GroupEntity> = __db.queryCursor(sql, *args).use {
        val result = ArrayList<GroupEntity>(it.count)
        while (it.moveToNext()) {
            result.add(
                GroupEntity(
                    groupId = it.string("groupId") ?: "",
                    type = it.int("type"),
                    title = it.string("title"),
                    description = it.string("description"),
                    link = it.string("link"),
                    privateUrl = it.string("privateUrl"),
                    publicUrl = it.string("publicUrl"),
                    avatarFileId = it.string("avatarFileId"),
                    avatarLocal = it.string("avatarLocal"),
                    conversationId = it.string("conversationId") ?: "",
                ).apply {
                    baseType = it.string("baseType")
                    membersCount = it.long("membersCount")
                    adminsCount = it.long("adminsCount")
                    isDeleted = it.boolean("isDeleted")
                }
            )
        }
        result
    }

    companion object {
        private const val GROUP_COLUMNS = "`baseType`,`membersCount`,`adminsCount`,`isDeleted`,`groupId`,`type`,`title`," +
            "`description`,`link`,`privateUrl`,`publicUrl`,`avatarFileId`,`avatarLocal`,`conversationId`"

        @JvmStatic
        fun getRequiredConverters(): List<Class<*>> = emptyList()
    }
}
