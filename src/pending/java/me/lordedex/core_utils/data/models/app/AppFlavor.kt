/*
 * Defines a closed set of build flavors, each a singleton with a lowercase name, made Parcelable
 * so it can travel in Android parcels. Each object writes a single int 1 as its whole payload. Its
 * CREATOR reads one int and returns the same singleton when the int is nonzero, or null when it is
 * zero. The payload does not record which flavor was written, so a parcel must be read back with
 * the creator of the object that wrote it.
 */
package me.lordedex.core_utils.data.models.app

import android.os.Parcel
import android.os.Parcelable

sealed class AppFlavor(val name: String) : Parcelable {
    object Prod : AppFlavor("prod") {

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(
            dest: Parcel,
            flags: Int
        ) {
            // The 1 marks presence, so reading it back through Prod's CREATOR returns the Prod
            // singleton itself.
            dest.writeInt(1)
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<Prod?> {
            override fun createFromParcel(parcel: Parcel): Prod? {
                // A zero int yields null, which is why the creator is typed with Prod?.
                return if (parcel.readInt() != 0) Prod else null
            }
            override fun newArray(size: Int): Array<Prod?> {
                return arrayOfNulls(size)
            }
        }
    }

    object Staging : AppFlavor("staging") {

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(
            dest: Parcel,
            flags: Int
        ) {
            dest.writeInt(1)
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<Staging?> {
            override fun createFromParcel(parcel: Parcel): Staging? {
                return if (parcel.readInt() != 0) Staging else null
            }
            override fun newArray(size: Int): Array<Staging?> {
                return arrayOfNulls(size)
            }
        }
    }

    object Dev : AppFlavor("dev") {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(
            dest: Parcel,
            flags: Int
        ) {
            dest.writeInt(1)
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<Dev?> {
            override fun createFromParcel(parcel: Parcel): Dev? {
                return if (parcel.readInt() != 0) Dev else null
            }
            override fun newArray(size: Int): Array<Dev?> {
                return arrayOfNulls(size)
            }
        }
    }
}
