/*
 * Records voice clips to M4A files and plays them back one clip at a time, keyed by a message id,
 * broadcasting each state change so other screens can update. Recording runs through startRecord
 * and stopRecording, which share the stoped flag and the recorder. Starting a recording first
 * stops any clip that is playing. Playback shares one MediaPlayer, the playPaused and playStoped
 * flags, currPos and a CountDownInverseTimer that every 33 ms pushes a percent to the current
 * AudioStateListener and sends a VOICE_MSG_UPDATE broadcast. An invite or login-call broadcast
 * stops both recording and playback.
 */
package com.zalrebex.lordedex.services.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;

import com.zalrebex.lordedex.services.IMediaRecordAndPlayService;
import com.zalrebex.lordedex.utils.DateTimeUtils;
import com.zalrebex.pinngleme.core.NotificationCenter;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeStorageService;
import com.zalrebex.pinngleme.core.utils.LordedexMeFileUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.zalrebex.pinngleme.core.utils.LordedexPermissionUtils;

import java.io.File;
import java.io.IOException;

public class MediaRecordAndPlay implements IMediaRecordAndPlayService {
	
	private Context mContext;
	private String TAG = MediaRecordAndPlay.class.getCanonicalName();
	
	private MediaRecorder mMediaRecorder;
	private MediaPlayer mPlayer;
	/**
	 * Created again on each start or resume; its countdown length is the player's full duration,
	 * and playback code also calls its onFinish directly to reset progress and broadcast a stopped
	 * state.
	 */
	private CountDownInverseTimer inverseTimer;

	private String mOutputFileName = null;
	/**
	 * Id of the message whose file mPlayer holds; starting at "" keeps the equals calls in
	 * playMedia and seekToPos off null.
	 */
	private String mMsgId = "";
	private String mCurrentPlayTime = "0:00";

    private MediaState mMediaRecordState = MediaState.READY;
	private MediaState mMediaPlayState = MediaState.STOPED_PLAY;
	/**
	 * Recording flag: false from the start of startRecord until stopRecording or a failed start,
	 * and getMediaPlayer returns the recorder only while it is false.
	 */
	private boolean stoped = true;
	private boolean playPaused = false;
	private boolean playStoped = false;
	/**
	 * Playback position in ms, saved by pauseMedia or computed by seekToPos, and applied by
	 * resumeMedia.
	 */
	private int currPos = 0;
	private BroadcastReceiver mInviteReceiver;
	private AudioStateListener audioStateListener;
	private TelephonyManager telephonyManager;

	
	/**
	 * Calls onStop on whichever listener was set before replacing it, even when the new listener
	 * is the same object.
	 */
	@Override
	public void setAudioStateListener(AudioStateListener listener) {
		if (audioStateListener != null) {
			this.audioStateListener.onStop();
		}
		this.audioStateListener = listener;
	}
	
	/**
	 * Registers the receiver as soon as the instance exists, against the given context.
	 */
	public MediaRecordAndPlay(Context c) {
		mContext = c;
		startservice();
	}

	private void startservice() {
		// One receiver serves both actions; it sets stoped before stopping, then stops playback
		// and recording.
		mInviteReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				LordedexMeLog.d(TAG, "!!!!!Handle Invite");
				stoped = true;
				stopMedia();
				stopRecording();
			}
		};
		mContext.registerReceiver(mInviteReceiver, new IntentFilter("com.zalrebex.lordedex.ACTION_INVITE_EVENT"));
		mContext.registerReceiver(mInviteReceiver, new IntentFilter("com.zalrebex.lordedex.CALLING_PHONE_NUMBER_FOR_LOGIN"));
	}
	
	@Override
	public MediaRecorder getMediaPlayer() {
		if (!stoped)
			return mMediaRecorder;
		return null;
	}

	@Override
	public String getOutPutFileName() {
		return mOutputFileName;
	}

	/**
	 * Returns without changing any state when the permission check or the folder check fails;
	 * otherwise the file is RECORD_DIR plus "voice_<current millis>.m4a".
	 */
	@Override
	public synchronized void startRecord() {
		if (!LordedexPermissionUtils.hasPermission(mContext, LordedexPermissionUtils.Z_PERMISSIONS_REQUEST_STORAGE_RECORD_AUDIO, true, null)) {
			return;
		}
		if (!LordedexMeFileUtils.checkFoldersExisting()) {
			return;
		}
		
		stoped = false;
		// stopMedia only tears down a clip that is playing, so recording never overlaps active
		// playback.
		stopMedia();
		
		long currTime = System.currentTimeMillis();

		setMediaRecordState(MediaState.RECORDING);
        mOutputFileName = LordedexMeStorageService.RECORD_DIR + "voice_" + currTime + ".m4a";
		
		mMediaRecorder = new MediaRecorder();

        // MediaRecorder needs the source before the format and the format before the encoder and
        // output file; MPEG_4 with AAC matches the .m4a name.
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.VOICE_RECOGNITION);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mMediaRecorder.setOutputFile(mOutputFileName);

		// If prepare or start fails, the recorder is released, the state returns to READY and no
		// recording broadcast is sent.
		try {
			mMediaRecorder.prepare();
			mMediaRecorder.start();
			sendRecordingBroadCast(mContext, MediaState.RECORDING);
		} catch (Exception e) {
			e.printStackTrace();
			mMediaRecorder.release();
			mMediaRecorder = null;
			stoped = true;
			setMediaRecordState(MediaState.READY);
		}
	}

	@Override
	public synchronized void stopRecording() {
		stoped = true;
		
		if (mMediaRecorder != null) {
			try {
				mMediaRecorder.stop();
				sendRecordingBroadCast(mContext, MediaState.STOP_RECORDING);
			} catch (RuntimeException e) {
			    LordedexMeLog.i(TAG, e.getMessage());
			}
			mMediaRecorder.release();
			mMediaRecorder = null;
		}

        setMediaRecordState(MediaState.READY);
	}

	@Override
	public boolean deleteRecord(String filePath) {
		File file = new File(filePath);
		if (!file.exists())
			return false;
		else
			return file.delete();
	}

	@Override
	public boolean hasMaxLimitation() {
		return false;
	}
	
	@Override
	public int getRecordDuration(String file) {
		MediaPlayer player = new MediaPlayer();
		int duration = 0;
		try {
			player.setDataSource(file);
			player.prepare();
			duration = player.getDuration();
		} catch (Exception e) {
		    LordedexMeLog.d(TAG, e.getMessage());
		} finally {
			player.release();
		}
		return duration;
	}

    @Override
	public MediaState getMediaRecordState() {
		return mMediaRecordState;
	}

    @Override
	public MediaState getMediaPlayState() {
		return mMediaPlayState;
	}

    @Override
	public void playMedia(final String fileName, final String msgId, final AudioStateListener listener) throws IllegalArgumentException,
			SecurityException, IllegalStateException,IOException {
		setAudioStateListener(listener);
		if (mPlayer != null && inverseTimer != null) {
			if (getCurrentVoiceId().equals(msgId)) {
				if (isPlaying()) {
					pauseMedia();
					return;
				} else if (isPlayPaused()) {
					resumeMedia();
					return;
				} else {
					// onFinish resets progress and broadcasts a stopped state before the timer is
					// cancelled.
					inverseTimer.onFinish();
					inverseTimer.cancel();
					mPlayer.stop();
					mPlayer.reset();
					mPlayer.release();
					mPlayer = null;
				}
			} else {
				inverseTimer.onFinish();
				inverseTimer.cancel();
				mPlayer.stop();
				mPlayer.reset();
				mPlayer.release();
				mPlayer = null;
			}
		}
		inverseTimer = null;
		playPaused = false;
		currPos = 0;
		mCurrentPlayTime = "0:00";
		
		File file = new File(fileName);
		// A missing file returns with no player and leaves the current id unchanged.
		if (!file.exists()) {
            LordedexMeLog.e(TAG, fileName + " notexists()");
			return;
		}
		setCurrentVoiceId(msgId);
		
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(fileName);
		} catch (IOException e) {
			sendMyBroadCast(mContext, false);
            LordedexMeLog.d(TAG, e.getMessage());
			return;
		}
		mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mPlayer.prepare();
		// currPos was just zeroed, so a new clip always starts at the beginning.
		mPlayer.seekTo(currPos);
		inverseTimer = new CountDownInverseTimer(mPlayer, 33);
		setMediaPlayState(MediaState.IN_PLAY);
		mPlayer.start();
		inverseTimer.start();
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer arg0) {
                inverseTimer.onFinish();
                inverseTimer.cancel();
                // Notifies the listener passed to this call, which may no longer be the current
                // one.
                listener.onStop();
            }
        });
		
		playPaused = false;
		playStoped = false;
	}

	@Override
	public void setCurrPos(String msgId) {
		if (mPlayer != null) {
			if (mMsgId != null && mMsgId.equals(msgId)) {
				if (isPlaying())
					return;
			} else {
				audioStateListener.setProgress(0);
			}
		}
	}
	
	@Override
	public void seekToPos(String fileName, String msgId) {
		if (inverseTimer == null || mPlayer == null)
			return;
		if (getCurrentVoiceId().equals(msgId)) {
			if (isPlayPaused()) {
				currPos = (mPlayer.getDuration() * audioStateListener
						.getProgress()) / 100;
			} else {
				pauseMedia();
				currPos = (mPlayer.getDuration() * audioStateListener
						.getProgress()) / 100;
				resumeMedia();
			}
		} else {
			// For another message the player is reloaded with that file and left prepared and
			// paused at the chosen position, so a later resumeMedia plays from there.
			int progress = audioStateListener.getProgress();
			try {
					inverseTimer.onFinish();
					inverseTimer.cancel();
					mPlayer.stop();
					mPlayer.reset();
					mPlayer.setDataSource(fileName);
					mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mPlayer.prepare();
					playStoped = false;
					playPaused = true;
					currPos = (mPlayer.getDuration() * progress) / 100;
					setCurrentVoiceId(msgId);
					setMediaPlayState(MediaState.STOPED_PLAY);
					sendMyBroadCast(mContext, true);
					if (!isPlayPaused()) {
						pauseMedia();
						resumeMedia();
					}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean isStoped() {
		return playStoped;
	}

	@Override
	public synchronized boolean isPlayPaused() {
		return playPaused && !playStoped && !mPlayer.isPlaying();
	}

	public synchronized boolean isPlaying() {
		if (mPlayer != null)
			return !playPaused && !playStoped && mPlayer.isPlaying();
		return false;
	}

	@Override
	public synchronized void pauseMedia() {
		if (mPlayer != null && isPlaying()) {
			if (inverseTimer != null) {
				playPaused = true;
				playStoped = false;
				inverseTimer.cancel();
                try {
                    mPlayer.pause();
                } catch (IllegalStateException e) {
                    LordedexMeLog.e(TAG, e.getMessage());
                }
				currPos = mPlayer.getCurrentPosition();
				setMediaPlayState(MediaState.PAUSED);
			}
		}
	}

	public synchronized void resumeMedia() {
		// Restarts from currPos, which seekToPos may have moved, with a new timer because the old
		// one was cancelled.
		if (mPlayer != null && isPlayPaused()) {
			if (inverseTimer != null) {
                try {
                    mPlayer.seekTo(currPos);
                    mPlayer.start();
                } catch (IllegalStateException e) {
                    LordedexMeLog.e(TAG, e.getMessage());
                }
				inverseTimer = new CountDownInverseTimer(mPlayer, 33);
				inverseTimer.start();
                setMediaPlayState(MediaState.IN_PLAY);
				playPaused = false;
				playStoped = false;
			}
		}
	}

	@Override
	public String getCurrentVoiceId() {
		return mMsgId;
	}
	@Override
	public String getCurrentPlayTime() {
		return mCurrentPlayTime;
	}

	@Override
	public void setCurrentVoiceId(String msgId) {
		mMsgId = msgId;
	}

	@Override
	public void stopMedia() {
		if (mPlayer != null && isPlaying()) {
			if (inverseTimer != null) {
				inverseTimer.onFinish();
				inverseTimer.cancel();
				inverseTimer = null;
				mPlayer.stop();
				mPlayer.reset();
				mPlayer.release();
				mPlayer = null;
				setMediaPlayState(MediaState.STOPED_PLAY);
				sendMyBroadCast(mContext, false);
			}
		}
		playPaused = false;
		playStoped = true;
		currPos = 0;
	}
	
	/**
	 * Sends the same intent both as an Android broadcast and through NotificationCenter.
	 */
	private void sendMyBroadCast(Context context, boolean playing) {
		Intent intent = new Intent("com.zalrebex.lordedex.VOICE_MSG_UPDATE");
		intent.putExtra("com.zalrebex.lordedex.VOICE_MSG_PLAY_STATE", playing);
		context.sendBroadcast(intent);
        NotificationCenter.INSTANCE.postNotificationName(NotificationCenter.NotificationType.VOICE_MSG_UPDATE, intent);
	}

    /**
     * The enum travels as a Serializable extra.
     */
    private void sendRecordingBroadCast(Context context, MediaState state) {
        Intent intent = new Intent("com.zalrebex.lordedex.VOICE_RECORDING");
        intent.putExtra("com.zalrebex.lordedex.VOICE_RECORDING_STATE", state);
        context.sendBroadcast(intent);
        NotificationCenter.INSTANCE.postNotificationName(NotificationCenter.NotificationType.VOICE_RECORDING, intent);
    }

	public void setMediaRecordState(MediaState state) {
		this.mMediaRecordState = state;
	}

	@Override
	public void setMediaPlayState(MediaState state) {
		this.mMediaPlayState = state;
	}

    /**
     * Recording moves between RECORDING and READY and broadcasts STOP_RECORDING; playback uses
     * IN_PLAY, PAUSED and STOPED_PLAY.
     */
    public enum MediaState {
        RECORDING, STOP_RECORDING, READY, IN_PLAY, PAUSED, STOPED_PLAY
    }
		
	/**
	 * Reports elapsed position rather than time remaining, so the progress bar fills upward.
	 */
	private class CountDownInverseTimer extends CountDownTimer {
		private Boolean paused;
		private MediaPlayer mediaPlayer;

		public CountDownInverseTimer(MediaPlayer mediaPlayer, long interval) {
			// Reads the duration at construction, so the player must already be prepared.
			super(mediaPlayer.getDuration(), interval);
			this.mediaPlayer = mediaPlayer;
			paused = false;
		}

		/**
		 * With dur 80000 and pos 20000 the listener gets 25; a playing broadcast goes out on every
		 * tick.
		 */
		public void onTick(long millisUntilFinished) {
			int dur = mediaPlayer.getDuration();
			int pos = mediaPlayer.getCurrentPosition();
			audioStateListener.setProgress(getPercents(dur, pos));
			mCurrentPlayTime = DateTimeUtils.millisToShortDHMS(mediaPlayer.getCurrentPosition());
			sendMyBroadCast(mContext, true);

		}

		public void onFinish() {
			// Shows the full duration as the play time while the progress drops back to 0.
			mCurrentPlayTime = DateTimeUtils.millisToShortDHMS(mediaPlayer.getDuration());
			setMediaPlayState(MediaState.STOPED_PLAY);
			sendMyBroadCast(mContext, false);
			audioStateListener.setProgress(0);
			paused = false;

		}

		private int getPercents(int max, int value) {
			// A zero or unknown duration gives 0 instead of dividing by zero.
			if (max > 0) {
				return value * 100 / max;
			}
			return 0;
		}
	}
}
