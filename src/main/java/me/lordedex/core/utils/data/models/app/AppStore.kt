/*
 * Lists the app stores as parcelable singletons, each with its own name string.
 */
package me.lordedex.core.utils.data.models.app

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

sealed class AppStore(val name: String) : Parcelable {

    @Parcelize
    object Google : AppStore("playmarket")

    @Parcelize
    object Bazaar : AppStore("bazaar")
}
