/*
 * Hosts one fragment, picked at launch from a Class extra. onCreate installs the toolbar as the
 * action bar with an up arrow and then calls initFragment. initFragment either opens the main
 * activity instead, when two stored configuration flags are both set, or creates the fragment,
 * titles the action bar for its type and places it in the main container. The static sInstance
 * points at the instance from initFragment until onDestroy. The options menu adds an edit action
 * only for the contact-info fragment and passes that action on to it.
 */
package com.zalrebex.lordedex.screens;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.MainLordedexMeActivity;
import com.zalrebex.lordedex.LordedexMeMainApplication;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.screens.contacts.ScreenInfoContact;
import com.zalrebex.lordedex.screens.recent.ScreenRecentInfo;
import com.zalrebex.lordedex.screens.settings.free.minutes.RateGetFragment;
import com.zalrebex.lordedex.screens.settings.free.minutes.ScreenMyFreeMinutes;
import com.zalrebex.lordedex.screens.settings.free.minutes.SendGiftMinutesFragment;
import com.zalrebex.lordedex.screens.settings.free.minutes.UserPromotionsFragment;
import com.zalrebex.lordedex.screens.settings.more.settings.AboutCreditFragment;
import com.zalrebex.lordedex.screens.settings.more.settings.BlockListFragment;
import com.zalrebex.lordedex.screens.settings.more.settings.ChatSettingsFragment;
import com.zalrebex.lordedex.screens.settings.more.settings.GlobalSettingsFragment;
import com.zalrebex.lordedex.screens.settings.more.settings.LowDataUsageFragment;
import com.zalrebex.lordedex.screens.settings.more.settings.NotificationSettingsFragment;
import com.zalrebex.lordedex.screens.settings.more.settings.PrivacySettingsFragment;
import com.zalrebex.lordedex.screens.settings.more.settings.ReferralCodeFragment;
import com.zalrebex.lordedex.screens.settings.more.settings.ScreenMyAccount;
import com.zalrebex.lordedex.screens.settings.more.settings.SettingsFragment;
import com.zalrebex.lordedex.screens.settings.roaming.ScreenAddRoaming;
import com.zalrebex.lordedex.screens.settings.roaming.ScreenEditRoaming;
import com.zalrebex.lordedex.screens.settings.roaming.ScreenMyRoamings;
import com.zalrebex.lordedex.screens.sms.AppModeNotifierActivity;
import com.zalrebex.lordedex.screens.sms.ForwardMessageFragment;
import com.zalrebex.lordedex.screens.sms.GroupMsgStatusInfoScreen;
import com.zalrebex.lordedex.screens.utils.ScreenCountryList;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

/**
 * Hosts one fragment whose class comes in the "com.zalrebex.lordedex.FragmentName" extra, and titles
 * the toolbar after that fragment's type.
 */
public class BaseFragmentActivity extends AppModeNotifierActivity {

    /**
     * Set only by initFragment. It stays null if the extra is missing, instantiation fails or
     * launch is diverted, so the menu code checks it before use.
     */
    private Fragment mFragment;
    /**
     * Static and non-final. initFragment overwrites it with the hosted fragment's canonical name,
     * so it is shared across instances and also serves as the fragment transaction tag.
     */
    private static String TAG = BaseFragmentActivity.class.getCanonicalName();
    private String mFragmentName;
    private Menu mMenu;
    /**
     * Written by initFragment and cleared in onDestroy. The subclass declares its own field of the
     * same name, so this one is set for subclass instances too.
     */
    public static BaseFragmentActivity sInstance;
    public static final int COUNTRY_LIST_REQUEST_CODE = 1915;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LordedexMeLog.i(TAG, "aaaaaaaaa oncreate");
        setContentView(R.layout.base_fragment_activity);
        // From API 21 the separate shadow view is hidden; on older versions it stays visible. The
        // layout may lack the view, hence the null check.
        if (Build.VERSION.SDK_INT >= 21) {
            View shadow = this.findViewById(R.id.toolbar_shadow);
            if(null != shadow) {
                shadow.setVisibility(View.GONE);
            }
        }
        // getSupportActionBar returns the toolbar only after this call, so the calls below and the
        // titling in initFragment depend on this order.
        setSupportActionBar((Toolbar) this.findViewById(R.id.toolbar));
        getSupportActionBar().setShowHideAnimationEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Runs last, so ActionBarByFragment finds the action bar already installed.
        initFragment();
    }

    @Override
    public boolean processKeyDown(int id, KeyEvent event) {
        return super.processKeyDown(id, event);
    }

    /**
     * Any exception is only logged, leaving the container empty. For example, a missing extra
     * makes fname null and getCanonicalName throws, and a class that cannot be instantiated does
     * the same. sInstance is set afterwards in every case.
     */
    protected void initFragment() {
        Intent intent = getIntent();
        try {
            Class<?> fname = (Class<?>)intent.getSerializableExtra("com.zalrebex.lordedex.FragmentName");
            // Replaces the shared static TAG, so later log lines in every instance, and the
            // transaction tag below, use this fragment's canonical name.
            TAG = fname.getCanonicalName();
            // When both flags are set, the language-change flag is reset and the main activity
            // opens instead of a fragment; this activity then finishes.
            if (Engine.getInstance().getConfigurationService().getBoolean("continue", false) && Engine.getInstance().getConfigurationService().getBoolean(LordedexMeConstants.IS_LANGUAGE_CHANGE, false)) {
                // The language-change flag is cleared before redirecting, so the next launch with
                // the same intent hosts the fragment normally.
                Engine.getInstance().getConfigurationService().putBoolean(LordedexMeConstants.IS_LANGUAGE_CHANGE, false, true);
                Context context = LordedexMeMainApplication.getContext();
                this.startActivity(new Intent(context, MainLordedexMeActivity.class));
                finish();
            } else {
                LordedexMeLog.i("BaseFragmentActivity", TAG + "================");
                // Creates the fragment through its no-argument constructor with no arguments
                // bundle; the intent's extras are not handed to it here.
                this.mFragment = Fragment.instantiate(this, fname.getName());
                this.mFragmentName = fname.getSimpleName();
                // The title is set before the transaction is committed, independent of when the
                // fragment's view is created.
                ActionBarByFragment(mFragment);
                // replace discards whatever occupies main_layout_general. No back-stack entry is
                // added, so back leaves the activity instead of popping the fragment. commit runs
                // the transaction asynchronously.
                this.getSupportFragmentManager().beginTransaction().replace(R.id.main_layout_general, this.mFragment, TAG).commit();
            }
        } catch (Exception e) {
            LordedexMeLog.w(TAG, e.getMessage());
        }
        // Reached even when the try block threw or the activity was redirected and is finishing.
        sInstance = this;
    }

    /**
     * Maps the fragment's runtime type to a title resource. The checks run in order and the first
     * match wins, so a fragment extending several listed types takes the earliest. Unlisted types
     * keep the default app title; the country list and gift-minutes screens get no_title.
     */
    private void ActionBarByFragment(Fragment fragment) {
        if (getSupportActionBar() == null) {
            return;
        }
        int titleResId = R.string.titel_pinngleme;

        if (fragment instanceof ReferralCodeFragment) {
            titleResId = R.string.settings_referral_menu_title;
        } else if (fragment instanceof ScreenMyAccount) {
            titleResId = R.string.title_account;
        } else if (fragment instanceof SettingsFragment) {
            titleResId = R.string.action_settings;
        } else if (fragment instanceof UserPromotionsFragment) {
            titleResId = R.string.title_my_minutes;
        } else if (fragment instanceof ScreenMyRoamings) {
            titleResId = R.string.my_free_Roamings;
        } else if (fragment instanceof ScreenAddRoaming) {
            titleResId = R.string.add_new_number_roaming;
        } else if (fragment instanceof ScreenCountryList) {
            titleResId = R.string.no_title;
        } else if (fragment instanceof ScreenEditRoaming) {
            titleResId = R.string.title_roaming;
        } else if (fragment instanceof ChatSettingsFragment) {
            titleResId = R.string.chat_settings;
        } else if (fragment instanceof PrivacySettingsFragment) {
            titleResId = R.string.privacy_settings;
        } else if (fragment instanceof NotificationSettingsFragment) {
            titleResId = R.string.notification_settings;
        } else if (fragment instanceof GlobalSettingsFragment) {
            titleResId = R.string.action_settings;
        } else if (fragment instanceof LowDataUsageFragment) {
            titleResId = R.string.low_bandwidch_mode_title;
        } else if (fragment instanceof AboutCreditFragment) {
            titleResId = R.string.title_about_credit;
        } else if (fragment instanceof ScreenMyFreeMinutes) {
            titleResId = R.string.title_my_minutes;
        } else if (fragment instanceof BlockListFragment) {
            titleResId = R.string.block_contact_header;
        } else if (fragment instanceof ScreenInfoContact || fragment instanceof ScreenRecentInfo) {
            titleResId = R.string.info_title;
        } else if (fragment instanceof RateGetFragment) {
            titleResId = R.string.rate_get_text_btn;
        } else if (fragment instanceof SendGiftMinutesFragment) {
            titleResId = R.string.no_title;
        } else if (fragment instanceof ForwardMessageFragment) {
            // Only the forward screen lets the launcher choose its title, through an int resource
            // id extra, falling back to forward_title when the extra is absent.
            titleResId = getIntent().getIntExtra(LordedexMeConstants.FORWARD_MESSAGE_TITLE, R.string.forward_title);
        } else if (fragment instanceof GroupMsgStatusInfoScreen) {
            titleResId = R.string.msg_status_info;
        }
        getSupportActionBar().setTitle(titleResId);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference so a destroyed activity is not kept reachable through it.
        sInstance = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The edit action is inflated only when the contact-info fragment is hosted. Returning true
     * displays the menu in every case, possibly empty.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (mFragment != null && mFragment instanceof ScreenInfoContact ) {
            getMenuInflater().inflate(R.menu.contact_info_page, menu);
        }
        mMenu = menu;
       return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the activity instead of navigating up. The edit action is
        // forwarded to the contact-info fragment and ignored for others. Both cases still reach
        // the superclass, whose result is returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.edit_contact_button:
                if (mFragment != null && mFragment instanceof ScreenInfoContact) {
                    ((ScreenInfoContact)mFragment).editContactClickFunctional();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
