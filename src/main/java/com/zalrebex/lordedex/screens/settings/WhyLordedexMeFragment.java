/*
 * Hosts a five-page introduction in a ViewPager whose adapter is also tied to a TabHost, so the
 * tab row and the pages follow each other. onCreateView creates the adapter with the pager and tab
 * host, then setUpTabHost registers one tab per page. Tab changes are routed to the adapter and to
 * tabButtonsState. The previous and next buttons move the adapter one position through its
 * onPageSelected, and the close button finishes the activity. The adapter must exist before
 * setUpTabHost runs, because the tabs are added to it.
 */
package com.zalrebex.lordedex.screens.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.screens.BaseScreen;

public class WhyLordedexMeFragment extends BaseScreen {

    private static String TAG = WhyLordedexMeFragment.class.getCanonicalName();
    private ImageView closeButton;
    private TextView previewButton;
    private TextView nextButton;
    private ViewPager mViewPager;
    private TabHost whyLordedexMeTabHost;
    private TabWidget whyLordedexMeTabWidget;
    private WhyLordedexMePagerAdapter whyLordedexMePagerAdapter;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.why_pinngleme_fragment, container, false);

        closeButton = (ImageView) view.findViewById(R.id.close_button);
        mViewPager = (ViewPager) view.findViewById(R.id.view_pager);
        whyLordedexMeTabHost = (TabHost) view.findViewById(R.id.tab_host);
        whyLordedexMeTabWidget = (TabWidget) view.findViewById(android.R.id.tabs);
        previewButton = (TextView) view.findViewById(R.id.preview_button_id);
        nextButton = (TextView) view.findViewById(R.id.next_button_id);
        // The adapter gets both the tab host and the pager so it can keep them in step.
        whyLordedexMePagerAdapter = new WhyLordedexMePagerAdapter(this.getFragmentManager(), this.getActivity(),
                whyLordedexMeTabHost, this.mViewPager);
        mViewPager.setAdapter(whyLordedexMePagerAdapter);
        setUpTabHost();

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WhyLordedexMeFragment.this.getActivity().finish();
            }
        });

        previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back stops at the first page, position 0.
                if (whyLordedexMePagerAdapter.getCurrentPosition() > 0) {
                    whyLordedexMePagerAdapter.onPageSelected(whyLordedexMePagerAdapter.getCurrentPosition() - 1);
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forward moves are bounded by the adapter's page count.
                if (whyLordedexMePagerAdapter.getCurrentPosition() < whyLordedexMePagerAdapter.getCount()) {
                    whyLordedexMePagerAdapter.onPageSelected(whyLordedexMePagerAdapter.getCurrentPosition() + 1);
                }
            }
        });
        return view;
    }

    /**
     * i is the tab index parsed from the tab tag. Page 0 shows only "next", page 4 shows only
     * "previous", and every other page shows both. Changing the page count means changing case 4.
     */
    private void tabButtonsState(int i){
        switch (i){
            case 0:
                previewButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.VISIBLE);
                break;
            case 4:
                previewButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.GONE);
                break;
            default:
                previewButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void setUpTabHost() {
        // A TabHost found by id needs setup() before any tab is added to it.
        whyLordedexMeTabHost.setup();
        // Must match the number of pages WhyLordedexMePagerFragment can inflate (states 0 to 4) and
        // the last-page case in tabButtonsState.
        int countOfItems = 5;
        for (int i = 0; i < countOfItems; i++) {
            // Each tab's tag is its index as text, which onTabChanged later turns back into a
            // number with Integer.valueOf.
            TabHost.TabSpec spec = whyLordedexMeTabHost.newTabSpec("" + i);
            spec.setIndicator((RelativeLayout) getActivity().getLayoutInflater().inflate(
                    R.layout.getting_starred_tab_indikator, null));
            // The tab is registered with the class of the page fragment that getItem(i) returns
            // for that index.
            whyLordedexMePagerAdapter.addTab(spec, whyLordedexMePagerAdapter.getItem(i).getClass(), null);
        }
        // The listener is attached after tab 0 is selected, so this first selection does not run
        // it or tabButtonsState.
        whyLordedexMeTabHost.setCurrentTab(0);
        whyLordedexMeTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                whyLordedexMePagerAdapter.onTabChanged(tabId);
                tabButtonsState(Integer.valueOf(tabId));
            }
        });
    }
}
