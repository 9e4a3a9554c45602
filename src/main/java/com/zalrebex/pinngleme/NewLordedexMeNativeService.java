/*
 * Base for WorkManager workers that also offers two static checks: whether any worker is counted
 * as running, and whether a named Android service appears among the running services.
 */
package com.zalrebex.pinngleme;

import android.app.ActivityManager;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Abstract Worker base; the static count of running workers is shared by all instances. A
 * subclass's doWork counts itself in it while it runs.
 */
public abstract class NewLordedexMeNativeService extends Worker {
    private static final String TAG = NewLordedexMeNativeService.class.getCanonicalName();

    protected static final AtomicInteger running = new AtomicInteger();

    public NewLordedexMeNativeService(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * True while the shared counter is above zero; it reflects only the increments and decrements
     * that subclasses make.
     */
    public static boolean isRunning() {
        return running.get() > 0;
    }

    public static boolean isMyServiceRunning(final Class<?> serviceClass, Context context) {
        if (context == null) {
            return false;
        }
        // A missing context or ActivityManager yields false instead of an exception.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // Matches fully qualified class names against each running service the system reports;
        // getRunningServices is deprecated, and on newer Android versions it may list only the
        // caller's own services.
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
