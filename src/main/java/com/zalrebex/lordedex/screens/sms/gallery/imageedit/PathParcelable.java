/*
 * A Path that can be passed through a Parcel or Bundle. The CREATOR rebuilds each instance through
 * the Parcel constructor, and writeToParcel supplies what gets written.
 */
package com.zalrebex.lordedex.screens.sms.gallery.imageedit;

import android.graphics.Path;
import android.os.Parcel;
import android.os.Parcelable;

public class PathParcelable extends Path implements Parcelable {
    protected PathParcelable(Parcel in) {
    }

    public PathParcelable() {
    }

    /**
     * Android's Parcelable lookup requires this public static final field to be named CREATOR.
     */
    public static final Creator<PathParcelable> CREATOR = new Creator<PathParcelable>() {
        @Override
        public PathParcelable createFromParcel(Parcel in) {
            return new PathParcelable(in);
        }

        @Override
        public PathParcelable[] newArray(int size) {
            return new PathParcelable[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcelled form holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
