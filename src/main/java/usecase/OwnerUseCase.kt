package usecase

import ids.IdUtils
import javax.inject.Inject
import kotlinx.coroutines.flow.firstOrNull
import me.lordedex.core.utils.data.DataClientApi
import me.lordedex.core.utils.data.models.db.LordedexDB
import me.lordedex.core.utils.data.models.db.group.GroupMemberRole
import utils.JidUtils

/**
 * Whether the signed-in user owns a channel (its stored role) or a group (its owner member).
 */
class OwnerUseCase @Inject constructor(
    private val database: LordedexDB,
    private val dataClientApi: DataClientApi,
) {

    suspend fun isOwner(id: String): Boolean {
        if (IdUtils.isChannelId(id)) {
            return database.channelsDAO().getChannelEntityById(id).firstOrNull()?.isOwner == true
        }
        val self = JidUtils.toJid(dataClientApi.currentProfileId().orEmpty())
        return database.groupDAO().getGroupMembersByGroupId(id)
            .any { it.role == GroupMemberRole.OWNER.ordinal && JidUtils.toJid(it.idProfile) == self }
    }
}
