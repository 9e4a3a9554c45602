package com.google.android.exoplayer2.trackselection;

/**
 * Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer:exoplayer-core/-ui 2.9.x, not served;
 * 2.19.1 has lost this API): the track selections a listener is told of.
 */
public final class TrackSelectionArray {
}
