package com.crashlytics.android.answers;

import android.util.Log;

/**
 * Stand-in for Fabric's Answers (com.crashlytics.sdk.android:answers, not served by Maven Central):
 * with no analytics service here, each custom event the app logs is written to the log.
 */
public class Answers {

    private static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", event.toString());
    }
}
