/*
 * Carries a registration mode, a numeric value and a finished flag through a hand-written
 * Parcelable, with a sentinel EMPTY instance that isEmpty compares against.
 */
package me.lordedex.core_utils.data.models.ui

import android.os.Parcel
import android.os.Parcelable

data class RegisterBundle(
        val mode: RegisterState,
        val value: Int,
        val isFinished: Boolean
) : Parcelable {

    // True when this bundle equals EMPTY
    val isEmpty: Boolean
        get() = this == EMPTY

    override fun describeContents(): Int = 0

    /**
     * Writes the mode by enum name and the flag as 1 or 0, and createFromParcel must read the
     * fields back in this same order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        writeString(mode.name)
        writeInt(value)
        writeInt((if (isFinished) 1 else 0))
    }

    companion object {
        /**
         * isEmpty compares structurally, so any bundle built with Start, -1 and false counts as
         * empty.
         */
        private val EMPTY: RegisterBundle = RegisterBundle(RegisterState.Start, -1, false)

        @JvmField
        val CREATOR: Parcelable.Creator<RegisterBundle> = object : Parcelable.Creator<RegisterBundle> {
            // readString()!! throws on a null name, and valueOf throws if the name is not a
            // current RegisterState.
            override fun createFromParcel(source: Parcel): RegisterBundle = RegisterBundle(
                    RegisterState.valueOf(source.readString()!!),
                    source.readInt(),
                    source.readInt() != 0
            )
            override fun newArray(size: Int): Array<RegisterBundle?> = arrayOfNulls(size)
        }

        fun getEMPTY(): RegisterBundle = EMPTY
    }
}
