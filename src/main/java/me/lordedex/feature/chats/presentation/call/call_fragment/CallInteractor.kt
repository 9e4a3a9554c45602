package me.lordedex.feature.chats.presentation.call.call_fragment

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first
import me.lordedex.core.utils.data.DataClientApi
import me.lordedex.core.utils.data.models.GroupCallUserStatus
import me.lordedex.core.utils.data.models.db.group.GroupCallStatus

/**
 * The conference call going on: where each member of its group stands in it. The user is in the
 * call; the other members are being called until they join.
 */
@Singleton
class CallInteractor @Inject constructor(
    private val dataClientApi: DataClientApi,
) {

    suspend fun updateConferenceCallData(groupId: String) {
        val me = dataClientApi.getCurrentUser()
        val known = dataClientApi.getGroupCallStatuses().first()
        val members = dataClientApi.getGroupMembers(groupId).first()
        dataClientApi.setGroupCallStatuses(members.associate { member ->
            val status = if (member.idProfile == me) GroupCallStatus.JOINED else GroupCallStatus.CONNECTING
            member.idProfile to (known[member.idProfile] ?: GroupCallUserStatus(status, false))
        })
    }
}
