package appconfig

import me.lordedex.core.utils.data.models.app.AppStore

/**
 * The stores this build serves; AppStoreProvider answers it.
 */
interface DialogModes {

    fun modes(): List<AppStore>
}
