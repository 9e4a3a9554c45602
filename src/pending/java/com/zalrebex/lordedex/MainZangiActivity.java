/*
 * Entry activity that decides where the user goes on launch and on each new intent: the home
 * screen, the registration flow, or a screen named in the intent extras. onCreate registers four
 * broadcast receivers and then routes using the "action" extra, the engine state and stored flags;
 * onDestroy unregisters the receivers. Registration broadcasts drive loginSuccess, loginFailed and
 * connectFailed, which can again open registration or home. The static fields arguments, fromPush,
 * actionHandled and firstLogin are shared across instances and outlive recreate(), so onResume and
 * later broadcasts act on values set earlier.
 */
package com.zalrebex.lordedex;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.d;
import android.view.KeyEvent;
import android.widget.Toast;

import com.b.a.m;
import com.zalrebex.lordedex.b.b;
import com.zalrebex.lordedex.screens.CallingFragmentActivity;
import com.zalrebex.lordedex.screens.HomeActivity;
import com.zalrebex.lordedex.screens.d.j;
import com.zalrebex.lordedex.screens.d.k;
import com.zalrebex.lordedex.screens.register.RegistrationActivity;
import com.zalrebex.zangi.ZangiApplication;
import com.zalrebex.zangi.core.d.h;
import com.zalrebex.zangi.core.d.i;
import com.zalrebex.zangi.core.d.l;
import com.zalrebex.zangi.core.d.o;
import com.zalrebex.zangi.core.events.ZangiEventArgs;
import com.zalrebex.zangi.core.events.ZangiRegistrationEventArgs;
import com.zalrebex.zangi.core.model.sms.MsgNotification;
import com.zalrebex.zangi.core.model.sms.ZangiConversation;

public class MainZangiActivity extends AbstractZangiActivity {
    private static String TAG = MainZangiActivity.class.getCanonicalName();
    /**
     * Request code that onActivityResult matches to a case taking no action beyond its o.a call.
     */
    private static final int RC_SPLASH = 0;

    /**
     * Codes read from the "action" extra by handleAction; 0, 5 and 6 have no case of their own, so
     * they and any unknown value go through default, which does the same as
     * ACTION_SHOW_MISSED_CALL.
     */
    public static final int ACTION_NONE = 0;
    public static final int ACTION_RESTORE_LAST_STATE = 1;
    public static final int ACTION_SHOW_AVSCREEN = 2;
    public static final int ACTION_SHOW_CONTSHARE_SCREEN = 3;
    public static final int ACTION_SHOW_SMS = 4;
    public static final int ACTION_SHOW_CHAT_SCREEN = 5;
    public static final int ACTION_SHOW_HOME1_SCREEN = 6;
    public static final int ACTION_SHOW_MISSED_CALL = 7;

    /**
     * Static, so it is shared by every instance and by callers of getArguments, and survives
     * recreate(); keys written here are CURRENT_TAB_POSITION, fromLogin and DUMMY_USER_NUMBER.
     */
    private static Bundle arguments = new Bundle();
    /**
     * Set by handleAction when a push arrives while CallingFragmentActivity exists; onResume
     * clears it once that activity is gone.
     */
    private static boolean fromPush = false;

    public static Bundle getArguments() {
        return arguments;
    }

    /**
     * Swaps the reference, so a Bundle obtained earlier from getArguments no longer sees writes
     * made through the new one.
     */
    public static void setArguments(Bundle arguments) {
        MainZangiActivity.arguments = arguments;
    }

    /**
     * actionHandled limits loginSuccess's registered-state write to once until a sign-out or NOK
     * resets it; firstLogin true stops onResume from jumping to home and sends the next
     * REGISTRATION_NOK to loginFailed.
     */
    public static boolean actionHandled = false;
    public static boolean firstLogin = false;

    /**
     * Each receiver is created and registered in onCreate, or in initSignallingReceiver for the
     * signalling one, and stays null when onCreate finishes early.
     */
    private BroadcastReceiver mSignallingBroadcastReceiver;
    private BroadcastReceiver mLoginSuccessReceiver;
    private BroadcastReceiver mRemoveFromCacheReceiver;
    private BroadcastReceiver mRingToneStateReceiver;

    public MainZangiActivity() {
        o.d(TAG, "MainAppActivity Constructor!!!!!");
    }

    /**
     * On Activity create.
     * 
     * @param savedInstanceState
     *            the saved instance state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        o.d(TAG, "MAIN onCreate!!!!!");

        // Runs before super.onCreate: when i.bg is set it is written back as false.
        if (a_2.a().u().b(i.bg, false)){
            a_2.a().u().a(i.bg, false, true);
        }

        super.onCreate(savedInstanceState);

        // Another instance is already active, so this one finishes before registering any
        // receiver.
        if (HomeActivity.getInstance() != null || getEngine().r()!=null) {
            finish();
            return;
        }

        // Refresh the cached screen dimensions when the real height has changed
        int[] phone = com.zalrebex.lordedex.g.o.c(this);
        // The stored real height defaults to 0, so the first run always refreshes; e.g. stored
        // 1920 and phone[1] 2040 rewrites all four size keys and calls getEngine().a(this).
        int realHeight = getConfigurationService().b("SCREEN_REAL_HEIGHTcom.beint.lordedex.core.c.b", 0);
        if (realHeight != phone[1]) {
            // sizeNew from g.o.b goes under the plain width/height keys and phone from g.o.c under
            // the real ones; the real-height key must match the one read above.
            int[] sizeNew = com.zalrebex.lordedex.g.o.b(this);

            getConfigurationService().a("SCREEN_WIDHT.com.beint.lordedex.core.c.b", sizeNew[0]);
            getConfigurationService().a("SCREEN_HEIGHT.com.beint.lordedex.core.c.b", sizeNew[1]);
            getConfigurationService().a("SCREEN_REAL_WIDHTcom.beint.lordedex.core.c.b", phone[0]);
            getConfigurationService().a("SCREEN_REAL_HEIGHTcom.beint.lordedex.core.c.b", phone[1]);

            getEngine().a(this);
        }

        // Passes the msgId extra, null included, to cache.a only when k.a() returns a cache.
        mRemoveFromCacheReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String msgId = intent.getStringExtra("msgId");
                o.a(TAG, "CACHE_onReceive msgId = " + msgId);
                j cache = k.a();
                if (cache != null) {
                    cache.a(msgId);
                    o.a(TAG, "CACHE_onReceive removeFromCache msgId = " + msgId);
                }
            }
        };
        // Registered before routing so it is active even when the steps below open another screen.
        registerReceiver(mRemoveFromCacheReceiver, new IntentFilter("com.zalrebex.lordedex.REMOVE_FROM_CACHE_RECEIVER"));

        Bundle bundle = getIntent().getExtras();

        // Volume keys in this activity adjust the ring stream.
        setVolumeControlStream(AudioManager.STREAM_RING);
        // Calls getSoundService().a() on every RINGER_MODE_CHANGED broadcast.
        mRingToneStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                getSoundService().a();
            }
        };

        // Listens for "com.zalrebex.lordedex.Login", which is a different action from the
        // LOGIN_SUCCESS broadcast that loginSuccess sends.
        mLoginSuccessReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                getEngine().p();
            }
        };

        IntentFilter intentRingToneFilter = new IntentFilter("android.media.RINGER_MODE_CHANGED");
        registerReceiver(mRingToneStateReceiver, intentRingToneFilter);

        IntentFilter intentFilter = new IntentFilter("com.zalrebex.lordedex.Login");
        registerReceiver(mLoginSuccessReceiver, intentFilter);

        // An "action" extra takes priority; otherwise getEngine().q() leads to home, and if it is
        // false, assets are handed to getEngine().a before the "continue" flag chooses home or
        // registration.
        if (bundle != null && bundle.get("action") != null) {
            handleAction(bundle);
        } else {
            if (getEngine().q()) {
                o.e(TAG, "!!!!!!!!!!!!ENGINE STARTED");

                showHomeScreen();
            } else {
                // signOutClickHandler writes "continue" as false, so after a sign-out a cold start
                // reaches registration.
                boolean continueStates = getConfigurationService().b("continue", false);

                getEngine().a(getApplicationContext().getAssets());

                if (continueStates) {
                    o.e(TAG, "!!!!!!!!!!!!AUTOLOGIN STATE");

                    showHomeScreen();
                } else {
                    o.e(TAG, "!!!!!!!!!!!!CONTINUE STATE" + getConfigurationService().b(h.b, "!!!!!NO GCM REG ID"));

                    startRegistrationScreen(RegistrationActivity.a_2.ENTER_USER_ID);
                    firstLogin = true;
                }
            }
        }
        // mSignallingBroadcastReceiver is assigned only in initSignallingReceiver, so on a new
        // instance this check passes.
        if (mSignallingBroadcastReceiver == null) { // initializing receiver
            initSignallingReceiver();
        }
    }

    /**
     * Request code 4854 is matched in onActivityResult; the enum tells the registration activity
     * where to finish.
     */
    private void startRegistrationScreen(final RegistrationActivity.a_2 finishNavigation) {
        Intent intent = new Intent(this, RegistrationActivity.class);
        intent.putExtra("BUNDLE_REGISTRATION_ENUM_KEY", finishNavigation);
        startActivityForResult(intent, 4854);
    }

    /**
     * Acts only in the foreground with no HomeActivity instance: a stored isRegistred true shows
     * home, otherwise registration.
     */
    private void connectFailed() {
        o.c(TAG, "Connection failed!!!!!" + HomeActivity.getInstance());
        if (!ZangiApplication.isAppInBackground() && HomeActivity.getInstance() == null) {
            if (getConfigurationService().b("isRegistred", false)) {
                showHomeScreen();
                o.e(TAG, "SHOW HOME CONNECTION FAILED!!!!!");
            } else {
                startRegistrationScreen(RegistrationActivity.a_2.ENTER_USER_ID);
            }
        }
    }

    /**
     * Does nothing in the background, not even the broadcast; in the foreground the first success
     * after actionHandled was reset stores isRegistred and fromLogin, and later ones only
     * broadcast.
     */
    private void loginSuccess() {
        o.d(TAG, "!!!!!loginSuccess");
        if (!ZangiApplication.isAppInBackground()) {

            if (!actionHandled) {
                getConfigurationService().a("isRegistred", true, true);
                getArguments().putBoolean("com.zalrebex.lordedex.fromLogin", true);
                actionHandled = true;
            }

            sendBroadcast(new Intent("com.zalrebex.lordedex.LOGIN_SUCCESS"));
        }
    }

    /**
     * getEngine().c() and the i.aq write run at once; the toast and registration start are posted
     * to the looper of the calling thread and run on a later pass.
     */
    private void loginFailed() {
        getEngine().c();

        getConfigurationService().a(i.aq, false, true);

        final Handler handler = new Handler();

        handler.post(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), R.string.login_failed, Toast.LENGTH_SHORT).show();
                o.c(TAG, "Login failed!!!!!");

                startRegistrationScreen(RegistrationActivity.a_2.ENTER_USER_ID);
            }

        });

    }

    /**
     * Reacts only to ACTION_REGISTRATION_CHANGED and switches on args.a(); null args stop the
     * handling after the o.b call.
     */
    private void initSignallingReceiver() {
        mSignallingBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                if ("com.zalrebex.lordedex.ACTION_REGISTRATION_CHANGED".equals(intent.getAction())) {
                    ZangiRegistrationEventArgs args = (ZangiRegistrationEventArgs) intent.getParcelableExtra(ZangiEventArgs.a);
                    if (args == null) {
                        o.b(TAG, "Invalid event args");
                    } else {
                        o.d(TAG, "Main Signal Receive " + args.a() + "!!!!!!!!!!");
                        switch (args.a()) {

                        // isRegistred is written here even when loginSuccess skips its write in
                        // the background.
                        case REGISTRATION_OK:
                            loginSuccess();
                            getConfigurationService().a("isRegistred", true, true);
                            break;

                        // On a first login the failure goes to loginFailed; otherwise stored
                        // configuration is wiped, the last username kept, the account is signed
                        // out in the background and the user is sent back to registration.
                        case REGISTRATION_NOK:
                            if (firstLogin) {
                                loginFailed();
                            } else {
                                // Read before getConfigurationService().a() so the number can be
                                // written back as LAST_IDENTITY_USERNAME after it.
                                final String savedNumber = l.h("");

                                getConfigurationService().b(h.b, "");
                                getConfigurationService().a();
                                getConfigurationService().a("LAST_IDENTITY_USERNAME.com.beint.lordedex.core.c.b", savedNumber, true);

                                a_2.a().c();

                                // Exceptions from the core call are caught and passed only to o.b,
                                // so a failure does not stop the steps below.
                                AsyncTask task = new AsyncTask<Void, Void, Void>() {
                                    protected Void doInBackground(Void... param) {
                                        try {
                                            com.zalrebex.zangi.core.c.b.i.a().d();
                                        } catch (Exception e) {
                                            o.b(TAG, "Error" + e.getMessage());
                                        }
                                        return null;
                                    }
                                };
                                task.executeOnExecutor(ZangiApplication.getMainExecutor_2(), new Void[0]);
                                getConfigurationService().a("isRegistred", false, true);
                                getConfigurationService().a("GETTING_STARTED_IS_ENDED", true, true);

                                // With firstLogin now true, a repeated NOK takes the loginFailed
                                // branch instead of this one.
                                firstLogin = true;
                                actionHandled = false;
                                o.e("MAIN", "!!!!!!!!!!!! REGISTRATION NOT OK");
                                Toast.makeText(getApplicationContext(), R.string.number_or_password_invalid, Toast.LENGTH_LONG).show();

                                startRegistrationScreen(RegistrationActivity.a_2.ENTER_USER_ID);
                                getConfigurationService().a(i.aq, false, true);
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
            }
        };
        IntentFilter filter = new IntentFilter("com.zalrebex.lordedex.ACTION_REGISTRATION_CHANGED");
        registerReceiver(mSignallingBroadcastReceiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Screen id from getScreenService().a(0); if it names HomeActivity or the sms screen and
        // firstLogin is false, home opens on tab 2.
        String screenId = getScreenService().a(0);

        o.d(TAG, "!!!!!MAIN ON RESUME" + screenId);
        String homeScreen = HomeActivity.class.getCanonicalName();
        String smsScreen = com.zalrebex.lordedex.screens.sms.h.class.getCanonicalName();

        if ((homeScreen.equals(screenId) || smsScreen.equals(screenId)) && !firstLogin) {
            arguments.putInt("com.zalrebex.lordedex.CURRENT_TAB_POSITION", 2);
            showHomeScreen();
            o.d(TAG, "!!!!!Show home screen ");
        }

        // E.g. a missed-call push during a call sets fromPush; when this activity resumes after
        // the call ends, CallingFragmentActivity.getInstance() is null, so home opens and the flag
        // clears.
        if (fromPush && (CallingFragmentActivity.getInstance() == null)) {
            showHomeScreen();
            fromPush = false;
            o.d(TAG, "!!!!!Main resumed after push" + CallingFragmentActivity.getInstance());
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        o.d(TAG, "MAIN NEW INTENT!!!!!" + intent);

        // getEngine-side state is only reported here; routing below goes on either way.
        if (!a_2.a().q()) {
            o.d(TAG, "Engine was stopped!!!!!");
        }
        // With extras, a FragmentName of HomeActivity opens home and anything else goes to
        // handleAction; a launcher intent without extras reopens the stored screen unless it is
        // null or home; any other intent opens home.
        Bundle newExtras = intent.getExtras();

        if (newExtras != null) {
            // The extra is cast to Class, so a serializable of another type would throw
            // ClassCastException.
            Class<?> fragmentClass = (Class<?>) intent.getSerializableExtra("com.zalrebex.lordedex.FragmentName");
            if (fragmentClass != null && fragmentClass.equals(HomeActivity.class)) {
                showHomeScreen();
                o.e(TAG, "FROM BUNDLE !!!!!");
            } else
                handleAction(newExtras);
        } else if (intent != null && intent.getCategories() != null && intent.getCategories().contains(Intent.CATEGORY_LAUNCHER)) {
            String screenId = getScreenService().a(0);
            if (screenId != null && !HomeActivity.class.getCanonicalName().equals(screenId))
                getScreenService().a(screenId);
            else {
                showHomeScreen();
                o.e(TAG, "FROM BUNDLE 2222222!!!!!");
            }
        } else {
            showHomeScreen();
            o.e(TAG, "FROM BUNDLE 3333333333!!!!!");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        o.a(TAG, "onActivityResult(" + requestCode + "," + resultCode + ")");
        // Only RESULT_OK results are acted on; a cancelled registration leaves this activity as it
        // is.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case RC_SPLASH:
                o.a(TAG, "Result from splash screen");

                break;

            case 4854:
                // Only SHOW_HOME_SCREEN navigates, and it does so through a_2.a().i().a directly,
                // so the IS_DUMMY_USER check in showHomeScreen does not apply here.
                if (data.hasExtra("BUNDLE_REGISTRATION_FINISH_RESULT_KEY")) {
                    final b activityNavigation = (b) data.getSerializableExtra("BUNDLE_REGISTRATION_FINISH_RESULT_KEY");

                    o.a(TAG, "onActivityResult() ActivityNavigation = " + activityNavigation.name());

                    switch (activityNavigation) {
                    case SHOW_HOME_SCREEN:

                        ((a_2) a_2.a()).i().a(HomeActivity.class);

                        break;

                    default:
                        break;
                    }
                }
                break;
            }
        }

    }

    private void handleAction(Bundle bundle) {
        o.d(TAG, "!!!!!Bundle" + bundle);
        // A missing "action" extra reads as ACTION_NONE, which takes the default branch.
        int action = bundle.getInt("action", ACTION_NONE);

        switch (action) {
        // During a call, getScreenService().b() runs and fromPush defers home to onResume;
        // otherwise a badge broadcast is sent and home opens on tab 1.
        case ACTION_SHOW_MISSED_CALL:
            o.d(TAG, "Missed notification!!!!!" + CallingFragmentActivity.getInstance());
            if (CallingFragmentActivity.getInstance() != null) {
                 getScreenService().b();
                 fromPush = true;
             } else {
                 ZangiApplication.getContext().sendBroadcast(new Intent("com.zalrebex.lordedex.ScreenRecent.badge"));
                 arguments.putInt("com.zalrebex.lordedex.CURRENT_TAB_POSITION", 1);
                 showHomeScreen();
             }
            break;

        default:
            o.d(TAG, "MainZangiActivity handleAction default: case");
            o.d(TAG, "Missed notification!!!!!" + CallingFragmentActivity.getInstance());
            if (CallingFragmentActivity.getInstance() != null) {
                 getScreenService().b();
                 fromPush = true;
             } else {
                 ZangiApplication.getContext().sendBroadcast(new Intent("com.zalrebex.lordedex.ScreenRecent.badge"));
                 arguments.putInt("com.zalrebex.lordedex.CURRENT_TAB_POSITION", 1);
                 showHomeScreen();
             }
            break;

        case ACTION_RESTORE_LAST_STATE:
            // Priority: an active call first, then the screen from getScreenService().a(0), then
            // the stored registration state and lastScreenId.
            String lastScreenId = bundle.getString("screen-id");
            String backScreenId = getScreenService().a(0);

            o.a(TAG, "!!!!!ACTION_RESTORE_LAST_STATE" + backScreenId);

            if (CallingFragmentActivity.getInstance() != null) {
                getScreenService().b();
            } else
                if (backScreenId != null) {
                    getScreenService().a(backScreenId);
            } else {
                // In the SETUPSPLASH_T state, registration is started and the lastScreenId attempt
                // below still runs.
                com.zalrebex.lordedex.screens.a_2.a_3 state = com.zalrebex.lordedex.screens.a_2.h();

                switch (state) {
	                case SETUPSPLASH_T:
	                    startRegistrationScreen(RegistrationActivity.a_2.ENTER_USER_ID);
	                    firstLogin = true;
	                    break;
	                default:
	                    break;
                }
                o.d(TAG, "!!!!!Screen id=" + lastScreenId);
                // When getScreenService().a(lastScreenId) returns false, home is the fallback.
                if (!getScreenService().a(lastScreenId)) {
                    o.e(TAG, "SHOW HOME DEFAULT STATE!!!!!");
                    showHomeScreen();
                }
            }
            break;

        case ACTION_SHOW_AVSCREEN:
            o.a(TAG, "Main.ACTION_SHOW_AVSCREEN");
            getScreenService().b();
            // Marks the action handled so the next loginSuccess skips its registered-state write.
            actionHandled = true;
            break;

        case ACTION_SHOW_CONTSHARE_SCREEN:
            // Tab 2 is stored before showHomeScreen so home reads it on opening.
            getArguments().putInt("com.zalrebex.lordedex.CURRENT_TAB_POSITION", 2);
            showHomeScreen();
            break;

        case ACTION_SHOW_SMS:
            // The sms screen is opened whether or not a notification is present; with one, its
            // conversation is looked up via getStorageService().t and handed to getEngine().v().a
            // first.
            MsgNotification notification = bundle.getParcelable(i.W);

            if (notification != null && true) {
                ZangiConversation conversation = getStorageService().t(notification.a());

                getEngine().v().a(conversation);

            }

            o.d(TAG, "Run from notification!!!!!");
            getScreenService().a(com.zalrebex.lordedex.screens.sms.h.class);
            actionHandled = true;
            break;
        }
    }

    /**
     * Users flagged IS_DUMMY_USER get the verify alert instead of home.
     */
    private void showHomeScreen() {
        boolean isDummyUser = getConfigurationService().b("IS_DUMMY_USER.com.beint.lordedex.core.c.b", false);
        if (isDummyUser) {
            showAlertWithMessage(R.string.dummy_force_verify);
        } else {
            getScreenService().a(HomeActivity.class);
        }
    }

    /**
     * The dialog cannot be cancelled, and its key listener returns true for every key, so the back
     * key does not close it; only the positive button leaves, through signOutClickHandler.
     */
    protected void showAlertWithMessage(int resId) {
        d.a_2 builder = new d.a_2(this, R.style.AppDialogTheme);
        builder.setTitle(R.string.titel_zangi);
        builder.setMessage(resId);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.verify_txt, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                signOutClickHandler();
            }
        });
        d alert = builder.create();
        alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                o.a(TAG, "DUMMY AlertDialog onKey keyCode = " + keyCode);
                return true; // Pretend we processed it
            }
        });
        alert.show();
    }

    /**
     * Saves the values that must outlive the wipe, clears configuration, restores them, marks the
     * user signed out, closes HomeActivity, and recreates this activity with the phone number kept
     * in the static arguments.
     */
    private void signOutClickHandler() {
        final String phone = getConfigurationService().b("IDENTITY_PHONE_NUMBER.com.beint.lordedex.core.c.b", null);
        ZangiMainApplication.callFacebookLogout(this);
        m.a("Sign Out", com.b.a.o.Info);

        getConfigurationService().a(i.aJ, false);
        final String savedNumber = l.h("");
        final String savedLanguage = getConfigurationService().b(i.be, "default");
        final String gcmRegId = getConfigurationService().b(h.b, "");
        // gcmRegId defaults to "" for the server call, while oldGcmRegId defaults to null so it is
        // written back only when one was stored.
        final String oldGcmRegId = getConfigurationService().b(h.b, null);
        final int defaultZangiCallTypeID = getConfigurationService().b(i.S, 0);
        // Cleared before the wipe so old tab and fromLogin values do not reach the recreated
        // activity.
        getArguments().clear();
        getConfigurationService().a();
        getConfigurationService().a("LAST_IDENTITY_USERNAME.com.beint.lordedex.core.c.b", savedNumber, true);
        getConfigurationService().a(i.S, defaultZangiCallTypeID);
        getConfigurationService().a(i.be, savedLanguage);
        if (oldGcmRegId != null) {
            getConfigurationService().a(h.b, oldGcmRegId);
        }

        o.b(TAG, "AsyncTaskAsyncTask start");

        
        // Exceptions from either core call are caught and passed to o.b only.
        AsyncTask task = new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... param) {
                try {
                    o.b(TAG, "AppHTTPServicesAppHTTPServices");
                    com.zalrebex.zangi.core.c.b.i.a().l(gcmRegId, false);
                    com.zalrebex.zangi.core.c.b.i.a().d();
                } catch (Exception e) {
                    o.b(TAG, "Error" + e.getMessage());
                }
                return null;
            }
        };
        task.executeOnExecutor(ZangiApplication.getMainExecutor_2(), new Void[0]);

        getConfigurationService().a("isRegistred", false, true);
        getConfigurationService().a("GETTING_STARTED_IS_ENDED", true, true);
        // With "continue" false, the next cold start in onCreate goes to registration.
        getConfigurationService().a("continue", false, true);
        // firstLogin true keeps onResume from opening home and makes the next NOK use loginFailed.
        firstLogin = true;
        actionHandled = false;
        getArguments().putBoolean("com.zalrebex.lordedex.fromLogin", false);
        // Finishing HomeActivity keeps onCreate's early-finish check from closing the recreated
        // instance.
        if (HomeActivity.getInstance() != null) {
            HomeActivity.getInstance().finish();
        }
        ((a_2) a_2.a()).e();
        a_2.a().c();

        // Runs the same two core calls on its own thread, apart from the executor task above.
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                com.zalrebex.zangi.core.c.b.i.a().l(gcmRegId, false);
                com.zalrebex.zangi.core.c.b.i.a().d();
                
            }
        }).start();
        
        // Written after the clear, so the recreated instance can read the number from the static
        // arguments.
        getArguments().putString("DUMMY_USER_NUMBER.com.beint.lordedex.core.c.b", phone);
        // onDestroy then unregisters this instance's receivers, and the new instance reruns
        // onCreate routing with the flags written above.
        recreate();
        
    }

    @Override
    protected void onDestroy() {
        // a_2.a().a(null) runs only when getEngine().r() returns this activity; other instances
        // skip it.
        if (this == getEngine().r())
            a_2.a().a(null);
        // The receiver is not registered when onCreate finished early
        if (mRemoveFromCacheReceiver != null)
            unregisterReceiver(mRemoveFromCacheReceiver);
        if (mRingToneStateReceiver != null)
            unregisterReceiver(mRingToneStateReceiver);
        if (mLoginSuccessReceiver != null)
            unregisterReceiver(mLoginSuccessReceiver);
        if (mSignallingBroadcastReceiver != null)
            unregisterReceiver(mSignallingBroadcastReceiver);
        o.d(TAG, "!!!!! onDestroy");
        super.onDestroy();
    }

}
