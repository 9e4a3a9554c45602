/*
 * Routes call audio between Bluetooth SCO, the speakerphone and the non-speaker route set by
 * setHeadsetOn, and plays the ringtone, vibration, busy, end-of-call and on-hold sounds, through
 * one lazily built shared instance. The Bluetooth and headset utilities report connection and
 * SCO-link changes back through the listener callbacks. A telephony listener saves the current
 * route when a cellular call rings during an app call, and restores it on a worker thread when
 * that call goes idle. Bluetooth audio comes up through a countdown that asks for SCO every second
 * until onScoAudioConnected cancels it or onFinish falls back to another route. Each route change
 * updates the audioGoesBy flags and notifies routingUtils, and every audio-mode change goes
 * through one single-thread executor. Callers use start(), then routIncoming or routOutgoing when
 * a call begins, routTerminated when it ends, and stop().
 */
package com.zalrebex.pinngleme.core.services.impl;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.media.audio.LordedexMeBluetoothListener;
import com.zalrebex.pinngleme.core.media.audio.LordedexMeBluetoothObservable;
import com.zalrebex.pinngleme.core.media.audio.LordedexMeBluetoothUtils;
import com.zalrebex.pinngleme.core.media.audio.LordedexMeHeadsetListener;
import com.zalrebex.pinngleme.core.media.audio.LordedexMeHeadsetObservable;
import com.zalrebex.pinngleme.core.media.audio.LordedexMeHeadsetUtils;
import com.zalrebex.pinngleme.core.media.audio.LordedexMeMediaRoutingUtils;
import com.zalrebex.pinngleme.core.services.LordedexMeMediaRoutingService;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.zalrebex.pinngleme.core.utils.LordedexMeTimer;
import com.zalrebex.pinngleme.core.utils.SoundVibrateHelperUtils;

import java.io.IOException;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * start() registers this object with both utilities, which then deliver Bluetooth, SCO and
 * wired-headset events to the callbacks below.
 */
public class LordedexMeMediaRoutingServiceImpl implements LordedexMeMediaRoutingService, LordedexMeBluetoothListener, LordedexMeHeadsetListener {
    private static final String TAG = LordedexMeMediaRoutingServiceImpl.class.getCanonicalName();

    /**
     * Delays in milliseconds: 5 s before rerouting after a cellular call, 700 ms before the first
     * SCO attempt, and 1 s before stopping SCO at call end.
     */
    private static final int WAIT_AFTER_GSM_CALL = 5000;
    private static final int WAIT_BLUETOOTH_SCO = 700;
    private static final int WAIT_CALL_ENDING = 1000;
    /**
     * The countdown lasts 10 s and ticks every 1 s, so SCO is requested about ten times before
     * onFinish falls back to a non-Bluetooth route.
     */
    private static final int WAIT_COUNT_DOWN_FUTURE = 10 * 1000;
    private static final int WAIT_COUNT_DOWN_INTERVAL = 1 * 1000;

    /**
     * ToneGenerator volume uses a 0 to 100 scale, so the busy tone plays at full relative volume.
     */
    private static final int TONE_RELATIVE_VOLUME = 100;

    /**
     * After 4000 ms busyToneTimer stops the busy tone and, if no call has started since, releases
     * Bluetooth SCO.
     */
    private static final int BUSY_TONE_DURATION = 4000;

    /**
     * The init*Sound methods append a resource id to this prefix to build the tone URIs.
     */
    private static final String BASE_TONE_URI = "android.resource://com.zalrebex.lordedex/";

    private TelephonyManager telephonyManager;
    private boolean isRinging = false;
    /**
     * inCall is true from routeCallStart until routTerminated, or until an active busy tone is
     * stopped. While it is false, the telephony listener ignores state changes and
     * onScoAudioConnected does no routing.
     */
    private boolean inCall;
    /**
     * While inGSMCall is true, setSpeakerPhoneOn, setHeadsetOn and the routing part of
     * setBluetoothOn do nothing, and startOnHoldSound plays nothing.
     */
    private boolean inGSMCall;

    private boolean headsetConnected;

    /**
     * bluetoothHeadsetConnected follows the headset connection. bluetoothAudioConnected follows
     * the SCO audio link, which can be down while the headset is connected.
     */
    private boolean bluetoothHeadsetConnected;
    private boolean bluetoothAudioConnected;
    /**
     * onScoAudioConnected sets this and resumeAfterGSMCall clears it. It limits the afterGSMCall
     * branch to one Bluetooth restore.
     */
    private boolean routedToBluetoothAfterGSMCall = false;

    /**
     * afterGSMCall is true while the routing from before a cellular call is still to be restored.
     */
    private boolean afterGSMCall = false;
    /**
     * setBluetoothOn, setHeadsetOn and setSpeakerPhoneOn each set exactly one of these three flags
     * to true.
     */
    private boolean audioGoesByBluetooth = false;
    private boolean audioGoesByHeadset = false;
    private boolean audioGoesBySpeakerPhone = false;

    /**
     * These are copies of the route flags taken when a cellular call rings, and they are read when
     * routing is restored.
     */
    private boolean beforeGSMCallAudioGoesByBluetooth = false;
    private boolean beforeGSMCallAudioGoesByHeadset = false;
    private boolean beforeGSMCallAudioGoesBySpeakerPhone = false;

    /**
     * This is set even when a cellular call blocks playback, so resumeAfterGSMCall can start the
     * sound again later.
     */
    private boolean onHoldIsPlaying = false;
    private boolean beforeGSMOnHoldSoundWasPlaying = false;
    private boolean onHoldPlayingWasStoppedByGSMCall = false;

    private LordedexMeBluetoothUtils bluetoothUtils;
    private LordedexMeHeadsetUtils headsetUtils;
    private LordedexMeMediaRoutingUtils routingUtils;

    private AudioManager audiomanager;

    private Vibrator mVibrator;

    private Uri ringToneUri;
    private Uri inCallRingToneUri;
    private Uri callEndToneUri;
    private Uri onHoldRingToneUri;

    private MediaPlayer mMediaPlayerSound;
    private ToneGenerator busyRingbackPlayer;
    private MediaPlayer callEndPlayer;
    private MediaPlayer onHoldPlayer;

    /**
     * This timer schedules the busy-tone timeout. routeCallStart cancels it so the timeout cannot
     * end SCO for a new call.
     */
    private LordedexMeTimer suggestionTimer;

    /**
     * The constructor creates this on the main looper by posting a task, so it stays null until
     * that task runs. Every use checks it for null.
     */
    private CountDownTimer mCountDown = null;
    /**
     * This is true from tryToStartBluetoothSco until the countdown is cancelled or reaches
     * onFinish.
     */
    private boolean isCountDownOn = false;

    /**
     * Runs the AudioManager.setMode calls one at a time, in the order they were submitted.
     */
    private final ExecutorService modeExecutor = Executors.newSingleThreadExecutor();

    /**
     * The holder class is initialised on the first call, so the JVM builds the instance once, and
     * only when it is first needed.
     */
    public static LordedexMeMediaRoutingServiceImpl getInstance() {
        return InstanceHolder.instance;
    }

    public LordedexMeMediaRoutingServiceImpl() {

        // CountDownTimer delivers its callbacks through the Looper of the thread that creates it.
        // Posting this runnable builds it on the main looper, whatever thread runs the
        // constructor.
        Runnable run = new Runnable() {
            @Override
            public void run() {
                mCountDown = new CountDownTimer(WAIT_COUNT_DOWN_FUTURE, WAIT_COUNT_DOWN_INTERVAL) {
                    // Each tick asks AudioManager to start SCO again, until the timer is cancelled
                    // or finishes.
                    public void onTick(long millisUntilFinished) {
                        LordedexMeLog.i(TAG, "onTick");

                        if (audiomanager != null) {
                            audiomanager.startBluetoothSco();
                        }
                    }

                    // This runs when SCO did not connect within 10 s. After a cellular call, the
                    // speaker is restored if it was the route before that call. In every other
                    // case audio falls back to setHeadsetOn.
                    public void onFinish() {
                        isCountDownOn = false;
                        if (afterGSMCall) {
                            if (beforeGSMCallAudioGoesBySpeakerPhone) {
                                setSpeakerPhoneOn();
                            } else {
                                setHeadsetOn();
                            }
                            afterGSMCall = false;
                        } else {
                            setHeadsetOn();
                        }

                        LordedexMeLog.i(TAG, "onFinish fail to connect to headset audio");
                    }
                };
            }
        };

        Handler mH= new Handler(Looper.getMainLooper());
        mH.post(run);

        bluetoothUtils = new LordedexMeBluetoothUtils(LordedexMeApplication.getContext());
        headsetUtils = new LordedexMeHeadsetUtils(LordedexMeApplication.getContext());
        routingUtils = new LordedexMeMediaRoutingUtils();
        audiomanager = LordedexMeApplication.getAudioManager();

        try {
            final PhoneStateListener phoneStateListener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String incomingNumber) {
                    // Cellular call states matter only while an app call is active.
                    if (!inCall) {
                        return;
                    }
                    switch (state) {
                        case TelephonyManager.CALL_STATE_IDLE:
                            LordedexMeLog.i(TAG, "TelephonyManager.CALL_STATE_IDLE");
                            // resumeAfterGSMCall can block for up to 5 s, so it runs on a new
                            // thread rather than the listener's thread.
                            if (inGSMCall) {
                                inGSMCall = false;
                                new Thread(() -> resumeAfterGSMCall()).start();
                            }
                            break;

                        case TelephonyManager.CALL_STATE_RINGING:
                            LordedexMeLog.i(TAG, "TelephonyManager.CALL_STATE_RINGING");
                            inGSMCall = true;
                            afterGSMCall = true;

                            // The current route and on-hold state are saved before the cellular
                            // call takes over the audio, so they can be restored when it ends.
                            beforeGSMCallAudioGoesByBluetooth = audioGoesByBluetooth;
                            beforeGSMCallAudioGoesBySpeakerPhone = audioGoesBySpeakerPhone;
                            beforeGSMCallAudioGoesByHeadset = audioGoesByHeadset;
                            beforeGSMOnHoldSoundWasPlaying = onHoldIsPlaying;

                            audiomanager.setSpeakerphoneOn(false);
                            if (bluetoothAudioConnected) {
                                LordedexMeLog.i(TAG, "Stop Bluetooth SCO");
                            }

                        case TelephonyManager.CALL_STATE_OFFHOOK:
                            LordedexMeLog.i(TAG, "TelephonyManager.CALL_STATE_OFFHOOK");
                            inGSMCall = true;
                            afterGSMCall = false;

                            // Cancels pending SCO retries so the countdown does not request
                            // Bluetooth audio during the cellular call.
                            if (isCountDownOn && mCountDown != null) {
                                isCountDownOn = false;
                                mCountDown.cancel();
                            }
                            break;
                    }
                }
            };
            // The listener is registered directly when the current thread has a Looper, otherwise
            // through the main looper, prepared first if none exists yet. If setup throws, the
            // exception is logged and telephonyManager stays null, so startRingTone plays nothing
            // and startVibration does nothing.
            if (Looper.myLooper() != null) {
                telephonyManager = (TelephonyManager) LordedexMeApplication.getContext()
                        .getSystemService(Context.TELEPHONY_SERVICE);
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            } else {
                if (Looper.getMainLooper() == null) {
                    Looper.prepareMainLooper();
                }
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(() -> {
                    telephonyManager = (TelephonyManager) LordedexMeApplication.getContext()
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                });
            }
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        }

        mVibrator = (Vibrator) LordedexMeApplication.getContext().getSystemService(Context.VIBRATOR_SERVICE);

    }

    private static class InstanceHolder {
        private static final LordedexMeMediaRoutingServiceImpl instance = new LordedexMeMediaRoutingServiceImpl();
    }

    @Override
    public boolean start() {

        LordedexMeLog.i(TAG, "start");

        bluetoothUtils.addBluetoothListener(this);
        bluetoothUtils.start();

        headsetUtils.addHeadsetListener(this);
        headsetUtils.start();

        return true;
    }

    @Override
    public boolean stop() {
        LordedexMeLog.i(TAG, "stop");

        bluetoothUtils.removeBluetoothListener(this);
        bluetoothUtils.stop();
        if (isCountDownOn) {
            if (mCountDown != null) {
                isCountDownOn = false;
                mCountDown.cancel();
            }
        }
        headsetUtils.removeHeadsetListener(this);
        headsetUtils.stop();

        return true;
    }

    @Override
    public void onBluetoothHeadsetDisconnected() {
        LordedexMeLog.i(TAG, "onHeadsetDisconnected");
        bluetoothHeadsetConnected = false;
        if (isCountDownOn) {
            if (mCountDown != null) {
                isCountDownOn = false;
                mCountDown.cancel();
            }
        }
        audiomanager.setBluetoothScoOn(false);
        audiomanager.stopBluetoothSco();
        setAudioManagerMode(AudioManager.MODE_NORMAL);
    }

    @Override
    public void onBluetoothHeadsetConnected() {
        LordedexMeLog.i(TAG, "onHeadsetConnected");
        bluetoothHeadsetConnected = true;

        // SCO is attempted only for an app call that no cellular call is interrupting.
        if (inCall && !inGSMCall) {
            tryToStartBluetoothSco();
        }
    }

    private void tryToStartBluetoothSco() {
        synchronized (this) {
            try {
                // wait releases this object's monitor for up to 700 ms, so synchronized methods
                // can run during the pause. An interruption is ignored, and the countdown starts
                // anyway.
                wait(WAIT_BLUETOOTH_SCO);
            } catch (Exception e) {
            }
            isCountDownOn = true;

            if (mCountDown != null) {
                mCountDown.start();
            }
        }
    }

    private void tryToStopBluetoothSco() {
        // SCO is switched off only when the link is up, but MODE_NORMAL is queued in either case.
        LordedexMeLog.i(TAG, "tryToStopBluetoothSco() bluetoothAudioConnected=" + bluetoothAudioConnected);
        if (bluetoothAudioConnected) {
            audiomanager.setBluetoothScoOn(false);
            audiomanager.stopBluetoothSco();
        }
        setAudioManagerMode(AudioManager.MODE_NORMAL);
    }

    @Override
    public void onScoAudioDisconnected() {
        // The Bluetooth route flag is cleared. Routing listeners are told audio went to the
        // headset only during an app call with no cellular call and no speakerphone.
        setAudioManagerMode(AudioManager.MODE_NORMAL);
        LordedexMeLog.i(TAG, "onScoAudioDisconnected bluetoothAudioConnected=" + bluetoothAudioConnected);
        bluetoothAudioConnected = false;
        audioGoesByBluetooth = false;
        LordedexMeLog.i(TAG, "onScoAudioDisconnected bluetoothAudioConnected=" + bluetoothAudioConnected);
        if (!inCall || inGSMCall || isAudioGoesBySpeakerPhone()) {
        } else {
            routingUtils.notifyAudioRoutedToHeadset();
        }
    }

    @Override
    public void onScoAudioConnected() {
        LordedexMeLog.i(TAG, "onScoAudioConnected: inGSMCall = " + inGSMCall);
        LordedexMeLog.i(TAG, "onScoAudioConnected bluetoothAudioConnected=" + bluetoothAudioConnected);
        bluetoothAudioConnected = true;
        LordedexMeLog.i(TAG, "onScoAudioConnected bluetoothAudioConnected=" + bluetoothAudioConnected);

        // Outside a call, the link state is recorded and the route is left unchanged.
        if (!inCall) {
            return;
        }

        if (!inGSMCall) {
            if (isCountDownOn) {
                if (mCountDown != null) {
                    isCountDownOn = false;
                    mCountDown.cancel();
                }
            }

            // Bluetooth is chosen for an ordinary call. After a cellular call, it is chosen only
            // if Bluetooth was the route before that call and has not been restored yet. For
            // example, if the speaker was the route before the cellular call, the speaker is
            // restored instead.
            if ((inCall && !afterGSMCall) || (inCall && afterGSMCall && beforeGSMCallAudioGoesByBluetooth && !routedToBluetoothAfterGSMCall)) {
                previousMode = audiomanager.getMode();
                setBluetoothOn();
            } else {
                if (beforeGSMCallAudioGoesBySpeakerPhone) {
                    setSpeakerPhoneOn();
                } else {
                    setHeadsetOn();
                }
            }
        }
        // These two flags are updated even when inGSMCall stopped any routing above.
        routedToBluetoothAfterGSMCall = true;
        afterGSMCall = false;
    }

    @Override
    public void routIncoming() {
        LordedexMeLog.i(TAG, "routIncoming");
        routeCallStart();
    }

    @Override
    public void routOutgoing() {
        LordedexMeLog.i(TAG, "routOutgoing");
        routeCallStart();
    }

    /**
     * This is the shared start path for incoming and outgoing calls. It marks the call active,
     * requests audio focus for the music stream, and then picks a route.
     */
    private void routeCallStart() {

        inCall = true;

        final AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {

            }
        };

        int result = audiomanager.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            LordedexMeLog.i(TAG, "AUDIO FOCUS REQUEST GRANTED");
        }

        // A pending busy-tone timeout would otherwise stop the busy tone, clear inCall and release
        // SCO during this new call.
        if (suggestionTimer != null) {
            suggestionTimer.cancel();
            suggestionTimer = null;
        }

        if (isCountDownOn) {
            if (mCountDown != null) {
                isCountDownOn = false;
                mCountDown.cancel();
            }
        }
        // If the SCO link is up, audio goes straight to Bluetooth. If a headset is connected
        // without SCO, the retry countdown starts. Otherwise the setHeadsetOn route is used.
        if (bluetoothAudioConnected) {
            setBluetoothOn();
        } else if (bluetoothHeadsetConnected) {
            tryToStartBluetoothSco();
        } else {
            setHeadsetOn();
        }
    }

    @Override
    public void routTerminated() {
        LordedexMeLog.i(TAG, "routTerminated");
        // inCall is cleared first, so the telephony listener and SCO callbacks stop rerouting
        // while the call is torn down.
        inCall = false;

        if (isCountDownOn) {
            if (mCountDown != null) {
                isCountDownOn = false;
                mCountDown.cancel();
            }
        }
        // With a Bluetooth headset, SCO is stopped only after a 1 s wait on this object's monitor.
        if (bluetoothHeadsetConnected) {
            synchronized (this) {
                try {
                    wait(WAIT_CALL_ENDING);
                } catch (Exception e) {
                }
            }
            tryToStopBluetoothSco();
        }

        // setHeadsetOn queues MODE_IN_COMMUNICATION, then MODE_NORMAL is queued behind it. The
        // executor runs them in order, so the mode ends as MODE_NORMAL.
        setHeadsetOn();
        setAudioManagerMode(AudioManager.MODE_NORMAL);
    }

    /**
     * Each call sets the mode off the caller's thread, so the caller never waits on AudioManager;
     * calls take effect one at a time in the order they are made.
     */
    public void setAudioManagerMode(int mod) {
        AudioManagerSetThread thread = new AudioManagerSetThread(mod);
        modeExecutor.execute(thread);

    }

    /**
     * modeExecutor uses this only as a Runnable and never starts it as a thread. super.run does
     * nothing here because the thread was created without a target.
     */
    public class AudioManagerSetThread extends Thread {
        int mode = 0;

        public AudioManagerSetThread(int mode) {
            this.mode = mode;
        }

        @Override
        public void run() {
            super.run();
            audiomanager.setMode(mode);
        }
    }

    @Override
    public synchronized void startRingTone() {
        isRinging = true;
        if (audiomanager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
            startVibration();
        }

        mMediaPlayerSound = new MediaPlayer();
        try {
            if (!SoundVibrateHelperUtils.getSettings("com.zalrebex.lordedex.CALL_SOUND", true) ) {
                return;
            }
            if (telephonyManager == null) {
                return;
            }
            // With no cellular call, the ringtone plays on the ring stream, or on the voice-call
            // stream when a Bluetooth headset is connected. During a cellular call, the in-call
            // tone plays instead.
            if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
                mMediaPlayerSound.setDataSource(LordedexMeApplication.getContext(), ringToneUri);
                if (!bluetoothHeadsetConnected) {
                    mMediaPlayerSound.setAudioStreamType(AudioManager.STREAM_RING);
                } else {
                    mMediaPlayerSound.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                }
            } else {
                mMediaPlayerSound.setDataSource(LordedexMeApplication.getContext(), inCallRingToneUri);
            }
            // The audio mode follows the same Bluetooth test: MODE_RINGTONE without a headset,
            // MODE_IN_COMMUNICATION with one.
            if (!bluetoothHeadsetConnected) {
                setAudioManagerMode(AudioManager.MODE_RINGTONE);
            } else {
                setAudioManagerMode(AudioManager.MODE_IN_COMMUNICATION);
            }
            mMediaPlayerSound.setLooping(true);

            // prepare runs synchronously while this object's lock is held. An IOException from
            // setDataSource or prepare is logged, and the ringtone stays silent while any
            // vibration continues.
            mMediaPlayerSound.prepare();
            mMediaPlayerSound.start();

        } catch (IOException e) {
            LordedexMeLog.e(TAG, e.getMessage());
        }
    }

    @Override
    public synchronized void stopRingTone() {
        // Vibration is cancelled only when a player exists.
        if (mMediaPlayerSound != null) {
            mMediaPlayerSound.stop();
            mMediaPlayerSound.release();
            mMediaPlayerSound = null;
            stopVibration();
        }
        isRinging = false;
    }

    @Override
    public boolean isRinging() {
        return isRinging;
    }

    private void startVibration() {
        // Vibration happens only when no cellular call is active. If the CALL_VIBRATE setting is
        // off, any running vibration is cancelled.
        if (telephonyManager != null && telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {

            if (SoundVibrateHelperUtils.getSettings("com.zalrebex.lordedex.CALL_VIBRATE", true)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Vibrator myVibrator = (Vibrator) LordedexMeApplication.getContext().getSystemService(Context.VIBRATOR_SERVICE);
                    AudioAttributes audioAttributes = new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setUsage(AudioAttributes.USAGE_ALARM).build();
                    // The pattern starts at once, vibrates for 700 ms and pauses for 1500 ms.
                    // Repeat index 0 loops this 2.2 s cycle until the vibration is cancelled.
                    long[] pattern = {0, 700, 1500};

                    VibrationEffect vibrationEffect = VibrationEffect.createWaveform(pattern, 0);
                    myVibrator.vibrate(vibrationEffect, audioAttributes);
                } else {
                    long[] pattern = {0, 700, 1500};
                    mVibrator.vibrate(pattern, 0);
                }
            } else {
                mVibrator.cancel();
            }
        }
    }

    private void stopVibration() {
        mVibrator.cancel();
    }

    /**
     * The suggestion timer runs this 4000 ms after the busy tone starts.
     */
    private TimerTask busyToneTimer() {
        return new TimerTask() {
            @Override
            public void run() {
                LordedexMeLog.i(TAG, "busyToneTimer run");
                stopBusyTone();
                stopBluetoothFromTimer();
            }
        };
    }

    @Override
    public synchronized void startBusyTone() {
        LordedexMeLog.i(TAG, "startBusyTone");
        try {
            busyRingbackPlayer = new ToneGenerator(AudioManager.STREAM_VOICE_CALL,
                    TONE_RELATIVE_VOLUME);
            busyRingbackPlayer.startTone(ToneGenerator.TONE_SUP_BUSY);
        } catch (RuntimeException e) {
            LordedexMeLog.w(TAG, "Exception caught while creating local tone generator: " + e);
        }
        suggestionTimer = new LordedexMeTimer("Suggestion Timer");
        suggestionTimer.schedule(busyToneTimer(), BUSY_TONE_DURATION);
    }

    @Override
    public synchronized void stopBusyTone() {
        LordedexMeLog.i(TAG, "stopBusyTone");
        if (busyRingbackPlayer != null) {
            busyRingbackPlayer.stopTone();
            busyRingbackPlayer.release();
            busyRingbackPlayer = null;
            // inCall is cleared only when a busy tone was actually playing.
            inCall = false;
        }
    }

    private synchronized void stopBluetoothFromTimer() {
        // SCO is released only if no call became active before the timeout and a Bluetooth headset
        // is connected.
        if (!inCall) {
            if (bluetoothHeadsetConnected) {
                LordedexMeLog.i(TAG, "cant init end call sound");
                tryToStopBluetoothSco();
            }
        }
    }

    @Override
    public synchronized void startEndCallSound() {
        callEndPlayer = new MediaPlayer();
        try {
            callEndPlayer.setDataSource(LordedexMeApplication.getContext(), callEndToneUri);
            callEndPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            callEndPlayer.prepare();
            callEndPlayer.start();
            callEndPlayer.setOnCompletionListener(mp -> mp.release());
            // The reference is dropped once playback starts, so the sound plays to its end and
            // stopEndCallSound has nothing to stop for it; the player is released on completion.
            callEndPlayer = null;
        } catch (IOException e) {
            LordedexMeLog.i(TAG, "cant init end call sound");
        }
    }

    @Override
    public synchronized void stopEndCallSound() {
        // startEndCallSound clears the field once playback starts, so this only acts on a player
        // left behind when starting failed.
        if (callEndPlayer != null) {
            callEndPlayer.stop();
            callEndPlayer.release();
            callEndPlayer = null;
        }
    }

    @Override
    public synchronized void startOnHoldSound() {
        onHoldIsPlaying = true;
        if (inGSMCall) {
            return;
        }
        // While a player exists, further calls start nothing new, so repeated requests do not
        // stack sounds.
        if (onHoldPlayer == null) {
            onHoldPlayer = new MediaPlayer();
            try {
                onHoldPlayer.setDataSource(LordedexMeApplication.getContext(), onHoldRingToneUri);
                onHoldPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                onHoldPlayer.setLooping(true);
                onHoldPlayer.prepare();
                onHoldPlayer.start();
            } catch (IOException e) {
                LordedexMeLog.i(TAG, "cant start end call sound");
            }
        }
    }

    @Override
    public synchronized void stopOnHoldSound() {
        if (onHoldPlayer != null) {
            onHoldPlayer.stop();
            onHoldPlayer.release();
            onHoldPlayer = null;
        }
        onHoldIsPlaying = false;
    }

    @Override
    public synchronized void initRingToneSound(int resId) {
        // If CALL_SOUND_TYPE is on (it defaults to true) and the system has a default ringtone,
        // that ringtone is used. Otherwise the app resource is used: resId 12 gives BASE_TONE_URI
        // followed by 12.
        Uri ringToneDefault = RingtoneManager.getActualDefaultRingtoneUri(LordedexMeApplication.getContext(), RingtoneManager.TYPE_RINGTONE);
        if (SoundVibrateHelperUtils.getSettings("com.zalrebex.lordedex.CALL_SOUND_TYPE", true)) {
            if (ringToneDefault != null) {
                ringToneUri = ringToneDefault;
                return;
            }
        }
        ringToneUri = Uri.parse(BASE_TONE_URI + resId);
    }

    @Override
    public synchronized void initInCallRingToneSound(int resId) {
        // This is replaced on every call, unlike the end-of-call and on-hold tones, which keep the
        // first resId.
        inCallRingToneUri = Uri.parse(BASE_TONE_URI + resId);
    }

    @Override
    public synchronized void initCallEndSound(int resId) {
        // Only the first resId is kept, and later calls change nothing.
        if (callEndToneUri == null) {
            callEndToneUri = Uri.parse(BASE_TONE_URI + resId);
        }
    }

    @Override
    public synchronized void initOnHoldSound(int resId) {
        if (onHoldRingToneUri == null) {
            onHoldRingToneUri = Uri.parse(BASE_TONE_URI + resId);
        }
    }

    @Override
    public void setSpeakerPhoneOn() {
        // Nothing happens during a cellular call. Otherwise SCO routing is switched off if
        // Bluetooth was the route, and listeners are told the audio went to the speaker.
        if (!inGSMCall) {
            LordedexMeLog.i(TAG, "setSpeakerPhoneOn");
            if (audioGoesByBluetooth) {
                audiomanager.setBluetoothScoOn(false);
            }
            audiomanager.setSpeakerphoneOn(true);
            setAudioManagerMode(AudioManager.MODE_IN_COMMUNICATION);
            audioGoesByBluetooth = false;
            audioGoesByHeadset = false;
            audioGoesBySpeakerPhone = true;
            routingUtils.notifyAudioRoutedToSpeakerPhone();
        }
    }

    @Override
    public void setHeadsetOn() {
        // The speaker is turned off, and SCO routing too when Bluetooth was the route, leaving the
        // default non-speaker output.
        if (!inGSMCall) {
            LordedexMeLog.i(TAG, "setHeadsetOn");
            audiomanager.setSpeakerphoneOn(false);
            if (audioGoesByBluetooth) {
                audiomanager.setBluetoothScoOn(false);
            }
            setAudioManagerMode(AudioManager.MODE_IN_COMMUNICATION);
            audioGoesByBluetooth = false;
            audioGoesByHeadset = true;
            audioGoesBySpeakerPhone = false;
            routingUtils.notifyAudioRoutedToHeadset();
        }
    }

    @Override
    public void setBluetoothOn() {
        // The SCO attempt, including its 700 ms wait, runs even during a GSM call; only the
        // routing change below is skipped. With the SCO link already up there is nothing to retry.
        tryToStartBluetoothSco();
        if (bluetoothAudioConnected && mCountDown != null) {
            isCountDownOn = false;
            mCountDown.cancel();
        }
        if (!inGSMCall) {
            LordedexMeLog.i(TAG, "setBluetoothOn");
            setAudioManagerMode(AudioManager.MODE_IN_COMMUNICATION);
            audiomanager.setSpeakerphoneOn(false);
            audiomanager.setBluetoothScoOn(true);
            audioGoesByBluetooth = true;
            audioGoesByHeadset = false;
            audioGoesBySpeakerPhone = false;
            routingUtils.notifyAudioRoutedToBluetooth();
        }
    }

    private int previousMode;

    /**
     * The telephony listener calls this on a new thread when a cellular call becomes idle during
     * an app call.
     */
    private void resumeAfterGSMCall() {
        LordedexMeLog.i(TAG, "resumeAfterGSMCall");
        if (inCall) {
            synchronized (this) {
                try {
                    // Blocks the worker thread for up to 5 s before any rerouting, but only
                    // while an app call is still active.
                    wait(WAIT_AFTER_GSM_CALL);
                } catch (Exception e) {
                }

            }
        }

        /*
         * After the GSM call the speakerphone and Bluetooth SCO are switched off,
         * then the routing used before the GSM call is restored.
         */
        audiomanager.setSpeakerphoneOn(false);
        if (bluetoothAudioConnected) {
            audiomanager.setBluetoothScoOn(false);
        }

        LordedexMeLog.i(TAG, "Temporary start headset");

        // afterGSMCall stays true only on the Bluetooth path, where onScoAudioConnected or the
        // countdown's onFinish completes the restore. The other paths clear it.
        afterGSMCall = true;
        routedToBluetoothAfterGSMCall = false;

        if (bluetoothHeadsetConnected && inCall) {
            tryToStartBluetoothSco();
        } else {
            // Without a Bluetooth headset in a call, the speaker is restored if it was used before
            // the cellular call. Both other cases end on the setHeadsetOn route.
            if (beforeGSMCallAudioGoesBySpeakerPhone) {
                setSpeakerPhoneOn();
                afterGSMCall = false;
            } else if (beforeGSMCallAudioGoesByHeadset) {
                setHeadsetOn();
                afterGSMCall = false;
            } else {
                afterGSMCall = false;
                setHeadsetOn();
            }
        }

        // The on-hold player is rebuilt, because startOnHoldSound played nothing while inGSMCall
        // was set.
        if (onHoldIsPlaying) {
            stopOnHoldSound();
            startOnHoldSound();
        }
    }

    @Override
    public LordedexMeBluetoothObservable getLordedexMeBluetoothObservable() {
        return bluetoothUtils;
    }

    @Override
    public LordedexMeHeadsetObservable getLordedexMeHeadsetObservable() {
        return headsetUtils;
    }

    @Override
    public LordedexMeMediaRoutingUtils getLordedexMeMediaRoutingObservable() {
        return routingUtils;
    }

    @Override
    public void onHeadsetDisconnected() {
        headsetConnected = false;
    }

    @Override
    public void onHeadsetConnected() {
        headsetConnected = true;
    }

    @Override
    public boolean isAudioGoesByBluetooth() {
        return audioGoesByBluetooth;
    }

    @Override
    public boolean isAudioGoesByHeadset() {
        // This is also true when AudioManager reports neither SCO nor the speakerphone on, even if
        // the flag is false.
        return audioGoesByHeadset || (!audiomanager.isBluetoothScoOn() && (!audiomanager.isSpeakerphoneOn()));
    }

    @Override
    public boolean isAudioGoesBySpeakerPhone() {
        return audioGoesBySpeakerPhone;
    }

    @Override
    public boolean isInGSMCall() {
        return inGSMCall;
    }

    @Override
    public void setInGSMCall(boolean inGSMCall) {
        // Setting this to true also turns the routing methods into no-ops until it is cleared.
        this.inGSMCall = inGSMCall;
    }

    @Override
    public boolean isInCall() {
        return inCall;
    }

    @Override
    public LordedexMeMediaRoutingType getCurrentRoutingType() {
        // Combines the three route checks with the wired-headset state that headsetUtils reports.
        return LordedexMeMediaRoutingType.getRoutingType(isAudioGoesByBluetooth(), isAudioGoesBySpeakerPhone(), isAudioGoesByHeadset(), headsetUtils.isHeadsetConnected());
    }
}
