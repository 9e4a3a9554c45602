/*
 * Turns a Call record into a flat row model through fromCall, which takes avatar and title from
 * the call's group if there is one, or else from its profile. It copies the call entity's number,
 * status, direction, times and VoIP flag unchanged, and always uses e164number as conversationId.
 */
package me.lordedex.core.utils.data.models.adapter.call

import ids.IdUtils
import me.lordedex.core.utils.data.models.db.call.Call

/**
 * time, startTime and endTime default to -1 when not passed in.
 */
data class RecentItem(
    var conversationId: String,
    var imageUrl: String?,
    var displayName: String?,
    var callStatus: Int?,
    val isConference: Boolean,
    val isIncoming: Boolean = false,
    var isLordedexUser: Boolean = false,
    val time: Long? = -1,
    val startTime: Long? = -1,
    val endTime: Long? = -1,
    var isDeleted: Boolean,
    var isVoip: Boolean
) {

    companion object {
        fun fromCall(call: Call): RecentItem {
            // This result sets isConference and also becomes isDeleted when the call has no group.
            val isPhoneNumber = IdUtils.isConferenceId(call.callEntity.e164number)
            // A call without a profile counts as not a Lordedex user.
            val isLordedexUser = call.profileEntity?.isLordedex?: false
            // A group's own avatar and title win over the profile's, even when they are null
            val avatar = if (call.group != null) call.group.avatarLocal else call.profileEntity?.avatarPath
            // If the chosen source gives null, the title falls back to the number: a group with a
            // null title shows its e164number.
            val title = (if (call.group != null) call.group.title else call.profileEntity?.fullName())?:call.callEntity.e164number

            return RecentItem(
                conversationId = call.callEntity.e164number,
                imageUrl = avatar,
                displayName = title,
                callStatus = call.callEntity.status,
                isConference = isPhoneNumber,
                isIncoming = call.callEntity.isIncoming,
                isLordedexUser = isLordedexUser,
                time = call.callEntity.time,
                startTime = call.callEntity.startTime,
                endTime = call.callEntity.endTime,
                isDeleted = call.group?.isDeleted?: isPhoneNumber,
                isVoip = call.callEntity.isVoip
            )
        }
    }
}
