/*
 * Follows wired headset plugging through the platform's headset plug broadcast and passes each
 * change to registered listeners. start registers an inner receiver and stop removes it. Between
 * the two, the receiver maps the intent's state extra onto the private notify methods, which
 * update the flag that isHeadsetConnected returns.
 */
package com.zalrebex.pinngleme.core.media.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class LordedexMeHeadsetUtils implements LordedexMeHeadsetObservable {
	private static final String TAG = LordedexMeHeadsetUtils.class.getCanonicalName();
	private Context context;
	private BroadcastReceiver myReceiver = new LordedexMeHeadsetReceiver();
	/**
	 * Guards start and stop so the receiver is registered at most once and never unregistered
	 * while not registered, which the platform would reject with an exception.
	 */
	private boolean isStarted = false;

    private boolean headsetConnected = false;
    private Set<LordedexMeHeadsetListener> headsetListeners = new CopyOnWriteArraySet<LordedexMeHeadsetListener>(); 

    public LordedexMeHeadsetUtils(Context context) {
        this.context = context;
    }

    public void start() {
        if (isStarted) {
            return;
        }
        // The platform sends this broadcast as sticky, so registering usually delivers the last
        // plug state at once.
        IntentFilter v_filter = new IntentFilter("android.intent.action.HEADSET_PLUG");
        context.registerReceiver(myReceiver, v_filter);
        isStarted = true;
    }

    public void stop() {
        if (!isStarted) {
            return;
        }
        context.unregisterReceiver(myReceiver);
        isStarted = false;
    }
    
    @Override
    public boolean isHeadsetConnected() {
        return headsetConnected;
    }
    
    // handlers
    private void onHeadsetDisconnected() {
        // The flag changes before listeners run, so a listener reading isHeadsetConnected sees the
        // new state.
        headsetConnected = false;
        for(LordedexMeHeadsetListener listener : headsetListeners) {
            listener.onHeadsetDisconnected();
        }
    }

    private void onHeadsetConnected() {
        headsetConnected = true;
        for(LordedexMeHeadsetListener listener : headsetListeners) {
            listener.onHeadsetConnected();
        }
    }
    
    @Override
    public void addHeadsetListener(LordedexMeHeadsetListener listener) {
        headsetListeners.add(listener);
    }

    @Override
    public void removeHeadsetListener(LordedexMeHeadsetListener listener) {
        headsetListeners.remove(listener);
    }
    
    private class LordedexMeHeadsetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("android.intent.action.HEADSET_PLUG")) {
                // A missing state defaults to -1, which lands in the default branch and leaves the
                // flag unchanged; only 0 and 1 are acted on.
                int state = intent.getIntExtra("state", -1);
                String name = intent.getStringExtra("name");
                // Name and microphone are only logged; they do not affect the state.
                int microphone = intent.getIntExtra("microphone", -1);
                LordedexMeLog.i(TAG, "name = " + name + ": microphone" + microphone);
                switch (state) {
                case 0:
                    LordedexMeLog.i(TAG, "Headset is unplugged");
                    onHeadsetDisconnected();
                    break;
                case 1:
                    LordedexMeLog.i(TAG, "Headset is plugged");
                    onHeadsetConnected();
                    break;
                default:
                    LordedexMeLog.i(TAG, "I have no idea what the headset state is");
                }
            }
        }
    }
}
