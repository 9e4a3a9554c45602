package com.zalrebex.lordedex;

import android.content.Context;
import android.os.PowerManager;

import com.zalrebex.pinngleme.LordedexMeApplication;

/**
 * The legacy screens' application: LordedexApplication extends it, so getApplication() of a legacy
 * screen is this class.
 */
public class LordedexMeMainApplication extends LordedexMeApplication {

    private static PowerManager.WakeLock powerLock;

    public static LordedexMeMainApplication getInstance() {
        return (LordedexMeMainApplication) LordedexMeApplication.getInstance();
    }

    public static Context getContext() {
        return LordedexMeApplication.getContext();
    }

    /**
     * Keeps the CPU running during a call; releasePowerLock ends it.
     */
    public static synchronized void acquirePowerLock() {
        if (powerLock == null) {
            PowerManager powerManager = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
            powerLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "lordedex:call");
            powerLock.setReferenceCounted(false);
        }
        if (!powerLock.isHeld()) {
            powerLock.acquire();
        }
    }

    public static synchronized void releasePowerLock() {
        if (powerLock != null && powerLock.isHeld()) {
            powerLock.release();
        }
    }
}
