package me.lordedex.core.utils.data

/**
 * What the app keeps about its user between launches.
 */
interface DataClientApi {

    fun isFirstLaunch(): Boolean

    fun setFirstLaunch(firstLaunch: Boolean)

    fun getToken(): String?

    fun needOpenFinishRegistration(): Boolean

    fun currentProfileId(): String?

    fun setToken(token: String?)

    fun setCurrentProfileId(profileId: String?)

    fun setNeedOpenFinishRegistration(needOpen: Boolean)

    fun setFirstLogin(isFirstLogin: Boolean)

    fun setNeedSync(needSync: Boolean)
}
