package com.zalrebex.lordedex.screens.settings;

import android.content.Context;
import android.os.Bundle;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.zalrebex.lordedex.screens.register.GettingStartedPagerAdapter;

/**
 * The five pages of WhyLordedexMeFragment, kept in step with its TabHost the way the getting
 * started pages are.
 */
public class WhyLordedexMePagerAdapter extends GettingStartedPagerAdapter {

    public WhyLordedexMePagerAdapter(FragmentManager fragmentManager, Context context, TabHost tabHost, ViewPager viewPager) {
        super(fragmentManager, context, tabHost, viewPager);
    }

    @Override
    public Fragment getItem(int position) {
        WhyLordedexMePagerFragment page = new WhyLordedexMePagerFragment();
        Bundle args = new Bundle();
        args.putInt(WhyLordedexMePagerFragment.SELECTION_TAB_INFO, position);
        page.setArguments(args);
        return page;
    }
}
