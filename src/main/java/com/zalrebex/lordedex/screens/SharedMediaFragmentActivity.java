/*
 * Builds a screen with a toolbar and three swipeable tabs listing shared media, documents and
 * links. onCreate inflates a layout chosen by platform version, installs the toolbar as the action
 * bar, then calls setupTabs. setupTabs collects one TabAdapterItem per tab and hands the list to
 * SharedMediaPagerAdapter. The adapter reads each item's stored code to decide which fragment to
 * create, and passes the tab's SharedMediaTypes value in the arguments for the media and documents
 * tabs. A static sInstance points to the live activity between onCreate and onDestroy.
 */
package com.zalrebex.lordedex.screens;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.screens.shared.media.SharedMediaFragment;
import com.zalrebex.lordedex.screens.shared.media.SharedMediaLinkFragment;
import com.zalrebex.lordedex.screens.sms.AppModeNotifierActivity;
import com.zalrebex.pinngleme.core.enums.SharedMediaTypes;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class SharedMediaFragmentActivity extends AppModeNotifierActivity {

    /**
     * Static handle to the current activity, set in onCreate and cleared in onDestroy; it is null
     * while no instance is alive, so readers must check it first.
     */
    public static SharedMediaFragmentActivity sInstance;

    private final String TAG = SharedMediaFragmentActivity.class.getCanonicalName();

    /**
     * Type codes stored in each TabAdapterItem and matched in getItem's switch; they need not
     * equal the adapter index, since the links code is 3 while its item sits at index 2.
     */
    public static final int MEDIA_TYPE_POSITION = 0;
    public static final int FILE_TYPE_POSITION = 1;
    public static final int LINK_TYPE_POSITION = 3;

    public static final String MEDIA_TYPE_BUNDLE_KEY = "MEDIA_TYPE_BUNDLE_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sInstance = this;

        // Lollipop and later get their own layout variant; if a layout lacks tab_layout or pager,
        // setupTabs logs and returns without building tabs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setContentView(R.layout.shared_media_activity_lollipop);
        } else {
            setContentView(R.layout.shared_media_activity);
        }

        Toolbar toolbar = (Toolbar) (findViewById(R.id.toolbar));
        TabLayout tabLayout = (TabLayout) (findViewById(R.id.tab_layout));
        ViewPager viewPager = (ViewPager) (findViewById(R.id.pager));

        setSupportActionBar(toolbar);
        setupActionBar(getSupportActionBar());

        setupTabs(tabLayout, viewPager);
    }

    private void setupActionBar(ActionBar actionBar) {
        // Without a support action bar the screen keeps no up arrow or title, and only an error is
        // logged.
        if (actionBar == null) {
            LordedexMeLog.e(TAG, "ActionBar is NULL");
            return;
        }
        actionBar.setShowHideAnimationEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle(R.string.shared_media_text);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow is handled like Back, and the call still falls through to super so the base
        // class also sees the item.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupTabs(TabLayout tabLayout, ViewPager viewPager) {
        if (tabLayout == null || viewPager == null) {
            LordedexMeLog.e(TAG, "tabLayout || viewPager is NULL");
            return;
        }

        List<TabAdapterItem> tabAdapterItems = new ArrayList<>();

        String mediaTitle = getString(R.string.shared_media_tab_media);
        String fileTitle = getString(R.string.shared_media_tab_documents);
        String linkTitle = getString(R.string.shared_media_tab_links);

        // setupWithViewPager at the end repopulates the TabLayout from the adapter's page titles,
        // so the item list built below decides the visible order and labels.
        tabLayout.addTab(tabLayout.newTab().setText(mediaTitle).setTag(SharedMediaTypes.MEDIA), MEDIA_TYPE_POSITION);
        tabLayout.addTab(tabLayout.newTab().setText(fileTitle).setTag(SharedMediaTypes.FILE), FILE_TYPE_POSITION);
        tabLayout.addTab(tabLayout.newTab().setText(linkTitle).setTag(SharedMediaTypes.LINK), FILE_TYPE_POSITION);

        // Items are added in display order, so adapter indexes 0, 1 and 2 map to media, documents
        // and links; the third argument is the code getItem switches on.
        tabAdapterItems.add(new TabAdapterItem(SharedMediaTypes.MEDIA, mediaTitle, MEDIA_TYPE_POSITION));
        tabAdapterItems.add(new TabAdapterItem(SharedMediaTypes.FILE, fileTitle, FILE_TYPE_POSITION));
        tabAdapterItems.add(new TabAdapterItem(SharedMediaTypes.LINK, linkTitle, LINK_TYPE_POSITION));

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        SharedMediaPagerAdapter pagerAdapter = new SharedMediaPagerAdapter(getSupportFragmentManager(), tabAdapterItems);
        viewPager.setAdapter(pagerAdapter);
        // Keeps one page on each side alive; with three tabs, sitting on documents keeps all three
        // fragments, while on media the links fragment may be destroyed and its state saved.
        viewPager.setOffscreenPageLimit(1);

        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sInstance = null;
    }

    /**
     * Creates tab fragments on demand from the shared item list; the page count and titles come
     * straight from that list.
     */
    class SharedMediaPagerAdapter extends FragmentStatePagerAdapter {
        List<TabAdapterItem> mItems;

        SharedMediaPagerAdapter(FragmentManager fragmentManager, List<TabAdapterItem> items) {
            super(fragmentManager);
            mItems = items;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mItems.get(position).getTitle();
        }

        @Override
        public Fragment getItem(int position) {
            // For index 2 the item holds LINK with code 3, so the LINK_TYPE_POSITION case returns
            // a SharedMediaLinkFragment with no arguments.
            TabAdapterItem item = mItems.get(position);
            SharedMediaTypes tabType = item.getTabType();

            switch (item.getPosition()) {
                case MEDIA_TYPE_POSITION:
                    SharedMediaFragment sharedMediaFragment = new SharedMediaFragment();
                    Bundle sharedMediaBundle = new Bundle();
                    // Passing the type under this key lets one fragment class back both the media
                    // and documents tabs; only the Bundle contents differ.
                    sharedMediaBundle.putSerializable(MEDIA_TYPE_BUNDLE_KEY, tabType);
                    sharedMediaFragment.setArguments(sharedMediaBundle);
                    return sharedMediaFragment;

                case LINK_TYPE_POSITION:
                    return new SharedMediaLinkFragment();

                case FILE_TYPE_POSITION:
                    SharedMediaFragment sharedFileFragment = new SharedMediaFragment();
                    Bundle permissionBundle = new Bundle();
                    permissionBundle.putSerializable(MEDIA_TYPE_BUNDLE_KEY, tabType);
                    sharedFileFragment.setArguments(permissionBundle);
                    return sharedFileFragment;
            }

            // Reached only when an item's code matches none of the three constants.
            return null;
        }

        @Override
        public int getCount() {
            return mItems.size();
        }
    }

    /**
     * Holder pairing a tab's content type, its title and the code getItem switches on; in the code
     * shown, its setters are called only from the constructor.
     */
    class TabAdapterItem {
        SharedMediaTypes mTabType;
        String mTitle;
        int mPosition;

        TabAdapterItem(SharedMediaTypes tabType, String title, int position) {
            this.setTabType(tabType);
            this.setTitle(title);
            this.setPosition(position);
        }

        SharedMediaTypes getTabType() {
            return mTabType;
        }

        void setTabType(SharedMediaTypes tabType) {
            this.mTabType = tabType;
        }

        public String getTitle() {
            return mTitle;
        }

        public void setTitle(String title) {
            this.mTitle = title;
        }

        public int getPosition() {
            return mPosition;
        }

        public void setPosition(int mPosition) {
            this.mPosition = mPosition;
        }
    }
}
