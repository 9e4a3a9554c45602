/*
 * Defines the four main screen tabs as singleton subclasses, each with a fixed index and its own
 * Parcelable implementation. When parcelled, every tab writes the int 1. Its CREATOR reads and
 * discards that int, then returns the same singleton, so identity survives a round trip.
 */
package me.lordedex.core.utils.data.models.ui

import android.os.Parcel
import android.os.Parcelable

/**
 * index is the key ScreenTabsLogic matches on, running from 0 to 3 in declaration order.
 */
sealed class ScreenTab(val index: Int) : Parcelable {
    object Channels : ScreenTab(0) {
        override fun describeContents() = 0

        /**
         * The written value is never inspected on read, but this single write must stay paired
         * with the single readInt in createFromParcel.
         */
        override fun writeToParcel(out: Parcel, flags: Int) = out.writeInt(1)

        @JvmField
        val CREATOR = object : Parcelable.Creator<Channels> {
            // Consumes the int written above, then returns the existing object rather than a new
            // instance.
            override fun createFromParcel(parcel: Parcel) = parcel.run { readInt(); Channels }
            override fun newArray(size: Int) = arrayOfNulls<Channels>(size)
        }
    }

    object Recent : ScreenTab(1) {
        override fun describeContents() = 0

        override fun writeToParcel(out: Parcel, flags: Int) = out.writeInt(1)

        @JvmField
        val CREATOR = object : Parcelable.Creator<Recent> {
            override fun createFromParcel(parcel: Parcel) = parcel.run { readInt(); Recent }
            override fun newArray(size: Int) = arrayOfNulls<Recent>(size)
        }
    }
    object Chats : ScreenTab(2) {
        override fun describeContents() = 0

        override fun writeToParcel(out: Parcel, flags: Int) = out.writeInt(1)

        @JvmField
        val CREATOR = object : Parcelable.Creator<Chats> {
            override fun createFromParcel(parcel: Parcel) = parcel.run { readInt(); Chats }
            override fun newArray(size: Int) = arrayOfNulls<Chats>(size)
        }
    }
    object More : ScreenTab(3) {
        override fun describeContents() = 0

        override fun writeToParcel(out: Parcel, flags: Int) = out.writeInt(1)

        @JvmField
        val CREATOR = object : Parcelable.Creator<More> {
            override fun createFromParcel(parcel: Parcel) = parcel.run { readInt(); More }
            override fun newArray(size: Int) = arrayOfNulls<More>(size)
        }
    }
}
