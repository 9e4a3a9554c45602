/*
 * Abstract Parcelable base for event arguments; subclasses supply readFromParcel, and all share
 * one intent extra key built from this base class's name.
 */
package com.zalrebex.zangi.core.events;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class ZangiEventArgs implements Parcelable {

	public static final String EXTRA_ARGS = "com.zalrebex.lordedex.EXTRA_" + ZangiEventArgs.class.getCanonicalName();

	@Override
	public int describeContents() {
		return 0;
	}

	public ZangiEventArgs() {
	}

	protected ZangiEventArgs(Parcel in) {
		// Runs the subclass override before the subclass's own field initializers.
		readFromParcel(in);
	}

	protected abstract void readFromParcel(Parcel in);
}
