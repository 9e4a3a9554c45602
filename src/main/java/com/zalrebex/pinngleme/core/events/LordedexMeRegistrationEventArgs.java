package com.zalrebex.pinngleme.core.events;

import android.os.Parcel;

/**
 * A change of the registration with the signalling server, broadcast with
 * ACTION_REGISTRATION_CHANGED.
 */
public class LordedexMeRegistrationEventArgs extends LordedexMeEventArgs {

	public static final String EXTRA_EMBEDDED = LordedexMeEventArgs.EXTRA_EMBEDDED;

	private LordedexMeRegistrationEventTypes mEventType;
	private short mSipCode;
	private String mPhrase;

	public LordedexMeRegistrationEventArgs(LordedexMeRegistrationEventTypes eventType, short sipCode, String phrase) {
		this.mEventType = eventType;
		this.mSipCode = sipCode;
		this.mPhrase = phrase;
	}

	public LordedexMeRegistrationEventArgs(Parcel in) {
		super(in);
	}

	public static final Creator<LordedexMeRegistrationEventArgs> CREATOR = new Creator<LordedexMeRegistrationEventArgs>() {
		@Override
		public LordedexMeRegistrationEventArgs createFromParcel(Parcel in) {
			return new LordedexMeRegistrationEventArgs(in);
		}

		@Override
		public LordedexMeRegistrationEventArgs[] newArray(int size) {
			return new LordedexMeRegistrationEventArgs[size];
		}
	};

	public LordedexMeRegistrationEventTypes getEventType() {
		return mEventType;
	}

	public short getSipCode() {
		return mSipCode;
	}

	public String getPhrase() {
		return mPhrase;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mEventType.toString());
		dest.writeInt(mSipCode);
		dest.writeString(mPhrase);
	}

	@Override
	protected void readFromParcel(Parcel in) {
		mEventType = Enum.valueOf(LordedexMeRegistrationEventTypes.class, in.readString());
		mSipCode = (short) in.readInt();
		mPhrase = in.readString();
	}

	@Override
	public String toString() {
		return "LordedexMeRegistrationEventArgs{" + mEventType + ", " + mSipCode + ", " + mPhrase + "}";
	}
}
