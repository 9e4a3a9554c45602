package com.zalrebex.pinngleme;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of the sticky Android service that keeps the engine alive (com.zalrebex.lordedex.NativeService).
 */
public abstract class LordedexMeNativeService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * False for a null context. Since Android 8.0 getRunningServices reports only the caller's own
     * services.
     */
    public static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        if (context == null) {
            return false;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
