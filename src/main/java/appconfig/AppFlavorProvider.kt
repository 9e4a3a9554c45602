package appconfig

import me.lordedex.core.utils.data.models.app.AppFlavor
import javax.inject.Inject

/**
 * The flavor this build was made as; this build has one flavor, production.
 */
class AppFlavorProvider @Inject constructor() {

    fun appFlavor(): AppFlavor = AppFlavor.Prod
}
