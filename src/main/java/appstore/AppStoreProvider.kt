package appstore

import appconfig.DialogModes
import me.lordedex.core.utils.data.models.app.AppStore
import javax.inject.Inject

/**
 * The store the app was installed from; this build is the Google Play one.
 */
class AppStoreProvider @Inject constructor() : DialogModes {

    fun getAppStore(): AppStore = current()

    override fun modes(): List<AppStore> = listOf(getAppStore())

    companion object {
        fun current(): AppStore = AppStore.Google
    }
}
