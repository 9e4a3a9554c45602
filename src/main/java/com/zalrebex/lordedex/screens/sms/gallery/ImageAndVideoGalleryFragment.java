/*
 * Hosts two tabs, photo albums and video folders, in a ViewPager nested in this fragment.
 * setupTabs builds TabAdapterItem entries, each pairing a title with a type constant. The private
 * PagerAdapter creates a GalleryFoldersFragment or a VideoFilesFoldersFragment for each entry on
 * demand and gives it this fragment's screen manager. Child pages receive the manager only when
 * they are created, so setScreenManager has to be called before the pager builds its pages.
 */
package com.zalrebex.lordedex.screens.sms.gallery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.screens.sms.gallery.interfaces.GalleryScreenManager;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class ImageAndVideoGalleryFragment extends Fragment {
    private final String TAG = ImageAndVideoGalleryFragment.class.getCanonicalName();
    /**
     * Each constant serves both as the tab index and as the type key that getItem switches on.
     */
    public static final int IMAGE_TYPE_POSITION = 0;
    public static final int VIDEO_TYPE_POSITION = 1;
    private GalleryScreenManager mScreenManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.image_and_video_gallery,null);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.pager);
        setupTabs(tabLayout, viewPager);
        // The title and the bottom selection bar are updated only when a manager has been
        // injected; the tabs are set up either way.
        if(getScreenManager() != null){
            getScreenManager().setActionBarTitle(R.string.gallery_title);
            getScreenManager().setBottomSelectionViewVisibility(true);
        }
        return view;
    }

    private void setupTabs(TabLayout tabLayout, ViewPager viewPager) {
        if((tabLayout != null)&&(viewPager != null)) {
            List<TabAdapterItem> tabs = new ArrayList<ImageAndVideoGalleryFragment.TabAdapterItem>();
            String photGaleryTitle = getString(R.string.photo_galery);
            String videoGaleryTitle = getString(R.string.vieo_galery);
            tabLayout.addTab(tabLayout.newTab().setText(photGaleryTitle),IMAGE_TYPE_POSITION);
            tabLayout.addTab(tabLayout.newTab().setText(videoGaleryTitle), VIDEO_TYPE_POSITION);
            tabs.add(new TabAdapterItem(photGaleryTitle, IMAGE_TYPE_POSITION));
            tabs.add(new TabAdapterItem(videoGaleryTitle, VIDEO_TYPE_POSITION));
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            // The child fragment manager makes the page fragments belong to this fragment, so they
            // are saved and restored together with it.
            PagerAdapter pagerAdapter = new PagerAdapter(this.getChildFragmentManager(), tabs);
            viewPager.setAdapter(pagerAdapter);
            // With only two pages, a limit of one keeps both pages alive once both have been
            // created.
            viewPager.setOffscreenPageLimit(1);
            // Links tab taps and page swipes; the tab labels are taken from the adapter's
            // getPageTitle.
            tabLayout.setupWithViewPager(viewPager);
        }else{
            LordedexMeLog.e(TAG, "tabLayout || viewPager is NULL");
        }
    }

    /**
     * FragmentStatePagerAdapter can destroy pages and later rebuild them through getItem. Each
     * rebuilt page gets whatever manager is current at that moment.
     */
    private class PagerAdapter extends FragmentStatePagerAdapter
    {
        List<TabAdapterItem> mItems;

        PagerAdapter(FragmentManager fm, List<TabAdapterItem> items)
        {
            super(fm);
            mItems = items;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mItems.get(position).getTitle();
        }

        @Override
        public Fragment getItem(int position)
        {
            Fragment fragment = null;
            // The stored type constant, not the raw position, picks the fragment class, so the
            // order of the tabs list decides which page appears where.
            int resultPosition = mItems.get(position).getPosition();
            switch (resultPosition){
                case IMAGE_TYPE_POSITION:{
                    fragment = new GalleryFoldersFragment();
                    ((GalleryFoldersFragment)fragment).setScreenManager(getScreenManager());
                    break;
                }
                case VIDEO_TYPE_POSITION:{
                    fragment = new VideoFilesFoldersFragment();
                    ((VideoFilesFoldersFragment)fragment).setScreenManager(getScreenManager());
                    break;
                }
            }
            return fragment;
        }

        @Override
        public int getCount()
        {
            return mItems.size();
        }
    }

    /**
     * Pairs a tab's title with the type constant that getItem uses to choose the page fragment.
     */
    private class TabAdapterItem
    {
        String mTitle;
        int mPosition;
        TabAdapterItem(String nTitle, int nPosition)
        {
            setTitle(nTitle);
            setPosition(nPosition);
        }

        public void setPosition(int mPosition) {
            this.mPosition = mPosition;
        }

        public int getPosition() {
            return mPosition;
        }

        public String getTitle() {
            return mTitle;
        }


        public void setTitle(String mTitle) {
            this.mTitle = mTitle;
        }
    }

    public GalleryScreenManager getScreenManager() {
        return mScreenManager;
    }

    public void setScreenManager(GalleryScreenManager mScreenManager) {
        this.mScreenManager = mScreenManager;
    }
}
