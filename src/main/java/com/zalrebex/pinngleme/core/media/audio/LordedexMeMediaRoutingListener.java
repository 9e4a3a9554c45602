package com.zalrebex.pinngleme.core.media.audio;

/**
 * Told which output audio now uses. Callers of LordedexMeMediaRoutingUtils decide when.
 */
public interface LordedexMeMediaRoutingListener {
	public void audioRoutedToBluetooth();
	public void audioRoutedToHeadset();
	public void audioRoutedToSpeakerPhone();
}
