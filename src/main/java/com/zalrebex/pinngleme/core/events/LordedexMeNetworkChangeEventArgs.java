/*
 * Wraps one LordedexMeNetworkChangeTypes value as a Parcelable event. The value is written as the
 * constant's name and rebuilt with valueOf, and CREATOR lets the Parcel machinery recreate
 * instances.
 */
package com.zalrebex.pinngleme.core.events;

import android.os.Parcel;

public class LordedexMeNetworkChangeEventArgs extends LordedexMeEventArgs {

	/**
	 * Built from LordedexMeInviteEventArgs, so the action is that class's canonical name plus
	 * ".ACTION_NETWORK_CHANGE_EVENT".
	 */
	private static final String TAG = LordedexMeInviteEventArgs.class.getCanonicalName();
	public static final String ACTION_NETWORK_CHANGE_EVENT = TAG + ".ACTION_NETWORK_CHANGE_EVENT";
	public static final String EXTRA_EMBEDDED = LordedexMeEventArgs.EXTRA_EMBEDDED;

	/**
	 * Has no initializer, so the value that readFromParcel sets during the super constructor is
	 * kept; an initializer would run after that call and overwrite it.
	 */
	private LordedexMeNetworkChangeTypes mEventType;

	public LordedexMeNetworkChangeEventArgs(LordedexMeNetworkChangeTypes eventType) {
		this.mEventType = eventType;
	}

	/**
	 * Fills mEventType through the base constructor's call to readFromParcel.
	 */
	public LordedexMeNetworkChangeEventArgs(Parcel in) {
		super(in);
	}

	public static final Creator<LordedexMeNetworkChangeEventArgs> CREATOR = new Creator<LordedexMeNetworkChangeEventArgs>() {
		@Override
        public LordedexMeNetworkChangeEventArgs createFromParcel(Parcel in) {
			return new LordedexMeNetworkChangeEventArgs(in);
		}

		@Override
        public LordedexMeNetworkChangeEventArgs[] newArray(int size) {
			return new LordedexMeNetworkChangeEventArgs[size];
		}
	};

	public LordedexMeNetworkChangeTypes getEventType() {
		return mEventType;
	}

	@Override
    public void writeToParcel(Parcel dest, int flags) {
		// toString gives the constant name, for example INTERNET_CONECTED, which readFromParcel
		// turns back with valueOf. A null mEventType throws NullPointerException here.
		dest.writeString(mEventType.toString());
	}

	@Override
    protected void readFromParcel(Parcel in) {
		// Reverses writeToParcel; a name that is not a LordedexMeNetworkChangeTypes constant makes
		// valueOf throw IllegalArgumentException.
		mEventType = Enum.valueOf(LordedexMeNetworkChangeTypes.class,
				in.readString());
	}
}
