package com.google.android.exoplayer2.upstream.cache;

/**
 * Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer:exoplayer-core/-ui 2.9.x, not served;
 * 2.19.1 has lost this API): the cache of played media. The stand-in player streams through the
 * platform's media player, which keeps no cache of its own, so a release has nothing to free.
 */
public final class SimpleCache {

    public void release() {
    }
}
