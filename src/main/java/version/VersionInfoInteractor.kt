package version

import android.content.Context
import androidx.core.content.pm.PackageInfoCompat
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

class VersionInfoInteractor @Inject constructor(@ApplicationContext private val context: Context) {

    class VersionInfo(val versionName: String, val versionCode: String)

    fun getVersionInfo(): VersionInfo {
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        return VersionInfo(info.versionName.orEmpty(), PackageInfoCompat.getLongVersionCode(info).toString())
    }

    fun versionCode(): String = getVersionInfo().versionCode

    /**
     * The CI build the app comes from: CI numbers each build's version code.
     */
    fun ciVersion(): String = getVersionInfo().versionCode
}
