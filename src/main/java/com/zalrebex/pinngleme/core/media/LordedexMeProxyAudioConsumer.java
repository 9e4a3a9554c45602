package com.zalrebex.pinngleme.core.media;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.zalrebex.pinngleme.core.wrapper.ProxyAudioConsumer;

/**
 * The call's incoming audio: a player thread pulls frames from the native engine's audio consumer
 * and plays them on the voice-call stream.
 */
public class LordedexMeProxyAudioConsumer extends LordedexMeProxyPlugin {

    private static final String TAG = LordedexMeProxyAudioConsumer.class.getCanonicalName();
    private static final int PTIME = 20;

    private final ProxyAudioConsumer mConsumer;
    private AudioTrack mAudioTrack;
    private int mAudioFrameLength;
    private volatile Thread playerThread;

    public LordedexMeProxyAudioConsumer(ProxyAudioConsumer consumer) {
        super(consumer);
        mConsumer = consumer;
    }

    public void setSpeakerphoneOn(boolean value) {
        LordedexMeLog.d(TAG, "setSpeakerphoneOn(" + value + ") " + mSipSessionId);
    }

    public synchronized int prepareCallback() {
        if (mPrepared) {
            return -1;
        }
        int rate = mConsumer.getRate();
        if (rate <= 0) {
            return -1;
        }
        mAudioFrameLength = (rate * PTIME / 1000) << 1;
        int minBufferSize = AudioTrack.getMinBufferSize(rate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        mAudioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, rate, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(minBufferSize, mAudioFrameLength * 2), AudioTrack.MODE_STREAM);
        mPrepared = mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED;
        return mPrepared ? 0 : -1;
    }

    public int startCallback() {
        if (!mPrepared || mAudioTrack == null) {
            return -1;
        }
        mStarted = true;
        final AudioTrack track = mAudioTrack;
        playerThread = new Thread(() -> {
            byte[] buffer = new byte[mAudioFrameLength];
            track.play();
            while (mStarted && playerThread == Thread.currentThread()) {
                int read = mConsumer.pull(buffer, buffer.length);
                if (read > 0 && !mPaused) {
                    track.write(buffer, 0, read);
                }
            }
            track.stop();
            track.release();
            synchronized (this) {
                if (mAudioTrack == track) {
                    mAudioTrack = null;
                }
            }
        }, "Audio Player Thread");
        playerThread.start();
        return 0;
    }

    public int pauseCallback() {
        mPaused = true;
        return 0;
    }

    public int unPauseCallback() {
        mPaused = false;
        return 0;
    }

    public int stopCallback() {
        mStarted = false;
        mPrepared = false;
        return 0;
    }
}
