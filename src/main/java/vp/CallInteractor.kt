package vp

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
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

    private val groupCallStatuses = MutableStateFlow<Map<String, GroupCallUserStatus>>(emptyMap())

    fun getGroupCallStatuses(): Flow<Map<String, GroupCallUserStatus>> = groupCallStatuses

    suspend fun updateConferenceCallData(groupId: String) {
        val me = dataClientApi.getCurrentUser()
        val members = dataClientApi.getGroupMembers(groupId).first()
        groupCallStatuses.value = members.associate { member ->
            val status = if (member.idProfile == me) GroupCallStatus.JOINED else GroupCallStatus.CONNECTING
            member.idProfile to (groupCallStatuses.value[member.idProfile] ?: GroupCallUserStatus(status, false))
        }
    }
}
