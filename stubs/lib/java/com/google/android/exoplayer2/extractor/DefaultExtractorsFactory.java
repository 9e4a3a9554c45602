package com.google.android.exoplayer2.extractor;

/**
 * Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer:exoplayer-core/-ui 2.9.x, not served;
 * 2.19.1 has lost this API): the default container formats (the platform's media player extracts
 * them itself).
 */
public final class DefaultExtractorsFactory {
}
