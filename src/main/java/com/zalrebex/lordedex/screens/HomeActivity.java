/*
 * Hosts the main tabbed home screen: four pages (channels, recent calls, contacts, messages) in a
 * ViewPager linked to a TabLayout, a side drawer that shifts the content as it slides, a floating
 * action button whose icon and action follow the current tab, and unread or missed-count badges on
 * three tabs. Lifecycle methods drive it. onCreate builds the tabs and toolbar and reads the
 * launch intent. onResume registers NotificationCenter observers and refreshes the badges, and
 * onPause removes those observers and saves the current tab. Deep-link channel requests are
 * remembered in fields, sent in onResume and finished by the SEND_CHANNEL_INFO_BROADCAST observer.
 * In-app billing is set up in onStart, queried after a successful registration event and released
 * in onStop.
 */
package com.zalrebex.lordedex.screens;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.zalrebex.lordedex.AbstractLordedexMeActivity;
import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.MainLordedexMeActivity;
import com.zalrebex.lordedex.LordedexMeMainApplication;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.adapter.HomeActivityPagerAdapter;
import com.zalrebex.lordedex.billing.utils.IabHelper;
import com.zalrebex.lordedex.billing.utils.IabResult;
import com.zalrebex.lordedex.billing.utils.Inventory;
import com.zalrebex.lordedex.billing.utils.Purchase;
import com.zalrebex.lordedex.billing.utils.SkuDetails;
import com.zalrebex.lordedex.enums.ActivityNavigation;
import com.zalrebex.lordedex.extended.BadgeView;
import com.zalrebex.lordedex.extended.ScrollingFABBehavior;
import com.zalrebex.lordedex.interfaces.SelectedListListener;
import com.zalrebex.lordedex.interfaces.SetVisibilityListener;
import com.zalrebex.lordedex.items.MultiLanguageListItem;
import com.zalrebex.lordedex.screens.channel.chat.PublicChannelInfoScreen;
import com.zalrebex.lordedex.screens.channel.chat.ScreenTabChannels;
import com.zalrebex.lordedex.screens.channel.create.activity.AddChannelActivity;
import com.zalrebex.lordedex.screens.contacts.ScreenInfoContact;
import com.zalrebex.lordedex.screens.contacts.ScreenTabContacts;
import com.zalrebex.lordedex.screens.phone.ScreenDialerActivity;
import com.zalrebex.lordedex.screens.recent.ScreenTabRecent;
import com.zalrebex.lordedex.screens.sms.AppModeNotifierActivity;
import com.zalrebex.lordedex.screens.sms.ScreenChat;
import com.zalrebex.lordedex.screens.sms.ScreenTabSMS;
import com.zalrebex.lordedex.screens.sms.TakePhotoActivity;
import com.zalrebex.lordedex.screens.sms.gallery.LordedexMeFileGalleryActivity;
import com.zalrebex.lordedex.screens.widget.Menu4Home;
import com.zalrebex.lordedex.utils.AlertDialogUtils;
import com.zalrebex.lordedex.utils.AnalyticsEvents;
import com.zalrebex.lordedex.utils.AnalyticsEventsNew;
import com.zalrebex.lordedex.utils.InvitesSender;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.lordedex.utils.SearchUtils;
import com.zalrebex.lordedex.v2.search_channels.SearchChannelsFragment;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.LordedexMeEngine;
import com.zalrebex.pinngleme.core.NotificationCenter;
import com.zalrebex.pinngleme.core.events.LordedexMeEventArgs;
import com.zalrebex.pinngleme.core.events.LordedexMeRegistrationEventArgs;
import com.zalrebex.pinngleme.core.model.contact.Profile;
import me.lordedex.core.utils.arch.ServiceResult;
import com.zalrebex.pinngleme.core.model.sms.ChannelInfoObject;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeConversation;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeGroup;
import com.zalrebex.pinngleme.core.services.ILordedexMeProfileService;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeHTTPServices;
import com.zalrebex.pinngleme.core.signal.LordedexMeAVSession;
import com.zalrebex.pinngleme.core.utils.LordedexMeConfigurationEntry;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

/**
 * Also acts as the release-session listener for call sessions, so the "return to call" bar can be
 * hidden when the last session ends, and as the visibility listener that swaps the toolbar with
 * the selection menu.
 */
public class HomeActivity extends AppModeNotifierActivity implements SetVisibilityListener, LordedexMeAVSession.ReleaseSessionistener, InvitesSender {
    /**
     * Static so other screens can reach the tab bar; it is reassigned each time setupTabsWithBadge
     * runs in a new instance.
     */
    public static TabLayout tabLayout;
    private static final String TAG = HomeActivity.class.getCanonicalName();
    private ViewPager viewPager;
    private BroadcastReceiver mMissedCallReceiver;
    private BroadcastReceiver mSMSReceiver;
    private BroadcastReceiver mSignallingBroadcastReceiver;
    private BroadcastReceiver loginSuccess;
    private BadgeView recentBadge;
    private BadgeView smsBadge;
    private BadgeView channelBadge;
    private DrawerLayout drawer;
    private CoordinatorLayout rootLayout;
    private Menu4Home mSelectedListener;
    private HomeActivityPagerAdapter mTabsAdapter;
    private Toolbar toolbar;
    private View menu4home;
    private View returnToCall;
    private FloatingActionButton mFABButton;
    private FloatingActionButton requestChannelButton;
    private AppBarLayout appbarLayout;
    private AppBarLayout.Behavior behavior;
    /**
     * Weak reference to the live instance so static callers do not keep a destroyed activity in
     * memory; it starts empty, so getInstance returns null until onCreate calls setInstance.
     */
    private static WeakReference<HomeActivity> thisWeak = new WeakReference<>(null);
    /**
     * Set when a SHOW_CHANNEL_INFO navigation arrives; onResume then requests channel info for
     * _channelKey, and the SEND_CHANNEL_INFO_BROADCAST observer clears the flag when it handles
     * the reply, so each request is handled at most once.
     */
    private boolean _isShowChannelInfoAfterBroadcast = false;
    private String _channelKey = "";
    /**
     * Horizontal translation of the content in pixels while the drawer slides; it is saved in
     * onSaveInstanceState and applied again in onCreate, so the content keeps its offset across
     * recreation.
     */
    private float moveFactor = 0f;
    /**
     * Passed on to checkIsFollowerAndStartPublicChannelInfoSceen as isLinkClicked; only when true
     * does that method open the chat or the public channel info screen.
     */
    private boolean isDeepLinkClicked = false;

    /**
     * Package and activity of the companion app started by startWheelOfFortuneApp, plus the intent
     * extra keys used both to recognise an incoming request from it and to hand it the stored
     * login.
     */
    private static final String WHEEL_APP_START_ACTIVITY = "com.zalrebex.lordedex.wheeloffortune.view.WheelActivity";
    private static final String WHEEL_PACKAGE_NAME = "com.zalrebex.lordedex.wheeloffortune";
    private static final String WHEEL_PACKAGE = "WHEEL_PACKAGE";
    private static final String WHEEL_USER = "WHEEL_USER";
    private static final String WHEEL_USER_PASSWORD = "WHEEL_USER_PASSWORD";

    /**
     * Bundle key under which moveFactor survives activity recreation.
     */
    private static final String MOVE_FACTOR = "moveFactor";

    /**
     * Synchronized together with setInstance so a reader never sees a half-replaced reference;
     * returns null once onDestroy has cleared it.
     */
    public static synchronized HomeActivity getInstance() {
        return thisWeak.get();
    }

    public static synchronized void setInstance(HomeActivity thisForeground) {
        thisWeak = new WeakReference<>(thisForeground);
    }

    public void closeDrawer() {
        if (this.drawer != null) {
            this.drawer.closeDrawer(GravityCompat.START);
        }
    }

    /**
     * Back-key handling in priority order: an active call screen first, then an open drawer, then
     * the current tab's expanded search view. Each step returns true to consume the key, and
     * anything not handled goes to the superclass.
     */
    @Override
    public boolean processKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning to the ongoing call takes precedence over every other back action.
            if (LordedexMeAVSession.hasActiveSession()) {
                getScreenService().showCallScreen();
                return true;
            }

            if (this.drawer.isDrawerOpen(GravityCompat.START)) {
                closeDrawer();
                return true;
            }

            // Tab indexes match the order in which setupTabsWithBadge adds the tabs: 0 channels, 1
            // recent, 2 contacts, 3 messages. The channels tab has no search view to collapse.
            switch (this.viewPager.getCurrentItem()) {
                case 0:
                    return super.processKeyDown(keyCode, event);
                case 1:
                    // getFragmentByTabPosition can return null when the page fragment has not been
                    // created yet; the key then falls through to the default handling.
                    ScreenTabRecent screenTabRecent = (ScreenTabRecent) this.mTabsAdapter.getFragmentByTabPosition(1);
                    if (screenTabRecent != null) {
                        if (screenTabRecent.isSearchViewExpanded()) {
                            if (screenTabRecent.collapseSearchView()) {
                                return true;
                            }
                        }
                    }
                    return super.processKeyDown(keyCode, event);
                case 2:
                    ScreenTabContacts screenTabContacts = (ScreenTabContacts) this.mTabsAdapter.getFragmentByTabPosition(2);
                    if (screenTabContacts != null) {
                        if (screenTabContacts.isSearchViewExpanded()) {
                            if (screenTabContacts.collapseSearchView()) {
                                return true;
                            }
                        }
                    }
                    return super.processKeyDown(keyCode, event);
                case 3:
                    ScreenTabSMS screenTabSMS = (ScreenTabSMS) this.mTabsAdapter.getFragmentByTabPosition(3);
                    // On the messages tab a multi-selection is cleared before any search view is
                    // collapsed, and the toolbar replaces the selection menu again.
                    if (this.mSelectedListener.isAnySelectedItems()) {
                        this.mSelectedListener.clearSelects();
                        setVisibilityToolbar();
                        return true;
                    }
                    if (screenTabSMS != null) {
                        if (screenTabSMS.isSearchViewExpanded()) {
                            if (screenTabSMS.collapseSearchView()) {
                                return true;
                            }
                        }
                    }
                    return super.processKeyDown(keyCode, event);
                default:
                    return super.processKeyDown(keyCode, event);
            }
        } else {
            return super.processKeyDown(keyCode, event);
        }
    }

    /**
     * Before the superclass runs, this records analytics user properties on a 7 s delay and
     * bounces an incoming wheel request. It then inflates the layout, builds the tabs
     * synchronously, wires the buttons and drawer, applies launch-intent navigation and publishes
     * the instance.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //On application update - stop the engine and start the update activity
        if (!LordedexMeMainApplication.getInstance().checkForUpdates()) {
            LordedexMeEngine.getInstance().stop();
            LordedexMeMainApplication.getInstance().startUpdateActivity(-1);
        }
        LordedexMeLog.custom("START_APPLICATION", getClass().getSimpleName() + " | onCreate() : 1");
        // A pending language-change flag is consumed here, so it affects only the first home
        // screen created after the change.
        if (Engine.getInstance().getConfigurationService().getBoolean(LordedexMeConstants.IS_LANGUAGE_CHANGE, false)) {
            Engine.getInstance().getConfigurationService().putBoolean(LordedexMeConstants.IS_LANGUAGE_CHANGE, false, true);
        }

        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 7000 ms after onCreate on the main thread's queue. Null sticker buckets or
                // a null contact set are reported as a count of zero.
                String langCode = LordedexMeEngine.getInstance().getConfigurationService().getString(LordedexMeConstants.LANGUAGE_CODE, "default");
                AnalyticsEventsNew.getInstance().setUserLanguageProperty(langCode);
                int stickerCount = LordedexMeEngine.getInstance().getLordedexMeStickerService().getAllBuckets() == null ? 0 : LordedexMeEngine.getInstance().getLordedexMeStickerService().getAllBuckets().size();
                AnalyticsEventsNew.getInstance().setUserStickerPackCountProperty(stickerCount);
                String contactCount = LordedexMeEngine.getInstance().getContactService().getContactsSet() != null ? String.valueOf(LordedexMeEngine.getInstance().getContactService().getContactsSet().size()) : "0";
                AnalyticsEventsNew.getInstance().setUserContactsCountProperty(contactCount);
                String countLordedexMeContacts = LordedexMeEngine.getInstance().getContactService().getLordedexMeContactsCount().toString();
                AnalyticsEventsNew.getInstance().setUserLordedexContactsCountProperty(countLordedexMeContacts);
            }
        }, 7000);

        // The release-session listener is set after super.onCreate and cleared in onDestroy, so
        // session removals reach only a living instance.
        super.onCreate(savedInstanceState);
        LordedexMeAVSession.setReleaseSessionistener(this);

        // A recreated activity restores the drawer offset, which is applied to rootLayout right
        // after the layout is inflated.
        if (savedInstanceState != null){
            moveFactor = savedInstanceState.getFloat(MOVE_FACTOR);
        }

        // An ACTION_SEND intent whose WHEEL_PACKAGE extra names the wheel package is a request
        // from that app. The credentials are handed over and this activity finishes. Because
        // finish() does not return, the rest of onCreate still runs.
        if (getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_SEND) && getIntent().getStringExtra(WHEEL_PACKAGE) != null && getIntent().getStringExtra(WHEEL_PACKAGE).equals(WHEEL_PACKAGE_NAME)) {
            startWheelOfFortuneApp();
            finish();
        }

        setContentView(R.layout.home_activity);

        appbarLayout = (AppBarLayout) findViewById(R.id.layout_top);
        rootLayout = findViewById(R.id.coordinator);

        // Keeps the content shifted by the saved drawer offset; with no saved state moveFactor is
        // 0, so there is no shift.
        rootLayout.setTranslationX(moveFactor);

        requestChannelButton = (FloatingActionButton) findViewById(R.id.requestChannelButton);
        mFABButton = (FloatingActionButton) findViewById(R.id.fabButton);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        returnToCall = findViewById(R.id.return_to_call_tv);
        menu4home = findViewById(R.id.linear_layout_menu_4_home);

        // run() is called directly rather than start(), so no new thread is created. Since
        // onCreate is on the UI thread, runOnUiThread executes setupTabsWithBadge at once.
        // viewPager, tabLayout and the badges therefore exist before the lines below use them, for
        // example viewPager.setCurrentItem(2).
        final Thread th = new Thread() {
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setupTabsWithBadge();
                    }
                });
            }
        };
        th.run();

        // Derives the sticker row width as a quarter of the stored screen width, for example 1080
        // / 4 = 270. When no width is stored the default 0 gives 0.
        getConfigurationService().putInt("STICKER_ROW_WIDHT.com.beint.lordedex.core.c.b", getConfigurationService().getInt("SCREEN_WIDHT.com.beint.lordedex.core.c.b", 0) / 4);

        if (getConfigurationService().getBoolean(LordedexMeConstants.SHOW_STATUS_ICON, true)) {
            getConfigurationService().putBoolean(LordedexMeConstants.SHOW_STATUS_ICON, false, true);
        }

        // NUMPAD_STRING is false here, matching the default messages tab; onTabSelected later sets
        // it true for any other tab.
        getConfigurationService().putBoolean(LordedexMeConstants.NUMPAD_STRING, false, true);
        LordedexMeLog.custom("START_APPLICATION", getClass().getSimpleName() + " | onCreate() : 2");
        // The display height is recorded only once, while the stored value is still the default 0.
        if (getConfigurationService().getInt(LordedexMeConfigurationEntry.DISPLAY_SIZE, 0) == 0) {
            getConfigurationService().putInt(LordedexMeConfigurationEntry.DISPLAY_SIZE, LordedexMeUtils.getHeight(this), true);
        }
        LordedexMeLog.custom("START_APPLICATION", getClass().getSimpleName() + " | onCreate() : 2.1");
        LordedexMeLog.custom("START_APPLICATION", getClass().getSimpleName() + " | onCreate() : 2.2");
        // Menu4Home drives the multi-select menu bar that setVisibilityMenu and
        // setVisibilityToolbar swap with the toolbar; processKeyDown and the page listener ask it
        // about and clear the selection.
        mSelectedListener = new Menu4Home(this.menu4home, this);
        mFABButton.setOnClickListener(fabClickLisnener);
        requestChannelButton.setOnClickListener(requestChannelButtonClickListner);
        // Tapping the bar opens the call screen and hides the bar; it is shown only if a session
        // is already active when the screen is created.
        returnToCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getScreenService().showCallScreen();
                returnToCall.setVisibility(View.GONE);
            }
        });

        LordedexMeLog.custom("START_APPLICATION", getClass().getSimpleName() + " | onCreate() : 3");

        if (LordedexMeAVSession.hasActiveSession()) {
            returnToCall.setVisibility(View.VISIBLE);
        }

        setSupportActionBar(toolbar);
        getSupportActionBar().setShowHideAnimationEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        this.drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // A second toggle is built here, but only drawerToggle below is registered on the drawer,
        // so these overrides receive no drawer events.
        ActionBarDrawerToggle ordinaryDrawer = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.open, R.string.close) {
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                HomeActivity homeActivity = HomeActivity.getInstance();
                if (homeActivity != null) {
                    InputMethodManager inputMethodManager = (InputMethodManager) homeActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (drawerView != null) {
                        inputMethodManager.hideSoftInputFromWindow(drawerView.getWindowToken(), 0);
                    }
                }
                sendBroadcast(new Intent("com.zalrebex.lordedex.GET_BALANCE_REQUEST"));
                NotificationCenter.INSTANCE.postNotificationName(NotificationCenter.NotificationType.GET_BALANCE_REQUEST, new Intent("com.zalrebex.lordedex.GET_BALANCE_REQUEST"));
            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                super.onConfigurationChanged(newConfig);
            }
        };

        // SmoothActionBarDrawerToggle moves the content with the drawer; syncState aligns the
        // hamburger icon with the drawer's current open or closed state.
        ActionBarDrawerToggle drawerToggle = new SmoothActionBarDrawerToggle(this, drawer, toolbar, R.string.open, R.string.close);
        drawer.setDrawerListener(drawerToggle);
        drawerToggle.syncState();
        // Interprets the launch intent's action extra before the badges and tab-dependent logic
        // run; it may finish this activity or change the saved tab position.
        checkCalling(getIntent());
        notifyUnreadMessages();
        // After this call IS_FROM_FIRST_LOGIN is always false (see showFreeMinutes), so the
        // condition below reduces to "continue" not being set yet.
        showFreeMinutes();
        if (!getConfigurationService().getBoolean("continue", false) || getConfigurationService().getBoolean("IS_FROM_FIRST_LOGIN", false)) {
            // Right after a login the contacts page (index 2) is shown. Below Android 6.0 a Google
            // Play services problem is reported with the library's error dialog, using request
            // code 69.
            if (MainLordedexMeActivity.getArguments().getBoolean("com.zalrebex.lordedex.fromLogin", false)) {
                viewPager.setCurrentItem(2);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
                    if (resultCode != ConnectionResult.SUCCESS) {
                        GooglePlayServicesUtil.getErrorDialog(resultCode, this, 69).show();
                    }
                }
            }
            // "continue" is persisted only once signalling is registered, so the first-login
            // branch keeps running on later launches until that happens.
            if (getSignallingService().isRegistered()) {
                getConfigurationService().putBoolean("continue", true, true);
            }
            getConfigurationService().putBoolean("isRegistred", true, true);
        }
        // Published only after the views and tabs exist, so static callers of getInstance never
        // see a half-built screen.
        setInstance(this);
        // Extras of the launch intent may request a specific screen; onNewIntent does the same for
        // intents that arrive later.
        if (getIntent().getExtras() != null) {
            SwitchScreenIfNeeded(getIntent().getExtras());
        }
        LordedexMeLog.custom("START_APPLICATION", getClass().getSimpleName() + " | onCreate() : 4");
    }


    /**
     * Hands the stored login and password to the companion app only when its signing certificate
     * matches this app's, as checked by PackageManager.checkSignatures; on a mismatch it logs and
     * returns without starting anything.
     */
    private void startWheelOfFortuneApp(){
        if (getPackageManager().checkSignatures(getPackageName(), WHEEL_PACKAGE_NAME) != PackageManager.SIGNATURE_MATCH) {
            LordedexMeLog.e(TAG, "Wheel package signature does not match");
            return;
        }
        Intent wheelIntent = new Intent(Intent.ACTION_SEND);
        // Both values are read with a null default, so missing credentials are sent as null
        // extras.
        String login = LordedexMeEngine.getInstance().getConfigurationService().getString("IDENTITY_USERNAME.com.beint.lordedex.core.c.b", null);
        String password = LordedexMeEngine.getInstance().getConfigurationService().getString("IDENTITY_PASSWORD.com.beint.lordedex.core.c.b", null);

        wheelIntent.putExtra(WHEEL_USER, login);
        wheelIntent.putExtra(WHEEL_USER_PASSWORD, password);

        // Sets an explicit component, so only that package's activity can receive the intent.
        wheelIntent.setClassName(WHEEL_PACKAGE_NAME, WHEEL_APP_START_ACTIVITY);
        startActivity(wheelIntent);
    }


    /**
     * Dispatches on the ActivityNavigation value stored under the NAVIGATION_TYPE key; a bundle
     * without the key, or with a null value, changes nothing.
     */
    private void SwitchScreenIfNeeded(Bundle b) {
        if (b.containsKey("com.zalrebex.lordedex.NAVIGATION_TYPE")) {
            ActivityNavigation type = (ActivityNavigation) b.get("com.zalrebex.lordedex.NAVIGATION_TYPE");
            if (type != null) {
                switch (type) {
                    case SHOW_CONTACT:
                        getScreenService().showFragment(ScreenInfoContact.class, b);
                        break;
                    // An already open conversation, together with any camera or gallery screens
                    // above it, is finished first, so the new chat starts fresh with this bundle.
                    case SHOW_CHAT:
                        Intent chatIntent = new Intent(this, ConversationActivity.class);
                        if (ConversationActivity.getInstance() != null) {
                            ConversationActivity.getInstance().finish();
                            if (TakePhotoActivity.getInstance() != null)
                                TakePhotoActivity.getInstance().finish();
                            LordedexMeFileGalleryActivity.finishInstance();
                        }
                        chatIntent.putExtras(b);
                        // With SINGLE_TOP, a conversation already at the top of the stack receives
                        // the intent through onNewIntent instead of being created again.
                        chatIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(chatIntent);
                        break;
                    // Nothing opens yet: onResume sends the channel-info request for the stored
                    // key, and the SEND_CHANNEL_INFO_BROADCAST observer opens the screen once the
                    // reply arrives.
                    case SHOW_CHANNEL_INFO:
                        _channelKey = b.getString("jid");
                        _isShowChannelInfoAfterBroadcast = true;
                        isDeepLinkClicked = true;
                        break;
                    case INVITES:
                        inviteFriends(this);
                        break;
                    case LANGUAGES:
                        showLanguagesDialog();
                        break;
                }
            }
        }
    }

    private void showLanguagesDialog() {
    }

    /**
     * Builds one list item per entry of the two parallel resource arrays, marking the entry whose
     * code equals the stored LANGUAGE_CODE. The code array must be at least as long as the name
     * array. When the stored value is "default" and no code equals it, no item is active.
     */
    protected List<MultiLanguageListItem> getMultiLanguageList() {
        List<MultiLanguageListItem> list = new ArrayList<MultiLanguageListItem>();
        String[] languageNames = this.getResources().getStringArray(R.array.language_arrays);
        String[] languagecod = this.getResources().getStringArray(R.array.language_cod);
        String activeLanuage = this.getConfigurationService().getString(LordedexMeConstants.LANGUAGE_CODE, "default");
        for (int i = 0; i < languageNames.length; i++) {
            MultiLanguageListItem item = new MultiLanguageListItem();
            item.setLanguageName(languageNames[i]);
            item.setLanguageCod(languagecod[i]);
            if (activeLanuage.equals(languagecod[i])) {
                item.setActiveLanguage(true);
            } else {
                item.setActiveLanguage(false);
            }
            list.add(item);
        }
        return list;
    }

    /**
     * Finds or creates the conversation for the channel on a background thread, then on the UI
     * thread opens it as a chat when the role is not "0", or the public channel info screen when
     * it is. It does nothing before the tabs exist, because viewPager is still null then.
     */
    public void checkIsFollowerAndStartPublicChannelInfoSceen(final ChannelInfoObject channelInfoObject, final boolean isLinkClicked) {

        if (viewPager == null) {
            return;
        }

        new AsyncTask<Void, Void, LordedexMeConversation>() {
            @Override
            protected LordedexMeConversation doInBackground(Void... params) {
                // A missing conversation is created with an INFO_NEEDED group marker and the
                // channel subject as name. setInfo is false when the conversation id contains the
                // current username and true otherwise.
                LordedexMeConversation conv = getStorageService().getConversationItemByChat(channelInfoObject.getRoomName());
                if (conv == null) {
                    conv = getStorageService().createOrGetConversationForGroup(channelInfoObject.getRoomName());
                    if (conv.getLordedexMeGroup() == null) {
                        conv.setLordedexMeGroup(new LordedexMeGroup());
                    }
                    conv.getLordedexMeGroup().addToStateSet(LordedexMeGroup.GroupState.INFO_NEEDED);
                    conv.getLordedexMeGroup().setFiledName(channelInfoObject.getSubject());

                    if (conv.getConversationJid().contains(SearchUtils.getUsername())) {
                        conv.setInfo(false);
                    } else {
                        conv.setInfo(true);
                    }

                    getStorageService().updateLordedexMeConversation(conv);
                } else {
                    // For an existing conversation only the username case is written back; other
                    // conversations keep their stored info flag.
                    if (conv.getConversationJid().contains(SearchUtils.getUsername())) {
                        conv.setInfo(false);
                        getStorageService().updateLordedexMeConversation(conv);
                    }
                }

                return conv;
            }

            @Override
            protected void onPostExecute(final LordedexMeConversation conversation) {
                super.onPostExecute(conversation);

                // getRole() must not be null here. Any role other than "0" opens the chat
                // directly, posted to the pager so it runs after pending layout work.
                if (!channelInfoObject.getRole().equals("0")) {
                    viewPager.post(()-> {
                        if (isLinkClicked) {
                            getMessagingService().setCurrChat(conversation);
                            Bundle arguments = new Bundle();
                            arguments.putString("com.zalrebex.lordedex.CHANNEL_INFO_ROOM_NAME", conversation.getConversationJid());
                            arguments.putString("com.zalrebex.lordedex.CHANNEL_INFO_SUBJECT", channelInfoObject.getSubject());
                            getScreenService().showFragment(ScreenChat.class, arguments);
                        }
                    });
                } else {
                    // Without a network connection a toast is shown and nothing opens, even when a
                    // link was clicked.
                    if (!LordedexMeApplication.isNetworkConnected()) {
                        BaseScreen.showCustomToast(HomeActivity.this, R.string.not_connected);
                        return;
                    }
                    if (isLinkClicked) {
                        Intent intent = new Intent(HomeActivity.this, PublicChannelInfoScreen.class);
                        intent.putExtra("com.zalrebex.lordedex.CHANNEL_INFO_ROOM_NAME", channelInfoObject.getRoomName());
                        intent.putExtra("com.zalrebex.lordedex.CHANNEL_INFO_SUBJECT", channelInfoObject.getSubject());
                        // CLEAR_TOP removes activities above an existing instance of the info
                        // screen, so repeated link taps do not stack copies.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                }
            }
        }.execute();
    }

    /**
     * Adds the four tabs in fixed order (0 channels, 1 recent, 2 contacts, 3 messages) and binds
     * the pager to them. It installs long-press "mark all as read" dialogs, restores the saved
     * tab, and creates badges whose indexes must match the tab order.
     */
    private void setupTabsWithBadge() {
        LordedexMeLog.custom("START_APPLICATION", getClass().getSimpleName() + " | setupTabsWithBadge() : 5");
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setCustomView(R.layout.tab_indicator_channels).setIcon(R.drawable.tab_channels));
        tabLayout.addTab(tabLayout.newTab().setCustomView(R.layout.tab_indicator_recent).setIcon(R.drawable.tab_recent));
        tabLayout.addTab(tabLayout.newTab().setCustomView(R.layout.tab_indicator_contacts).setIcon(R.drawable.tab_contacts));
        tabLayout.addTab(tabLayout.newTab().setCustomView(R.layout.tab_indicator_messages).setIcon(R.drawable.tab_messages));

        // The adapter is sized from the tab count, so tab and page indexes correspond one to one.
        HomeActivityPagerAdapter adapter = new HomeActivityPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager = (ViewPager) findViewById(R.id.pager);

        // The TabLayout's first child is the strip of tab views; the listeners are attached to
        // those views, because tabs themselves have no long-press callback.
        LinearLayout tabStrip = ((LinearLayout) tabLayout.getChildAt(0));
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            final int finalI = i;
            tabStrip.getChildAt(i).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // Only the channels (0) and messages (3) tabs react to a long press.
                    // markAllAsRead is called with true for channels and false for chats, and
                    // notifyUnreadMessages then refreshes both badges.
                    if (finalI == 0) {
                        //mark channels as read

                        AlertDialogUtils.getAlertDialog(HomeActivity.this)
                                .setTitle(R.string.mark_as_read_title)
                                .setMessage(R.string.mark_as_read_channel_desc)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //mark channels as read
                                        getStorageService().markAllAsRead(true);
                                        notifyUnreadMessages();
                                    }
                                })
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }

                    if (finalI == 3) {
                        //mark messages as read

                        AlertDialogUtils.getAlertDialog(HomeActivity.this)
                                .setTitle(R.string.mark_as_read_title)
                                .setMessage(R.string.mark_as_read_desc)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        getStorageService().markAllAsRead(false);
                                        notifyUnreadMessages();
                                    }
                                })
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }


                    return true;
                }
            });
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Called with a zero offset when the pager is settled on a page, so any
                // multi-selection is dropped as soon as a swipe ends or starts from rest.
                if (positionOffset == 0 && positionOffsetPixels == 0) {
                    mSelectedListener.clearSelects();
                }
            }

            @Override
            public void onPageSelected(int newPosition) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        LordedexMeLog.custom("START_APPLICATION", getClass().getSimpleName() + " | setupTabsWithBadge() : 6");
        mTabsAdapter = adapter;
        viewPager.setAdapter(mTabsAdapter);
        // With a limit of 4, all four pages stay alive, so getFragmentByTabPosition can find any
        // tab's fragment once it has been created.
        viewPager.setOffscreenPageLimit(4);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // Restores the last tab saved by onPause, onTabSelected or checkCalling; the messages tab
        // (3) is the default.
        int currPosition = MainLordedexMeActivity.getArguments().getInt("com.zalrebex.lordedex.CURRENT_TAB_POSITION", 3);

        viewPager.setCurrentItem(currPosition);
        // set fab button drawable base on current tab
        setBarTitleByTab(currPosition);
        // Title and button are set here for the initial tab, because onTabSelected does not fire
        // for it.
        setFABButtonByTab(currPosition);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Every tab change refreshes the title and button, syncs the pager, and saves the
                // position so onPause, setMissedBadge and a later onCreate return to it.
                ScrollingFABBehavior.hideShow(mFABButton, -1);
                int currPosition = tab.getPosition();
                setBarTitleByTab(currPosition);
                setFABButtonByTab(currPosition);
                viewPager.setCurrentItem(currPosition);
                Log.d(TAG, "Current tab C set = " + currPosition);
                MainLordedexMeActivity.getArguments().putInt("com.zalrebex.lordedex.CURRENT_TAB_POSITION", currPosition);
                // On the channels tab with an empty list, a one-time tooltip points at the search
                // button after 1700 ms. The TOOLTIP_TOP_CHANNELS flag is stored only when the
                // tooltip is dismissed, so it reappears until then.
                if (currPosition == 0 && ScreenTabChannels.getmAdapter() != null) {
                    Log.d(TAG, "Empty: " + ScreenTabChannels.getmAdapter());
                    new Handler(HomeActivity.this.getMainLooper()).postDelayed(() -> {
                        // The adapter is read again when the delayed task runs, 1700 ms after the
                        // check on the line above.
                        if (ScreenTabChannels.getmAdapter().getCount() == 0) {
                            boolean isTooltipShown = Engine.getInstance().getConfigurationService().getBoolean("TOOLTIP_TOP_CHANNELS", false);
                            if (!isTooltipShown) {
                                new SimpleTooltip.Builder(HomeActivity.this)
                                        .anchorView(mFABButton)
                                        .text(getString(R.string.tooltip_top_channels))
                                        .gravity(GravityCompat.START)
                                        .animated(true)
                                        .transparentOverlay(false)
                                        .textColor(Color.WHITE)
                                        .backgroundColor(getResources().getColor(R.color.app_main_color))
                                        .arrowColor(getResources().getColor(R.color.app_main_color))
                                        .onDismissListener((it) -> {
                                            Engine.getInstance().getConfigurationService().putBoolean("TOOLTIP_TOP_CHANNELS", true);
                                        })
                                        .build()
                                        .show();
                            }
                        }
                    }, 1700);

                }
                // Opening the recent tab clears the missed-calls count, the launcher icon badge
                // and the tab badge.
                if (currPosition == 1) {
                    getConfigurationService().putInt(LordedexMeConstants.MISSED_CALLS_COUNT, 0);
                    LordedexMeMainApplication.setAppIconBadge(HomeActivity.this);
                    setMissedBadge();
                }

                // Entering the contacts tab asks the contact service for its diffOnly update.
                if (currPosition == 2) {
                    getContactService().diffOnly();
                }

                // NUMPAD_STRING is false only while the messages tab is selected.
                if (currPosition != 3) {
                    getConfigurationService().putBoolean(LordedexMeConstants.NUMPAD_STRING, true, true);
                } else {
                    getConfigurationService().putBoolean(LordedexMeConstants.NUMPAD_STRING, false, true);
                }
            }

            // Leaving the messages tab while items are selected brings the toolbar back; leaving
            // recent clears any missed count that arrived meanwhile.
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                int position = tab.getPosition();

                if (position == 3 && mSelectedListener.isAnySelectedItems()) {
                    setVisibilityToolbar();
                }
                if (position == 1 && getConfigurationService().getInt(LordedexMeConstants.MISSED_CALLS_COUNT, 0) > 0) {
                    getConfigurationService().putInt(LordedexMeConstants.MISSED_CALLS_COUNT, 0);
                    LordedexMeMainApplication.setAppIconBadge(HomeActivity.this);
                    setMissedBadge();
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        LordedexMeLog.custom("START_APPLICATION", getClass().getSimpleName() + " | setupTabsWithBadge() : 7");

        // The third argument is the tab index each badge attaches to: 1 recent, 3 messages, 0
        // channels.
        recentBadge = new BadgeView(this, tabLayout, 1);
        smsBadge = new BadgeView(this, tabLayout, 3);
        channelBadge = new BadgeView(this, tabLayout, 0);
    }

    /**
     * Billing is set up before super.onStart and released in onStop, so a helper exists only while
     * the screen is visible.
     */
    @Override
    protected void onStart() {
        initIab();
        super.onStart();
    }

    @Override
    protected void onStop() {
        // destroyIab throws when a billing operation is still running; the exception is printed
        // and stop continues.
        try {
            destroyIab();
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    /**
     * The listener and the static instance are cleared, so the call code and getInstance stop
     * reaching this activity after it is destroyed.
     */
    @Override
    protected void onDestroy() {
        LordedexMeAVSession.setReleaseSessionistener(null);
        super.onDestroy();
        HomeActivity.setInstance(null);
    }

    /**
     * Disposes the helper only after setup succeeded. iabHelper is nulled in every case where
     * billing is enabled, so a later queryIab does nothing until initIab runs again.
     */
    private void destroyIab() throws IabHelper.IabAsyncInProgressException {
        if (!LordedexMeConstants.IS_GOOG_PLAY_PURCHASE_ENABLED) {
            return;
        }
        if (iabHelper != null && iabStarted) {
            iabHelper.dispose();
            iabStarted = false;
        }
        iabHelper = null;
    }

    /**
     * Intents delivered to the existing instance go through the same call check and navigation as
     * in onCreate.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LordedexMeLog.i(TAG, "!!!!!onNewIntent=" + intent);
        checkCalling(intent);

        if (intent.getExtras() != null) {
            SwitchScreenIfNeeded(intent.getExtras());
        }
    }

    /**
     * Observes registration events. On REGISTRATION_OK it refreshes contacts, fetches or reloads
     * the user's profile and avatar, and queries billing inventory. Non-Intent payloads, other
     * actions and missing event args are ignored.
     */
    private void initSignallingReceiver() {
        NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.ACTION_REGISTRATION_EVENT, eventArgs -> {
            Intent intent = null;
            if (eventArgs instanceof Intent) {
                intent = (Intent) eventArgs;
            }
            if (intent == null) {
                return Unit.INSTANCE;
            }

            if ("com.zalrebex.lordedex.ACTION_REGISTRATION_CHANGED".equals(intent.getAction())) {
                // The event args travel as a parcelable extra; without them the event is only
                // logged.
                LordedexMeRegistrationEventArgs args = intent.getParcelableExtra(LordedexMeEventArgs.EXTRA_EMBEDDED);
                if (args == null) {
                    LordedexMeLog.e(TAG, "Invalid event args");
                    return Unit.INSTANCE;
                }
                LordedexMeLog.i(TAG, "Home Signal Receive " + args.getEventType() + "!!!!!!!!!!");

                switch (args.getEventType()) {
                    case REGISTRATION_OK:
                        // Only REGISTRATION_OK is handled; other event types just fall through to
                        // the return.
                        getContactService().checkWithoutChanges();

                        // A profile missing locally is fetched from the server. For the listed
                        // state values, or a missing avatar file with the other listed states, the
                        // avatar bucket is reloaded.
                        String username = LordedexMeEngineUtils.getCurrentRegisteredUserId("");
                        ILordedexMeProfileService profileService = Engine.getInstance().getLordedexMeProfileService();
                        Profile account = profileService.getUserProfile(username);
                        if (account == null) {
                            profileService.getUserProfileFromServer(username);
                        } else if (account.getState() == 1 || (!profileService.isFileExist(username, true) && (account.getState() == 5 || account.getState() == 2))) {
                            profileService.loadProfilesBucket(account, username, "avatar");
                        }

                        // queryIab runs only when billing setup has finished; failures are logged
                        // so they do not break event handling.
                        try {
                            queryIab();
                        } catch (Exception ex) {
                            LordedexMeLog.e(TAG, ex.getMessage());
                        }
                        break;
                }
            }

            return Unit.INSTANCE;
        });
    }

    /**
     * Early exit while mSignallingBroadcastReceiver is null. The registration observer is still
     * removed in onPause, because unRegisterBroadcastRecvs removes every observer added for this
     * activity.
     */
    private void deinitSignallingReceiver() {
        if (mSignallingBroadcastReceiver == null) {
            return;
        }
        NotificationCenter.INSTANCE.removeObserver(this, NotificationCenter.NotificationType.ACTION_REGISTRATION_EVENT);
    }


    private void initBroadcastRecvs() {
        mMissedCallReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				setMissedBadge();
			}
		};
		mSMSReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				setMessagesBadge();
                setChannelMessagesBadge();
			}
		};

        loginSuccess = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!getConfigurationService().getBoolean("continue", false) || getConfigurationService().getBoolean("IS_FROM_FIRST_LOGIN", false)) {
                    if (MainLordedexMeActivity.getArguments().getBoolean("com.zalrebex.lordedex.fromLogin", false)) {
                        getConfigurationService().putBoolean("continue", true, true);
                        getConfigurationService().putBoolean("IS_FROM_FIRST_LOGIN", false, true);
                    }
                }
            }
        };
    }

    /**
     * Adds the badge, login and channel-info observers in onResume; unRegisterBroadcastRecvs
     * removes them all in onPause, so they are active only while the screen is in the foreground.
     */
    private void registerBroadcastRecvs() {
        NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.SCREEN_TABSMS_BADGE, o -> {
            setMessagesBadge();
            setChannelMessagesBadge();
            return Unit.INSTANCE;
        });

        NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.SCREEN_RECENT_BADGE, o -> {
            setMissedBadge();
            return Unit.INSTANCE;
        });

        // Right after a login, persists "continue" and clears the first-login flag, so the
        // first-login branch of onCreate does not run again.
        NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.LOGIN_SUCCESS, o -> {
            if (!getConfigurationService().getBoolean("continue", false) || getConfigurationService().getBoolean("IS_FROM_FIRST_LOGIN", false)) {
                if (MainLordedexMeActivity.getArguments().getBoolean("com.zalrebex.lordedex.fromLogin", false)) {
                    getConfigurationService().putBoolean("continue", true, true);
                    getConfigurationService().putBoolean("IS_FROM_FIRST_LOGIN", false, true);
                }
            }
            return Unit.INSTANCE;
        });

        // Completes a deep-link request sent from onResume. The flag is cleared before the channel
        // info is checked, so a reply without a room name shows "channel not found" once and is
        // not retried.
        NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.SEND_CHANNEL_INFO_BROADCAST, o -> {
            LordedexMeLog.d(TAG, "SEND_CHANNEL_INFO_BROADCAST, SEND_CHANNEL_INFO_BROADCAST");
            if (_isShowChannelInfoAfterBroadcast) {
                _isShowChannelInfoAfterBroadcast = false;
                ChannelInfoObject channelInfoObject = getMessagingService().getChannelInfoObject();
                if (channelInfoObject == null || channelInfoObject.getRoomName() == null || channelInfoObject.getRoomName().isEmpty()) {
                    BaseScreen.showCustomToast(HomeActivity.this, R.string.channel_not_found);
                    return Unit.INSTANCE;
                }
                checkIsFollowerAndStartPublicChannelInfoSceen(channelInfoObject, isDeepLinkClicked);
            }
            return Unit.INSTANCE;
        });
    }

    private void unRegisterBroadcastRecvs() {
        // Removes every observer this activity added, including the registration observer from
        // initSignallingReceiver.
        NotificationCenter.INSTANCE.removeObserver(this);
    }

    /**
     * Clears IS_FROM_FIRST_LOGIN whenever "continue" is not set or the flag is set. Example:
     * continue=false, flag=true gives flag=false; continue=true, flag=false leaves both unchanged.
     */
    public void showFreeMinutes() {
        if (!getConfigurationService().getBoolean("continue", false) || getConfigurationService().getBoolean("IS_FROM_FIRST_LOGIN", false)) {
            getConfigurationService().putBoolean("IS_FROM_FIRST_LOGIN", false, true);
        }
    }

    /**
     * Announces unread changes both as a system broadcast and through NotificationCenter; this
     * activity's SCREEN_TABSMS_BADGE observer then refreshes the message and channel badges.
     */
    private void notifyUnreadMessages() {
        sendBroadcast(new Intent("com.zalrebex.lordedex.ScreenTabSms.badge"));
        LordedexMeUtils.sendNotificationToObserver(NotificationCenter.NotificationType.SCREEN_TABSMS_BADGE, "com.zalrebex.lordedex.ScreenTabSms.badge", null);
    }

    /**
     * While a call activity exists, any action extra other than -1 finishes this screen and shows
     * the call screen. Otherwise action 7 selects the recent tab and refreshes its badge, and
     * action 3 selects the contacts tab; both only update the saved position.
     */
    private void checkCalling(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            if (CallingFragmentActivity.getInstance() != null && intent.getIntExtra(LordedexMeConstants.PINNGLEME_ACTION, -1) != -1) {
                finish();
                getScreenService().showCallScreen();
            } else if (7 == intent.getIntExtra(LordedexMeConstants.PINNGLEME_ACTION, -1)) {
                LordedexMeLog.i(TAG, "!!!!!Missed notification");
                // Only the saved position changes here; setupTabsWithBadge or setMissedBadge apply
                // it to the pager.
                MainLordedexMeActivity.getArguments().putInt("com.zalrebex.lordedex.CURRENT_TAB_POSITION", 1);
                LordedexMeUtils.sendNotificationToObserver(NotificationCenter.NotificationType.SCREEN_RECENT_BADGE, "com.zalrebex.lordedex.ScreenRecent.badge", null);
            } else if (3 == intent.getIntExtra(LordedexMeConstants.PINNGLEME_ACTION, -1)) {
                MainLordedexMeActivity.getArguments().putInt("com.zalrebex.lordedex.CURRENT_TAB_POSITION", 2);
            }
        }
    }

    /**
     * Observers are removed and the current tab is saved, so the next onResume or onCreate starts
     * from the same page.
     */
    @Override
    protected void onPause() {
        super.onPause();
        deinitSignallingReceiver();
        MainLordedexMeActivity.getArguments().putInt("com.zalrebex.lordedex.CURRENT_TAB_POSITION", viewPager.getCurrentItem());
        unRegisterBroadcastRecvs();
    }

    /**
     * Shows the rate-us prompt after 1500 ms when requested, registers the observers, refreshes
     * all three badges and the launcher icon badge, and sends any pending channel-info request. It
     * clears the current chat and may open the dialer or the invite flow.
     */
    @Override
    protected void onResume() {
        super.onResume();

		if (LordedexMeApplication.getInstance().isShouldShowRateUs()) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					new FeedbackActionHandler(getSupportFragmentManager(), () -> {});
				}
			}, 1500);
			// The request flag is reset right away, so the prompt is scheduled only once even if
			// the screen resumes again within the delay.
			LordedexMeApplication.getInstance().setShouldShowRateUs(false);
		}
        initSignallingReceiver();
        setMessagesBadge();
        setChannelMessagesBadge();
        setMissedBadge();
        LordedexMeMainApplication.setAppIconBadge(this);
        registerBroadcastRecvs();
        // Without a network connection a toast is shown and the flag stays set, so the request is
        // tried again on the next resume; an empty key sends nothing.
        if (_isShowChannelInfoAfterBroadcast) {
            if (!LordedexMeApplication.isNetworkConnected()) {
                BaseScreen.showCustomToast(HomeActivity.this, R.string.not_connected);
            } else if (!_channelKey.isEmpty()) {
                getMessagingService().sendGetChannelInfo(_channelKey);
            }
        }

        LordedexMeLog.i("TAG", "Screen Home Resume!!!!!");

        // No conversation counts as open while the home screen is showing.
        getMessagingService().setCurrChat(null);

        // The flag is read but not reset here, so the dialer opens on every resume while it stays
        // true.
        if (getConfigurationService().getBoolean("FROM_CALL_ACTIVITY", false)) {
            startActivity(new Intent(this, ScreenDialerActivity.class));
        }

        if(getConfigurationService().getBoolean("SHOULD_OPEN_INVITE_DIALOG", false)) {
            inviteFriends(this);
        }
    }

    /**
     * Counts unread chat messages on a background thread, then updates the messages badge on the
     * UI thread; the call does nothing before the badges are created.
     */
    public void setMessagesBadge() {
        if (smsBadge == null) {
            return;
        }
        new AsyncTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(Void... params) {
                int unreadMessagesCount = getStorageService().totalUnreadMessages();
                return unreadMessagesCount;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                if (result > 0) {
                    // The badge is re-animated only when its number changes. Example: showing "4"
                    // with 4 unread leaves it as is, while 5 unread sets "5" and animates. The
                    // text must be empty or a valid integer.
                    if (smsBadge.getText().equals("") || result.intValue() != Integer.valueOf(smsBadge.getText().toString())) {
                        String text = String.valueOf(result);
                        smsBadge.setText(text);
                        // The badge pops in by scaling from 0 to 120 % around its centre over 300
                        // ms, then settles from 120 % to 100 % over 150 ms.
                        ScaleAnimation animBadgeIn = new ScaleAnimation(0, 1.2f, 0, 1.2f,
                                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        ScaleAnimation animBadgeOut = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f,
                                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        animBadgeIn.setFillAfter(false);
                        animBadgeIn.setDuration(300);
                        animBadgeOut.setDuration(150);
                        smsBadge.show(animBadgeIn, animBadgeOut);
                        Log.e("setMessagesBadge", "updated " + text);
                    }
                } else {
                    // A count of zero or less hides the badge.
                    smsBadge.hide();
                }
            }
        }.execute();
    }


    /**
     * Reads the stored missed-calls count in the background. A positive count is shown and
     * animated on each call; zero hides the badge, moves the pager to the saved tab and hides the
     * recent-calls notification.
     */
    private void setMissedBadge() {
        if (recentBadge == null || viewPager == null) {
            return;
        }
        new AsyncTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(Void... params) {
                int value = getConfigurationService().getInt(LordedexMeConstants.MISSED_CALLS_COUNT, 0);
                return value;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                if (result > 0) {
                    recentBadge.setText(Integer.toString(result));
                    ScaleAnimation animBadgeIn = new ScaleAnimation(0, 1.2f, 0, 1.2f,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    ScaleAnimation animBadgeOut = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    animBadgeIn.setFillAfter(false);
                    animBadgeIn.setDuration(300);
                    animBadgeOut.setDuration(150);
                    recentBadge.show(animBadgeIn, animBadgeOut);
                }

                if (result == 0) {
                    recentBadge.hide();
                    // With a zero count, each call also sets the pager to the saved tab, or the
                    // messages tab (3) by default.
                    viewPager.setCurrentItem(MainLordedexMeActivity.getArguments().getInt("com.zalrebex.lordedex.CURRENT_TAB_POSITION", 3));
                    getEngine().hideRecentNotif();
                }
            }
        }.execute();
    }

    /**
     * Same flow as setMessagesBadge, but counts unread channel messages for the channels badge.
     */
    private void setChannelMessagesBadge() {
        if (channelBadge == null) {
            return;
        }
        new AsyncTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(Void... params) {
                int unreadMessagesCount = getStorageService().totalChannelUnreadMessages();
                return unreadMessagesCount;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                if (result > 0) {
                    if (channelBadge.getText().equals("") || result.intValue() != Integer.valueOf(channelBadge.getText().toString())) {
                        channelBadge.setText(Integer.toString(result));
                        ScaleAnimation animBadgeIn = new ScaleAnimation(0, 1.2f, 0, 1.2f,
                                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        ScaleAnimation animBadgeOut = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f,
                                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        animBadgeIn.setFillAfter(false);
                        animBadgeIn.setDuration(300);
                        animBadgeOut.setDuration(150);
                        channelBadge.show(animBadgeIn, animBadgeOut);
                    }
                } else {
                    channelBadge.hide();
                }
            }
        }.execute();
    }


    /**
     * Sets the floating button's icon, accessibility description and tint for the tab, and shows
     * the add-channel button only on the channels tab. The messages tab and unknown positions keep
     * the default icon and "start new chat" description.
     */
    public void setFABButtonByTab(int currentTabPosition) {
        ColorStateList colorStateList = getApplicationContext().getResources().getColorStateList(R.color.fub_button_color);
        int fabImgNum = R.drawable.add_new_favorite;
        // what the button does on the tab, for the user who cannot tell it by its art
        int fabDescription = R.string.start_new_chat;
        switch (currentTabPosition) {
            case 0:
                fabImgNum = R.drawable.chan_search;
                fabDescription = R.string.top_channels_title;
                requestChannelButton.setVisibility(View.VISIBLE);
                colorStateList = getApplicationContext().getResources().getColorStateList(R.color.app_main_color_dark);
                break;
            case 1:
                fabImgNum = R.drawable.keypad;
                fabDescription = R.string.search_view_dialer;
                requestChannelButton.setVisibility(View.GONE);
                colorStateList = getApplicationContext().getResources().getColorStateList(R.color.fub_button_color);
                break;
            case 2:
                fabImgNum = R.drawable.add_new_contact;
                fabDescription = R.string.legacy_home_new_contact;
                requestChannelButton.setVisibility(View.GONE);
                colorStateList = getApplicationContext().getResources().getColorStateList(R.color.fub_button_color);
                break;
            case 3:
                requestChannelButton.setVisibility(View.GONE);
                colorStateList = getApplicationContext().getResources().getColorStateList(R.color.fub_button_color);
                break;
            default:
                requestChannelButton.setVisibility(View.GONE);
                colorStateList = getApplicationContext().getResources().getColorStateList(R.color.fub_button_color);
                break;
        }
        mFABButton.setImageResource(fabImgNum);
        mFABButton.setContentDescription(getString(fabDescription));
        mFABButton.setBackgroundTintList(colorStateList);

        // The add-channel button's icon and background are reset on every call, whatever the tab.
        requestChannelButton.setImageResource(R.drawable.chan_add);
        requestChannelButton.setBackgroundColor(getResources().getColor(R.color.fub_button_color));

    }

    /**
     * Titles follow the tab order; unknown positions get the app title, and nothing happens when
     * no action bar is set.
     */
    public void setBarTitleByTab(int currentTabPosition) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        int titleRes;
        switch (currentTabPosition) {
            case 0:
                titleRes = R.string.indicator_channel;
                break;
            case 1:
                titleRes = R.string.indicator_recent;
                break;
            case 2:
                titleRes = R.string.indicator_contacts;
                break;
            case 3:
                titleRes = R.string.indicator_messages;
                break;
            default:
                titleRes = R.string.titel_pinngleme;
                break;
        }
        actionBar.setTitle(titleRes);
    }


    /**
     * Opens channel creation only from the channels tab; on other tabs the button is hidden and a
     * click does nothing.
     */
    View.OnClickListener requestChannelButtonClickListner = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int currentTabPosition = viewPager.getCurrentItem();
            Intent intent;

            if (currentTabPosition == 0) {
                intent = new Intent(HomeActivity.this, AddChannelActivity.class);
                startActivity(intent);
            }
        }
    };

    /**
     * Dispatches on the current page: 0 opens channel search (only while signalling is
     * registered), 1 the dialer, 2 the device's new-contact screen, 3 a new chat with a contact
     * picker.
     */
    View.OnClickListener fabClickLisnener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int currentTabPosition = viewPager.getCurrentItem();
            Intent intent;
            switch (currentTabPosition) {
                case 0:
                    if (!BaseScreen.getSignalingService().isRegistered()) {
                        BaseScreen.showCustomToast(HomeActivity.this, R.string.not_connected);
                        return;
                    }
                    AnalyticsEvents.getInstance().logEvent(AnalyticsEvents.CHANNEL_ACTION.TOP_CHANNELS);
                    getScreenService().showFragment(SearchChannelsFragment.class);
                    break;
                case 1:
                    intent = new Intent(HomeActivity.this, ScreenDialerActivity.class);
                    startActivity(intent);
                    break;
                case 2:
                    AbstractLordedexMeActivity.startNativeContactActivity(HomeActivity.this, "");
                    break;
                // The current chat is cleared first, so ScreenChat starts as a new conversation,
                // and the flag asks it to show contacts.
                case 3:
                    Engine.getInstance().getMessagingService().setCurrChat(null);
                    Bundle b = new Bundle();
                    b.putBoolean("should_show_contacts", true);
                    getScreenService().showFragment(ScreenChat.class, b);
                    break;
            }
        }
    };

    /**
     * Helper and readiness flag for in-app billing; iabStarted becomes true only after setup
     * reports success, and queryIab and destroyIab both check it.
     */
    private IabHelper iabHelper;
    private Boolean iabStarted = false;
    /**
     * Product ids to query, and the details returned for them; validatePurchase looks up prices in
     * the details list.
     */
    List<String> skus = new ArrayList<>();
    List<SkuDetails> skudLst = new ArrayList<>();

    /**
     * Runs only when the billing constant is enabled and a specific store package is installed. It
     * resets the product and details lists, registers the four consumable product ids and starts
     * setup asynchronously.
     */
    private void initIab() {
        if (!LordedexMeConstants.IS_GOOG_PLAY_PURCHASE_ENABLED) {
            return;
        }

        LordedexMeApplication app = LordedexMeApplication.getInstance();
        if (!app.isPackageInstalled("com.farsitel.bazaar")) {
            return;
        }
        skus.clear();
        skudLst.clear();
        skus.add("lordedex.inapp.consumable_0");
        skus.add("lordedex.inapp.consumable_1");
        skus.add("lordedex.inapp.consumable_2");
        skus.add("lordedex.inapp.consumable_3");

        String base64EncodedPublicKey = LordedexMeConstants.G_A_K;
        iabHelper = new IabHelper(this, base64EncodedPublicKey);
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // A failed setup leaves iabStarted false, so later queries and disposal are
                // skipped.
                if (!result.isSuccess()) {
                    LordedexMeLog.e(TAG, "Problem setting up In-app Billing: " + result);
                    iabStarted = false;
                } else {
                    iabStarted = true;
                }
            }
        });
    }

    /**
     * Queries inventory with details for all product ids. For each product, details are added to
     * skudLst before its purchase is checked, so validatePurchase can find the price of an owned,
     * unconsumed item.
     */
    private void queryIab() throws IabHelper.IabAsyncInProgressException {
        if (iabHelper != null && iabStarted) {
            LordedexMeLog.i(TAG, "Iab setup successful");
            iabHelper.queryInventoryAsync(true, skus, null, new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                    // On failure the inventory is not read, because it may be unusable.
                    if (result.isFailure()) {
                        LordedexMeLog.e(TAG, "Query inventory error: " + result);
                        return;
                    }
                    for (int i = 0; i < skus.size(); i++) {
                        final SkuDetails skudetails = inventory.getSkuDetails(skus.get(i));
                        if (skudetails != null) {
                            skudLst.add(skudetails);
                        }
                        if (inventory.hasPurchase(skus.get(i))) {
                            Purchase premiumPurchase = inventory.getPurchase(skus.get(i));
                            try {
                                validatePurchase(premiumPurchase, false);
                            } catch (IabHelper.IabAsyncInProgressException e) {
                                e.printStackTrace();
                            }
                            LordedexMeLog.i(TAG, "has not consumed prods");
                        }
                    }
                }
            });
        }
    }


    /**
     * Sends an owned purchase to the server with its package, product id, token and, when known,
     * price in micros and currency; a null purchase is ignored. Only when the server confirms it
     * does the item get consumed and a balance refresh get requested.
     */
    private void validatePurchase(Purchase purchase, boolean fromUser) throws IabHelper.IabAsyncInProgressException {

        if (purchase == null) {
            return;
        }
        SkuDetails skd = null;
        // Takes the first details entry with the same product id; with no match both price fields
        // stay null.
        for (int i = 0; i < skudLst.size(); i++) {
            if ((purchase.getSku()).equals(skudLst.get(i).getSku())) {
                skd = skudLst.get(i);
                break;
            }
        }

        String priceAmountMicros = null;
        String currencyCode = null;
        if (skd != null) {
            priceAmountMicros = String.valueOf(skd.getPriceAmountMicros());
            currencyCode = skd.getPriceCurrencyCode();
        }

        String packageName = getPackageName();
        String productId = purchase.getSku();
        String purchaseToken = purchase.getToken();
        ServiceResult<Boolean> serviceResult = null;
        // Exceptions from the server call are logged and leave serviceResult null, which is
        // reported as "no connection".
        try {
            serviceResult = LordedexMeHTTPServices.getInstance().validatePurchase(packageName, productId, purchaseToken, priceAmountMicros, currencyCode);
        } catch (Exception ce) {
            LordedexMeLog.e(TAG, "Error" + ce.getMessage());
        }
        if (serviceResult != null) {
            if (serviceResult.isOk()) {
                BaseScreen.showCustomToast(this, R.string.iab_purchase_earlier_purchase);
                NotificationCenter.INSTANCE.postNotificationName(NotificationCenter.NotificationType.GET_BALANCE_REQUEST, new Intent("com.zalrebex.lordedex.GET_BALANCE_REQUEST"));
                // Consumption comes after server validation, so an item the server has not
                // confirmed stays owned and is validated again on the next query.
                iabHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                    @Override
                    public void onConsumeFinished(Purchase purchase, IabResult result) {
                    }
                });
                LordedexMeLog.i(TAG, "purchase validated successfully");
            } else {
                LordedexMeLog.i(TAG, "!!!! purchase NOT validated successfully");
            }
        } else {
            LordedexMeLog.i(TAG, "no connection");
        }
    }


    /**
     * Shows the selection menu bar in place of the toolbar; setVisibilityToolbar reverses this.
     */
    @Override
    public void setVisibilityMenu() {
        menu4home.setVisibility(View.VISIBLE);
        toolbar.setVisibility(View.GONE);
    }

    @Override
    public void setVisibilityToolbar() {
        toolbar.setVisibility(View.VISIBLE);
        menu4home.setVisibility(View.GONE);
    }

    @Override
    public SelectedListListener getMenuListener() {
        return mSelectedListener;
    }

    /**
     * Drawer toggle that slides the main content with the drawer and can run one queued task the
     * next time the drawer comes to rest.
     */
    public class SmoothActionBarDrawerToggle extends ActionBarDrawerToggle {
        private Runnable runnable;

        public SmoothActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
            super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            super.onDrawerSlide(drawerView, slideOffset);

            if (rootLayout != null) {
                // Moves the content up to 100 pixels right, in proportion to how far the drawer is
                // open. Example: half open (0.5) gives 50 px. The value is kept in moveFactor for
                // state saving.
                moveFactor = (slideOffset * 100f);
                rootLayout.setTranslationX(moveFactor);

            }
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            super.onDrawerOpened(drawerView);
            HomeActivity.this.invalidateOptionsMenu();
        }

        @Override
        public void onDrawerClosed(View view) {
            super.onDrawerClosed(view);
            HomeActivity.this.invalidateOptionsMenu();
        }

        @Override
        public void onDrawerStateChanged(int newState) {
            super.onDrawerStateChanged(newState);
            // The queued task runs at most once, on the first transition to STATE_IDLE after it
            // was set.
            if (runnable != null && newState == DrawerLayout.STATE_IDLE) {
                runnable.run();
                runnable = null;
            }
        }

        /**
         * Replaces any task queued earlier that has not run yet.
         */
        public void runWhenIdle(Runnable runnable) {
            this.runnable = runnable;
        }
    }

    /**
     * Hides the return-to-call bar when no call sessions remain; it never shows the bar.
     */
    public void returnToCallSetVisibility() {
        if (LordedexMeAVSession.getSize() <= 0) {
            returnToCall.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the drawer offset so onCreate can restore it.
        outState.putFloat(MOVE_FACTOR, moveFactor);
    }

    /**
     * Moves the pager to the saved tab, or to contacts (2) when none is stored.
     */
    public void updateTabPosition() {
        viewPager.setCurrentItem(MainLordedexMeActivity.getArguments().getInt("com.zalrebex.lordedex.CURRENT_TAB_POSITION", 2));
    }

    @Override
    public void onRemoveSession(String session) {
        // Switches to the UI thread before changing the bar, as views may only be touched there;
        // the bar is hidden once no active session remains.
        runOnUiThread(() -> {
            if (!LordedexMeAVSession.hasActiveSession() && returnToCall != null) {
                returnToCall.setVisibility(View.GONE);
            }
        });
    }

}
