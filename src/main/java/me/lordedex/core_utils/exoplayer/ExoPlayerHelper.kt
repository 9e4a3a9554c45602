/*
 * Ties a media player's play-when-ready flag to lifecycle events: pause clears it, resume sets it,
 * and destroy clears it after releasing a cache. The cache lives in the companion object, so it is
 * shared by every instance, and destroying any one owner releases it for all of them.
 */
package me.lordedex.core_utils.exoplayer

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.upstream.cache.SimpleCache

class ExoPlayerHelper : LifecycleObserver {
    /**
     * Lifecycle events leave it untouched while it is unassigned.
     */
    private lateinit var mPlayer: SimpleExoPlayer

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    protected fun onPause() {
        if (!::mPlayer.isInitialized) return
        mPlayer.setPlayWhenReady(false)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    protected fun onResume() {
        if (!::mPlayer.isInitialized) return
        mPlayer.setPlayWhenReady(true)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    protected fun onDestroy() {
        // The release runs before the player check, so it happens even when the player was never
        // assigned. Nulling the field afterwards makes a second destroy skip the release.
        sharedDataSource?.release()
        sharedDataSource = null
        if (!::mPlayer.isInitialized) return
        mPlayer.setPlayWhenReady(false)
    }

    companion object {
        private var sharedDataSource: SimpleCache? = null
    }
}
