/*
 * The same fragment host, additionally publishing itself through its own static sInstance, which
 * hides the parent's field. onCreate sets it after the parent has hosted the fragment, and
 * onDestroy clears it after the parent's cleanup.
 */
package com.zalrebex.lordedex.screens;

import android.os.Bundle;

import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

public class BaseFragmentActivitySingle extends BaseFragmentActivity {
    public static BaseFragmentActivitySingle sInstance;
    private final String TAG = BaseFragmentActivitySingle.class.getCanonicalName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LordedexMeLog.d(TAG, "onCreate");
        sInstance = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sInstance = null;
        LordedexMeLog.d(TAG, "onDestroy");
    }
}
