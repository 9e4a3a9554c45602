/*
 * Lazily created singleton that wraps one ExoPlayer for playing audio from a URL. playAudio
 * creates the player on the main thread on first use, stops current playback, stores a new media
 * source in lastMediaSource and hands control to AudioPlayerPresenter. play then prepares that
 * source from the start, while resume re-prepares it without a reset only after a seek made during
 * playback. A static AtomicBoolean records the intended play state, and isPlaying also requires
 * the player to be ready and set to play. The internal state listener forwards the ready and ended
 * states to the registered callbacks.
 */
package com.zalrebex.lordedex.audio_player;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.util.concurrent.atomic.AtomicBoolean;

class AudioPlayerImplementation {

    private static final String TAG = AudioPlayerImplementation.class.getCanonicalName();

    private DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    DefaultDataSourceFactory dataSourceFactory;

    private ExoPlayer player;
    private DefaultTrackSelector trackSelector;

    /**
     * Posts work to the main looper so that the player is created and first used on the main
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The flag is static, so all code in the process shares one play state, and it is atomic for
     * cross-thread reads.
     */
    private static AtomicBoolean isPlaying = new AtomicBoolean(false);
    /**
     * This is true only when seekTo ran while playback was active; resume reads it to decide
     * whether to re-prepare.
     */
    private boolean isProgressChangedManualy = false;

    private MediaSource lastMediaSource;

    private OnPlayStartedListener onPlayStartedListener;
    private OnPlayEndedListener onPlayEndedListener;

    private static AudioPlayerImplementation instance;

    private AudioPlayerImplementation() {
    }

    /**
     * The instance is created on the first call and reused afterwards.
     */
    public static AudioPlayerImplementation getInstance() {
        if (instance == null) {
            instance = new AudioPlayerImplementation();
        }
        return instance;
    }

    private void initPlayer() {
        // The guard makes repeated calls keep the existing player and its listener.
        if(player == null) {
            TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
            trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            bandwidthMeter = new DefaultBandwidthMeter();
            dataSourceFactory =  new DefaultDataSourceFactory(LordedexMeApplication.getContext(), "Lordedex", bandwidthMeter);
            player = ExoPlayerFactory.newSimpleInstance(LordedexMeApplication.getContext(), trackSelector);
            player.addListener(new PlayerStateListener());
        }
    }

    void stop() {
        if(player != null) {
            player.stop();
            isPlaying.set(false);
        }
    }

    void playAudio(final String url) {
        LordedexMeLog.d(TAG, "PLAYER_TASK_PLAY_AUDIO " + url);
        // On the first call there is no player, so the method posts initPlayer plus a retry. The
        // retry then finds the player and takes this branch.
        if(player != null) {
            player.stop();
            LordedexMeLog.d(TAG ,"URL : " + url);
            // The source is only built and stored here. It is prepared later by play or resume.
            lastMediaSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(url));
            AudioPlayerPresenter.getInstance().playAudioPlayer();
            isPlaying.set(true);
        }else{
            handler.post(() -> {
                initPlayer();
                playAudio(url);
            });
        }
    }

    public void setPlayerStateListener(OnPlayStartedListener listener) {
        this.onPlayStartedListener = listener;
    }

    public void setOnPlayEndedListener(OnPlayEndedListener onPlayEndedListener) {
        // The given listener is wrapped to add a log line. It is called only when the player
        // reports STATE_ENDED.
        this.onPlayEndedListener = () -> {
            LordedexMeLog.d("PLAYER_TASK_WORKER", "play_NEXT_LISTENER");
            onPlayEndedListener.onSongEnded();
        };
    }

    /**
     * The player is dereferenced directly, so it must already exist, created by an earlier
     * playAudio.
     */
    public void setListener(Player.EventListener listener) {
        player.addListener(listener);
    }

    public void setView(PlayerView view) {
        view.setPlayer(player);
    }

    public void releasePlayer() {
        if(player != null) {
            // The player is stopped before release and then nulled, so the next playAudio builds a
            // new one.
            stop();
            player.release();
            isPlaying.set(false);
            player = null;
            LordedexMeLog.d("PLAYER_TASK_RELEASE", "released");
        }
    }

    public void pause() {
        if(player != null) {
            player.setPlayWhenReady(false);
        }
        // The flag is cleared even when there is no player. Clearing the seek marker means a
        // following resume does not re-prepare.
        isPlaying.set(false);
        isProgressChangedManualy = false;
    }

    public void resume() {
        if(player != null) {
            if(isProgressChangedManualy) {
                // resetPosition and resetState are false, so the seeked position is kept while the
                // stored source is prepared again.
                player.prepare(lastMediaSource, false, false);
            }
            player.setPlayWhenReady(true);
             isProgressChangedManualy = false;
            isPlaying.set(true);
        }
    }

    public void play() {
        if(player != null) {
            // resetPosition is true, so playback of the stored source starts from the beginning.
            player.prepare(lastMediaSource, true, false);
            player.setPlayWhenReady(true);
            isPlaying.set(true);
        }
    }

    public long getDuration() {
        if(player != null) {
            // ExoPlayer may report an unset time while the duration is unknown. This returns 0
            // only when there is no player.
            return player.getDuration();
        }
        return 0;
    }

    public long getCurrentPosition() {
        if(player != null) {
            return player.getCurrentPosition();
        }
        return 0;
    }

    public boolean isPlaying() {
        // All four must hold. For example, a paused player that is ready still returns false
        // because getPlayWhenReady is false.
        return player != null && isPlaying.get() && player.getPlaybackState() == Player.STATE_READY && player.getPlayWhenReady();
    }

    public void seekTo(long progress) {
        if(player != null) {
            player.seekTo(progress);
            // A seek only marks a manual change during active playback. A seek while paused clears
            // the marker.
            if(isPlaying()){
               isProgressChangedManualy = true;
            } else {
                isProgressChangedManualy = false;
            }
        }
    }

    public interface OnPlayStartedListener {
        void onPlay();
    }

    public interface OnPlayEndedListener {
        void onSongEnded();
    }

    class PlayerStateListener implements Player.EventListener {

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            LordedexMeLog.d("PLAYER_TASK_PLAYER", "onTracksChanged");
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // onPlay runs on every change into STATE_READY, including after seeks or buffering.
            // The flag is only set when a listener is registered.
            if (playbackState == Player.STATE_READY && onPlayStartedListener != null) {
                onPlayStartedListener.onPlay();
                isPlaying.set(true);
            }else if (playbackState == Player.STATE_ENDED && onPlayEndedListener != null) {
                // The ended callback runs only if one was set; the play flag is cleared after it
                // returns.
                onPlayEndedListener.onSongEnded();
                isPlaying.set(false);
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {

        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }

        @Override
        public void onSeekProcessed() {

        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

        }

        @Override
        public void onPositionDiscontinuity(int reason) {

        }
    }


}
