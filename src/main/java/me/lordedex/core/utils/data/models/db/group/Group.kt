/*
 * Combines a group row with its member and admin rows and turns them into a JSON payload with JID
 * arrays. The companion builds a new group locally from the selected profiles, with the current
 * user as the sole admin.
 */
package me.lordedex.core.utils.data.models.db.group

import me.lordedex.core.utils.data.models.db.profile.Profile
import org.json.JSONArray
import org.json.JSONObject
import utils.JidUtils

data class Group(
    var groupEntity: GroupEntity,
    val memberEntities: List<GroupMemberEntity>,
    val admins: List<GroupMemberEntity>
) {
    /**
     * Maps each member's profile id through JidUtils.toJid in list order; an empty list yields an
     * empty array.
     */
    private fun getMembers(memberEntities: List<GroupMemberEntity>): JSONArray {
        return JSONArray().apply {
            memberEntities.forEach { member ->
                put(JidUtils.toJid(member.idProfile))
            }
        }
    }

    /**
     * The members and owners keys hold the JID arrays built from memberEntities and admins
     * respectively.
     */
    fun toWrapper() = JSONObject(
        mapOf(
            "description" to groupEntity.description,
            "roomUid" to groupEntity.groupId,
            "title" to groupEntity.title,
            "type" to groupEntity.type,
            "members" to getMembers(this.memberEntities),
            "owners" to getMembers(this.admins)
        )
    )

    companion object {
        fun fromData(
            groupName: String,
            groupDescription: String?,
            selectedUserProfiles: List<Profile>,
            selfId: String,
            fileId: String = "",
            localImage: String?,
            groupId: String
        ): Group {
            // Each selected profile becomes a member tied to groupId; the creator is not added to
            // this list.
            val members = selectedUserProfiles.map { profile ->
                GroupMemberEntity(profile.profileEntity.idProfile)
                    .apply {
                        idGroup = groupId
                    }
            }
            // The creator's id is converted to a JID and kept only in the admin list, with no
            // idGroup set.
            val admin = listOf(
                GroupMemberEntity(
                    JidUtils.toJid(selfId)
                )
            )
            val entity = GroupEntity(
                groupId = groupId,
                title = groupName,
                description = groupDescription,
                avatarFileId = fileId,
                avatarLocal = localImage
            )
            // Counts only the selected profiles, so choosing 3 people gives membersCount 3 even
            // though the creator is also an admin.
            entity.membersCount = selectedUserProfiles.size.toLong()
            return Group(entity, members, admin)
        }
    }
}
