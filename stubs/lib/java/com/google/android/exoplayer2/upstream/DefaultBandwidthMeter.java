package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer:exoplayer-core/-ui 2.9.x, not served;
 * 2.19.1 has lost this API): the bandwidth meter data sources report transfers to. The platform's
 * media player meters its own transfers, so the stand-in records nothing.
 */
public final class DefaultBandwidthMeter {
}
