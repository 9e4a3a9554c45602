package com.zalrebex.lordedex.screens;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.PowerManager;

import com.zalrebex.lordedex.screens.phone.event.ProximityEventProcessor;

/**
 * Screen, reacting by proximity sensor events.
 *
 * Provides functionality of screen wake lock by different mobile proximity
 * sensor states(near/far).
 *
 * To react on proximity sensor state changes
 * you have to specify propogation and processing in classes extending ProximityBaseScreen
 * @see ProximityEventProcessor
 */
public abstract class ProximityBaseScreen extends BaseScreen implements SensorEventListener, ProximityEventProcessor {
    /**
     * Level of the wake lock created for the screen.
     */
    private int wakeLockLevel = PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK;
    /**
     * Activity's wake lock object used to manage current wake lock state.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * PowerManager instance provide access to power management capabilities.
     */
    private PowerManager powerManager;
    /**
     * SensorManager instance provides access and control of the sensors on the device.
     */
    private SensorManager mSensorManager;
    /**
     * Sensor of phone proximity state - near or far to support screen wake lock by proximity event.
     */
    private Sensor mProximity;
    /**
     * SensorEvent  object representing Sensor activity.
     */
    private SensorEvent sensorEvent;
    public static boolean speakerOn = false;

    protected static final String TAG = ProximityBaseScreen.class.getCanonicalName();

    /**
     * Acquires the screen wake lock if phone proximity state is near.
     * @param event SensorEvent occured.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        // Events that arrive after the fragment is detached are ignored.
        if(getActivity() == null)
            return;
        // values[0] is the proximity distance, and 0 counts as near. Far readings never release
        // the lock here; only onPause and onDestroy do.
        if(event.values[0] == 0){
            // Wake locks are reference-counted by default, so the isHeld check stops repeated near
            // readings from stacking acquires.
            if(!wakeLock.isHeld()) {
                wakeLock.acquire();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Initialize sensors instances and register listening on proximity SensorEvent occuring.
     * @param savedInstanceState stored state for recreating pourpose.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getActivity() == null)
            return;
        try {
            // If this lookup fails, the level stays at the field's initial
            // PROXIMITY_SCREEN_OFF_WAKE_LOCK.
            wakeLockLevel = PowerManager.class.getClass().getField("PROXIMITY_SCREEN_OFF_WAKE_LOCK").getInt(null);
        } catch (Throwable e){
        }
        powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(wakeLockLevel, TAG);
        mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null on devices without a proximity sensor.
        mProximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        mSensorManager.registerListener(this, mProximity, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Register listening on proximity SensorEvent occuring.
     */
    @Override
    public void onResume() {
        // Listening resumes after onPause unregistered it. The wake lock is taken again only on
        // the next near reading.
        mSensorManager.registerListener(this, mProximity, SensorManager.SENSOR_DELAY_NORMAL);
        super.onResume();
    }

    /**
     * Disable proximity Sensor events listening and release screen wake lock.
     */
    @Override
    public void onPause() {
        mSensorManager.unregisterListener(this);
        // Releasing while paused keeps the screen from staying off after the user leaves.
        if(wakeLock.isHeld()){
            wakeLock.release();
        }
        mSensorManager.unregisterListener(this);
        super.onPause();
    }

    /**
     * Release wake lock and disable proximity Sensor events listening
     * on screen destroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mSensorManager.unregisterListener(this);
        if(wakeLock.isHeld()){
            wakeLock.release();
        }
        mSensorManager.unregisterListener(this);
    }

    /**
     * Proximity event processing logic.
     * @param nearPhone specifies - if phone is near or not.
     */
    @Override
    public void processProximityEvent(final boolean nearPhone) { }

}
