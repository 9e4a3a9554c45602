package me.lordedex.feature.chats.presentation.settings.info

import android.os.Build
import javax.inject.Inject

/**
 * The device a support mail is sent from.
 */
class DeviceInfo @Inject constructor() {

    fun summary(): String = "${Build.MANUFACTURER} ${Build.MODEL}, Android ${Build.VERSION.RELEASE} (SDK ${Build.VERSION.SDK_INT})"
}
