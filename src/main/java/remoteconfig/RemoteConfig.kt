package remoteconfig

import android.content.Context
import android.content.SharedPreferences
import dagger.hilt.android.qualifiers.ApplicationContext
import logging.Logger
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Values the app can change without a release. No remote config service is linked into this
 * build, so the values are the defaults below unless a stored value overrides them.
 */
@Singleton
class RemoteConfig @Inject constructor(@ApplicationContext context: Context) {

    private val preferences: SharedPreferences =
        context.getSharedPreferences("remote_config", Context.MODE_PRIVATE)

    fun initialize() {
        Logger.debug("-> defaults: minimal ${getMinimalAppVersion()}, recommended ${getRecommendedAppVersion()}")
    }

    suspend fun fetch() {
        Logger.debug("-> no remote config service; keeping ${preferences.all.size} stored values")
    }

    fun getMinimalAppVersion(): Int = preferences.getInt(MINIMAL_APP_VERSION, 0)

    fun getRecommendedAppVersion(): Int = preferences.getInt(RECOMMENDED_APP_VERSION, 0)

    fun isCallVerificationEnabled(): Boolean = preferences.getBoolean(CALL_VERIFICATION_ENABLED, false)

    /**
     * Whether the feed tab opens its welcome screen on the first visit.
     */
    val isWelcomeFeatureEnabled: Boolean get() = preferences.getBoolean(WELCOME_FEATURE_ENABLED, true)

    private companion object {
        const val MINIMAL_APP_VERSION = "minimal_app_version"
        const val RECOMMENDED_APP_VERSION = "recommended_app_version"
        const val CALL_VERIFICATION_ENABLED = "call_verification_enabled"
        const val WELCOME_FEATURE_ENABLED = "welcome_feature_enabled"
    }
}
