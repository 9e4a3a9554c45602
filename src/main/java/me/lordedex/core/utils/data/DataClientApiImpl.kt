package me.lordedex.core.utils.data

import android.content.Context
import com.zalrebex.pinngleme.core.HTTPServices
import dagger.Lazy
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import me.lordedex.core.utils.data.models.GroupCallUserStatus
import kotlinx.coroutines.flow.first
import me.lordedex.core.utils.data.models.db.LordedexDB
import me.lordedex.core.utils.data.models.db.profile.ProfileEntity
import me.lordedex.core.utils.data.models.db.profile.ShortProfile
import me.lordedex.core.utils.ui.dialog.mute.MuteOption

@Singleton
class DataClientApiImpl @Inject constructor(
    @ApplicationContext context: Context,
    private val database: Lazy<LordedexDB>,
) : DataClientApi {

    private val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    override fun isFirstLaunch(): Boolean = preferences.getBoolean(KEY_FIRST_LAUNCH, true)

    override fun setFirstLaunch(firstLaunch: Boolean) {
        preferences.edit().putBoolean(KEY_FIRST_LAUNCH, firstLaunch).apply()
    }

    override fun getToken(): String? = preferences.getString(KEY_TOKEN, null)

    override fun getCookieString(): String =
        HTTPServices.loadCookies().orEmpty().joinToString("; ") { "${it.name}=${it.value}" }

    override fun needOpenFinishRegistration(): Boolean = preferences.getBoolean(KEY_FINISH_REGISTRATION, false)

    override fun currentProfileId(): String? = preferences.getString(KEY_PROFILE_ID, null)

    override fun setToken(token: String?) {
        preferences.edit().putString(KEY_TOKEN, token).apply()
    }

    override fun setCurrentProfileId(profileId: String?) {
        preferences.edit().putString(KEY_PROFILE_ID, profileId).apply()
    }

    override fun getCurrentUser(): String = currentProfileId().orEmpty()

    override fun saveFcmToken(token: String) {
        preferences.edit().putString(KEY_FCM_TOKEN, token).apply()
    }

    override fun getFcmToken(): String? = preferences.getString(KEY_FCM_TOKEN, null)

    override fun setNeedOpenFinishRegistration(needOpen: Boolean) {
        preferences.edit().putBoolean(KEY_FINISH_REGISTRATION, needOpen).apply()
    }

    override fun setFirstLogin(isFirstLogin: Boolean) {
        preferences.edit().putBoolean(KEY_FIRST_LOGIN, isFirstLogin).apply()
    }

    override fun setNeedSync(needSync: Boolean) {
        preferences.edit().putBoolean(KEY_NEED_SYNC, needSync).apply()
    }

    override fun resetLastSync(ts: Long) {
        preferences.edit().putLong(KEY_LAST_SYNC, ts).apply()
    }

    override suspend fun updateChannelMuteStatus(muteOrdinal: Int, channelId: String, millisWhenMuteSet: Long) {
        database.get().channelsDAO().setChannelMuteValue(muteOrdinal, channelId, millisWhenMuteSet)
    }

    override suspend fun updateConversationMuteStatus(conversationId: String, muteValue: MuteOption, millisWhenMuteSet: Long) {
        database.get().conversationDAO().updateConversationMute(conversationId, muteValue.ordinal, millisWhenMuteSet)
    }

    override suspend fun findNameByIdentifier(clearedIdentifier: String): String? =
        database.get().profileDAO().getShortProfileById(clearedIdentifier)?.displayName()

    override suspend fun getProfile(idProfile: String): ProfileEntity? =
        database.get().profileDAO().getProfileById(idProfile).first()

    override fun getGroupMembers(groupId: String): Flow<List<ShortProfile>> =
        database.get().groupDAO().getGroupMembersShortProfiles(groupId)

    override suspend fun updateMinimizeStatus(callId: String, isMinimized: Boolean) =
        database.get().callsDao().updateMinimizedStatus(callId, isMinimized)

    private val groupCallStatuses = MutableStateFlow<Map<String, GroupCallUserStatus>>(emptyMap())

    override fun getGroupCallStatuses(): Flow<Map<String, GroupCallUserStatus>> = groupCallStatuses

    override fun setGroupCallStatuses(statuses: Map<String, GroupCallUserStatus>) {
        groupCallStatuses.value = statuses
    }

    companion object {
        const val PREFERENCES = "data_client"
        const val KEY_FIRST_LAUNCH = "first_launch"
        const val KEY_TOKEN = "token"
        const val KEY_FCM_TOKEN = "fcm_token"
        const val KEY_FINISH_REGISTRATION = "need_open_finish_registration"
        const val KEY_PROFILE_ID = "profile_id"
        const val KEY_FIRST_LOGIN = "first_login"
        const val KEY_NEED_SYNC = "need_sync"
        const val KEY_LAST_SYNC = "last_sync"
    }
}
