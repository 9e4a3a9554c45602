package com.zalrebex.lordedex.screens.phone;

import android.os.Bundle;

import com.zalrebex.lordedex.screens.BaseFragmentActivity;

/**
 * The dial pad opened from the calls tab of the home screen. It hosts ScreenTabDialer.
 */
public class ScreenDialerActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("com.zalrebex.lordedex.FragmentName", ScreenTabDialer.class);
        super.onCreate(savedInstanceState);
    }
}
