package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer:exoplayer-core/-ui 2.9.x, not served;
 * 2.19.1 has lost this API): the player's buffering policy, which a chat video item can hold.
 */
public interface LoadControl {
}
