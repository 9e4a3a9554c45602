/*
 * Base for Parcelable event payloads: the Parcel constructor hands reading to the subclass's
 * readFromParcel, which must read fields in the same order its writeToParcel wrote them.
 * Subclasses reuse one shared extra key for embedding.
 */
package com.zalrebex.pinngleme.core.events;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class LordedexMeEventArgs implements Parcelable {
	
	/**
	 * Yields "com.zalrebex.lordedex.EXTRA_com.zalrebex.pinngleme.core.events.LordedexMeEventArgs";
	 * subclasses reuse this one key.
	 */
	public static final String EXTRA_EMBEDDED = "com.zalrebex.lordedex.EXTRA_"
			+ LordedexMeEventArgs.class.getCanonicalName();

	public LordedexMeEventArgs() {
	}
	
	protected LordedexMeEventArgs(Parcel in) {
		readFromParcel(in);
	}

	@Override
    public int describeContents() {
		return 0;
	}
	
	@Override
    public abstract void writeToParcel(Parcel dest, int flags);
	
	protected abstract void readFromParcel(Parcel in);
}
