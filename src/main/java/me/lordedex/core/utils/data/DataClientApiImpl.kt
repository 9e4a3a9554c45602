package me.lordedex.core.utils.data

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class DataClientApiImpl @Inject constructor(@ApplicationContext context: Context) : DataClientApi {

    private val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    override fun isFirstLaunch(): Boolean = preferences.getBoolean(KEY_FIRST_LAUNCH, true)

    override fun setFirstLaunch(firstLaunch: Boolean) {
        preferences.edit().putBoolean(KEY_FIRST_LAUNCH, firstLaunch).apply()
    }

    override fun getToken(): String? = preferences.getString(KEY_TOKEN, null)

    override fun needOpenFinishRegistration(): Boolean = preferences.getBoolean(KEY_FINISH_REGISTRATION, false)

    override fun currentProfileId(): String? = preferences.getString(KEY_PROFILE_ID, null)

    companion object {
        const val PREFERENCES = "data_client"
        const val KEY_FIRST_LAUNCH = "first_launch"
        const val KEY_TOKEN = "token"
        const val KEY_FINISH_REGISTRATION = "need_open_finish_registration"
        const val KEY_PROFILE_ID = "profile_id"
    }
}
