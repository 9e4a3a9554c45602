package imagepicker

import android.os.Parcel
import android.os.Parcelable

/**
 * A picture the camera or picker returns ("ImagePickerImages" of its result): where it was saved.
 */
data class Image(val path: String) : Parcelable {

    override fun writeToParcel(out: Parcel, flags: Int) = out.writeString(path)

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Image> {
        override fun createFromParcel(parcel: Parcel) = Image(parcel.readString().orEmpty())
        override fun newArray(size: Int) = arrayOfNulls<Image>(size)
    }
}
