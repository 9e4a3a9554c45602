package com.facebook;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Facebook SDK's FacebookSdk (com.facebook.android:facebook-core 5.x needs the old
 * support library and a Facebook app id, neither of which this build has). No Facebook service is
 * reached: the settings the app makes are written to the log.
 */
public final class FacebookSdk {

    private static final String TAG = "FacebookSdk";
    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
        Log.i(TAG, "initialized for " + context.getPackageName() + " without a Facebook service");
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static void setIsDebugEnabled(boolean enabled) {
        Log.i(TAG, "debug " + (enabled ? "on" : "off"));
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        Log.i(TAG, "logging " + behavior);
    }
}
