package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer:exoplayer-core/-ui 2.9.x, not served;
 * 2.19.1 has lost this API): the player, playing the media source's URI with the platform's
 * android.media.MediaPlayer and telling its listeners the ExoPlayer states (buffering while the
 * media prepares, ready, ended) and errors.
 */
public class SimpleExoPlayer implements ExoPlayer {

    private final Context context;
    private final CopyOnWriteArraySet<Player.EventListener> listeners = new CopyOnWriteArraySet<>();
    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private long pendingPositionMs;

    SimpleExoPlayer(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void prepare(MediaSource mediaSource) {
        prepare(mediaSource, true, true);
    }

    @Override
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        pendingPositionMs = resetPosition ? 0 : getCurrentPosition();
        releaseMediaPlayer();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(player -> {
            player.seekTo((int) pendingPositionMs);
            if (playWhenReady) {
                player.start();
            }
            setPlaybackState(STATE_READY);
        });
        mediaPlayer.setOnCompletionListener(player -> setPlaybackState(STATE_ENDED));
        mediaPlayer.setOnErrorListener((player, what, extra) -> {
            fail(new ExoPlaybackException("media player error " + what + ", " + extra, null));
            return true;
        });
        setPlaybackState(STATE_BUFFERING);
        try {
            mediaPlayer.setDataSource(context, ((ExtractorMediaSource) mediaSource).getUri());
            if (surfaceHolder != null) {
                mediaPlayer.setDisplay(surfaceHolder);
            }
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            fail(new ExoPlaybackException(e.getMessage(), e));
        }
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        if (playbackState == STATE_READY) {
            if (playWhenReady) {
                mediaPlayer.start();
            } else {
                mediaPlayer.pause();
            }
        }
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void seekTo(long positionMs) {
        pendingPositionMs = positionMs;
        if (playbackState == STATE_READY || playbackState == STATE_ENDED) {
            mediaPlayer.seekTo((int) positionMs);
            if (playbackState == STATE_ENDED) {
                if (playWhenReady) {
                    mediaPlayer.start();
                }
                setPlaybackState(STATE_READY);
            }
        }
    }

    @Override
    public void seekTo(int windowIndex, long positionMs) {
        seekTo(positionMs);
    }

    @Override
    public void stop() {
        pendingPositionMs = getCurrentPosition();
        releaseMediaPlayer();
        setPlaybackState(STATE_IDLE);
    }

    @Override
    public void release() {
        releaseMediaPlayer();
        playbackState = STATE_IDLE;
        listeners.clear();
    }

    @Override
    public long getDuration() {
        return playbackState == STATE_READY || playbackState == STATE_ENDED ? mediaPlayer.getDuration() : C.TIME_UNSET;
    }

    @Override
    public long getCurrentPosition() {
        return playbackState == STATE_READY || playbackState == STATE_ENDED ? mediaPlayer.getCurrentPosition() : pendingPositionMs;
    }

    /** Shows video on the surface (PlayerView hands on its surface). */
    public void setVideoSurfaceHolder(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(surfaceHolder);
        }
    }

    private void setPlaybackState(int playbackState) {
        if (this.playbackState == playbackState) {
            return;
        }
        this.playbackState = playbackState;
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    private void fail(ExoPlaybackException error) {
        releaseMediaPlayer();
        setPlaybackState(STATE_IDLE);
        for (Player.EventListener listener : listeners) {
            listener.onPlayerError(error);
        }
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
