package push

import android.os.Build
import com.zalrebex.pinngleme.core.HTTPServices
import javax.inject.Inject
import logging.Logger
import me.lordedex.core.utils.data.DataClientApi
import version.VersionInfoInteractor

/**
 * The device's Firebase token on the backend (v2/registerpushnotification), so that pushes reach it.
 */
class PushNotificationsRepository @Inject constructor(
    private val dataClientApi: DataClientApi,
    private val versionInfoInteractor: VersionInfoInteractor,
) {

    fun registerFcmToken() {
        val token = dataClientApi.getFcmToken() ?: return
        val result = HTTPServices.registerPushNotification(token, versionInfoInteractor.versionCode(), Build.VERSION.RELEASE)
        Logger.debug("#REGISTER_FCM_TOKEN >> registered: ${result?.status}")
    }
}
