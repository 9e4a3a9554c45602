/*
 * Keeps groups in groupsentity and their memberships in groupmembers. A Group bundles a group
 * entity with member and admin lists. upsert writes all of them, while updateGroupWithMembers
 * rewrites the group's columns from the bundle and replaces member rows. Single entities use an
 * IGNORE insert followed by an update, and neither composite write runs inside a transaction.
 */
package me.lordedex.core_utils.data.models.db.dao

import androidx.lifecycle.LiveData
import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy.IGNORE
import androidx.room.OnConflictStrategy.REPLACE
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import core.app.utils.AppPrefixHelper
import core.app.utils.BundleFormatter
import logging.Logger
import kotlinx.coroutines.flow.Flow
import me.lordedex.core_utils.data.models.db.group.Group
import me.lordedex.core_utils.data.models.db.group.GroupEntity
import me.lordedex.core_utils.data.models.db.group.GroupMemberEntity
import me.lordedex.core_utils.data.models.db.group.GroupMemberRole
import me.lordedex.core_utils.data.models.db.profile.ShortProfile

@Dao
abstract class GroupDAO {

	//region #Get #LiveData #Paging
	open fun updateGroupWithMembers(groupWithMembers: Group) {
		if (groupWithMembers.isEmpty()) return

		Logger.debug("-> args: groupWithMembers: $groupWithMembers")

		with(groupWithMembers.groupEntity) {
			// The gid is matched against the value returned by AppPrefixHelper.withPrefix, so a
			// row whose gid differs from that value is left untouched.
			val groupId = AppPrefixHelper.withPrefix(this.groupId)
			// Only an existing row is updated; nothing is inserted. A null title is stored as an
			// empty string, and the counts come from the list sizes: 5 member entities and 2
			// admins give size_gr 5 and size_admin 2.
			updateGroupWithMembers(
				groupId,
				title ?: "",
				description,
				groupWithMembers.memberEntities.size.toLong(),
				groupWithMembers.admins.size.toLong(),
				avatarFileId,
				avatarLocal
			)
		}

		for (member in groupWithMembers.memberEntities) {
			// Every member in the list gets the DEFAULT role, which also changes the passed
			// objects. A REPLACE insert then overwrites any existing membership row. The admins
			// list is not written here.
			member.role = GroupMemberRole.DEFAULT.ordinal
			insertReplace(member)

		}
	}

	open fun upsert(groupWithMembers: Group) {
		if (groupWithMembers.isEmpty()) return

		// An existing group row is left as it is. Unlike upsert(GroupEntity), this path never
		// updates the group's own columns.
		insertIgnore(groupWithMembers.groupEntity)

		for (admin in groupWithMembers.admins) {
			upsert(admin)
		}
		for (member in groupWithMembers.memberEntities) {
			upsert(member)
		}
	}

	@Query(
		"UPDATE groupsentity" +
				" SET name_gr =:name_gr," +
				" description_gr =:description_gr," +
				" size_gr =:size_gr," +
				" size_admin =:size_admin," +
				" avatar_file_id =:avatar_file_id," +
				" avatar_local =:avatar_local" +
				" WHERE gid =:groupId"
	)
	abstract fun updateGroupWithMembers(
		groupId: String,
		name_gr: String,
		description_gr: String?,
		size_gr: Long,
		size_admin: Long,
		avatar_file_id: String?,
		avatar_local: String?
	)

	/**
	 * Returns the new rowId. If the membership already exists, it returns the number of rows the
	 * update changed, normally 1.
	 */
	private fun upsert(groupMemberEntity: GroupMemberEntity): Long {
		val result = insertIgnore(groupMemberEntity)
		if (result != -1L) return result
		return updateReplace(groupMemberEntity).toLong()
	}

	@Query("SELECT * FROM groupsentity WHERE gid = :groupId")
	abstract fun getGroupEntityById(groupId: String): GroupEntity?

	@Transaction
	@Query("SELECT * FROM groupsentity WHERE gid = :groupId")
	abstract fun getLDGroupWithMembersById(groupId: String): LiveData<Group?>

	//endregion

	//region #Get #UPDATE #GroupEntity
	@get:Query("SELECT * FROM groupsentity")
	abstract val lDAllGroupEntitiesInternal: LiveData<List<GroupEntity>>

	val lDAllGroupEntities: LiveData<List<GroupEntity>>
		get() {
			// The getter wraps a new query LiveData on every read.
			return BundleFormatter.wrap(this.lDAllGroupEntitiesInternal)
		}

	@get:Query("SELECT * FROM groupsentity")
	abstract val allGroups: List<GroupEntity>


	@Transaction
	@Query("SELECT * FROM groupsentity WHERE gid = :groupId")
	abstract fun getGroupById(groupId: String): Group?

	@Query(
		"UPDATE groupsentity" +
				" SET avatar =:avatarToUpdate" +
				" WHERE gid =:groupId"
	)
	abstract fun storeNewGroupAvatar(groupId: String, avatarToUpdate: String)

	//region #Update #GroupEntity
	@Update(onConflict = REPLACE)
	abstract fun updateReplace(groupEntity: GroupEntity)

	/**
	 * The Flow emits again each time the queried tables change.
	 */
	@Transaction
	@Query("SELECT * FROM groupsentity WHERE gid = :groupId")
	abstract fun getGroupFlowById(groupId: String): Flow<Group?>
	//endregion

	//region #Add #GroupEntity
	@Insert(onConflict = REPLACE)
	abstract fun insertOrUpgrade(groupEntity: GroupEntity): Long

	/**
	 * Returns -1 when a row with the same key already exists.
	 */
	@Insert(onConflict = IGNORE)
	abstract fun insertIgnore(groupEntity: GroupEntity): Long

	/**
	 * An empty entity is not written and returns 0. A new one returns its rowId, and an existing
	 * one is updated in place and returns -1.
	 */
	fun upsert(entity: GroupEntity): Long {
		if (entity.isEmpty()) return 0
		val result = insertIgnore(entity)
		if (result != -1L) return result
		updateReplace(entity)
		return -1
	}

	@Insert(onConflict = IGNORE)
	abstract fun insertIgnore(entity: GroupMemberEntity): Long

	@Insert(onConflict = IGNORE)
	abstract suspend fun insertIgnore(entity: List<GroupMemberEntity>)

	@Query(
		"UPDATE groupsentity" +
				" SET name_gr =:name" +
				" WHERE gid =:gid"
	)
	abstract fun updateGroupName(gid: String, name: String)


	@Insert(onConflict = REPLACE)
	abstract fun insertReplace(entity: GroupMemberEntity)
	//endregion

	//region #Update #GroupMembers
	@Update(onConflict = REPLACE)
	abstract fun updateReplace(entity: GroupMemberEntity): Int

	@Query(
		"UPDATE groupsentity" +
				" SET is_avatar_local = 0," +
				" avatar =:avatar" +
				" WHERE gid =:groupId"
	)
	/**
	 * Stores the given value, null included, in avatar and clears is_avatar_local.
	 * updateGroupAvatarFileID writes the same column with the flag set to 1.
	 */
	abstract fun updateGroupAvatar(groupId: String, avatar: String?)

	@Query(
		"UPDATE groupsentity" +
				" SET is_avatar_local = 1," +
				" avatar =:avatarFileId" +
				" WHERE gid =:groupId"
	)
	abstract fun updateGroupAvatarFileID(groupId: String, avatarFileId: String)



	@Query(
		"UPDATE groupsentity" +
				" SET name_gr =:name," +
				" description_gr = :description" +
				" WHERE gid =:gid"
	)
	abstract fun updateGroupNameAndDescription(gid: String, name: String, description: String)


	/**
	 * A null description keeps the stored one, while an empty string replaces it.
	 */
	fun updateGroupData(groupID: String, name: String, description: String?) {
		Logger.debug("-> args: groupID: $groupID, name: $name, description: $description")
		if (description != null) {
			updateGroupNameAndDescription(groupID, name, description)
		} else {
			updateGroupName(groupID, name)
		}
	}
	//endregion

	//region #Remove #GroupMemberEntity
	@Query("DELETE FROM groupmembers WHERE group_id = :groupId")
	abstract fun removeGroup(groupId: String)

	/**
	 * Deletes one membership. removeGroup above clears all memberships but keeps the group row.
	 */
	@Query(
		"DELETE FROM groupmembers" +
				" WHERE group_id = :groupId AND member_id = :memberId"
	)
	abstract fun removeMember(groupId: String, memberId: String)
	//endregion

	//region #Remove #membersOf Group
	@Query("UPDATE groupsentity SET event_status = 'removed' WHERE gid = :groupId")
	abstract fun markGroupAsDeleted(groupId: String)

	@Query("DELETE FROM groupmembers WHERE group_id = :groupId")
	abstract suspend fun removeMembersByGroupId(groupId: String)
	//endregion

	@Query("SELECT * FROM groupmembers WHERE group_id = :groupId")
	abstract suspend fun getGroupMembersByGroupId(groupId: String): List<GroupMemberEntity>

	/**
	 * This is a paged source, and Room invalidates it when groupmembers changes.
	 */
	@Query("SELECT * FROM groupmembers WHERE group_id = :groupId")
	abstract fun getDSGroupMembersByGroupId(groupId: String): DataSource.Factory<Int, GroupMemberEntity>

	@Query("SELECT COUNT(*) FROM groupsentity WHERE gid = :groupId")
	abstract fun getGroupCountById(groupId: String): Int

	@Query("SELECT COUNT(*) FROM groupmembers WHERE group_id = :groupId")
	abstract suspend fun getGroupMembersCount(groupId: String): Int


	/**
	 * Both joins are inner, so members with no group row or no profilesentity row are left out.
	 * Only rows with role_member 0 are listed.
	 */
	@Query(
		"SELECT p.name, am.member_id, am.group_id, 10 " +
				"FROM groupmembers am JOIN groupsentity a ON a.gid = am.group_id " +
				"JOIN profilesentity p ON am.member_id = p.uid " +
				"WHERE " +
				"am.role_member = 0 AND " +
				"am.group_id = :groupId"
	)
	abstract fun getGroupMembersShortProfiles(groupId: String): LiveData<List<ShortProfile>>
}
