/*
 * Carries a registration mode, an int value and a finished flag across Android component
 * boundaries as a Parcelable. writeToParcel and CREATOR must keep the same field order.
 */
package me.lordedex.core.utils.data.models.ui

import android.os.Parcel
import android.os.Parcelable

data class RegisterBundle(val mode: RegisterState, val value: Int, val isFinished: Boolean) : Parcelable {

    override fun describeContents() = 0

    /**
     * The enum goes out by name and the flag as 1 or 0, matching the reads in createFromParcel.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(mode.name)
        out.writeInt(value)
        out.writeInt(if (isFinished) 1 else 0)
    }

    // true when this bundle equals EMPTY
    val isEmpty get() = this == EMPTY

    companion object {
        /**
         * isEmpty uses data-class equality with this value, so any bundle holding Start, -1 and
         * false counts as empty.
         */
        val EMPTY = RegisterBundle(RegisterState.Start, -1, false)

        @JvmField
        val CREATOR = object : Parcelable.Creator<RegisterBundle> {
            override fun createFromParcel(parcel: Parcel) = RegisterBundle(
                    RegisterState.valueOf(parcel.readString()), parcel.readInt(), parcel.readInt() != 0)

            override fun newArray(size: Int) = arrayOfNulls<RegisterBundle>(size)
        }
    }
}
