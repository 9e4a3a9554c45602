/*
 * Bundles a group's stored record with its member and admin lists and converts it three ways.
 * fromData builds a new group from selected profiles. toJson and toObject round-trip it through
 * Gson. toWrapper builds a JSONObject whose member and owner arrays hold prefixed profile ids.
 */
package me.lordedex.core_utils.data.models.db.group

import com.google.gson.Gson
import lib.app.utils.AppPrefixHelper
import me.lordedex.core_utils.data.models.db.profile.Profile
import org.json.JSONArray
import org.json.JSONObject

data class Group(var groupEntity: GroupEntity, val memberEntities: List<GroupMemberEntity>, val admins: List<GroupMemberEntity>) {

    /**
     * Equality is the data-class comparison of all three properties, so any group with a default
     * entity and two empty lists counts as empty.
     */
    val isEmpty : Boolean get() = this == EMPTY_GROUP
    val isNotEmpty : Boolean get() = this != EMPTY_GROUP

    companion object {
        val EMPTY_GROUP = Group(GroupEntity.EMPTY, emptyList(), emptyList())

        val empty: Group get() = EMPTY_GROUP

        fun fromData(
            groupName: String,
            description: String?,
            selectedUserProfiles: List<Profile>,
            selfId: String,
            fileId: String = "",
            avatarLocal: String?,
            groupId: String
        ): Group {

            // Member ids are copied without a prefix, while the one admin is prefixed. For
            // example, three profiles give three members and membersCount 3, and selfId goes only
            // into admins.
            val groupEntities: MutableList<GroupMemberEntity> = MutableList(selectedUserProfiles.size) { i ->
                val profile = selectedUserProfiles[i]
                profile.profileEntity.let {
                    GroupMemberEntity(idProfile = it.idProfile).apply {
                        idGroup = groupId
                    }
                }
            }

            val admins = listOf(GroupMemberEntity(idProfile = AppPrefixHelper.prefix(selfId)))

            val groupEntity = GroupEntity(
                groupId = groupId,
                title = groupName,
                description = description,
                avatarFileId = fileId,
                avatarLocal = avatarLocal
            ).apply { membersCount = selectedUserProfiles.size.toLong() }

            return Group(groupEntity, groupEntities, admins)
        }
    }

    /**
     * Keeps list order, and an empty list gives an empty array.
     */
    private fun getMembers(list: List<GroupMemberEntity>): JSONArray {
        val array = JSONArray()

        list.forEach { member ->
            val memberProfileId = member.idProfile

            array.put(AppPrefixHelper.prefix(memberProfileId))
        }

        return array
    }

    fun toJson(): String = Gson().toJson(this)

    /**
     * Ignores the receiver's state and just parses the string into a new Group.
     */
    fun toObject(stringValue: String): Group = Gson().fromJson(stringValue, Group::class.java)

    fun toWrapper(): JSONObject {
        return JSONObject(
            mapOf(
                "description" to groupEntity.description,
                "roomUid" to groupEntity.groupId,
                "title" to groupEntity.title,
                "type" to groupEntity.type,
                "members" to getMembers(memberEntities),
                "owners" to getMembers(admins)
            )
        )
    }
}
