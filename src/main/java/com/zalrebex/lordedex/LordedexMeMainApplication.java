package com.zalrebex.lordedex;

import android.content.Context;

import com.zalrebex.pinngleme.LordedexMeApplication;

/**
 * The legacy screens' application: LordedexApplication extends it, so getApplication() of a legacy
 * screen is this class.
 */
public class LordedexMeMainApplication extends LordedexMeApplication {

    public static LordedexMeMainApplication getInstance() {
        return (LordedexMeMainApplication) LordedexMeApplication.getInstance();
    }

    public static Context getContext() {
        return LordedexMeApplication.getContext();
    }
}
