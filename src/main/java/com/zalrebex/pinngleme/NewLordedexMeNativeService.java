package com.zalrebex.pinngleme;

import android.app.ActivityManager;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * Abstract Worker base; the static running flag is shared by all instances.
 */
public abstract class NewLordedexMeNativeService extends Worker {
    private static final String TAG = NewLordedexMeNativeService.class.getCanonicalName();

    private static boolean running;

    public NewLordedexMeNativeService(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public static boolean isRunning() {
        return running;
    }

    /**
     * Returns false for a null context or missing ActivityManager. Since Android 8.0
     * getRunningServices reports only the caller's own services.
     */
    public static boolean isMyServiceRunning(final Class<?> serviceClass, Context context) {
        if (context == null) {
            return false;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // Integer.MAX_VALUE puts no cap on the number of services returned.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @NonNull
    @Override
    public Result doWork() {
        return null;
    }
}
