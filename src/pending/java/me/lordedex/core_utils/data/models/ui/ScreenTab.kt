/*
 * Four parcelable tab singletons, each with the fixed index that ScreenTabsLogic matches requested
 * indices against.
 */
package me.lordedex.core_utils.data.models.ui

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
sealed class ScreenTab(val index: Int) : Parcelable {
    @Parcelize
    object Channels : ScreenTab(0)

    @Parcelize
    object Recent : ScreenTab(1)

    @Parcelize
    object Chats : ScreenTab(2)


    @Parcelize
    object More : ScreenTab(3)
}
