package com.zalrebex.lordedex.screens;

import android.os.Bundle;

import com.zalrebex.lordedex.screens.settings.more.settings.ProfileFullScreenImageFragment;

/**
 * Full-screen photo of a contact, a number, a group or a channel. It hosts
 * ProfileFullScreenImageFragment, which reads the caller's extras (PROFILE_IMAGE_KEY,
 * PROFILE_CONTACT_EXT_ID or FiledUid).
 */
public class ProfileImageActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("com.zalrebex.lordedex.FragmentName", ProfileFullScreenImageFragment.class);
        super.onCreate(savedInstanceState);
    }
}
