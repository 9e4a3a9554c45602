/*
 * Describes a group call: id, room, video flag (default -1), member records and joined member
 * strings.
 */
package me.lordedex.core_utils.data.models.server.engine

data class GroupCallMembersMessageInfo(
    var callId: String? = "",
    var roomName: String? = "",
    var videoOn: Int? = -1,
    var membersIds: ArrayList<GroupCallJoinedMember>? = null,
    var joinedMemberList: ArrayList<String>? = null
)
