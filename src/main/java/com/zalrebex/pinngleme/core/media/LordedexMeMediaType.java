package com.zalrebex.pinngleme.core.media;

/**
 * The media of a call session.
 */
public enum LordedexMeMediaType {
	Audio,
	Video,
	AudioVideo;

	/**
	 * True for a session that carries audio: audio-only and audio-with-video calls.
	 */
	public static boolean isAudioVideoType(LordedexMeMediaType type) {
		return type == Audio || type == AudioVideo;
	}
}
