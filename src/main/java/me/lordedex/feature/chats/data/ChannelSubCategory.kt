/*
 * Carries one sub-category's id, name and total count, and converts it to and from an Android
 * Parcel through writeToParcel and the CREATOR companion.
 */
package me.lordedex.feature.chats.data

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class ChannelSubCategory(
    val id: Int,
    val name: String,
    val totalCount: Int
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes id, name and totalCount in that order, and createFromParcel reads them back in the
     * same order, so changing only one side scrambles the fields.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        out.writeString(name)
        out.writeInt(totalCount)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ChannelSubCategory> = object : Parcelable.Creator<ChannelSubCategory> {
            override fun createFromParcel(parcel: Parcel): ChannelSubCategory {
                // The !! throws if the parcel holds null where the non-null name belongs.
                return ChannelSubCategory(parcel.readInt(), parcel.readString()!!, parcel.readInt())
            }

            override fun newArray(size: Int): Array<ChannelSubCategory?>? {
                return arrayOfNulls(size)
            }
        }
    }
}
