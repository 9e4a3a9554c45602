/*
 * Reads and writes group rows in the groups table and their members in group_members through Room.
 * Callers get one-shot suspend calls, Flows that emit again when the tables change, and a
 * PagingSource for member lists. There are two write paths. The upsert path tries an insert that
 * ignores conflicts and falls back to an update when Room reports -1. updateGroupWithMembers
 * rewrites chosen columns on the group row and then replaces each member row. Members are tied to
 * a group only through group_id, so every member query and delete is keyed by that value.
 */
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
import me.lordedex.core.utils.data.models.db.group.Group
import me.lordedex.core.utils.data.models.db.group.GroupEntity
import me.lordedex.core.utils.data.models.db.group.GroupMemberEntity
import me.lordedex.core.utils.data.models.db.group.GroupMemberRole
import me.lordedex.core.utils.data.models.db.profile.ShortProfile
import utils.JidUtils

@Dao
abstract class GroupDAO {

    /**
     * Members whose key already exists are skipped, so those rows keep their stored values.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract suspend fun insertIgnore(list: List<GroupMemberEntity>)

    @Query(
        """
        UPDATE groups SET membersCount =:membersCount, adminsCount =:adminsCount, title =:title, description =:description, avatarFileId =:avatarFileId, avatarLocal =:avatarLocal WHERE gid =:groupId
    """
    )
    /**
     * Changes only the listed columns of the row whose gid matches. If no row matches, nothing is
     * written and no row is created.
     */
    abstract suspend fun updateGroupWithMembers(
        groupId: String,
        title: String,
        description: String?,
        membersCount: Long,
        adminsCount: Long,
        avatarFileId: String?,
        avatarLocal: String?
    )

    /**
     * Counts come from list sizes: 5 member entities and 2 admins store membersCount 5 and
     * adminsCount 2. Only memberEntities are written back, each with its role reset to the default
     * ordinal before a replacing insert, so any role stored earlier for them is overwritten.
     * Admins are counted but not inserted here. A null title is stored as an empty string.
     */
    open suspend fun updateGroupWithMembers(groupWithMembers: Group) {
        Logger.log("-> args: groupWithMembers: $groupWithMembers")

        val membersCount = groupWithMembers.memberEntities.size.toLong()
        val adminsCount = groupWithMembers.admins.size.toLong()

        updateGroupWithMembers(
            groupId = JidUtils.normalize(groupWithMembers.groupEntity.groupId),
            title = groupWithMembers.groupEntity.title ?: "",
            membersCount = membersCount,
            adminsCount = adminsCount,
            description = groupWithMembers.groupEntity.description,
            avatarFileId = groupWithMembers.groupEntity.avatarFileId,
            avatarLocal = groupWithMembers.groupEntity.avatarLocal
        )

        // The role is set on the caller's own entity objects, so the passed Group shows the change
        // after the call.
        groupWithMembers.memberEntities.forEach {
            it.role = GroupMemberRole.DEFAULT.ordinal
            insertReplace(it)
        }
    }

    /**
     * Emits a new list whenever the table changes. Rows flagged isViewer are left out, as in
     * getAllGroups.
     */
    @Query("SELECT * FROM groups WHERE isViewer = 0")
    abstract fun getAllGroupEntities(): Flow<List<GroupEntity>>

    @Query("SELECT * FROM groups WHERE isViewer = 0")
    abstract suspend fun getAllGroups(): List<GroupEntity>

    /**
     * Returns null when no row has this gid.
     */
    @Query("SELECT * FROM groups WHERE groups.gid =:idGroup")
    abstract suspend fun getGroupEntityById(idGroup: String): GroupEntity?

    @Transaction
    @Query("SELECT * FROM groups WHERE groups . gid =:idGroup")
    abstract fun getGroupWithMembersById(idGroup: String): Flow<Group>

    /**
     * The transaction makes Room read the group row and any related rows as one consistent
     * snapshot.
     */
    @Transaction
    @Query("SELECT * FROM groups WHERE gid = :groupId")
    abstract fun getGroupById(groupId: String): Flow<Group>

    /**
     * Returns the new row id, or -1 when a row with the same key exists and the insert was
     * ignored. The upsert methods rely on that -1.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract suspend fun insertIgnore(entity: GroupEntity): Long

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract suspend fun insertIgnore(entity: GroupMemberEntity): Long

    @Update(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun updateReplace(entity: GroupEntity)

    /**
     * Matches by primary key and returns the number of rows changed, 0 if none matched.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun updateReplace(entity: GroupMemberEntity): Int

    /**
     * On a key conflict SQLite deletes the old row and inserts this one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertReplace(entity: GroupMemberEntity)

    /**
     * Runs as one transaction, so a failure partway rolls back every write. The group row is only
     * inserted if missing and is never updated here. Admins are written before members, so an
     * entity whose key is in both lists ends with the member version.
     */
    @Transaction
    open suspend fun upsert(groupWithMembers: Group) {
        insertIgnore(groupWithMembers.groupEntity)
        groupWithMembers.admins.forEach { admin ->
            upsert(admin)
        }
        groupWithMembers.memberEntities.forEach { member ->
            upsert(member)
        }
    }

    // Insert the row, or update it when it already exists (insertIgnore returns -1)
    private suspend fun upsert(entity: GroupMemberEntity): Long {
        // Returns the new row id after an insert, or the count of updated rows (normally 1) after
        // an update.
        val insertResult = insertIgnore(entity)
        if (insertResult == -1L) {
            return updateReplace(entity).toLong()
        }
        return insertResult
    }

    suspend fun upsert(entity: GroupEntity): Long {

        // An empty entity is not written and yields 0.
        if (entity.isEmpty) return 0

        val insertResult = insertIgnore(entity)
        // Returns -1 after updating an existing row, so callers can tell an update (-1) from a
        // fresh insert (row id) and a skip (0).
        if (insertResult == -1L) {
            updateReplace(entity)
            return insertResult
        }
        return insertResult
    }

    @Query("UPDATE groups SET title =:name, description =:description WHERE gid =:groupId")
    abstract suspend fun updateGroupNameAndDescription(groupId: String, name: String, description: String)

    @Query("UPDATE groups SET title =:name WHERE gid =:groupId")
    abstract suspend fun updateGroupName(groupId: String, name: String)

    suspend fun updateGroupData(
        groupId: String,
        name: String,
        description: String?,
    ) {
        Logger.log("-> args: groupId: $groupId, name: $name, description: $description")
        // A null description leaves the stored description untouched. Any non-null value, even an
        // empty string, replaces it.
        if (description == null) {
            updateGroupName(groupId, name)
        } else
            updateGroupNameAndDescription(groupId, name, description)
    }


    @Query("SELECT * FROM group_members WHERE group_id = :roomId")
    abstract suspend fun getGroupMembersByGroupId(roomId: String): List<GroupMemberEntity>

    @Query("DELETE FROM group_members WHERE group_id = :roomId")
    abstract suspend fun removeMembersByGroupId(roomId: String)

    @Query(
        """
        SELECT * FROM group_members WHERE group_id = :roomId ORDER BY role, full_name
    """
    )
    /**
     * Sorted by the stored role ordinal first, then by name, so members with lower role ordinals
     * come first.
     */
    abstract fun getPagedGroupMembersByGroupId(roomId: String): PagingSource<Int, GroupMemberEntity>

    @Query(
        """
        SELECT COUNT(id) FROM group_members WHERE group_id = :groupId
    """
    )
    /**
     * Counts the member rows stored for the group, which can differ from the membersCount column
     * on the group row.
     */
    abstract suspend fun getGroupMembersCount(groupId: String): Int

    /**
     * Matches on both group and bare_jid, so the same person stays in their other groups.
     */
    @Query("DELETE FROM group_members WHERE group_id = :gid AND bare_jid  = :memberId")
    abstract suspend fun removeMember(gid: String, memberId: String)

    /**
     * Flags the row instead of deleting it, so the group and its members remain in the tables.
     */
    @Query("UPDATE groups SET is_deleted = 1 WHERE gid = :gid")
    abstract suspend fun markGroupAsDeleted(gid: String)

    @Query(
        """
            SELECT group_members.bare_jid, group_members.full_name, group_members.avatar_file_id, group_members.avatar_local, groups.title, groups.avatarFileId
            FROM group_members LEFT JOIN groups ON groups.gid = group_members.group_id WHERE groups.gid = :gid
        """
    )
    /**
     * Because the WHERE tests groups.gid, members without a matching group row are dropped. Each
     * returned member carries its group's title and avatar file id.
     */
    abstract fun getGroupMembersShortProfiles(gid: String): Flow<List<ShortProfile>>

    /**
     * Writes the path to tempFile only. avatarFileId and avatarLocal are left unchanged.
     */
    @Query("UPDATE groups SET tempFile =:resultPath WHERE gid =:groupId")
    abstract suspend fun storeNewGroupAvatar(
        groupId: String,
        resultPath: String
    )

    /**
     * Changes only avatarFileId, leaving tempFile and avatarLocal as stored.
     */
    @Query("UPDATE groups SET avatarFileId =:fileId WHERE gid =:groupId")
    abstract suspend fun updateGroupAvatarFileId(
        groupId: String,
        fileId: String
    )

}
