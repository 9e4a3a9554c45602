/*
 * Models call states as parcelable singletons, each carrying a fixed statusCode from 0 to 11.
 * Codes 0 to 9 follow the same order as the CallStatus ordinals, while Timeout (10) and Conference
 * (11) have no CallStatus counterpart.
 */
package me.lordedex.core.utils.data.models.adapter.call

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

sealed class CallStatusNew(val statusCode: Int) : Parcelable {
    @Parcelize
    object Outgoing : CallStatusNew(0)

    @Parcelize
    object Incoming : CallStatusNew(1)

    @Parcelize
    object InCall : CallStatusNew(2)

    @Parcelize
    object Missed : CallStatusNew(3)

    @Parcelize
    object Pending : CallStatusNew(4)

    @Parcelize
    object Terminated : CallStatusNew(5)

    @Parcelize
    object Busy : CallStatusNew(6)

    @Parcelize
    object Failed : CallStatusNew(7)

    @Parcelize
    object Ringing : CallStatusNew(8)

    @Parcelize
    object NotEnoughCredit : CallStatusNew(9)

    @Parcelize
    object Timeout : CallStatusNew(10)

    @Parcelize
    object Conference : CallStatusNew(11)
}
