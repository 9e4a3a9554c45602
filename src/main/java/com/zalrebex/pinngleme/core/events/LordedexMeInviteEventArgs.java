package com.zalrebex.pinngleme.core.events;

import android.os.Parcel;

import com.zalrebex.pinngleme.core.media.LordedexMeMediaType;

/**
 * A change of a call session (incoming, ringing, connected, terminated ...), broadcast with
 * ACTION_INVITE_EVENT.
 */
public class LordedexMeInviteEventArgs extends LordedexMeEventArgs {

	public static final String EXTRA_EMBEDDED = LordedexMeEventArgs.EXTRA_EMBEDDED;

	private String mSessionId;
	private LordedexMeInviteEventTypes mEventType;
	private LordedexMeMediaType mMediaType;
	private String mPhrase;

	public LordedexMeInviteEventArgs(String sessionId, LordedexMeInviteEventTypes eventType, LordedexMeMediaType mediaType, String phrase) {
		this.mSessionId = sessionId;
		this.mEventType = eventType;
		this.mMediaType = mediaType;
		this.mPhrase = phrase;
	}

	public LordedexMeInviteEventArgs(Parcel in) {
		super(in);
	}

	public static final Creator<LordedexMeInviteEventArgs> CREATOR = new Creator<LordedexMeInviteEventArgs>() {
		@Override
		public LordedexMeInviteEventArgs createFromParcel(Parcel in) {
			return new LordedexMeInviteEventArgs(in);
		}

		@Override
		public LordedexMeInviteEventArgs[] newArray(int size) {
			return new LordedexMeInviteEventArgs[size];
		}
	};

	public String getSessionId() {
		return mSessionId;
	}

	public LordedexMeInviteEventTypes getEventType() {
		return mEventType;
	}

	public LordedexMeMediaType getMediaType() {
		return mMediaType;
	}

	public String getPhrase() {
		return mPhrase;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mSessionId);
		dest.writeString(mEventType.toString());
		dest.writeString(mMediaType.toString());
		dest.writeString(mPhrase);
	}

	@Override
	protected void readFromParcel(Parcel in) {
		mSessionId = in.readString();
		mEventType = Enum.valueOf(LordedexMeInviteEventTypes.class, in.readString());
		mMediaType = Enum.valueOf(LordedexMeMediaType.class, in.readString());
		mPhrase = in.readString();
	}
}
