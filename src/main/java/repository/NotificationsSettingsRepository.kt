package repository

/**
 * The notification switches of the settings.
 */
interface NotificationsSettingsRepository {

    suspend fun getAppNotifications(): Boolean

    suspend fun setAppNotifications(enabled: Boolean)

    suspend fun getMessageSound(): Boolean

    suspend fun setMessageSound(enabled: Boolean)

    suspend fun getGroupSound(): Boolean

    suspend fun setGroupSound(enabled: Boolean)

    suspend fun getChannelSound(): Boolean

    suspend fun setChannelSound(enabled: Boolean)

    suspend fun getOptionG(): Boolean

    suspend fun setOptionG(enabled: Boolean)

    suspend fun getOptionQ(): Boolean

    suspend fun setOptionQ(enabled: Boolean)
}
