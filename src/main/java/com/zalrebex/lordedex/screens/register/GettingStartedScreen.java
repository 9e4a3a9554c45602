/*
 * Drives the getting-started walkthrough by tying a ViewPager and a TabHost together through a
 * GettingStartedPagerAdapter, with previous and next buttons stepping the adapter's current
 * position. Tab changes feed the adapter and recolor the buttons. Pressing next on the last of the
 * five pages hands control to the hosting activity through gettingStartedEnded. The adapter must
 * exist before the tab host is filled, and a configuration change swaps in a fresh adapter that
 * later clicks and tab changes pick up through the shared field.
 */
package com.zalrebex.lordedex.screens.register;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

public class GettingStartedScreen extends BaseScreen {
    private final String TAG = GettingStartedScreen.class.getCanonicalName();

    private ViewPager mViewPager;
    private TabHost gettingStartedTabHost;
    private TextView previewButton;
    private TextView nextButton;
    /**
     * Number of tabs created; it matches the page indices 0 to 4 and the last-page index 4 used by
     * the next button and tabButtonsState.
     */
    private final int GETTING_STARTED_PAGE_COUNT = 5;
    private RegistrationManager mScreenManager;
    private GettingStartedPagerAdapter gettingStartedPagerAdapter;
    private int color_grey;
    private int color_main;

    //==============================================================
    //========================ACTIVITY MANAGEMENT===================
    //==============================================================

    public GettingStartedScreen() {

        LordedexMeLog.i(TAG,"Constructor");

        // Both colors are resolved once from the application context, so they are ready before any
        // view exists. color_grey is the default next-button text color and color_main marks the
        // last page.
        this.color_grey = ContextCompat.getColor(LordedexMeApplication.getContext(), R.color.app_gray_3);
        this.color_main = ContextCompat.getColor(LordedexMeApplication.getContext(), R.color.app_main_color);
    }

    /**
     * Get screen Manager to perform actions
     */
    public RegistrationManager getScreenManager(){
        // The host must be a RegistrationActivity, otherwise the cast throws ClassCastException;
        // the returned object is the activity itself, seen as its RegistrationManager.
        return (RegistrationActivity) this.getActivity();
    }

    //==============================================================
    //============================VIEW==============================
    //==============================================================
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        LordedexMeLog.i(TAG,"onCreateView");

        View registrationIntroductionScreenView = inflater.inflate(R.layout.getting_started_screen,container, false);
        this.getScreenManager().setTitle(R.string.titel_pinngleme);
        this.getScreenManager().setToolbarVisibility(false);


        this.mViewPager = registrationIntroductionScreenView.findViewById(R.id.view_pager);
        this.gettingStartedTabHost = registrationIntroductionScreenView.findViewById(R.id.tab_host);
        this.previewButton = registrationIntroductionScreenView.findViewById(R.id.prev_button_id);
        // The walkthrough starts on page 0, where there is nothing to go back to. The tab listener
        // is not attached yet, and setCurrentTab(0) runs before it is, so this visibility is set
        // by hand.
        this.previewButton.setVisibility(View.GONE);
        this.nextButton = registrationIntroductionScreenView.findViewById(R.id.next_button_id);

        this.gettingStartedPagerAdapter = new GettingStartedPagerAdapter(this.getFragmentManager(),this.getActivity(),this.gettingStartedTabHost,this.mViewPager);
        this.mViewPager.setAdapter(this.gettingStartedPagerAdapter);

        for (int i=0; i<this.gettingStartedPagerAdapter.getCount();i++){
            this.gettingStartedPagerAdapter.getItem(i);
        }

        // Runs after setAdapter because setUpTabHost registers every tab spec on the adapter; null
        // is passed so tab indicators are inflated without a parent.
        this.setUpTabHost(null);

        this.previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The guard keeps the position from going below 0, so on page 0 the click does
                // nothing.
                if(gettingStartedPagerAdapter.getCurrentPosition() > 0) {
                    gettingStartedPagerAdapter.onPageSelected(gettingStartedPagerAdapter.getCurrentPosition() - 1);
                }
            }
        });
        this.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Any forward step leaves page 0, so the previous button is shown before moving.
               if (!previewButton.isShown()){
                previewButton.setVisibility(View.VISIBLE);
               }
                // Position 4 is the last page. For example, at position 2 the click selects 3, but
                // at 4 it ends the walkthrough instead of selecting 5.
                if(gettingStartedPagerAdapter.getCurrentPosition() == 4){
                    getScreenManager().gettingStartedEnded();
                }
                else {
                    gettingStartedPagerAdapter.onPageSelected(gettingStartedPagerAdapter.getCurrentPosition() + 1);
                }
            }
        });



        return registrationIntroductionScreenView;
    }

    /**
     * Refresh button texts and recreate the pager adapter on configuration change
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.previewButton.setText(getString(R.string.prev_btn));
        this.nextButton.setText(getString(R.string.next_btn));
        // The new adapter gets the same tab host and pager. The click and tab listeners read this
        // field, so they use this adapter from now on.
        this.gettingStartedPagerAdapter = new GettingStartedPagerAdapter(this.getFragmentManager(),this.getActivity(),this.gettingStartedTabHost,this.mViewPager);
        this.mViewPager.setAdapter(this.gettingStartedPagerAdapter);
        for (int i=0; i<this.gettingStartedPagerAdapter.getCount();i++){
            this.gettingStartedPagerAdapter.getItem(i);
        }


    }

    //==============================================================
    //============================TABHOST===========================
    //==============================================================
    private void setUpTabHost(ViewGroup container){
        // TabHost.setup() must run before tabs are added when the host is not inside a
        // TabActivity.
        this.gettingStartedTabHost.setup();

        for (int i = 0; i < GETTING_STARTED_PAGE_COUNT; i++) {
            // Tab ids are the page indices as strings, "0" to "4", which the tab listener parses
            // back with Integer.valueOf.
            TabHost.TabSpec tabSpec = this.gettingStartedTabHost.newTabSpec("" + i);
            RelativeLayout relativeLayout = (RelativeLayout) this.getActivity().getLayoutInflater().inflate(R.layout.getting_starred_tab_indikator,container,false);
            tabSpec.setIndicator(relativeLayout);
            this.gettingStartedPagerAdapter.addTab(tabSpec,this.gettingStartedPagerAdapter.getItem(i).getClass(),null);
        }

        this.gettingStartedTabHost.setCurrentTab(0);
        this.gettingStartedTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                gettingStartedPagerAdapter.onTabChanged(tabId);
                tabButtonsState(Integer.valueOf(tabId));
            }
        });


    }

    /**
     * Change Button Colors Depend on Current Tab Position
     */
    private void tabButtonsState(int position){
        // The next text stays grey unless the last page is shown. Position 4 turns it to the main
        // color, position 0 hides previous, and every other position shows previous.
        int nextColor = this.color_grey;
        switch (position){
            case 0:
                this.previewButton.setVisibility(View.GONE);
                break;

            case 4:
                nextColor = this.color_main;
                this.previewButton.setVisibility(View.VISIBLE);
                break;

            default:
                this.previewButton.setVisibility(View.VISIBLE);

                break;

        }

        this.nextButton.setTextColor(nextColor);

    }

}
