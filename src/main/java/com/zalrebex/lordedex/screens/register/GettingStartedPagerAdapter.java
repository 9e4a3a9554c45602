package com.zalrebex.lordedex.screens.register;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * The five intro pages of GettingStartedScreen, kept in step with the dots of its TabHost: a page
 * swiped to selects its tab, a tab picked shows its page.
 */
public class GettingStartedPagerAdapter extends FragmentPagerAdapter implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {

    private static final int PAGE_COUNT = 5;

    private final Context context;
    private final TabHost tabHost;
    private final ViewPager viewPager;
    private int currentPosition;

    public GettingStartedPagerAdapter(FragmentManager fragmentManager, Context context, TabHost tabHost, ViewPager viewPager) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
        this.tabHost = tabHost;
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
    }

    /**
     * Adds a dot; the page itself is shown by the ViewPager, so the tab's content is an empty view.
     */
    public void addTab(TabHost.TabSpec tabSpec, Class<?> pageClass, Bundle args) {
        tabSpec.setContent(new TabHost.TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                View view = new View(context);
                view.setMinimumWidth(0);
                view.setMinimumHeight(0);
                return view;
            }
        });
        tabHost.addTab(tabSpec);
        notifyDataSetChanged();
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public Fragment getItem(int position) {
        GettingStartedFragment page = new GettingStartedFragment();
        Bundle args = new Bundle();
        args.putInt(GettingStartedFragment.SELECTION_TAB_INFO, position);
        page.setArguments(args);
        return page;
    }

    @Override
    public void onTabChanged(String tabId) {
        viewPager.setCurrentItem(Integer.valueOf(tabId));
    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        viewPager.setCurrentItem(position);
        tabHost.setCurrentTab(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
