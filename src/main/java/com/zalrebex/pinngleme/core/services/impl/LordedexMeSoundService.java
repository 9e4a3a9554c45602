/*
 * Plays the app's call and UI sounds and drives vibration through AudioManager, Vibrator and
 * TelephonyManager, all fetched once in the constructor. Each short UI sound has its own
 * MediaPlayer, created once by an init method and replayed by the matching start method. A start
 * method does nothing until its init has run, or if creation failed. Dial-pad and ringback tones
 * come from ToneGenerator instances built on first use and released by stop. The outgoing call
 * tone is kept as a resource URI and gets a fresh player on each start.
 */
package com.zalrebex.pinngleme.core.services.impl;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.services.ILordedexMeSoundService;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

public class LordedexMeSoundService extends LordedexMeBaseService implements ILordedexMeSoundService {
    private static final String TAG = LordedexMeSoundService.class.getCanonicalName();
    /**
     * Used only for the delete sound's volume curve in initDeleteSound.
     */
    private static final int TONE_DELETE_MAX_VOLUME = 100;
    private static final int TONE_DELETE_VOLUME = 70;
    /**
     * Serves twice in startDTMF: as the generator volume in percent of the stream maximum, and as
     * each tone's length in milliseconds.
     */
    private static final int TONE_DTMF_VOLUME = 50;
    private static final int TONE_RELATIVE_VOLUME = 100;
    private ToneGenerator mDTMFPlayer;
    private MediaPlayer mMediaPlayerSound;
    private MediaPlayer mMediaPlayerOutgoingCallSound;
    private MediaPlayer mMediaPlayerNotificationSound;
    private MediaPlayer mMediaPlayerDeleteSound;
    private MediaPlayer mMediaPlayerMsgSound;
    protected Ringtone mNotificationPlayer;
    private ToneGenerator mRingbackPlayer;
    private Uri ringToneUri;
    private Uri inCallRingToneUri;
    /**
     * Filled by initOutgoingCallSound and read by startOutgoingCallSound.
     */
    private Uri OutgoingCallToneUri;
    protected Ringtone mRingtonePlayer;
    private Vibrator mVibrator;
    /**
     * Gates reproduceRingTone; the constructor sets it to false.
     */
    private boolean isRinging;
    private TelephonyManager telephonyManager;
    private AudioManager audioManager;
    private MediaPlayer senFilePlayer;
    private MediaPlayer receiveMessagePlayer;
    private MediaPlayer cancelVoiceMessagePlayer;
    private MediaPlayer openPanelPlayer;
    private MediaPlayer closePanelPlayer;
    private MediaPlayer openScreenPlayer;
    private MediaPlayer chatButtonsPlayer;
    /**
     * Live outgoing-call player. startOutgoingCallSound replaces it and stopOutgoingCallSound
     * releases it.
     */
    private MediaPlayer mMediaPlayerOutgoingCalSound;

    public LordedexMeSoundService() {
        isRinging = false;
        audioManager = (AudioManager) LordedexMeApplication.getContext().getSystemService(Context.AUDIO_SERVICE);
        mVibrator = (Vibrator) LordedexMeApplication.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        telephonyManager = (TelephonyManager) LordedexMeApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    static private class InstanceHolder {
        static private final LordedexMeSoundService instance = new LordedexMeSoundService();
    }

    static public LordedexMeSoundService getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public boolean start() {
        LordedexMeLog.d(TAG, "starting...");
        return true;
    }

    @Override
    public synchronized boolean stop() {
        LordedexMeLog.d(TAG, "stopping...");
        // Tone generators are released and nulled, so the next startRingBackTone or startDTMF
        // builds a new one.
        if (mRingbackPlayer != null) {
            synchronized (mRingbackPlayer) {
                if (mRingbackPlayer != null) {
                    mRingbackPlayer.release();
                    mRingbackPlayer = null;
                }
            }
        }
        if (mMediaPlayerSound != null) {
            synchronized (mMediaPlayerSound) {
                if (mMediaPlayerSound != null) {
                    if (mMediaPlayerSound.isPlaying()) {
                        mMediaPlayerSound.stop();
                    }
                }
            }
        }
        // The outgoing player is only stopped here, not released; stopOutgoingCallSound releases
        // it.
        if (mMediaPlayerOutgoingCalSound != null) {
            synchronized (mMediaPlayerOutgoingCalSound) {
                if (mMediaPlayerOutgoingCalSound != null) {
                    if (mMediaPlayerOutgoingCalSound.isPlaying()) {
                        mMediaPlayerOutgoingCalSound.stop();
                    }
                }
            }
        }
        // The ringtone is stopped and then dropped, so it is not reused.
        if (mRingtonePlayer != null) {
            synchronized (mRingtonePlayer) {
                if (mRingtonePlayer != null) {
                    if (mRingtonePlayer.isPlaying()) {
                        mRingtonePlayer.stop();
                    }
                    mRingtonePlayer = null;
                }
            }
        }
        if (mDTMFPlayer != null) {
            synchronized (mDTMFPlayer) {
                if (mDTMFPlayer != null) {
                    mDTMFPlayer.release();
                    mDTMFPlayer = null;
                }
            }
        }
        return true;
    }

    /**
     * Each init method creates its player once, and later calls with another resource id keep the
     * first player. MediaPlayer.create returns an already prepared player, or null on failure,
     * which the play methods check.
     */
    @Override
    public synchronized void initNotificationSound(int soundResId) {
        if (mMediaPlayerNotificationSound == null) {
            mMediaPlayerNotificationSound = MediaPlayer.create(LordedexMeApplication.getContext(), soundResId);
        }
    }

    @Override
    public synchronized void initMsgSound(int soundResId) {
        if (mMediaPlayerMsgSound == null) {
            mMediaPlayerMsgSound = MediaPlayer.create(LordedexMeApplication.getContext(), soundResId);
        }
    }

    @Override
    public synchronized void initDeleteSound(int soundResId) {
        if (mMediaPlayerDeleteSound == null) {
            mMediaPlayerDeleteSound = MediaPlayer.create(LordedexMeApplication.getContext(), soundResId);
            if (mMediaPlayerDeleteSound != null) {
                // Maps the setting of 70 out of 100 onto a log curve: 1 - ln(100 - 70) / ln(100) =
                // 1 - 3.401 / 4.605 ≈ 0.26, applied to both channels.
                float log1 = (float) (1.0 - (Math.log(TONE_DELETE_MAX_VOLUME - TONE_DELETE_VOLUME) / Math.log(TONE_DELETE_MAX_VOLUME)));
                mMediaPlayerDeleteSound.setVolume(log1, log1);
            }
        }
    }

    @Override
    public synchronized void initRingToneSound(int soundResId) {
    }

    @Override
    public synchronized void initInCallRingToneSound(int soundResId) {
    }

    @Override
    public synchronized void initOutgoingCallSound(int soundResId) {
        // The first resource id wins; later calls are ignored once the URI is set.
        if (OutgoingCallToneUri == null) {
            // Only the URI is stored; startOutgoingCallSound builds a fresh player from it on each
            // call. The resource must live in the com.zalrebex.lordedex package.
            OutgoingCallToneUri = Uri.parse("android.resource://com.zalrebex.lordedex/" + soundResId);
        }
    }

    @Override
    public synchronized void initSendFileSound(int soundResId) {
        if (senFilePlayer == null) {
            senFilePlayer = MediaPlayer.create(LordedexMeApplication.getContext(), soundResId);
        }
    }

    @Override
    public synchronized void initReceiveMessageSound(int soundResId) {
        if (receiveMessagePlayer == null) {
            receiveMessagePlayer = MediaPlayer.create(LordedexMeApplication.getContext(), soundResId);
        }
    }

    @Override
    public synchronized void initCancelVoiceMessageSound(int soundResId) {
        if (cancelVoiceMessagePlayer == null) {
            cancelVoiceMessagePlayer = MediaPlayer.create(LordedexMeApplication.getContext(), soundResId);
        }
    }

    @Override
    public synchronized void initOpenPanelSound(int soundResId) {
        if (openPanelPlayer == null) {
            openPanelPlayer = MediaPlayer.create(LordedexMeApplication.getContext(), soundResId);
        }
    }

    @Override
    public synchronized void initClosePanelSound(int soundResId) {
        if (closePanelPlayer == null) {
            closePanelPlayer = MediaPlayer.create(LordedexMeApplication.getContext(), soundResId);
        }
    }

    @Override
    public synchronized void initOpenScreenSound(int soundResId) {
        if (openScreenPlayer == null) {
            openScreenPlayer = MediaPlayer.create(LordedexMeApplication.getContext(), soundResId);
        }
    }

    @Override
    public synchronized void initChatButtonsSound(int soundResId) {
        if (chatButtonsPlayer == null) {
            chatButtonsPlayer = MediaPlayer.create(LordedexMeApplication.getContext(), soundResId);
        }
    }

    @Override
    public synchronized void startOutgoingCallSound() {
        // Any earlier player is released first, so only one outgoing tone loops at a time.
        stopOutgoingCallSound();
        mMediaPlayerOutgoingCalSound = new MediaPlayer();
        // With the ring stream muted, the new player is left unconfigured and silent, yet stays in
        // the field for stopOutgoingCallSound to release.
        if (audioManager.getStreamVolume(AudioManager.STREAM_RING) != 0) {
            try {
                mMediaPlayerOutgoingCalSound.setDataSource(LordedexMeApplication.getContext(), OutgoingCallToneUri);
                // MODE_NORMAL has the value 0, the same integer as STREAM_VOICE_CALL, so this puts
                // the tone on the voice-call stream.
                mMediaPlayerOutgoingCalSound.setAudioStreamType(AudioManager.MODE_NORMAL);
                mMediaPlayerOutgoingCalSound.setLooping(true);
                mMediaPlayerOutgoingCalSound.prepare();
                mMediaPlayerOutgoingCalSound.start();
            } catch (Exception e) {
                LordedexMeLog.e(TAG, "!!!!! can't start outgoing sound");
            }
        }
    }

    @Override
    public synchronized void stopOutgoingCallSound() {
        // Stop before release, then null the field so that no later call reaches a released
        // player.
        if (mMediaPlayerOutgoingCalSound != null) {
            if (mMediaPlayerOutgoingCalSound.isPlaying()) {
                mMediaPlayerOutgoingCalSound.stop();
            }
            mMediaPlayerOutgoingCalSound.release();
            mMediaPlayerOutgoingCalSound = null;
        }
    }

    @Override
    public synchronized void startRingTone() {
    }

    @Override
    public synchronized void stopRingTone() {
    }

    @Override
    public synchronized void reproduceRingTone() {
        // While ringing, vibration follows the ringer mode: any mode other than silent vibrates,
        // and silent cancels it.
        if (isRinging) {
            if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
                startVibration();
            } else {
                stopVibration();
            }
        }
    }

    @Override
    public synchronized void startDTMF(int tone) {
        // Built on first use on the music stream. If construction throws, the field stays null and
        // this call plays nothing.
        if (mDTMFPlayer == null) {
            try {
                mDTMFPlayer = new ToneGenerator(AudioManager.STREAM_MUSIC, TONE_DTMF_VOLUME);
            } catch (RuntimeException e) {
                LordedexMeLog.w(TAG, "Exception caught while creating local tone generator: " + e);
                mDTMFPlayer = null;
            }
        }
        if (mDTMFPlayer != null) {
            synchronized (mDTMFPlayer) {
                if (mDTMFPlayer != null) {
                    // Keys 0 to 9 map to the matching digit tones, 10 to star and 11 to pound; any
                    // other value plays nothing. Each tone ends by itself after TONE_DTMF_VOLUME
                    // milliseconds, which is 50.
                    switch (tone) {
                        case 0: {
                            mDTMFPlayer.startTone(ToneGenerator.TONE_DTMF_0, TONE_DTMF_VOLUME);
                            break;
                        }
                        case 1: {
                            mDTMFPlayer.startTone(ToneGenerator.TONE_DTMF_1, TONE_DTMF_VOLUME);
                            break;
                        }
                        case 2: {
                            mDTMFPlayer.startTone(ToneGenerator.TONE_DTMF_2, TONE_DTMF_VOLUME);
                            break;
                        }
                        case 3: {
                            mDTMFPlayer.startTone(ToneGenerator.TONE_DTMF_3, TONE_DTMF_VOLUME);
                            break;
                        }
                        case 4: {
                            mDTMFPlayer.startTone(ToneGenerator.TONE_DTMF_4, TONE_DTMF_VOLUME);
                            break;
                        }
                        case 5: {
                            mDTMFPlayer.startTone(ToneGenerator.TONE_DTMF_5, TONE_DTMF_VOLUME);
                            break;
                        }
                        case 6: {
                            mDTMFPlayer.startTone(ToneGenerator.TONE_DTMF_6, TONE_DTMF_VOLUME);
                            break;
                        }
                        case 7: {
                            mDTMFPlayer.startTone(ToneGenerator.TONE_DTMF_7, TONE_DTMF_VOLUME);
                            break;
                        }
                        case 8: {
                            mDTMFPlayer.startTone(ToneGenerator.TONE_DTMF_8, TONE_DTMF_VOLUME);
                            break;
                        }
                        case 9: {
                            mDTMFPlayer.startTone(ToneGenerator.TONE_DTMF_9, TONE_DTMF_VOLUME);
                            break;
                        }
                        case 10: {
                            mDTMFPlayer.startTone(ToneGenerator.TONE_DTMF_S, TONE_DTMF_VOLUME);
                            break;
                        }
                        case 11: {
                            mDTMFPlayer.startTone(ToneGenerator.TONE_DTMF_P, TONE_DTMF_VOLUME);
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public synchronized void stopDTMF() {
        if (mDTMFPlayer != null) {
            synchronized (mDTMFPlayer) {
                if (mDTMFPlayer != null) {
                    // Cuts a tone short but keeps the generator for the next key.
                    mDTMFPlayer.stopTone();
                }
            }
        }
    }

    @Override
    public synchronized void startRingBackTone() {
        // Built lazily on the voice-call stream at full relative volume.
        if (mRingbackPlayer == null) {
            try {
                mRingbackPlayer = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, TONE_RELATIVE_VOLUME);
            } catch (RuntimeException e) {
                LordedexMeLog.w(TAG, "Exception caught while creating local tone generator: " + e);
                mRingbackPlayer = null;
            }
        }
        if (mRingbackPlayer != null) {
            synchronized (mRingbackPlayer) {
                if (mRingbackPlayer != null) {
                    // Without a duration, the ringback cadence repeats until stopRingBackTone or
                    // stop.
                    mRingbackPlayer.startTone(ToneGenerator.TONE_SUP_RINGTONE);
                }
            }
        }
    }

    @Override
    public synchronized void stopRingBackTone() {
        if (mRingbackPlayer != null) {
            synchronized (mRingbackPlayer) {
                if (mRingbackPlayer != null) {
                    mRingbackPlayer.stopTone();
                }
            }
        }
    }

    @Override
    public synchronized void deleteSound() {
        if (mMediaPlayerDeleteSound != null) {
            // Rewinding first lets each tap replay the sound from its start, even mid-play. The
            // other sounds call start alone, which has no effect on a player that is already
            // playing.
            mMediaPlayerDeleteSound.seekTo(0);
            mMediaPlayerDeleteSound.start();
        }
    }
    
    @Override
	public synchronized void msgSound() {
		if (mMediaPlayerMsgSound != null) {
			mMediaPlayerMsgSound.start();
		}
	}

    @Override
    public synchronized void notificationSound() {
        if (mMediaPlayerNotificationSound != null) {
            mMediaPlayerNotificationSound.start();
        }
    }

    @Override
    public synchronized void startSendFileSound() {
        if (senFilePlayer != null) {
            senFilePlayer.start();
        }
    }

    @Override
    public synchronized void startReceiveMessageSound() {
        if (receiveMessagePlayer != null) {
            receiveMessagePlayer.start();
        }
    }

    @Override
    public synchronized void startCancelVoiceMessageSound() {
        if (cancelVoiceMessagePlayer != null) {
            cancelVoiceMessagePlayer.start();
        }
    }

    @Override
    public synchronized void startOpenPanelSound() {
        if (openPanelPlayer != null) {
            openPanelPlayer.start();
        }
    }

    @Override
    public synchronized void startClosePanelSound() {
        if (closePanelPlayer != null) {
            closePanelPlayer.start();
        }
    }

    @Override
    public synchronized void startOpenScreenSound() {
        if (openScreenPlayer != null) {
            openScreenPlayer.start();
        }
    }

    @Override
    public synchronized void startChatButtonsSound() {
        if (chatButtonsPlayer != null) {
            chatButtonsPlayer.start();
        }
    }
    
	/**
	 * The connection and event hooks are empty and, unlike the sound methods, not synchronized.
	 */
	@Override
	public void startConnectionChanged(boolean isAudioWait) {
	}

	@Override
	public void startNewEvent() {
	}

	@Override
	public void stopNewEvent() {
	}

	@Override
	public void stopConnectionChanged(boolean isAudioWait) {
	}

    private void startVibration() {
        // Vibrates only when no phone call is active; otherwise it cancels. The pattern is no
        // delay, then 700 ms on and 1500 ms off, repeating from index 0 until cancelled.
        if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
            mVibrator.vibrate(new long[]{0,700,1500}, 0);
        } else {
            mVibrator.cancel();
        }
    }

    private void stopVibration() {
        mVibrator.cancel();
    }
}
