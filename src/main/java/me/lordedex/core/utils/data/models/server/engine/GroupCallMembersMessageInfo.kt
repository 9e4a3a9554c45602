/*
 * Carries a group call's id, room name, videoOn value and two member lists; keys absent from JSON
 * keep the declared defaults.
 */
package me.lordedex.core.utils.data.models.server.engine

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GroupCallMembersMessageInfo(
    var callId: String? = "",
    var roomName: String? = "",
    var videoOn: Int? = -1,
    var membersIds: ArrayList<GroupCallJoinedMember>? = null,
    var joinedMemberList: ArrayList<String>? = null
)
