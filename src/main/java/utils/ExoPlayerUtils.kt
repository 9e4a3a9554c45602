package utils

import android.content.Context
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * The full screen viewer's video player: play and pause, seek, stop, its progress while it plays
 * and the end of playback. The player is made on first use and freed by release().
 */
class ExoPlayerUtils @Inject constructor(@ApplicationContext private val context: Context) {

    /** The player's position and the media's length, in milliseconds. */
    sealed class PlaybackEvent {
        data class Progress(val positionMs: Long, val durationMs: Long) : PlaybackEvent()
    }

    private val events = MutableSharedFlow<PlaybackEvent>(extraBufferCapacity = 16)
    private var onPlaybackEnd: () -> Unit = {}
    private var progressJob: Job? = null

    private val player: SimpleExoPlayer by lazy {
        val selector = DefaultTrackSelector(AdaptiveTrackSelection.Factory(DefaultBandwidthMeter()))
        ExoPlayerFactory.newSimpleInstance(context, selector).apply {
            addListener(object : Player.EventListener {
                override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                    if (playbackState == Player.STATE_ENDED) onPlaybackEnd()
                }
            })
        }
    }

    fun setOnPlaybackEndListener(listener: () -> Unit) {
        onPlaybackEnd = listener
    }

    fun playbackEvents(): Flow<PlaybackEvent> = events.asSharedFlow()

    fun setPlayWhenReady(playWhenReady: Boolean) {
        player.playWhenReady = playWhenReady
    }

    fun pause() = setPlayWhenReady(false)

    fun seekTo(positionMs: Long) = player.seekTo(positionMs)

    fun stop() = player.stop()

    /** Frees the player for good, when the viewer is closed. */
    fun release() = player.release()

    /** Back to the start, without progress reports. */
    fun reset() {
        progressJob?.cancel()
        player.seekTo(0)
    }

    /** Reports the progress twice a second while the player plays, in the scope given. */
    fun trackProgress(scope: CoroutineScope) {
        progressJob?.cancel()
        progressJob = scope.launch {
            while (isActive && player.playbackState != Player.STATE_ENDED) {
                if (player.playbackState == Player.STATE_READY) {
                    events.emit(PlaybackEvent.Progress(player.currentPosition, player.duration))
                }
                delay(PROGRESS_INTERVAL_MS)
            }
        }
    }

    private companion object {
        const val PROGRESS_INTERVAL_MS = 500L
    }
}
