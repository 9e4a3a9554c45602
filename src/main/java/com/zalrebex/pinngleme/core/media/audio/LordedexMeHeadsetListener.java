package com.zalrebex.pinngleme.core.media.audio;

/**
 * Wired headset plug and unplug callbacks from LordedexMeHeadsetUtils.
 */
public interface LordedexMeHeadsetListener {
	public void onHeadsetConnected();
	public void onHeadsetDisconnected();
}
