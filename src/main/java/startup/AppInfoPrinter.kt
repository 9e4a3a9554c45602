package startup

import android.content.Context
import android.os.Build
import dagger.hilt.android.qualifiers.ApplicationContext
import logging.Logger
import version.VersionInfoInteractor
import javax.inject.Inject

class AppInfoPrinter @Inject constructor(
    @ApplicationContext private val context: Context,
    private val versionInfoInteractor: VersionInfoInteractor
) {

    fun print() {
        val versionInfo = versionInfoInteractor.getVersionInfo()
        Logger.info("-> ${context.packageName} ${versionInfo.versionName} (${versionInfo.versionCode}) on ${Build.MANUFACTURER} ${Build.MODEL}, SDK ${Build.VERSION.SDK_INT}")
    }
}
