package me.lordedex.core_utils.exoplayer

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.google.android.exoplayer2.upstream.f0.s

import h.g.a.c.z0

class ExoPlayerHelper : LifecycleObserver {
    /**
     * Must be assigned before any lifecycle event reaches this observer; reading it unassigned
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var mPlayer: z0

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    protected fun onPause() {
        mPlayer.y(false)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    protected fun onResume() {
        mPlayer.y(true)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    protected fun onDestroy() {
        sharedDataSource?.x()
        sharedDataSource = null
        mPlayer.y(false)
    }

    companion object {
        /**
         * Kept in the companion, so one helper's ON_DESTROY clears it for every ExoPlayerHelper.
         */
        private var sharedDataSource: s? = null
    }
}
