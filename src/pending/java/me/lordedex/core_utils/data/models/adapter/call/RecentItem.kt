/*
 * Builds a recents row from a database Call. Image and name come from the group when one exists,
 * otherwise from the profile. The phone number is used when no name is found.
 */
package me.lordedex.core_utils.data.models.adapter.call

import lib.app.core.BundleFormatter
import me.lordedex.core_utils.data.models.db.call.Call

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

    ) {
    companion object {

        fun fromCall(call: Call): RecentItem {


            val conference = BundleFormatter.Instance.isConferenceNumber(call.callEntity.e164number)
            // A missing profile yields false.
            val isLordedex = call.profileEntity?.isLordedex ?: false

            // A non-null group takes priority over the profile for avatar and title.
            val groupModel = call.group

            // Arguments follow the constructor order. With no group and no profile, the image is
            // null and the name is the e164 number. isDeleted takes the group's flag, or the
            // conference result when there is no group.
            return RecentItem(
                call.callEntity.e164number,
                if (groupModel != null) groupModel.avatarLocal else call.profileEntity?.avatarPath,
                (if (groupModel != null) groupModel.title else call.profileEntity?.fullName()) ?: call.callEntity.e164number,
                call.callEntity.status,
                conference,
                call.callEntity.isIncoming,
                isLordedex,
                call.callEntity.time,
                call.callEntity.startTime,
                call.callEntity.endTime,
                call.group?.isDeleted ?: conference

            )
        }


    }

}
