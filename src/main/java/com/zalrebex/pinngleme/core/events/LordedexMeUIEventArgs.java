/*
 * Bundles a session id, a UI event kind, a media type, a phrase and a LordedexMeAVSessionUI into
 * one Parcelable event. writeToParcel writes these five values in a fixed order, and
 * readFromParcel reads them back in that same order, with each enum stored as its constant name.
 * EXTRA_SESSION and EXTRA_SIPCODE are plain key strings.
 */
package com.zalrebex.pinngleme.core.events;

import android.os.Parcel;

import com.zalrebex.pinngleme.core.media.LordedexMeMediaType;
import com.zalrebex.pinngleme.core.signal.LordedexMeAVSessionUI;

public class LordedexMeUIEventArgs extends LordedexMeEventArgs {
	
	private static final String TAG = LordedexMeUIEventArgs.class.getCanonicalName();
	public static final String EXTRA_EMBEDDED = LordedexMeEventArgs.EXTRA_EMBEDDED;
	public static final String EXTRA_SESSION = "session";
	public static final String EXTRA_SIPCODE = "sipCode";

	/**
	 * None of these fields has an initializer, so the values read during the super constructor are
	 * kept.
	 */
	private String mSessionId;
	private LordedexMeUIEventTypes mEventType;
	private LordedexMeMediaType mMediaType;
	private String mPhrase;
	private LordedexMeAVSessionUI mAvsessionUi;

	public LordedexMeUIEventArgs(String sessionId,
			LordedexMeUIEventTypes eventType, LordedexMeMediaType mediaType,
			String phrase, LordedexMeAVSessionUI avsessionUi) {
		this.mSessionId = sessionId;
		this.mEventType = eventType;
		this.mMediaType = mediaType;
		this.mPhrase = phrase;
		this.mAvsessionUi = avsessionUi;
	}

	/**
	 * All five fields are filled by readFromParcel, which the base constructor calls.
	 */
	public LordedexMeUIEventArgs(Parcel in) {
		super(in);
	}

	public static final Creator<LordedexMeUIEventArgs> CREATOR = new Creator<LordedexMeUIEventArgs>() {
		@Override
        public LordedexMeUIEventArgs createFromParcel(Parcel in) {
			return new LordedexMeUIEventArgs(in);
		}

		@Override
        public LordedexMeUIEventArgs[] newArray(int size) {
			return new LordedexMeUIEventArgs[size];
		}
	};

	public String getSessionId() {
		return mSessionId;
	}

	public LordedexMeUIEventTypes getEventType() {
		return mEventType;
	}

	public LordedexMeMediaType getMediaType() {
		return mMediaType;
	}

	public String getPhrase() {
		return mPhrase;
	}

	public LordedexMeAVSessionUI getAvsessionUi() {
		return mAvsessionUi;
	}

	@Override
    public void writeToParcel(Parcel dest, int flags) {
		// This order must match readFromParcel exactly. The two strings may be null because
		// writeString accepts null, but both enums must be non-null because toString is called on
		// them.
		dest.writeString(mSessionId);
		dest.writeString(mEventType.toString());
		dest.writeString(mMediaType.toString());
		dest.writeString(mPhrase);
		// writeParcelable stores the object's class name and contents; a null session UI is
		// written as null and read back as null.
		dest.writeParcelable(mAvsessionUi, flags);
	}

	@Override
    protected void readFromParcel(Parcel in) {
		mSessionId = in.readString();
		mEventType = Enum.valueOf(LordedexMeUIEventTypes.class, in.readString());
		mMediaType = Enum
				.valueOf(LordedexMeMediaType.class, in.readString());
		mPhrase = in.readString();
		// Uses LordedexMeAVSessionUI's class loader so its CREATOR can be found when unmarshalling.
		mAvsessionUi = in
				.readParcelable(LordedexMeAVSessionUI.class.getClassLoader());
	}
}
