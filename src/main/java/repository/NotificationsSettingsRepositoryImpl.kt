package repository

import com.zalrebex.pinngleme.core.utils.LordedexMeConstants
import com.zalrebex.pinngleme.core.utils.SoundVibrateHelperUtils
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The notification switches in the engine's settings storage, under the keys the engine's
 * notifications read (the legacy settings screen writes the same keys).
 */
class NotificationsSettingsRepositoryImpl @Inject constructor() : NotificationsSettingsRepository {

    private suspend fun get(key: String, default: Boolean) = withContext(Dispatchers.IO) { SoundVibrateHelperUtils.getSettings(key, default) }

    private suspend fun set(key: String, enabled: Boolean) = withContext(Dispatchers.IO) { SoundVibrateHelperUtils.setSettings(key, enabled.toString()) }

    override suspend fun getAppNotifications() = get(SHOW_PREVIEW, true)

    override suspend fun setAppNotifications(enabled: Boolean) = set(SHOW_PREVIEW, enabled)

    override suspend fun getMessageSound() = get(MESSAGE_SOUND, true)

    override suspend fun setMessageSound(enabled: Boolean) = set(MESSAGE_SOUND, enabled)

    override suspend fun getGroupSound() = get(GROUP_SOUND, true)

    override suspend fun setGroupSound(enabled: Boolean) = set(GROUP_SOUND, enabled)

    override suspend fun getChannelSound() = get(CHANNEL_SOUND, true)

    override suspend fun setChannelSound(enabled: Boolean) = set(CHANNEL_SOUND, enabled)

    /**
     * Notifications of contacts who join the app.
     */
    override suspend fun getOptionG() = get(LordedexMeConstants.JOIN_PUSH, true)

    override suspend fun setOptionG(enabled: Boolean) = set(LordedexMeConstants.JOIN_PUSH, enabled)

    /**
     * The quick reply window on a new message.
     */
    override suspend fun getOptionQ() = get(LordedexMeConstants.QUICK_CHAT_ENABLE, false)

    override suspend fun setOptionQ(enabled: Boolean) = set(LordedexMeConstants.QUICK_CHAT_ENABLE, enabled)

    private companion object {
        const val SHOW_PREVIEW = "com.zalrebex.lordedex.SHOW_PREVIEW"
        const val MESSAGE_SOUND = "com.zalrebex.lordedex.MESSAGE_SOUND"
        const val GROUP_SOUND = "com.zalrebex.lordedex.GROUP_SOUND"
        const val CHANNEL_SOUND = "com.zalrebex.lordedex.CHANNEL_SOUND"
    }
}
