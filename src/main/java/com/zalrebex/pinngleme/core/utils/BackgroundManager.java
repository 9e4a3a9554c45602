/*
 * Counts the started activities that subclass the app's AppModeNotifierActivity and notifies
 * listeners when that count moves between zero and one. It is a process-wide singleton registered
 * as the Application's lifecycle callback. Code must call init or one of the parameterised get
 * overloads before the no-argument get works. Only the start and stop callbacks change state; the
 * other callbacks just log.
 */
package com.zalrebex.pinngleme.core.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks the foreground state of the application.
 */
public class BackgroundManager implements Application.ActivityLifecycleCallbacks {

    public static final String TAG = BackgroundManager.class.getName();
    /**
     * This is set once by init and never cleared. Its registration with the Application happens in
     * the same step.
     */
    private static BackgroundManager instance;

    /**
     * This is the number of qualifying activities started but not yet stopped.
     */
    private int refs;
    /**
     * A copy-on-write list lets a listener add or remove listeners while a callback loop is
     * iterating, without a ConcurrentModificationException.
     */
    private List<Listener> listeners = new CopyOnWriteArrayList<Listener>();

    /**
     * Repeated calls return the existing instance and do not register the callbacks a second time.
     */
    public static BackgroundManager init(Application app) {
        if (instance == null) {
            instance = new BackgroundManager();
            app.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public static BackgroundManager get(Application app) {
        if (instance == null) {
            init(app);
        }
        return instance;
    }

    /**
     * This overload can create the instance only if the context's application context is an
     * Application. Otherwise it throws.
     */
    public static BackgroundManager get(Context ctx) {
        if (instance == null) {
            Context appCtx = ctx.getApplicationContext();
            if (appCtx instanceof Application) {
                init((Application) appCtx);
            } else {
                throw new IllegalStateException("Foreground is not initialised and " +
                        "cannot obtain the Application object");
            }
        }
        return instance;
    }

    /**
     * This throws until an earlier call has created the instance.
     */
    public static BackgroundManager get() {
        if (instance == null) {
            throw new IllegalStateException("Foreground is not initialised - invoke " +
                    "at least once with parameterised init/get");
        }
        return instance;
    }

    public boolean isForeground() {
        return refs > 0;
    }

    public boolean isBackground() {
        return refs == 0;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        LordedexMeLog.i(TAG, "||| onActivityStarted |||" + activity.getClass().getSimpleName() + " |||");
        if (!isAppNotifierClass(activity)) {
            LordedexMeLog.i(TAG, "! no notifier activity");
            return;
        }
        // Listeners fire only on the 0→1 transition. Suppose A starts (refs 1, so foreground
        // fires), then B starts (refs 2), A stops (refs 1, still foreground) and B stops (refs 0,
        // so background fires).
        if (++refs == 1) {
            for (Listener l : listeners) {
                // Each listener is guarded, so one that throws does not stop the rest from being
                // notified.
                try {
                    l.onBecameForeground(activity);
                }catch (Exception e){
                    LordedexMeLog.e(TAG, "Listener threw exception!", e);
                }
            }
            LordedexMeLog.i(TAG, "became foreground");
        } else {
            LordedexMeLog.i(TAG, "still foreground");
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        LordedexMeLog.i(TAG, "||| onActivityStopped ||| " + activity.getClass().getSimpleName() + " |||");
        if (!isAppNotifierClass(activity)) {
            LordedexMeLog.i(TAG, "! no notifier activity");
            return;
        }
        // Activities filtered out in onActivityStarted are filtered here too. This keeps the
        // increments and decrements paired.
        if (--refs == 0) {
            for (Listener l : listeners) {
                try {
                    l.onBecameBackground(activity);
                } catch (Exception e) {
                    LordedexMeLog.e(TAG, "Listener threw exception!", e);
                }
            }
            LordedexMeLog.i(TAG, "became background");
        } else {
            LordedexMeLog.i(TAG, "still foreground");
        }
    }

    // Only activities extending AppModeNotifierActivity count toward the foreground state.
    private boolean isAppNotifierClass(Activity activity) {
        boolean res = false;
        try {
            // The class is looked up by name from the activity's package. A missing class, or an
            // activity that asasSubclass rejects with ClassCastException, is caught and counts as
            // false.
            Class clz = Class.forName(activity.getPackageName() + ".screens.sms.AppModeNotifierActivity");
            activity.getClass().asSubclass(clz);
            res = true;
        } catch (Exception ex) {
            LordedexMeLog.e(TAG, ex.getMessage());
        }
        return res;
    }

    public static interface Listener {
        public void onBecameForeground(Activity activity);

        public void onBecameBackground(Activity activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        LordedexMeLog.i(TAG, "||| onActivityCreated |||");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        LordedexMeLog.i(TAG, "||| onActivityResumed |||" + activity.getClass().getSimpleName() + " |||");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        LordedexMeLog.i(TAG, "||| onActivityPaused |||" + activity.getClass().getSimpleName() + " |||");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        LordedexMeLog.i(TAG, "||| onActivitySaveInstanceState |||");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        LordedexMeLog.i(TAG, "||| onActivityDestroyed |||" + activity.getClass().getSimpleName() + " |||");
    }
}
