package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer:exoplayer-core/-ui 2.9.x, not served;
 * 2.19.1 has lost this API): the error a player reports to its listeners.
 */
public final class ExoPlaybackException extends Exception {

    public ExoPlaybackException(String message, Throwable cause) {
        super(message, cause);
    }
}
