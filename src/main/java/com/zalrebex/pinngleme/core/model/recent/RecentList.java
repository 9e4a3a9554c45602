/*
 * Parcelable with no state: writeToParcel writes nothing and describeContents returns 0.
 */
package com.zalrebex.pinngleme.core.model.recent;

import android.os.Parcel;
import android.os.Parcelable;

public class RecentList implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
