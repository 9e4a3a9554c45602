package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for the Fabric Crashlytics SDK (com.crashlytics.sdk.android:crashlytics, not served by
 * Maven Central): with no crash-report service here, it writes what the app reports to the log.
 */
public class Crashlytics {

    private static final Crashlytics instance = new Crashlytics();

    public static Crashlytics getInstance() {
        return instance;
    }

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }

    public static void setUserIdentifier(String identifier) {
        Log.i("Crashlytics", "user id " + identifier);
    }

    public static void setUserName(String name) {
        Log.i("Crashlytics", "user name " + name);
    }
}
