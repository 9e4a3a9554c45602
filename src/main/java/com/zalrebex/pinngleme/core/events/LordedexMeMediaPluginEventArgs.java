package com.zalrebex.pinngleme.core.events;

import android.content.Intent;
import android.os.Parcel;

import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.media.LordedexMeMediaType;

import java.math.BigInteger;

/**
 * A state change of a media plugin (prepared, started ...), broadcast with
 * ACTION_MEDIA_PLUGIN_EVENT.
 */
public class LordedexMeMediaPluginEventArgs extends LordedexMeEventArgs {

	public static final String ACTION_MEDIA_PLUGIN_EVENT = "com.zalrebex.lordedex.ACTION_MEDIA_PLUGIN_EVENT";
	public static final String EXTRA_EMBEDDED = LordedexMeEventArgs.EXTRA_EMBEDDED;

	private BigInteger mPluginId;
	private LordedexMeMediaType mMediaType;
	private LordedexMeMediaPluginEventTypes mEventType;

	public LordedexMeMediaPluginEventArgs(BigInteger pluginId, LordedexMeMediaType mediaType, LordedexMeMediaPluginEventTypes eventType) {
		this.mPluginId = pluginId;
		this.mMediaType = mediaType;
		this.mEventType = eventType;
	}

	public LordedexMeMediaPluginEventArgs(Parcel in) {
		super(in);
	}

	public static final Creator<LordedexMeMediaPluginEventArgs> CREATOR = new Creator<LordedexMeMediaPluginEventArgs>() {
		@Override
		public LordedexMeMediaPluginEventArgs createFromParcel(Parcel in) {
			return new LordedexMeMediaPluginEventArgs(in);
		}

		@Override
		public LordedexMeMediaPluginEventArgs[] newArray(int size) {
			return new LordedexMeMediaPluginEventArgs[size];
		}
	};

	public static void broadcastEvent(LordedexMeMediaPluginEventArgs args) {
		Intent intent = new Intent(ACTION_MEDIA_PLUGIN_EVENT);
		intent.putExtra(EXTRA_EMBEDDED, args);
		intent.setPackage(LordedexMeApplication.getContext().getPackageName());
		LordedexMeApplication.getContext().sendBroadcast(intent);
	}

	public BigInteger getPluginId() {
		return mPluginId;
	}

	public LordedexMeMediaType getMediaType() {
		return mMediaType;
	}

	public LordedexMeMediaPluginEventTypes getEventType() {
		return mEventType;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mPluginId == null ? null : mPluginId.toString());
		dest.writeString(mMediaType.toString());
		dest.writeString(mEventType.toString());
	}

	@Override
	protected void readFromParcel(Parcel in) {
		String pluginId = in.readString();
		mPluginId = pluginId == null ? null : new BigInteger(pluginId);
		mMediaType = Enum.valueOf(LordedexMeMediaType.class, in.readString());
		mEventType = Enum.valueOf(LordedexMeMediaPluginEventTypes.class, in.readString());
	}
}
