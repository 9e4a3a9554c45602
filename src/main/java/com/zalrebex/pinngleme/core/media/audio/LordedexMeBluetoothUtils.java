/*
 * Tracks a Bluetooth headset's link and its SCO audio channel and passes changes to registered
 * listeners. start requests the headset profile proxy; when it arrives, the profile listener
 * records an already connected device and registers the broadcast receiver. That receiver's
 * intents go through onHeadsetBroadcast into the four private notify methods, which set the flags
 * the getters return. SCO drops are held for three seconds, or posted to the notification center
 * at once while the routing service reports ringing. stop closes the proxy and unregisters the
 * receiver.
 */
package com.zalrebex.pinngleme.core.media.audio;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;

import com.zalrebex.pinngleme.LordedexMeEngine;
import com.zalrebex.pinngleme.core.NotificationCenter;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class LordedexMeBluetoothUtils implements LordedexMeBluetoothObservable {
	private static final String TAG = LordedexMeBluetoothUtils.class.getCanonicalName();

	/**
	 * True from a successful start until stop; a failed start leaves it false, so the next start
	 * retries.
	 */
	private boolean mIsStarted;

	private BluetoothDevice mConnectedHeadset;
	private Context mContext;
    private BluetoothHeadset mBluetoothHeadset;
    private BluetoothAdapter mBluetoothAdapter;
    private AudioManager mAudioManager;
    /**
     * Starts true and changes only on link broadcasts; both audio drop reports require it along
     * with a stored device.
     */
    private boolean isDeviceConnected = true;

    private boolean headSetConnected;
    private boolean headSetAudioConnected;
    /**
     * Bumped on every audio state broadcast, so a delayed drop report can tell whether a newer
     * audio event arrived.
     */
    private int scoAudioStateSeq;

    /**
     * Copy-on-write: callbacks iterate a snapshot, so listeners may register or unregister inside
     * a callback, and a listener added twice is kept once.
     */
    private Set<LordedexMeBluetoothListener> bluetoothListeners = new CopyOnWriteArraySet<LordedexMeBluetoothListener>();

    public LordedexMeBluetoothUtils(Context context) {
        mContext = context;
        // Null on hardware without Bluetooth, which startBluetooth checks.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    public boolean start() {
        if (!mIsStarted) {
            mIsStarted = true;
            mIsStarted = startBluetooth();
        }
        return mIsStarted;
    }

    public void stop() {
        if (mIsStarted) {
            // Cleared before teardown, so even if stopBluetooth throws, the object counts as
            // stopped.
            mIsStarted = false;
            try {
                stopBluetooth();
            } catch (Exception e) {
                LordedexMeLog.e(TAG, "Can't stop bluetooth");
            }
        }
    }

    /**
     * Returns true only when an adapter exists, SCO is usable outside a call and the proxy request
     * was accepted; any failing check falls through to false. The proxy arrives later through
     * mHeadsetProfileListener, so true means requested, not connected.
     */
    private boolean startBluetooth() {
        LordedexMeLog.d(TAG, "startBluetooth");
        if (mBluetoothAdapter == null) {
        } else if (!mAudioManager.isBluetoothScoAvailableOffCall()) {
        } else if (!mBluetoothAdapter.getProfileProxy(mContext, mHeadsetProfileListener, BluetoothProfile.HEADSET)) {
        } else {
            return true;
        }
        LordedexMeLog.d(TAG, "Fail startBluetooth");
        return false;
    }

    protected void stopBluetooth() {
        LordedexMeLog.d(TAG, "stopBluetooth");
        // The proxy is set only in onServiceConnected, which also registers the receiver, so null
        // means there is nothing to undo.
        if (mBluetoothHeadset != null) {
            try {
                BluetoothDevice device = mConnectedHeadset;
            } catch (Exception e) {
            }
            mContext.unregisterReceiver(mHeadsetBroadcastReceiver);
            mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);
            mBluetoothHeadset = null;
        }
    }

    private void onHeadsetBroadcast(Intent intent) {
        String action = intent.getAction();
        // Only connected and disconnected states act; intermediate link states are ignored, and a
        // missing extra counts as disconnected.
        if (action.equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothHeadset.STATE_DISCONNECTED);
            LordedexMeLog.d(TAG, "Action = " + action + "State = " + state);
            if (state == BluetoothHeadset.STATE_CONNECTED) {
                mConnectedHeadset = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                onHeadsetConnected();
                isDeviceConnected = true;
                LordedexMeLog.d(TAG, "Start count down");
            } else if (state == BluetoothHeadset.STATE_DISCONNECTED) {
                // Cleared before listeners run, so any pending delayed audio drop report sees no
                // link and stays silent.
                mConnectedHeadset = null;
                isDeviceConnected = false;
                onHeadsetDisconnected();
                LordedexMeLog.d(TAG, "Headset disconnected");
            }
           } else if(action.equals(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED)){
               int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, BluetoothHeadset.STATE_AUDIO_DISCONNECTED);
               // For example, a drop at seq 5 and a reconnect one second later at seq 6 make the
               // 3000 ms check compare 5 with 6 and report nothing.
               final int seq = ++scoAudioStateSeq;
               if (state == BluetoothHeadset.STATE_AUDIO_CONNECTED) {
                   onScoAudioConnected();
                   LordedexMeLog.d(TAG, "Headset audio connected");
               } else if (state == BluetoothHeadset.STATE_AUDIO_DISCONNECTED) {
                   // While ringing, the drop is posted at once if the link is up, without calling
                   // onScoAudioDisconnected, so listeners are not told and the audio flag keeps
                   // its value.
                   if (LordedexMeEngine.getInstance().getLordedexMeMediaRoutingService().isRinging()) {
                       if (isDeviceConnected && mConnectedHeadset != null) {
                           NotificationCenter.INSTANCE.postNotificationName(NotificationCenter.NotificationType.ACTION_HEADSET_AUDIO_STATE_CHANGED, intent);
                       }
                   } else {
                       // give the headset a moment to reconnect audio before reporting the drop
                       new Handler().postDelayed(new Runnable() {
                           @Override
                           public void run() {
                               // This runs 3000 ms later on the receiving thread's looper. The
                               // drop is reported only if no later audio state change arrived and
                               // the headset link is still up.
                               if (seq == scoAudioStateSeq && isDeviceConnected && mConnectedHeadset != null) {
                                   NotificationCenter.INSTANCE.postNotificationName(NotificationCenter.NotificationType.ACTION_HEADSET_AUDIO_STATE_CHANGED, intent);
                                   onScoAudioDisconnected();
                               }
                           }
                       }, 3000);
                   }
               }

           }else {
               // Any other action reads BluetoothProfile.EXTRA_STATE and reports SCO changes at
               // once, with no delay or ringing check.
               int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothHeadset.STATE_AUDIO_DISCONNECTED);
               if (state == BluetoothHeadset.STATE_AUDIO_CONNECTED) {
                   onScoAudioConnected();
                   LordedexMeLog.d(TAG, "Headset audio connected");
               } else if (state == BluetoothHeadset.STATE_AUDIO_DISCONNECTED) {
                   onScoAudioDisconnected();
                   LordedexMeLog.d(TAG, "Headset audio disconnected");
               }
           }
       }

    @Override
    public boolean isBluetoothConnected() {
        return headSetConnected;
    }

    @Override
    public boolean isBluetoothAudioConnected() {
        return headSetAudioConnected;
    }

    @Override
    public void addBluetoothListener(LordedexMeBluetoothListener listener) {
        bluetoothListeners.add(listener);
    }

    @Override
    public void removeBluetoothListener(LordedexMeBluetoothListener listener) {
        bluetoothListeners.remove(listener);
    }

    /**
     * Each notify method sets its flag before calling listeners, so a listener reading the getter
     * sees the new state.
     */
    private void onHeadsetDisconnected() {
        headSetConnected = false;
        for(LordedexMeBluetoothListener listener : bluetoothListeners) {
            listener.onBluetoothHeadsetDisconnected();
        }
    }

    private void onHeadsetConnected() {
        headSetConnected = true;
        for(LordedexMeBluetoothListener listener : bluetoothListeners) {
            listener.onBluetoothHeadsetConnected();
        }
    }

    private void onScoAudioDisconnected() {
        headSetAudioConnected = false;
        for(LordedexMeBluetoothListener listener : bluetoothListeners) {
            listener.onScoAudioDisconnected();
        }
    }

    private void onScoAudioConnected() {
        headSetAudioConnected = true;
        for (LordedexMeBluetoothListener listener : bluetoothListeners) {
            listener.onScoAudioConnected();
        }
    }


    private BluetoothProfile.ServiceListener mHeadsetProfileListener = new BluetoothProfile.ServiceListener() {
        // Only logs; the stored proxy and the receiver stay until stopBluetooth.
        public void onServiceDisconnected(int profile) {
            LordedexMeLog.d(TAG, "Profile listener onServiceDisconnected");
        }

        // Adopts only the first device already connected and reports it before registering for
        // link and audio broadcasts; broadcasts sent before registration are not seen.
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            LordedexMeLog.d(TAG, "Profile listener onServiceConnected");
            mBluetoothHeadset = (BluetoothHeadset) proxy;
            List<BluetoothDevice> devices = mBluetoothHeadset.getConnectedDevices();
            LordedexMeLog.i(TAG, devices.size()+"");
            if (devices.size() > 0) {
                mConnectedHeadset = devices.get(0);
                onHeadsetConnected();
                LordedexMeLog.d(TAG, "Start count down bluetooth");
            }
            mContext.registerReceiver(mHeadsetBroadcastReceiver, new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED));
            mContext.registerReceiver(mHeadsetBroadcastReceiver, new IntentFilter(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED));
        }
    };

    /**
     * Registered in onServiceConnected and unregistered in stopBluetooth; every intent goes to
     * onHeadsetBroadcast.
     */
    private BroadcastReceiver mHeadsetBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onHeadsetBroadcast(intent);
        }
    };

}
