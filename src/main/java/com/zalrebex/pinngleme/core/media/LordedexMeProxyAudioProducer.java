/*
 * Captures mono 16-bit PCM from the microphone and pushes it to a ProxyAudioProducer one
 * fixed-size frame at a time. prepareCallback builds an AudioRecord at the producer's rate and
 * then initialises echo cancellation with the computed frame length. startCallback then starts a
 * recorder thread, which loops while mStarted is set. On every frame that thread reads the mute
 * and pause flags and pushes silence instead of captured audio when either is set. stopCallback
 * clears mStarted so the thread stops and releases its recorder, and unprepare destroys echo
 * cancellation.
 */
package com.zalrebex.pinngleme.core.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.zalrebex.pinngleme.core.wrapper.ProxyAudioProducer;

import java.nio.ByteBuffer;

public class LordedexMeProxyAudioProducer extends LordedexMeProxyPlugin {
    private static final String TAG = LordedexMeProxyAudioProducer.class.getCanonicalName();
    private final ProxyAudioProducer mProducer;
    /**
     * Frame duration in milliseconds, which together with mRate fixes the frame size.
     */
    private int mPtime = 20;
    private int mRate = 16000;
    private int mChannels = 1;
    /**
     * Bytes per frame, computed in prepare; the recorder thread sizes its buffers from it, so
     * prepare must run before startCallback.
     */
    private int mAudioFrameLength;
    private boolean mOnMute;
    private AudioRecord mAudioRecord;
    private boolean mHasBuiltInAEC;
    private boolean mRoutingChanged;
    private static final float AUDIO_BUFFER_FACTOR = 2f;
    private static final int AUDIO_MIN_VALID_BUFFER_SIZE = 4096;
    private static final int AUDIO_DEFAULT_BUFFER_SIZE = 6200;

    private Thread recorderThread;

    public LordedexMeProxyAudioProducer(final ProxyAudioProducer aProducer) {
        super(aProducer);
        mProducer = aProducer;
        mOnMute = false;
        mHasBuiltInAEC = false;
    }

    /**
     * If the flag is unchanged this does nothing; otherwise the recorder thread sees the new value
     * on its next frame.
     */
    public void setOnPause(boolean paused) {
        if (mPaused == paused)
            return;
        try {
            boolean valid = mStarted;
        } catch (Exception e) {
            LordedexMeLog.e(TAG,e.toString());
        }

        mPaused = paused;
    }

    /**
     * Mute or unmute the microphone.
     **/
    public void setOnMute(boolean mute) {
        mOnMute = mute;
    }

    public boolean isOnMute() {
        return mOnMute;
    }

    public void setSpeakerphoneOn(boolean value) {
        LordedexMeLog.d(TAG, "setSpeakerphoneOn(" + value + ")");
        // Flags a routing change only when the application requires audio recreation and a
        // recorder is already prepared.
        if (LordedexMeApplication.isAudioRecreateRequired()&& mPrepared) {
            mRoutingChanged = true;
        }
    }

    public boolean onVolumeChanged(boolean value) {
        return true;
    }

    /**
     * initAEC runs even when prepare returns -1; in that case it uses the frame length from an
     * earlier prepare, or zero if there was none.
     */
    public int prepareCallback(int sessionId) {
        int ret = prepare();
        mProducer.initAEC(mAudioFrameLength, sessionId);
        LordedexMeLog.d(TAG, "prepareCallback()");

        return ret;
    }

    public void changeRoute(int sessionId) {
        mProducer.initAEC(mAudioFrameLength, sessionId);
    }

    Runnable recorderRunnable = new Runnable() {
        @Override
        public void run() {
            LordedexMeLog.d(TAG, "===== Audio Recorder Thread (Start) =====");
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

            // sBuffer is never written, so it stays all zeros and serves as the silent frame for
            // mute and pause.
            byte[] sBuffer = new byte[mAudioFrameLength];
            byte[] buffer = new byte[mAudioFrameLength];

            // The local copy keeps this thread working on its own recorder even if mAudioRecord is
            // later replaced.
            final AudioRecord record = mAudioRecord;
            record.startRecording();
            if (record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                long pushMicroTypingCount = 0;
                while (mStarted) {
                    try {
                        ByteBuffer bb = ByteBuffer.allocateDirect(mAudioFrameLength);
                        int nofReadBytes = record.read(bb, mAudioFrameLength);

                        // Zero-byte reads and negative error codes push nothing.
                        if(nofReadBytes>0){
                            if (!mPaused) {
                                if (mOnMute) {
                                    mProducer.push(sBuffer, sBuffer.length);
                                } else {
                                    bb.get(buffer, 0 ,buffer.length);
                                    mProducer.push(buffer, buffer.length);
                                }
                            } else {
                                // While paused, a silent frame is pushed once every 100 frames (2 seconds at 20 ms per frame)
                                if (pushMicroTypingCount++ % 100 == 0) {
                                    mProducer.push(sBuffer, sBuffer.length);
                                }
                            }
                        }
                    } catch (Exception e) {
                        LordedexMeLog.e(TAG, e.getMessage());
                    }
                }
            }
            // Reached when mStarted is cleared, or at once if recording failed to start.
            record.stop();
            record.release();
            // This lock is shared with prepare. The field is cleared only if it still holds this
            // thread's recorder, so a recorder created by a later prepare is kept.
            synchronized (LordedexMeProxyAudioProducer.this) {
                if (mAudioRecord == record) {
                    mAudioRecord = null;
                }
            }

            LordedexMeLog.d(TAG, "===== Audio Record Thread (Stop) =====");
        }
    };

    /**
     * Returns -1 unless prepare succeeded and left a recorder. mStarted is set before the thread
     * starts so that its loop runs.
     */
    public int startCallback() {
        LordedexMeLog.d(TAG, "startCallback");
        if (!mPrepared) {
            return -1;
        }
        if (mAudioRecord == null) {
            return -1;
        }
        mStarted = true;
        recorderThread = new Thread(recorderRunnable, "Audio Recorder Thread");
        recorderThread.start();
        return 0;
    }

    private int fillPushBuffer() {
        LordedexMeLog.d(TAG, "fillPushBuffer");
        return 0;
    }

    private int pauseCallback() {
        LordedexMeLog.d(TAG, "pauseCallback");
        setOnPause(true);
        return 0;
    }

    /**
     * Clearing mStarted ends the recorder loop, and that thread releases the recorder. This method
     * always returns -1.
     */
    public int stopCallback() {
        LordedexMeLog.d(TAG, "stopCallback");
        mStarted = false;
        unprepare();
        return -1;
    }

    /**
     * Returns -1 without changes when already prepared.
     */
    private synchronized int prepare() {
        if (mPrepared) {
            LordedexMeLog.e(TAG, "already prepared");
            return -1;
        }

        int ret = -1;
        mRate = mProducer.getRate();

        // Platform minimum buffer size for this rate. For example, at 16000 Hz a 20 ms frame is
        // 320 samples, or 640 bytes.
        int recBufSize = AudioRecord.getMinBufferSize(
                mRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);

        // 16-bit samples: two bytes per sample for one ptime frame
        mAudioFrameLength = (mRate * mPtime / 1000) << 1;

        int chanCfg = AudioFormat.CHANNEL_IN_MONO;
        int format = AudioFormat.ENCODING_PCM_16BIT;
        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, mRate, chanCfg, format, recBufSize);

        LordedexMeApplication.getInstance().setAudioRecords(mAudioRecord);
        // On failure the recorder is released and nulled, so a later startCallback returns -1.
        if (mAudioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
            mPrepared = true;
            ret = 0;
        } else {
            LordedexMeLog.e(TAG, "prepare(" + mAudioRecord.getState() + ") failed");
            mAudioRecord.release();
            mAudioRecord = null;
            mPrepared = false;
            ret = -1;
        }
        return ret;
    }

    /**
     * Does not release the AudioRecord; the recorder thread does that when it exits.
     */
    private synchronized void unprepare() {
        mPrepared = false;
        mProducer.destroyAEC();
    }
}
