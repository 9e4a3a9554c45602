/*
 * Contract for reading wired headset plug state and registering listeners for plug and unplug
 * events.
 */
package com.zalrebex.pinngleme.core.media.audio;

public interface LordedexMeHeadsetObservable {
	public boolean isHeadsetConnected();
    public void addHeadsetListener(LordedexMeHeadsetListener listener);
    public void removeHeadsetListener(LordedexMeHeadsetListener listener);
}
