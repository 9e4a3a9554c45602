/*
 * Lists the build flavors as parcelable singletons, each with its own name string, so a flavor can
 * travel through Android bundles.
 */
package me.lordedex.core.utils.data.models.app

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

sealed class AppFlavor(val name: String) : Parcelable {

    @Parcelize
    object Prod : AppFlavor("prod")

    @Parcelize
    object Staging : AppFlavor("staging")

    @Parcelize
    object Staging28 : AppFlavor("staging28")

    @Parcelize
    object Dev : AppFlavor("dev")
}
