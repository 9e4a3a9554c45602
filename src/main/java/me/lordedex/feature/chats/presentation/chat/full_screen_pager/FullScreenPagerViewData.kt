/*
 * Holds the data for a full-screen pager view: a title, a message text, two flags, optional IDs,
 * an avatar path and an optional channel message item. It copies these into an Android Parcel one
 * field at a time, and CREATOR reads them back in the same order.
 */
package me.lordedex.feature.chats.presentation.chat.full_screen_pager

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import me.lordedex.core.utils.data.models.adapter.channels.ChannelMessagesListItem

@Keep
data class FullScreenPagerViewData(
    val title: String = "",
    val isImage: Boolean = true,
    val messageText: String,
    val fileId: String? = null,
    val chatId: String? = null,
    val fileMsgId: String? = null,
    val localAvatarPath: String? = null,
    val isProfile: Boolean = false,
    val channelMessageItem: ChannelMessagesListItem? = null
) : Parcelable {

    // Parcelable implementation
    companion object CREATOR : Parcelable.Creator<FullScreenPagerViewData> {
        /**
         * Reads values by position, so the order here must match writeToParcel exactly. The !! on
         * title and messageText throws if either one was written as null.
         */
        override fun createFromParcel(parcel: Parcel): FullScreenPagerViewData {
            return FullScreenPagerViewData(
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readParcelable(FullScreenPagerViewData::class.java.classLoader)
            )
        }

        override fun newArray(size: Int): Array<FullScreenPagerViewData?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Each boolean is written as 1 or 0, and any nonzero int is read back as true. If you add a
     * field, add it at the same position on both the read and write sides.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeInt(if (isImage) 1 else 0)
        parcel.writeString(messageText)
        parcel.writeString(fileId)
        parcel.writeString(chatId)
        parcel.writeString(fileMsgId)
        parcel.writeString(localAvatarPath)
        parcel.writeInt(if (isProfile) 1 else 0)
        // A null item is written as a null marker, and readParcelable turns that marker back into
        // null.
        parcel.writeParcelable(channelMessageItem, flags)
    }

    override fun describeContents(): Int {
        return 0
    }
}
