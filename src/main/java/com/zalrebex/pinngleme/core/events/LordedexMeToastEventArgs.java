/*
 * Wraps one LordedexMeToastEventTypes value as a Parcelable event. It is written as the constant
 * name and restored with valueOf, and CREATOR recreates it from a Parcel.
 */
package com.zalrebex.pinngleme.core.events;

import android.os.Parcel;

public class LordedexMeToastEventArgs extends LordedexMeEventArgs {

	private static final String TAG = LordedexMeToastEventArgs.class.getCanonicalName();
	public static final String ACTION_TOAST_EVENT = TAG + ".ACTION_TOAST_EVENT";
	public static final String EXTRA_EMBEDDED = LordedexMeEventArgs.EXTRA_EMBEDDED;

	/**
	 * Has no initializer, so the value set by readFromParcel inside the super constructor is kept.
	 */
	private LordedexMeToastEventTypes mEventType;

	public LordedexMeToastEventArgs(LordedexMeToastEventTypes eventType) {
		this.mEventType = eventType;
	}

	/**
	 * Relies on the base constructor calling readFromParcel to set mEventType.
	 */
	public LordedexMeToastEventArgs(Parcel in) {
		super(in);
	}

	public static final Creator<LordedexMeToastEventArgs> CREATOR = new Creator<LordedexMeToastEventArgs>() {
		@Override
        public LordedexMeToastEventArgs createFromParcel(Parcel in) {
			return new LordedexMeToastEventArgs(in);
		}

		@Override
        public LordedexMeToastEventArgs[] newArray(int size) {
			return new LordedexMeToastEventArgs[size];
		}
	};

	public LordedexMeToastEventTypes getEventType() {
		return mEventType;
	}

	@Override
    public void writeToParcel(Parcel dest, int flags) {
		// Writes the constant name, for example OPEN_CONNECTING_TOAST. A null event type throws
		// NullPointerException.
		dest.writeString(mEventType.toString());
	}

	@Override
    protected void readFromParcel(Parcel in) {
		// valueOf throws IllegalArgumentException if the name is not a LordedexMeToastEventTypes
		// constant.
		mEventType = Enum.valueOf(LordedexMeToastEventTypes.class,
				in.readString());
	}
}
