/*
 * Lists the supported app stores as singletons with a name string, where Google's name is
 * "playmarket". Each one is Parcelable in the same way as the flavor classes: writeToParcel stores
 * the int 1, and CREATOR returns the singleton for a nonzero int and null for zero.
 */
package me.lordedex.core_utils.data.models.app

import android.os.Parcel
import android.os.Parcelable

sealed class AppStore(val name: String) : Parcelable {
    object Google : AppStore("playmarket") {

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(
            dest: Parcel,
            flags: Int
        ) {
            dest.writeInt(1);
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<Google?> {
            override fun createFromParcel(parcel: Parcel): Google? {
                // The int does not identify the store, so this creator returns Google for any
                // nonzero value. A parcel must be read with the creator that matches the object
                // that wrote it.
                return if (parcel.readInt() != 0) Google else null
            }

            override fun newArray(size: Int): Array<Google?> {
                return arrayOfNulls(size)
            }
        }
    }

    object Bazaar : AppStore("bazaar") {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(
            dest: Parcel,
            flags: Int
        ) {
            dest.writeInt(1);
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<Bazaar?> {
            override fun createFromParcel(parcel: Parcel): Bazaar? {
                return if (parcel.readInt() != 0) Bazaar else null
            }

            override fun newArray(size: Int): Array<Bazaar?> {
                return arrayOfNulls(size)
            }
        }
    }
}
