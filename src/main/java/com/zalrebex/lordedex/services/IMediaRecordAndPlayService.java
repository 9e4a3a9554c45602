package com.zalrebex.lordedex.services;

import android.media.MediaRecorder;
import android.widget.SeekBar;

import com.zalrebex.lordedex.services.impl.MediaRecordAndPlay.MediaState;

import java.io.IOException;

/**
 * Records voice messages and plays them back, one at a time; the player reports its progress to
 * an AudioStateListener.
 */
public interface IMediaRecordAndPlayService {

    /**
     * The seek bar of a voice message: it moves with the playback and seeks it.
     */
    interface AudioStateListener extends SeekBar.OnSeekBarChangeListener {
        void onStop();

        void setProgress(int progress);

        int getProgress();
    }

    void setAudioStateListener(AudioStateListener listener);

    MediaRecorder getMediaPlayer();

    String getOutPutFileName();

    void startRecord();

    void stopRecording();

    boolean deleteRecord(String filePath);

    boolean hasMaxLimitation();

    int getRecordDuration(String file);

    MediaState getMediaRecordState();

    MediaState getMediaPlayState();

    void playMedia(String fileName, String msgId, AudioStateListener listener) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException;

    void setCurrPos(String msgId);

    void seekToPos(String fileName, String msgId);

    boolean isStoped();

    boolean isPlayPaused();

    void pauseMedia();

    String getCurrentVoiceId();

    String getCurrentPlayTime();

    void setCurrentVoiceId(String msgId);

    void stopMedia();

    void setMediaPlayState(MediaState state);
}
