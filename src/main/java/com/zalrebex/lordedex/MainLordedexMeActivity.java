/*
 * Decides where the app goes at launch: to home, to registration, or to the screen named by an
 * "action" extra in the launching intent, and then stays registered with the engine as its main
 * activity. onCreate checks deep links, tags crash reports with the user, routes, upgrades the
 * database and syncs conversations. If a home screen or main activity already exists it finishes
 * at that point; otherwise it stores screen sizes, registers itself and installs its receivers and
 * NotificationCenter observers. Registration events then drive loginSuccess, loginFailed,
 * connectFailed or a full reset. showHomeScreen installs the deep-link screen handler and shows
 * home, or a forced-verify dialog whose only button signs out and recreates the activity. The
 * static fields firstLogin, actionHandled, arguments and fromPush are shared by every instance and
 * outlive recreate().
 */
package com.zalrebex.lordedex;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;

import com.zalrebex.lordedex.enums.ActivityNavigation;
import com.zalrebex.lordedex.screens.ArchNotSupportedActivity;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.screens.CallingFragmentActivity;
import com.zalrebex.lordedex.screens.HomeActivity;
import com.zalrebex.lordedex.screens.RatesFragmentActivity;
import com.zalrebex.lordedex.screens.channel.chat.ChannelsSearchFragment;
import com.zalrebex.lordedex.screens.channel.create.activity.AddChannelActivity;
import com.zalrebex.lordedex.screens.register.RegistrationActivity;
import com.zalrebex.lordedex.screens.settings.more.settings.ChooseLanguageFragment;
import com.zalrebex.lordedex.screens.sms.ScreenChat;
import com.zalrebex.lordedex.screens.stikers.StickersTabActivity;
import com.zalrebex.lordedex.screens.utils.ImageCache;
import com.zalrebex.lordedex.screens.utils.ImageLoader;
import com.zalrebex.lordedex.screens.webview.WebViewActivity;
import com.zalrebex.lordedex.utils.DeepLinksHandler;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.LordedexMeEngine;
import com.zalrebex.pinngleme.core.HTTPServices;
import com.zalrebex.pinngleme.core.NotificationCenter;
import com.zalrebex.pinngleme.core.dataaccess.DBConnector;
import com.zalrebex.pinngleme.core.dataaccess.dao.GetDBHelper;
import com.zalrebex.pinngleme.core.events.LordedexMeEventArgs;
import com.zalrebex.pinngleme.core.events.LordedexMeRegistrationEventArgs;
import com.zalrebex.pinngleme.core.model.contact.Profile;
import com.zalrebex.pinngleme.core.model.sms.MsgNotification;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeConversation;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeHTTPServices;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeProfileServiceImpl;
import com.zalrebex.pinngleme.core.utils.LordedexMeConfigurationEntry;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.zalrebex.pinngleme.core.utils.LordedexMeServicesURI;
import com.zalrebex.pinngleme.core.utils.LordedexPermissionUtils;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;

import okhttp3.Cookie;

/**
 * Main activity for LordedexMeMainApplication
 *
 */
public class MainLordedexMeActivity extends AbstractLordedexMeActivity {

    /**
     * Request code that onActivityResult only logs; the registration screen is started with the
     * literal code 4854 instead.
     */
    private static final int RC_SPLASH = 0;

    /**
     * External Intent actions
     */
    public static final int ACTION_NONE = 0;
    /**
     * handleAction reads these codes from the int extra "action"; a missing value reads as 0,
     * which is ACTION_NONE.
     */
    public static final int ACTION_RESTORE_LAST_STATE = 1;
    public static final int ACTION_SHOW_AVSCREEN = 2;
    public static final int ACTION_SHOW_CONTSHARE_SCREEN = 3;
    public static final int ACTION_SHOW_SMS = 4;
    /**
     * ACTION_SHOW_CHAT_SCREEN, ACTION_SHOW_HOME1_SCREEN and any unlisted value have no case of
     * their own in handleAction, so they take the default branch, which falls into the missed-call
     * handling.
     */
    public static final int ACTION_SHOW_CHAT_SCREEN = 5;
    public static final int ACTION_SHOW_HOME1_SCREEN = 6;
    public static final int ACTION_SHOW_MISSED_CALL = 7;

    static String TAG = MainLordedexMeActivity.class.getCanonicalName();

    /**
     * Becomes true whenever the registration screen is started at launch or after a reset. While
     * it is true, REGISTRATION_NOK calls loginFailed instead of the full reset, and onResume does
     * not reopen home.
     */
    public static boolean firstLogin = false;
    /**
     * Lets loginSuccess persist "isRegistred" and the fromLogin argument only once until it is
     * reset to false by the REGISTRATION_NOK reset or by sign-out; the call and SMS actions also
     * set it to true.
     */
    public static boolean actionHandled = false;
    /**
     * Shared bundle that other screens read through getArguments. This class writes the home tab
     * position, fromLogin, the invite-dialog flag and the dummy user number into it.
     * signOutClickHandler clears it, and setArguments can replace it outright.
     */
    private static Bundle arguments = new Bundle();
    /**
     * Set when a missed-call action finds a call screen open; onResume consumes it once no call
     * screen remains and then shows home.
     */
    private static boolean fromPush = false;

    private BroadcastReceiver mRemoveFromCacheReceiver;
    private BroadcastReceiver mRingToneStateReceiver;
    private BroadcastReceiver mLoginSuccessReceiver;
    /**
     * While this is null, onCreate calls initSignallingReceiver, which assigns it, so the
     * registration observer is added once per instance.
     */
    private BroadcastReceiver mSignallingBroadcastReceiver;

    /**
     * The server is redefined here at construction and again at the start of onCreate.
     */
    public MainLordedexMeActivity() {
        LordedexMeServicesURI.reDefineServer();
        LordedexMeLog.i(TAG, "MainAppActivity Constructor!!!!!");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onNewIntent never calls setIntent, so getIntent() here still returns the launch intent,
        // and its deep link is checked again on every restart.
        DeepLinksHandler.getInstance().checkDeepLink(this, getIntent());
    }

    public static Bundle getArguments() {
        return arguments;
    }

    /**
     * Replaces the shared bundle; later getArguments callers write into the new one.
     */
    public static void setArguments(Bundle arguments) {
        MainLordedexMeActivity.arguments = arguments;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed right after the base context is attached, before onCreate runs any
        // other code.
        MultiDex.install(MainLordedexMeActivity.this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The deep link is checked before routing and before super.onCreate.
        DeepLinksHandler.getInstance().checkDeepLink(this, getIntent());
        LordedexMeLog.custom("START_APPLICATION", this.getClass().getSimpleName() + ": " + 1);
        LordedexMeServicesURI.reDefineServer();
        try {
            // The whole crash-reporting block sits in a try, so a failing profile lookup is only
            // logged. With no profile, the placeholder name and number are sent.
            if (Crashlytics.getInstance() != null) {
                String userNumber = "unknown number";
                String userName = "unregistered user";
                Profile profile = Engine.getInstance().getLordedexMeProfileService().getMyProfile();
                if (profile != null) {
                    String _userNumber = profile.getNumber() == null ? profile.getNumber() : "unknown user";
                    userName = LordedexMeProfileServiceImpl.setNameByProfile(profile, _userNumber);
                    userNumber = profile.getNumber();
                }

                Crashlytics.setUserName(userName);
                Crashlytics.setUserIdentifier(userNumber);
            }
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        }

        // Routing: an "action" extra goes to handleAction. Otherwise a started engine turns on
        // Facebook app-event logging and shows home. A stopped engine is initialised, and then the
        // "continue" flag chooses between home and registration.
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.get("action") != null) {
            handleAction(extras);
        } else {
            if (getEngine().isStarted()) {
                LordedexMeLog.v(TAG, "!!!!!!!!!!!!ENGINE STARTED");
                this.logSentFriendRequestEvent();
                showHomeScreen();
            } else {
                // signOutClickHandler writes this flag as false, so the onCreate run by recreate()
                // takes the registration branch.
                boolean isAutoLogin = getConfigurationService().getBoolean("continue", false);
                getEngine().init(getApplicationContext().getAssets());
                if (isAutoLogin) {
                    LordedexMeLog.v(TAG, "!!!!!!!!!!!!AUTOLOGIN STATE");

                    showHomeScreen();

                } else {
                    LordedexMeLog.v(TAG, "!!!!!!!!!!!!CONTINUE STATE" + getConfigurationService().getString(LordedexMeConfigurationEntry.PROPERTY_REG_ID, "!!!!!NO GCM REG ID"));
                    startRegistrationScreen(RegistrationActivity.StackEnum.ENTER_USER_ID);
                    // Set after starting registration, so a REGISTRATION_NOK received during first
                    // registration runs loginFailed rather than the reset.
                    MainLordedexMeActivity.firstLogin = true;
                }
            }
        }
        LordedexMeLog.i(TAG, "MAIN onCreate!!!!!");

        // The language-change flag is consumed here by writing it back as false.
        boolean isLanguageChange = Engine.getInstance().getConfigurationService().getBoolean(LordedexMeConstants.IS_LANGUAGE_CHANGE, false);
        if (isLanguageChange) {
            Engine.getInstance().getConfigurationService().putBoolean(LordedexMeConstants.IS_LANGUAGE_CHANGE, false, true);
        }

        LordedexMeLog.custom("START_APPLICATION", this.getClass().getSimpleName() + ": " + 2);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        try {
            // The context falls back from base context to application context to the activity
            // itself.
            Context ctx = null;
            if (getBaseContext() != null) {
                ctx = getBaseContext();
            } else if (getApplicationContext() != null) {
                ctx = getApplicationContext();
            } else {
                ctx = this;
            }
            SQLiteDatabase db = GetDBHelper.getWritableDb(ctx);
            // A null database ends onCreate here. setMainActivity, the receivers and the observers
            // are then skipped, and onDestroy relies on its null check.
            if (db == null) {
                return;
            }
            DBConnector dbConnector = DBConnector.getDbConnector(getApplicationContext());

            // The schema upgrade runs synchronously on the main thread, before the conversation
            // sync that follows.
            dbConnector.upgrdeDB(db);
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        }
        // The conversation table sync runs once per install state: the default is true, and the
        // flag is stored as false afterwards.
        boolean shouldSyncConversation = Engine.getInstance().getConfigurationService().getBoolean("SHOULD_SYNC_CONVERSATIONS", true);
        if (shouldSyncConversation) {
            LordedexMeEngine.getInstance().getStorageService().updateConvTable();
            Engine.getInstance().getConfigurationService().putBoolean("SHOULD_SYNC_CONVERSATIONS", false);
        }

        // Unread counts are recomputed off the main thread on every onCreate, and this code does
        // not wait for them.
        new Thread(() -> {
            LordedexMeEngine.getInstance().getStorageService().updateUnreadsInConv();
            Engine.getInstance().getConfigurationService().putBoolean("SHOULD_SYNC_UNREADS", false);
        }).start();

        // A second launch while home or a registered main activity exists finishes here, before
        // setMainActivity, so it never replaces the registered instance.
        if (HomeActivity.getInstance() != null || getEngine().getMainActivity() != null) {
            finish();
            return;
        }

        // Sizes are cached under keys tied to the real height. They are rewritten only when the
        // stored real height differs. For example, a stored 0 against a real 1920 triggers the
        // write, while the same 1920 skips it. This activity is registered with the engine either
        // way.
        int[] screenSize = LordedexMeUtils.getRealSize(this);
        int savedScreenSize = getConfigurationService().getInt(
                "SCREEN_REAL_HEIGHTcom.beint.lordedex.core.c.b", 0);
        if (savedScreenSize != screenSize[1]) {
            // Both the usable size and the real size are stored. The key strings, spelling
            // included, must match wherever they are read.
            int[] size = LordedexMeUtils.getSize(this);
            getConfigurationService().putInt("SCREEN_WIDHT.com.beint.lordedex.core.c.b", size[0]);
            getConfigurationService().putInt("SCREEN_HEIGHT.com.beint.lordedex.core.c.b", size[1]);
            getConfigurationService().putInt("SCREEN_REAL_WIDHTcom.beint.lordedex.core.c.b", screenSize[0]);
            getConfigurationService().putInt("SCREEN_REAL_HEIGHTcom.beint.lordedex.core.c.b", screenSize[1]);
        }
        // onDestroy clears this only while the engine still points at this instance.
        getEngine().setMainActivity(this);
        LordedexMeLog.custom("START_APPLICATION", this.getClass().getSimpleName() + ": " + 3);
        mRemoveFromCacheReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String msgId = intent.getStringExtra("msgId");
                LordedexMeLog.d(TAG, "CACHE_onReceive msgId = " + msgId);
                ImageCache cache = ImageLoader.getImageCache();
                if (cache != null) {
                    cache.removeFromCache(msgId);
                    LordedexMeLog.d(TAG, "CACHE_onReceive removeFromCache msgId = " + msgId);
                }
            }
        };

        // The payload must be an Intent carrying "msgId"; anything else is ignored. The lambda
        // returns Unit.INSTANCE because the observer is a Kotlin function type.
        NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.REMOVE_FROM_CACHE_RECEIVER, (e) -> {
            Intent intent = e instanceof Intent ? (Intent) e : null;
            if (intent == null)
                return Unit.INSTANCE;
            String msgId = intent.getStringExtra("msgId");
            LordedexMeLog.d(TAG, "CACHE_onReceive msgId = " + msgId);
            ImageCache cache = ImageLoader.getImageCache();
            if (cache != null) {
                cache.removeFromCache(msgId);
                LordedexMeLog.d(TAG, "CACHE_onReceive removeFromCache msgId = " + msgId);
            }
            return Unit.INSTANCE;
        });


        // While this activity is in front, the hardware volume keys adjust the ring stream.
        setVolumeControlStream(AudioManager.STREAM_RING);

        // Replays the ringtone when the ringer mode changes. It is registered below for
        // RINGER_MODE_CHANGED_ACTION and unregistered in onDestroy.
        mRingToneStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                getSoundService().reproduceRingTone();
            }
        };
        mLoginSuccessReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent intent) {
                getEngine().start2();
            }
        };


        registerReceiver(mRingToneStateReceiver, new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION));

        // A SEND_LOGIN_ACTION notification calls the engine's start2.
        NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.SEND_LOGIN_ACTION, (e) -> {getEngine().start2();return Unit.INSTANCE;});

        LordedexMeLog.custom("START_APPLICATION", this.getClass().getSimpleName() + ": " + 4);
        if (mSignallingBroadcastReceiver == null) {
            initSignallingReceiver();
        }
        LordedexMeLog.custom("START_APPLICATION", this.getClass().getSimpleName() + ": " + 5);
        // This runs last, so on an unsupported architecture the activity is already set up when it
        // starts the replacement screen and finishes; onDestroy then removes the observers.
        showUnsuportedScreen();
    }

    /**
     * The result comes back to onActivityResult under code 4854; the extra chooses which
     * registration step opens first.
     */
    private void startRegistrationScreen(@NonNull RegistrationActivity.StackEnum registrationStack) {
        Intent intent = new Intent(MainLordedexMeActivity.this, RegistrationActivity.class);
        intent.putExtra("BUNDLE_REGISTRATION_ENUM_KEY", registrationStack);
        startActivityForResult(intent, 4854);
    }


    private void showUnsuportedScreen() {

        if (LordedexMeApplication.isArchVersionNotSupport()) {

            Intent intent = new Intent(this, ArchNotSupportedActivity.class);
            startActivity(intent);

            finish();
        }
    }

    /**
     * Acts only when the app is in the foreground and no home screen exists. The stored
     * "isRegistred" flag picks home (true) or registration (false, the default).
     */
    private void connectFailed() {
        LordedexMeLog.w(TAG, "Connection failed!!!!!" + HomeActivity.getInstance());
        if ((!LordedexMeApplication.isAppInBackground()) && HomeActivity.getInstance() == null) {
            //check registred flag
            boolean isRegistred = getConfigurationService().getBoolean("isRegistred", false);
            if (isRegistred) {
                showHomeScreen();
                LordedexMeLog.v(TAG, "SHOW HOME CONNECTION FAILED!!!!!");
            } else {
                startRegistrationScreen(RegistrationActivity.StackEnum.ENTER_USER_ID);
            }
        }
    }

    /**
     * In the background this returns before broadcasting anything. The first success since the
     * last reset persists "isRegistred" and marks the arguments fromLogin. Every foreground
     * success then sends the same action both as a system broadcast and through
     * NotificationCenter.
     */
    private void loginSuccess() {
        LordedexMeLog.i(TAG, "!!!!!loginSuccess");
        if (LordedexMeApplication.isAppInBackground()) {
            return;
        }
        //check registred flag
        if (!actionHandled) {
            getConfigurationService().putBoolean("isRegistred", true, true);
            getArguments().putBoolean("com.zalrebex.lordedex.fromLogin", true);
            actionHandled = true;
        }
        Intent loginSuccessIntent = new Intent("com.zalrebex.lordedex.LOGIN_SUCCESS");
        sendBroadcast(loginSuccessIntent);
        LordedexMeUtils.sendNotificationToObserver(NotificationCenter.NotificationType.LOGIN_SUCCESS, "com.zalrebex.lordedex.LOGIN_SUCCESS", null);
    }

    /**
     * The engine is stopped and the status icon hidden at once. The toast and the registration
     * screen are posted to the calling thread's looper, so they run after the current callback
     * returns.
     */
    private void loginFailed() {
        getEngine().stop();
        getConfigurationService().putBoolean(LordedexMeConstants.SHOW_STATUS_ICON, false, true);
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), R.string.login_failed, Toast.LENGTH_SHORT).show();
                LordedexMeLog.w(TAG, "Login failed!!!!!");
                startRegistrationScreen(RegistrationActivity.StackEnum.ENTER_USER_ID);
            }
        });
    }

    /**
     * The receiver object is only assigned to the field, which marks this instance as initialised.
     * The NotificationCenter observer below carries the same handling for registration events.
     */
    private void initSignallingReceiver() {
        mSignallingBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The same three-way handling as the observer below: success, rejected
                // credentials, or connection failure.
                if ("com.zalrebex.lordedex.ACTION_REGISTRATION_CHANGED".equals(intent.getAction())) {
                    LordedexMeRegistrationEventArgs args = intent.getParcelableExtra(LordedexMeEventArgs.EXTRA_EMBEDDED);
                    if (args == null) {
                        LordedexMeLog.e(TAG, "Invalid event args");
                        return;
                    }

                    LordedexMeLog.i(TAG, "Main Signal Receive " + args.getEventType() + "!!!!!!!!!!");

                    switch (args.getEventType()) {
                        case REGISTRATION_OK:
                            loginSuccess();
                            getConfigurationService().putBoolean("isRegistred", true, true);
                            break;
                        case REGISTRATION_NOK:

                            if (!firstLogin) {
                                final String lastUserName = LordedexMeEngineUtils.getCurrentRegisteredUserId("");
                                getConfigurationService().getString(LordedexMeConfigurationEntry.PROPERTY_REG_ID, "");
                                getConfigurationService().clear();
                                getConfigurationService().putString("LAST_IDENTITY_USERNAME.com.beint.lordedex.core.c.b", lastUserName, true);
                                Engine.getInstance().stop();
                                new AsyncTask<Void, Void, Void>() {

                                    @Override
                                    protected Void doInBackground(Void... params) {
                                        try {
                                            LordedexMeHTTPServices.getInstance().stop();
                                        } catch (Exception e) {
                                            LordedexMeLog.e(TAG, "Error" + e.getMessage());
                                        }
                                        return null;
                                    }
                                }.executeOnExecutor(LordedexMeApplication.getInstance().getExecutorLinks());
                                getConfigurationService().putBoolean("isRegistred", false, true);
                                getConfigurationService().putBoolean("GETTING_STARTED_IS_ENDED", true, true);
                                firstLogin = true;
                                actionHandled = false;
                                LordedexMeLog.v("MAIN", "!!!!!!!!!!!! REGISTRATION NOT OK");
                                Toast.makeText(getApplicationContext(), R.string.number_or_password_invalid, Toast.LENGTH_LONG).show();
                                startRegistrationScreen(RegistrationActivity.StackEnum.ENTER_USER_ID);
                                getConfigurationService().putBoolean(LordedexMeConstants.SHOW_STATUS_ICON, false, true);
                            } else {
                                loginFailed();
                            }
                            break;
                        case CONNECTION_NOK:
                            connectFailed();
                            break;
                        default:
                            break;
                    }
                }
            }
        };

        NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.ACTION_REGISTRATION_EVENT, (e) -> {
            Intent intent = e instanceof Intent ? (Intent) e : null;
            if (intent == null)
                return Unit.INSTANCE;

            if ("com.zalrebex.lordedex.ACTION_REGISTRATION_CHANGED".equals(intent.getAction())) {
                LordedexMeRegistrationEventArgs args = intent.getParcelableExtra(LordedexMeEventArgs.EXTRA_EMBEDDED);
                if (args == null) {
                    LordedexMeLog.e(TAG, "Invalid event args");
                    return Unit.INSTANCE;
                }

                LordedexMeLog.i(TAG, "Main Signal Receive " + args.getEventType() + "!!!!!!!!!!");

                switch (args.getEventType()) {
                    // loginSuccess may skip its own write when actionHandled is already true, so
                    // "isRegistred" is written again here on every success.
                    case REGISTRATION_OK:
                        loginSuccess();
                        getConfigurationService().putBoolean("isRegistred", true, true);
                        break;
                    case REGISTRATION_NOK:

                        // firstLogin false means a previously registered user was rejected: full
                        // local reset. Otherwise, during first registration, loginFailed only
                        // stops the engine and reopens registration.
                        if (!firstLogin) {
                            final String lastUserName = LordedexMeEngineUtils.getCurrentRegisteredUserId("");
                            getConfigurationService().getString(LordedexMeConfigurationEntry.PROPERTY_REG_ID, "");
                            // The last user id is read before clear() and written back after it,
                            // so it is the only identity value that survives the reset.
                            getConfigurationService().clear();
                            getConfigurationService().putString("LAST_IDENTITY_USERNAME.com.beint.lordedex.core.c.b", lastUserName, true);
                            Engine.getInstance().stop();
                            // Stopping the HTTP services runs on the links executor; an exception
                            // there is only logged.
                            new AsyncTask<Void, Void, Void>() {

                                @Override
                                protected Void doInBackground(Void... params) {
                                    try {
                                        LordedexMeHTTPServices.getInstance().stop();
                                    } catch (Exception e) {
                                        LordedexMeLog.e(TAG, "Error" + e.getMessage());
                                    }
                                    return null;
                                }
                            }.executeOnExecutor(LordedexMeApplication.getInstance().getExecutorLinks());
                            getConfigurationService().putBoolean("isRegistred", false, true);
                            getConfigurationService().putBoolean("GETTING_STARTED_IS_ENDED", true, true);
                            // These flag resets let the next success persist registration again
                            // and route a later rejection to loginFailed.
                            firstLogin = true;
                            actionHandled = false;
                            LordedexMeLog.v("MAIN", "!!!!!!!!!!!! REGISTRATION NOT OK");
                            Toast.makeText(getApplicationContext(), R.string.number_or_password_invalid, Toast.LENGTH_LONG).show();
                            startRegistrationScreen(RegistrationActivity.StackEnum.ENTER_USER_ID);
                            getConfigurationService().putBoolean(LordedexMeConstants.SHOW_STATUS_ICON, false, true);
                        } else {
                            loginFailed();
                        }
                        break;
                    case CONNECTION_NOK:
                        connectFailed();
                        break;
                    default:
                        break;
                }
            }
            return Unit.INSTANCE;
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        String currentScreen = getScreenService().getCurrentScreen(0);
        LordedexMeLog.i(TAG, "!!!!!MAIN ON RESUME" + currentScreen);
        String homeString = HomeActivity.class.getCanonicalName();
        String chatString = ScreenChat.class.getCanonicalName();
        // Resuming on home or chat, outside first registration, reopens home on tab 3, which
        // showHomeScreen's mapping makes the chats tab.
        if ((homeString.equals(currentScreen) || chatString.equals(currentScreen)) && !firstLogin) {
            arguments.putInt("com.zalrebex.lordedex.CURRENT_TAB_POSITION", 3);
            showHomeScreen();
            LordedexMeLog.i(TAG, "!!!!!Show home screen ");
        }
        // Consumes the flag set by the missed-call action once the call screen has closed.
        if (fromPush && CallingFragmentActivity.getInstance() == null) {
            showHomeScreen();
            fromPush = false;
            LordedexMeLog.i(TAG, "!!!!!Main resumed after push" + CallingFragmentActivity.getInstance());
        }

        LordedexMeLog.d("RTMP_SERVER_", " : " + getConfigurationService().getString("RTMP_HOST_v330.com.beint.lordedex.core.c.b", ""));

        // A stored old RTMP host is replaced and the engine restarted. Since the new value no
        // longer matches, this runs only once.
        if (getConfigurationService().getString("RTMP_HOST_v330.com.beint.lordedex.core.c.b", "").equalsIgnoreCase("rtmp-old.example")) {
            LordedexMeLog.d("RTMP_SERVER_ ", " : change server");
            getConfigurationService().putString("RTMP_HOST_v330.com.beint.lordedex.core.c.b", "media.example", true);
            Engine.getInstance().stop();
            Engine.getInstance().start();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LordedexMeLog.i(TAG, "MAIN NEW INTENT!!!!!" + intent);
        if (!Engine.getInstance().isStarted()) {
            LordedexMeLog.i(TAG, "Engine was stopped!!!!!");
        }
        // Routing: extras naming HomeActivity show home, and any other extras go to handleAction.
        // An intent with extras but no "action" reads action 0 and takes the missed-call path.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            Class fragmentClass = (Class) intent.getSerializableExtra("com.zalrebex.lordedex.FragmentName");
            if (fragmentClass != null && fragmentClass.equals(HomeActivity.class)) {
                showHomeScreen();
                LordedexMeLog.v(TAG, "FROM BUNDLE !!!!!");
            } else {
                handleAction(bundle);
            }
        } else if (intent != null && intent.getCategories() != null &&
                intent.getCategories().contains("android.intent.category.LAUNCHER")) {
            // A launcher intent without extras restores the remembered screen unless it is home or
            // null; in those cases home is shown.
            String currentScreen = getScreenService().getCurrentScreen(0);
            if (currentScreen != null && !HomeActivity.class.getCanonicalName().equals(currentScreen)) {
                getScreenService().showFragment(currentScreen);
            } else {
                showHomeScreen();
                LordedexMeLog.v(TAG, "FROM BUNDLE 2222222!!!!!");
            }
        } else {
            showHomeScreen();
            LordedexMeLog.v(TAG, "FROM BUNDLE 3333333333!!!!!");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LordedexMeLog.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + ")");
        // Only RESULT_OK is handled. The 4854 case has no break and falls into default, which only
        // breaks.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RC_SPLASH:
                    LordedexMeLog.d(TAG, "Result from splash screen");
                    break;
                // Registration reports its outcome as an ActivityNavigation; only SHOW_HOME_SCREEN
                // leads anywhere from here.
                case 4854: {

                    if (data.hasExtra("BUNDLE_REGISTRATION_FINISH_RESULT_KEY")) {
                        ActivityNavigation activityNavigation = (ActivityNavigation) data.getSerializableExtra("BUNDLE_REGISTRATION_FINISH_RESULT_KEY");
                        LordedexMeLog.d(TAG, "onActivityResult() ActivityNavigation = " + activityNavigation.name());
                        switch (activityNavigation) {
                            case SHOW_HOME_SCREEN:
                                showHomeScreen();
                                break;
                            default:
                                break;
                        }
                    }
                }
                default:
                    break;
            }
        }
    }

    private void handleAction(Bundle extras) {
        LordedexMeLog.i(TAG, "!!!!!Bundle" + extras);
        int action = extras.getInt("action", 0);
        switch (action) {
            case ACTION_RESTORE_LAST_STATE:
                String screenId = extras.getString("screen-id");
                String currentScreen = getScreenService().getCurrentScreen(0);
                LordedexMeLog.d(TAG, "!!!!!ACTION_RESTORE_LAST_STATE" + currentScreen);
                // Priority order: an open call screen first, then the remembered current screen,
                // then the "screen-id" extra.
                if (CallingFragmentActivity.getInstance() != null) {
                    getScreenService().showCallScreen();
                } else if (currentScreen != null) {
                    getScreenService().showFragment(currentScreen);
                } else {
                    // A SETUPSPLASH_T type starts registration and still tries showFragment with
                    // screenId. Home is the fallback whenever that fails, including when screenId
                    // is null.
                    BaseScreen.SCREEN_TYPE type = BaseScreen.getType();
                    switch (type) {
                        case SETUPSPLASH_T:
                            startRegistrationScreen(RegistrationActivity.StackEnum.ENTER_USER_ID);
                            MainLordedexMeActivity.firstLogin = true;
                            break;
                        default:
                            break;
                    }
                    LordedexMeLog.i(TAG, "!!!!!Screen id=" + screenId);
                    boolean result = getScreenService().showFragment(screenId);
                    if (!result) {
                        LordedexMeLog.v(TAG, "SHOW HOME DEFAULT STATE!!!!!");
                        showHomeScreen();
                    }
                }
                break;
            case ACTION_SHOW_AVSCREEN:
                LordedexMeLog.d(TAG, "Main.ACTION_SHOW_AVSCREEN");
                getScreenService().showCallScreen();
                actionHandled = true;
                break;
            case ACTION_SHOW_CONTSHARE_SCREEN:
                getArguments().putInt("com.zalrebex.lordedex.CURRENT_TAB_POSITION", 2);
                showHomeScreen();
                break;
            case ACTION_SHOW_SMS:
                // The chat is resolved from the notification's jid before the chat screen opens.
                // Without a notification, the chat screen opens with whatever chat was already
                // current.
                MsgNotification notification = (MsgNotification) extras.getParcelable(LordedexMeConstants.NOTIFY_UNREAD_MSG);
                if (notification != null) {
                    LordedexMeConversation currChat = getStorageService().getConversationItemByChat(notification.getJid());
                    getEngine().getMessagingService().setCurrChat(currChat);
                }
                LordedexMeLog.i(TAG, "Run from notification!!!!!");
                getScreenService().showFragment(ScreenChat.class);
                actionHandled = true;
                break;
            // ACTION_NONE and unknown codes log and then fall through into the missed-call
            // handling.
            case ACTION_NONE:
            default:
                LordedexMeLog.i(TAG, "MainLordedexMeActivity handleAction default: case");
            case ACTION_SHOW_MISSED_CALL:
                LordedexMeLog.i(TAG, "Missed notification!!!!!" + CallingFragmentActivity.getInstance());
                // With a call screen still open, the call is shown and fromPush is set, so
                // onResume shows home after the call ends.
                if (CallingFragmentActivity.getInstance() != null) {
                    getScreenService().showCallScreen();
                    fromPush = true;
                    break;
                }
                // Otherwise the recent-calls badge is refreshed and home opens on tab 1, the calls
                // tab in showHomeScreen's mapping.
                LordedexMeUtils.sendNotificationToObserver(NotificationCenter.NotificationType.SCREEN_RECENT_BADGE, "com.zalrebex.lordedex.ScreenRecent.badge", null);
                getArguments().putInt("com.zalrebex.lordedex.CURRENT_TAB_POSITION", 1);
                showHomeScreen();
                break;
        }
    }

    /**
     * The tab index is written into the shared arguments before home is shown, so it is in place
     * when home reads it.
     */
    private void openHomeOnTab(int tabIndex) {
        getArguments().putInt("com.zalrebex.lordedex.CURRENT_TAB_POSITION", tabIndex);
        getScreenService().showFragment(HomeActivity.class);
    }

    private void showHomeScreen() {
        // Each call replaces the deep-link screen handler. The home tabs map as 0 channels list, 1
        // calls, 2 contacts, 3 chats.
        DeepLinksHandler.setScreensHandler( screen -> {
            switch (screen) {
                case CONTACTS:
                    openHomeOnTab(2);
                    break;
                case CHATS:
                    openHomeOnTab(3);
                    break;
                case CALLS:
                    openHomeOnTab(1);
                    break;
                case LIST_CHANNELS:
                    openHomeOnTab(0);
                    break;
                case TOP_CHANNELS:
                    getScreenService().showFragment(ChannelsSearchFragment.class);
                    break;
                // A channel link carries its jid in screen.getExtra(). Home is started through
                // showFragmentFromSplash with a new-task flag, tab 0 and the SHOW_CHANNEL_INFO
                // navigation type.
                case CHANNEL:
                    getArguments().putInt("com.zalrebex.lordedex.CURRENT_TAB_POSITION", 0);
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("com.zalrebex.lordedex.CURRENT_TAB_POSITION", 0);
                    Bundle extraResult = new Bundle();
                    extraResult.putSerializable("com.zalrebex.lordedex.NAVIGATION_TYPE", ActivityNavigation.SHOW_CHANNEL_INFO);
                    extraResult.putString("jid", screen.getExtra());
                    intent.putExtras(extraResult);
                    ((Engine) Engine.getInstance()).getScreenService().showFragmentFromSplash(HomeActivity.class, intent, null);
                    break;
                // The invite link sets the dialog flag and then shows home twice: first with
                // showFragment, then through showFragmentFromSplash with the INVITES navigation
                // type.
                case INVITE:
                    getArguments().putBoolean("SHOULD_OPEN_INVITE_DIALOG", true);
                    getScreenService().showFragment(HomeActivity.class);
                    Intent inviteIntent = new Intent();
                    inviteIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    inviteIntent.putExtra("com.zalrebex.lordedex.CURRENT_TAB_POSITION", 0);
                    Bundle inviteExtras = new Bundle();
                    inviteExtras.putSerializable("com.zalrebex.lordedex.NAVIGATION_TYPE", ActivityNavigation.INVITES);
                    inviteIntent.putExtras(inviteExtras);
                    ((Engine) Engine.getInstance()).getScreenService().showFragmentFromSplash(HomeActivity.class, inviteIntent, null);
                    break;
                case CREATE_CHANNEL:
                    Intent createIntent = new Intent(this, AddChannelActivity.class);
                    startActivity(createIntent);
                    break;
                case SEARCH_CHANNEL:
                    getScreenService().showFragment(ChannelsSearchFragment.class);
                    break;
                case VIRTUAL_NUMBERS:
                    // The URL is built on a background thread. The web view opens only when a URL
                    // came back, which needs a stored session cookie.
                    new AsyncTask<Void, Void, String>() {
                        @Override
                        protected String doInBackground(Void... params) {
                            return generateVirtualNumbersUrl(MainLordedexMeActivity.this);
                        }

                        @Override
                        protected void onPostExecute(String link) {
                            super.onPostExecute(link);
                            final Activity activity = MainLordedexMeActivity.this;
                            if (link != null && activity != null) {
                                Intent intent = new Intent(MainLordedexMeActivity.this, WebViewActivity.class);
                                intent.putExtra("WEB_VIEW_TITLE", MainLordedexMeActivity.this.getString(R.string.virtual_numbers_text));
                                intent.putExtra("WEB_VIEW_LINK", link);
                                activity.startActivity(intent);
                            }
                        }
                    }.execute();
                    break;
                case OUR_RATES:
                    Intent ratesIntent = new Intent(this, RatesFragmentActivity.class);
                    ratesIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(ratesIntent);
                    break;
                case STICKER_STORE:
                    // Without storage permission the sticker store is not opened.
                    if (!LordedexPermissionUtils.hasPermission(this, LordedexPermissionUtils.Z_PERMISSIONS_REQUEST_STORAGE, true, null)) {
                        break;
                    }
                    Intent stickerStoreIntent = new Intent(this, StickersTabActivity.class);
                    startActivity(stickerStoreIntent);
                    break;
                case LORDEDEX_LANG:
                    getScreenService().showFragment(ChooseLanguageFragment.class);
                    break;
                case MY_BALANCE:
                    Intent buyCredintIntent = new Intent(this, BuyCreditActivity.class);
                    startActivity(buyCredintIntent);
                    break;
                default:
                    break;
            }
        });
        // A dummy user gets the forced-verify dialog instead of home, and the invited id is not
        // sent.
        boolean isDummyUserNumber = getConfigurationService().getBoolean("IS_DUMMY_USER.com.beint.lordedex.core.c.b", false);
        if (isDummyUserNumber) {
            showAlertWithMessage(R.string.dummy_force_verify);
        } else {
            DeepLinksHandler.getInstance().sendInvitedId();
            getScreenService().showFragment(HomeActivity.class);
        }
    }

    final String generateVirtualNumbersUrl(@Nullable Context context) {

        // A null context or an empty cookie store gives null. The first stored cookie's value
        // becomes the session token.
        if (context != null) {
            getConfigurationService().getString("IDENTITY_DISPLAY_NAME.com.beint.lordedex.core.c.b", "");
            List<Cookie> cooki = HTTPServices.INSTANCE.getCookieFromStorage();
            if (cooki != null && (!cooki.isEmpty())) {
                String sessionId = cooki.get(0).value();
                String languageCode = getConfigurationService().getString(LordedexMeConstants.LANGUAGE_CODE, "default");
                String[] languages = context.getResources().getStringArray(R.array.language_cod);
                List<String> languageList = new ArrayList<>(Arrays.asList(languages));
                // Example: with code "default" and device language "fr" missing from the supported
                // list, lang becomes "en". A stored code "de" is used as is.
                String lang = (languageCode.equals("default")) ?
                        Locale.getDefault().getLanguage() :
                        languageCode;

                // only the device locale falls back to English when unsupported
                if (languageCode.equals("default") && !languageList.contains(lang)) {
                    lang = "en";
                }
                return "https://pay.example/services/did-numbers.html?token=JSESSIONID%3D" + sessionId + "&lang=" + lang;
            }
        }
        return null;
    }

    protected void showAlertWithMessage(int messageId) {

        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this, R.style.AppDialogTheme);
        builder.setTitle(R.string.titel_pinngleme);

        builder.setMessage(messageId);
        builder.setCancelable(false);

        // The only button runs sign-out. Cancel is off and the key listener consumes every key,
        // back included, so the dialog cannot be dismissed otherwise.
        builder.setPositiveButton(R.string.verify_txt,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        signOutClickHandler();
                    }
                });

        AlertDialog alert = builder.create();
        alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                LordedexMeLog.d(TAG, "DUMMY AlertDialog onKey keyCode = " + keyCode);
                return true;
            }
        });
        alert.show();
    }

    /**
     * Order matters here. Every value worth keeping is read before the configuration is cleared,
     * then written back. Only the last username, missed-call count, language code and reg id
     * survive.
     */
    private void signOutClickHandler() {

        // The dummy number is read before the configuration is cleared and put into the shared
        // arguments afterwards.
        final String dummyUserNumber = getConfigurationService().getString("IDENTITY_PHONE_NUMBER.com.beint.lordedex.core.c.b", null);

        LordedexMeMainApplication.callFacebookLogout(this);
        getConfigurationService().putBoolean(LordedexMeConstants.FIRST_LOGIN_SUCCSES, false);

        final String lastUserName = LordedexMeEngineUtils.getCurrentRegisteredUserId("");
        String lang = getConfigurationService().getString(LordedexMeConstants.LANGUAGE_CODE, "default");

        // Both values come from the same key. deviceId defaults to "" for the unregister call,
        // while regId defaults to null, so a missing id is not written back.
        final String deviceId = getConfigurationService().getString(LordedexMeConfigurationEntry.PROPERTY_REG_ID, "");
        final String regId = getConfigurationService().getString(LordedexMeConfigurationEntry.PROPERTY_REG_ID, null);

        int missedCallsCount = getConfigurationService().getInt(LordedexMeConstants.MISSED_CALLS_COUNT, 0);

        // The shared arguments are cleared along with the configuration, so no tab position or
        // fromLogin value reaches the recreated instance.
        getArguments().clear();
        getConfigurationService().clear();

        getConfigurationService().putString("LAST_IDENTITY_USERNAME.com.beint.lordedex.core.c.b", lastUserName, true);
        getConfigurationService().putInt(LordedexMeConstants.MISSED_CALLS_COUNT, missedCallsCount);
        getConfigurationService().putString(LordedexMeConstants.LANGUAGE_CODE, lang);
        if (regId != null) {
            getConfigurationService().putString(LordedexMeConfigurationEntry.PROPERTY_REG_ID, regId);
        }

        LordedexMeLog.e(TAG, "AsyncTaskAsyncTask start");
        // Push unregistration and the HTTP stop run on the sticker executor, and the same calls
        // run again on the plain thread below; failures here are only logged.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    LordedexMeLog.e(TAG, "AppHTTPServicesAppHTTPServices");
                    LordedexMeHTTPServices.getInstance().unRegisterPushNotification(deviceId, false);
                    LordedexMeHTTPServices.getInstance().stop();
                } catch (Exception e) {
                    LordedexMeLog.e(TAG, "Error" + e.getMessage());
                }
                return null;
            }
        }.executeOnExecutor(LordedexMeApplication.getInstance().getExecutorSticker());
        // These are written after clear(), so registration starts over: not registered,
        // getting-started finished, auto-login off.
        getConfigurationService().putBoolean("isRegistred", false, true);
        getConfigurationService().putBoolean("GETTING_STARTED_IS_ENDED", true, true);
        getConfigurationService().putBoolean("continue", false, true);
        firstLogin = true;
        actionHandled = false;
        getArguments().putBoolean("com.zalrebex.lordedex.fromLogin", false);
        // An open home screen is finished, so it is gone when the recreated instance checks
        // HomeActivity.getInstance() in onCreate.
        if (HomeActivity.getInstance() != null) {
            HomeActivity.getInstance().finish();
        }
        ((Engine) Engine.getInstance()).clearAllNotif();
        // The engine is stopped here, before recreate(), so the new instance does not find it
        // still started.
        Engine.getInstance().stop();

        // The push unregister and HTTP stop run on a plain thread, so they do not block the dialog
        // click that triggered sign-out.
        new Thread(new Runnable() {

            @Override
            public void run() {

                LordedexMeHTTPServices.getInstance().unRegisterPushNotification(deviceId, false);

                LordedexMeHTTPServices.getInstance().stop();
            }
        }).start();
        // This runs after getArguments().clear(), so the number survives in the shared bundle for
        // the recreated instance.
        getArguments().putString("DUMMY_USER_NUMBER.com.beint.lordedex.core.c.b", dummyUserNumber);

        // recreate() runs onCreate again. Since "continue" is now false, registration state is
        // reset and the engine is stopped, the new instance takes the registration path.
        recreate();
    }

    @Override
    protected void onDestroy() {
        // The engine's main activity is cleared only while it still points here, so a duplicate
        // that finished early leaves the registered one in place.
        if (this == getEngine().getMainActivity()) {
            Engine.getInstance().setMainActivity(null);
        }
        // Each observer type added in onCreate is removed for this activity.
        NotificationCenter.INSTANCE.removeObserver(this, NotificationCenter.NotificationType.REMOVE_FROM_CACHE_RECEIVER);
        NotificationCenter.INSTANCE.removeObserver(this, NotificationCenter.NotificationType.SEND_LOGIN_ACTION);
        NotificationCenter.INSTANCE.removeObserver(this, NotificationCenter.NotificationType.ACTION_REGISTRATION_EVENT);
        // The receiver is not registered when onCreate finished early
        if (mRingToneStateReceiver != null) {
            unregisterReceiver(mRingToneStateReceiver);
        }
        LordedexMeLog.i(TAG, "!!!!! onDestroy");
        super.onDestroy();
    }

    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int READ_CONTACTS_PERMISSIONS_REQUEST = 1;

    /**
     * A denied permission only shows a toast in onRequestPermissionsResult; nothing here retries
     * the request.
     */
    public void getPermissionToReadUserContacts() {
        // 1) Use the support library version ContextCompat.checkSelfPermission(...) to avoid
        // checking the build version since Context.checkSelfPermission(...) is only available
        // in Marshmallow
        // 2) Always check for permission (even if permission has already been granted)
        // since the user can revoke permissions at any time through Settings
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {

            shouldShowRequestPermissionRationale(
                    Manifest.permission.READ_CONTACTS);

            // Fire off an async request to actually get the permission
            // This will show the standard permission request dialog UI
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                    READ_CONTACTS_PERMISSIONS_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Code 1 shows a toast saying whether exactly one result came back granted; any other code
        // goes to the superclass.
        switch (requestCode) {
            case READ_CONTACTS_PERMISSIONS_REQUEST: {
                // Check if the only required permission has been granted
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Read Contacts permission granted", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "Read Contacts permission denied", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    public void logSentFriendRequestEvent() {

        Log.d("FACEBOOK", "try send to facebook");

        // The SDK is initialised with the application context, app events are activated and debug
        // app-event logging is turned on. No event is sent here; onCreate calls this only when the
        // engine is already started.
        FacebookSdk.sdkInitialize(LordedexMeApplication.getContext());
        AppEventsLogger.activateApp(getApplication());
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
    }
}
