/*
 * Adds and removes the smile picker fragment in the bottom smile holder container. The fragment is
 * created once in the constructor and reused, so open and close act on the same instance.
 */
package com.zalrebex.lordedex.screens.channel.create.smile_fragment_manager;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.screens.sms.ChatSmilesFragment;

public class SmileFragmentManager implements ISmileFragmentManager {

    private FragmentManager manager;
    private Fragment smileFragment;

    public SmileFragmentManager(FragmentManager manager, Context context) {
        this.manager = manager;
        // Created eagerly at construction, so every open adds this same instance and every close
        // removes it.
        this.smileFragment = Fragment.instantiate(context, ChatSmilesFragment.class.getName());
    }

    @Override
    public void openSmileFragment() {
        if (smileFragment != null) {
            // Adds rather than replaces, so other fragments in the holder stay; the class-name tag
            // lets the fragment be looked up later.
            manager.beginTransaction().add(R.id.smile_bottom_view_fragment_holder, smileFragment, ChatSmilesFragment.class.getName()).commitAllowingStateLoss();
        }
    }

    @Override
    public void closeSmileFragment() {
        if (smileFragment != null) {
            // Like the add, commitAllowingStateLoss lets this run after the host saved its state.
            manager.beginTransaction().remove(smileFragment).commitAllowingStateLoss();
        }
    }
}
