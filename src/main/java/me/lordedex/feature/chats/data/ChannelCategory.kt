package me.lordedex.feature.chats.data

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class ChannelCategory(
    val id: Int,
    val name: String,
    val totalCount: Int,
    // The id of the parent category as text; null for a top-level category.
    val categoryId: String? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Write order must match the read order in createFromParcel: id, name, totalCount, categoryId.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        out.writeString(name)
        out.writeInt(totalCount)
        out.writeString(categoryId)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ChannelCategory> = object : Parcelable.Creator<ChannelCategory> {
            override fun createFromParcel(parcel: Parcel): ChannelCategory {
                // The assertion holds for parcels from writeToParcel, since name is non-null; a
                // null string at that position throws here.
                return ChannelCategory(parcel.readInt(), parcel.readString()!!, parcel.readInt(), parcel.readString())
            }

            override fun newArray(size: Int): Array<ChannelCategory?>? {
                return arrayOfNulls(size)
            }
        }
    }
}
