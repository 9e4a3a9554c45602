package com.zalrebex.lordedex;

import android.os.Bundle;

import com.zalrebex.lordedex.screens.BaseFragmentActivity;
import com.zalrebex.lordedex.screens.settings.WhyLordedexMeFragment;

/**
 * The "why the app" pages the More tab opens. It hosts WhyLordedexMeFragment, whose close button
 * finishes it.
 */
public class WhyLordedexMeFragmentActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("com.zalrebex.lordedex.FragmentName", WhyLordedexMeFragment.class);
        super.onCreate(savedInstanceState);
    }
}
