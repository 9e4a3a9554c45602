package com.zalrebex.pinngleme;

import android.app.Application;
import android.content.Context;

/**
 * The legacy code's application: its static front gives every legacy class the running
 * application. LordedexApplication (through LordedexMeMainApplication) is this class at run time.
 */
public class LordedexMeApplication extends Application {

    private static LordedexMeApplication instance;

    public LordedexMeApplication() {
        instance = this;
    }

    public static LordedexMeApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }
}
