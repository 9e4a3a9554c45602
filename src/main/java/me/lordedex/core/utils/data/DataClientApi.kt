package me.lordedex.core.utils.data

import me.lordedex.core.utils.ui.dialog.mute.MuteOption
import kotlinx.coroutines.flow.Flow
import me.lordedex.core.utils.data.models.GroupCallUserStatus
import me.lordedex.core.utils.data.models.db.profile.ProfileEntity
import me.lordedex.core.utils.data.models.db.profile.ShortProfile

/**
 * What the app keeps about its user between launches.
 */
interface DataClientApi {

    fun isFirstLaunch(): Boolean

    fun setFirstLaunch(firstLaunch: Boolean)

    fun getToken(): String?

    /**
     * The session cookie, as the file server wants it with each download.
     */
    fun getCookieString(): String

    fun needOpenFinishRegistration(): Boolean

    fun currentProfileId(): String?

    fun setToken(token: String?)

    fun setCurrentProfileId(profileId: String?)

    /**
     * The signed-in user's id, empty before registration.
     */
    fun getCurrentUser(): String

    /**
     * The device's Firebase Cloud Messaging token, kept until it is registered on the backend.
     */
    fun saveFcmToken(token: String)

    fun getFcmToken(): String?

    fun setNeedOpenFinishRegistration(needOpen: Boolean)

    fun setFirstLogin(isFirstLogin: Boolean)

    fun setNeedSync(needSync: Boolean)

    /**
     * Sets the time from which the next sync asks the server for changes.
     */
    fun resetLastSync(ts: Long)

    suspend fun updateChannelMuteStatus(muteOrdinal: Int, channelId: String, millisWhenMuteSet: Long)

    suspend fun updateConversationMuteStatus(conversationId: String, muteValue: MuteOption, millisWhenMuteSet: Long)

    /**
     * The display name of the stored profile a mention names; null when none is stored.
     */
    suspend fun findNameByIdentifier(clearedIdentifier: String): String?

    suspend fun getProfile(idProfile: String): ProfileEntity?

    /**
     * The stored members of the group, again at each change.
     */
    fun getGroupMembers(groupId: String): Flow<List<ShortProfile>>

    suspend fun updateMinimizeStatus(callId: String, isMinimized: Boolean)

    /**
     * Where each member of the conference call going on stands in it, by member id.
     */
    fun getGroupCallStatuses(): Flow<Map<String, GroupCallUserStatus>>

    fun setGroupCallStatuses(statuses: Map<String, GroupCallUserStatus>)
}
