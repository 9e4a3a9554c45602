/*
 * Hosts the full-screen call UI and swaps one call screen fragment into main_layout_general as a
 * call moves through incoming, outgoing, in-call, video, conference, busy, unavailable and
 * answering states. The chosen screen state and the active session id live in the shared
 * MainLordedexMeActivity.getArguments() bundle, which prepareNewCallState, getCurrentAvSession and
 * the runnables read and rewrite. Call events arrive as ACTION_UI_EVENT broadcasts handled by
 * UIBroadcastReceiver, which swaps screens, arms or cancels watchdog timers and then forwards the
 * event to the current screen. An outgoing call that finds signalling unregistered runs as a fake
 * call until RegistrationReceiver sees REGISTRATION_OK and calls sendCall. Terminating events arm
 * a short suicide timer whose task runs closeCall, which cancels timers, releases the session and
 * finishes the activity.
 */
package com.zalrebex.lordedex.screens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.MainLordedexMeActivity;
import com.zalrebex.lordedex.LordedexMeMainApplication;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.audio_player.AudioPlayerPresenter;
import com.zalrebex.lordedex.call.CallHelper;
import com.zalrebex.lordedex.screens.phone.ConferancCallSreen;
import com.zalrebex.lordedex.screens.phone.ScreenAnsweringFragment;
import com.zalrebex.lordedex.screens.phone.ScreenBusy;
import com.zalrebex.lordedex.screens.phone.ScreenInCall;
import com.zalrebex.lordedex.screens.phone.ScreenIncomingCall;
import com.zalrebex.lordedex.screens.phone.ScreenOutgoingCall;
import com.zalrebex.lordedex.screens.phone.ScreenUnavailable;
import com.zalrebex.lordedex.screens.phone.ScreenVideoCall;
import com.zalrebex.lordedex.screens.phone.event.ChatEventProcessor;
import com.zalrebex.lordedex.screens.phone.event.LordedexMeUIEventProcessor;
import com.zalrebex.lordedex.screens.phone.event.ShowInCallProcessor;
import com.zalrebex.lordedex.screens.phone.event.ShowOutgoingCallProcessor;
import com.zalrebex.lordedex.screens.phone.event.ShowVideoCallProcessor;
import com.zalrebex.lordedex.screens.sms.AppModeNotifierActivity;
import com.zalrebex.lordedex.screens.sms.ScreenChat;
import com.zalrebex.lordedex.utils.AnalyticsEvents;
import com.zalrebex.lordedex.utils.ToastSingleTop;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.LordedexMeEngine;
import com.zalrebex.pinngleme.core.NotificationCenter;
import com.zalrebex.pinngleme.core.events.LordedexMeRegistrationEventArgs;
import com.zalrebex.pinngleme.core.events.LordedexMeUIEventArgs;
import com.zalrebex.pinngleme.core.events.LordedexMeUIEventTypes;
import com.zalrebex.pinngleme.core.model.recent.LordedexMeRecent;
import com.zalrebex.pinngleme.core.signal.LordedexMeAVSession;
import com.zalrebex.pinngleme.core.signal.LordedexMeAVSessionUI;
import com.zalrebex.pinngleme.core.signal.LordedexMeInviteSession;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.zalrebex.pinngleme.core.utils.LordedexMeTimer;
import com.zalrebex.pinngleme.core.utils.LordedexPermissionUtils;
import com.zalrebex.pinngleme.core.wrapper.LordedexMeWrapper;
import com.zalrebex.pinngleme.core.wrapper.UpdateStatisticListener;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.material.appbar.AppBarLayout;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

import kotlin.Unit;

/**
 * The implemented callbacks swap screens in one repeated pattern: point currentUIProccessor and
 * currentFragment at the new screen, replace main_layout_general, then executePendingTransactions
 * so the screen is attached before anything else touches it.
 */
public class CallingFragmentActivity extends AppModeNotifierActivity
        implements ShowVideoCallProcessor, UpdateStatisticListener, ShowInCallProcessor,
        ChatFragmentActivity, ShowOutgoingCallProcessor, ChatEventProcessor {

    /**
     * Static so the static nested receivers and VideoCallRunnable can log with it.
     */
    private static String TAG = CallingFragmentActivity.class.getCanonicalName();

    /**
     * Screen-state codes stored under CALL_SCREEN_STATE in the shared arguments bundle.
     * prepareNewCallState maps each code to a fragment, and a missing key reads as 0, so an absent
     * state shows the incoming screen.
     */
    public final static int STATE_INCOMING = 0;
    public final static int STATE_OUTGOING = 1;
    public final static int STATE_INCALL = 2;
    public final static int STATE_VIDEOCALL = 3;
    public final static int STATE_CONFERANC_CALL = 4;
    private final static int APP_PERMISSION_REQUEST = 102;

    /**
     * Weak so this static slot does not keep a destroyed activity alive; getInstance returns null
     * once the activity is collected or after onDestroy stores null.
     */
    private static WeakReference<CallingFragmentActivity> thisWeak = new WeakReference<CallingFragmentActivity>(null);
    /**
     * Static flag set by the INCOMING event and reset in closeActivity, where it picks which
     * end-of-call analytics event is logged.
     */
    private static boolean isIncoming = false;
    /**
     * Raised by processVideoCall and by the video path of InCallRunnable, and lowered by
     * closeActivity and onDestroy.
     */
    public static boolean chatScreenButtonsState = false;

    boolean m_calledLooperAlready = false;
    /**
     * The screen in main_layout_general is held up to three ways: as the processor that receives
     * every UI event, as a BaseScreen for the instanceof checks in the profile refresh, and, for
     * video screens only, as the processor for video callbacks. currentVideoCallProcessor is
     * cleared when video falls back to ScreenInCall.
     */
    protected LordedexMeUIEventProcessor currentUIProccessor = null;
    protected BaseScreen currentFragment = null;
    protected ShowVideoCallProcessor currentVideoCallProcessor = null;

    /**
     * Both handlers are created while the activity is constructed on the main thread, so the
     * posted InCallRunnable and VideoCallRunnable run on the main thread and may commit fragments.
     */
    private Handler inCallHandler = new Handler();
    private Handler videoCallHandler = new Handler();
    private UIBroadcastReceiver uiBroadcastReceiver;
    private RegistrationReceiver registrationReceiver;
    /**
     * Suicide timer and task, armed by terminating events to run closeCall after a short delay;
     * closeCall and onDestroy cancel them.
     */
    private TimerTask mTimerTaskSuicide = null;
    private LordedexMeTimer mTimerSuicide;
    private boolean openChat = false;
    /**
     * Delays in milliseconds before the suicide task calls closeCall: 100 for TERMINATED,
     * TERMWAIT, NO_AUDIO and VoIP request timeouts, 500 for CLOSE_CALL_RESULT.
     */
    public static final int SUICIDE_TIME = 100;
    public static final int SUICIDE_LONG_TIME = 500;
    private BroadcastReceiver mScreenOffReceiver;
    private static final long REGISTRATION_WAITING_TIMEOUT = 12 * 1000;
    /**
     * The audio watchdog fires after AUDIO_WAITING_TIMEOUT plus AUDIO_WAITING_MESSAGE_TIMEOUT,
     * 12000 + 1500 = 13500 ms after CONNECTED, unless an AUDIO event cancels it first.
     */
    public static final long AUDIO_WAITING_TIMEOUT = 12 * 1000;
    /**
     * The two call-result values chain: 7000 ms after sendCall the connecting toast shows, and
     * 5000 ms after that hangupCallResult runs, 12 s in all unless RESULT_CALL or BUSY cancels
     * both.
     */
    public static final long CALL_RESULT_WAITING_TIMEOUT = 7 * 1000;
    public static final long AUDIO_WAITING_MESSAGE_TIMEOUT = (long) (1.5 * 1000);
    public static final long CALL_RESULT_MESSAGE_WAITING_TIMEOUT = 5 * 1000;

    /**
     * Each timer has a matching TimerTask field, and cancel paths clear both, so a null timer
     * means nothing is pending. The ping, audio, call-result and call-result-message blocks cancel
     * the task only inside the timer's null check, so timer and task must always be set together.
     */
    private LordedexMeTimer messageTimer;
    private LordedexMeTimer mRegistrationTimer;
    private LordedexMeTimer audioTimer;
    private LordedexMeTimer callResultTimer;
    private LordedexMeTimer pingSenderTimer;
    private LordedexMeTimer callResultMessageTimer;
    private TimerTask messageTimeTask = null;
    private TimerTask mRegistrationTimerTask = null;
    private TimerTask audioTimerTask = null;
    private TimerTask callResultTimerTask = null;
    private TimerTask pingSenderTimerTask = null;
    private TimerTask callResultMessageTimerTask = null;
    private BroadcastReceiver profileBroadcastReceiver;
    private ScreenChat chatFragment;
    /**
     * Session resolved from the launching intent in createCallIfBundleExist. sendCall starts this
     * one and RESULT_CALL extends it, and it can differ from getCurrentAvSession, which re-reads
     * the shared bundle on each call.
     */
    private LordedexMeAVSession mAVSession;
    /**
     * Latest session UI snapshot carried by a UI event; terminateSession reads the call id and
     * duration from it.
     */
    private LordedexMeAVSessionUI mAVSessionUI;
    /**
     * Set by terminateSession, -1 when no session UI was ever received, and read by closeActivity
     * for analytics and the feedback check.
     */
    private long callDuration = 0;
    /**
     * Captured once in onCreate from the engine's background mode; closeActivity then moves the
     * task to the back unless a chat was opened.
     */
    private boolean mStartedFromBackground;
    private final String TAG1 = "PERMISSION";
    /**
     * Gates creation of the video screen in prepareNewCallState; when false, STATE_VIDEOCALL
     * leaves the previous fragment in place.
     */
    public final boolean isVideoCallEnable = LordedexMeConstants.IS_VIDEO_ENABLED;

    /**
     * When set, a long enough call can raise the rate-us flag in closeActivity.
     */
    private boolean isFeedbackAction = LordedexMeConstants.IS_ASK_FOR_INVITE;
    private boolean isContactsOpen;
    /**
     * Top app bar, hidden except while the contacts overlay is open; see setIsContaactOpen.
     */
    private AppBarLayout frameLayout;
    private View mToolbarTitleSubtitleView;
    private TextView mTitle;
    private TextView mSubTitle;

    /**
     * Lets ConferancCallSreen push a conference title and subtitle into this activity's toolbar
     * views; the implementation built in InCallRunnable ignores null or empty values.
     */
    public interface ConferanceCallListener {
        void setTitle(String title);
        void setSubTitle(String subTitle);
    }

    private void setAVSessionUI(LordedexMeAVSessionUI mAVSessionUI) {
        this.mAVSessionUI = mAVSessionUI;
    }

    private LordedexMeAVSessionUI getAVSessionUI() {
        return mAVSessionUI;
    }

    /**
     * Synchronized on the class, like setInstance, so a reader never sees a half-replaced
     * reference. Callers must null-check, because the weak referent can already be gone.
     */
    public synchronized static CallingFragmentActivity getInstance() {
        return thisWeak.get();
    }

    public synchronized static void setInstance(CallingFragmentActivity instance) {
        CallingFragmentActivity.thisWeak = new WeakReference<CallingFragmentActivity>(instance);
    }

    /**
     * Returning true consumes the key. Headset hook and media play are swallowed with no action;
     * volume keys are consumed only while a ringtone plays, so they silence the ringing then and
     * change the volume otherwise.
     */
    @Override
    public boolean processKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                if (event.getAction()==KeyEvent.ACTION_DOWN){
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return stopRingTone();
            // Back always returns true: it collapses any opened chat panel and, with contacts
            // open, closes the overlay and runs onBackPressed; with neither, the key does nothing
            // more.
            case KeyEvent.KEYCODE_BACK:
                if (getChatFragment() != null) {
                    getChatFragment().hideOpened(true);
                }
                if (isContactsOpen()) {
                    setIsContaactOpen(false);
                    onBackPressed();
                }

                return true;
            default: return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.right_in_call, R.anim.fade_out_short);

        // Publishing the instance first lets static helpers such as setSpeakerState and
        // isGroupCallExist reach this activity during the rest of setup.
        setInstance(this);
        LordedexMeLog.i(TAG, "PING-PONG onCreate");
        // Registers for statistic callbacks; updateStatistic ignores them and updateBCStatistic
        // stores only the count.
        LordedexMeWrapper.setStatisticListener(this);

        // Lets the call screen light the display and appear over the lock screen, keeps it on for
        // the whole call, and ignores cheek touches while the phone is held at the ear.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        setContentView(R.layout.base_fragment_activity);
        // The toolbar shadow view is hidden only on Lollipop and later; earlier versions keep it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View toolbarShadow = findViewById(R.id.toolbar_shadow);
            if (toolbarShadow != null) {
                toolbarShadow.setVisibility(View.GONE);
            }
        }
        // These lookups must come before prepareNewCallState, which sets the visibility of
        // mToolbarTitleSubtitleView in every branch and would otherwise hit a null view.
        mToolbarTitleSubtitleView = findViewById(R.id.for_click_layout);
        mTitle = findViewById(R.id.title);
        mSubTitle = findViewById(R.id.sub_title);
        frameLayout = findViewById(R.id.layout_top);
        frameLayout.setVisibility(View.GONE);
        mStartedFromBackground = getEngine().isBackGroundMode();
        // First run after 120000 ms, then every 120000 ms; each run pings signalling only while a
        // current session exists. The timer lives until onDestroy, because closeCall leaves it
        // running.
        pingSenderTimer = new LordedexMeTimer("Ping Timer");
        pingSenderTimerTask = getPingSenderTimerTask();
        pingSenderTimer.schedule(pingSenderTimerTask, 2 * 60 * 1000, 2 * 60 * 1000);
        prepareNewCallState();
        // Registered before createCallIfBundleExist so events produced by starting the call reach
        // this activity; RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
        uiBroadcastReceiver = new UIBroadcastReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zalrebex.lordedex.ACTION_UI_EVENT");
        LordedexMeLog.i(TAG, "PING-PONG onCreate registerReceiver");
        ContextCompat.registerReceiver(this, uiBroadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        createCallIfBundleExist(getIntent());
        // Built once; any screen-off broadcast, such as pressing power while the phone rings,
        // silences the ringtone. It is registered just after the permission request and
        // unregistered in onDestroy.
        if (mScreenOffReceiver == null) {
            mScreenOffReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    LordedexMeLog.i(TAG, "mScreenOffReceiver");
                    if (intent != null) {
                        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                            stopRingTone();
                        }
                    }
                }
            };
        }

        // Asks for audio recording. Denial hangs up the current session and finishes, but only
        // once a screen has been set; with currentFragment still null nothing happens.
        LordedexPermissionUtils.hasPermission(this, LordedexPermissionUtils.Z_PERMISSIONS_REQUEST_RECORD_AUDIO, true, (permissions, granted) -> {
            if (!granted) {
                if (currentFragment != null) {
                    LordedexMeAVSession avSession = getCurrentAvSession();
                    if (avSession != null) {
                        avSession.hangUpCall();
                    }
                    finish();
                }
            } else {
                // On grant, a session already IN_CALL is moved to IN_PROGRESS and straight back to
                // IN_CALL, so the IN_CALL state is entered again after the permission arrives.
                String sessionId = MainLordedexMeActivity.getArguments().getString("com.zalrebex.lordedex.AV_SESSION_ID");
                if (sessionId != null) {
                    LordedexMeAVSession session = LordedexMeAVSession.getSession(sessionId);
                    if (session != null && session.getState() == LordedexMeInviteSession.InviteState.IN_CALL) {
                        session.setState(LordedexMeInviteSession.InviteState.IN_PROGRESS);
                        session.setState(LordedexMeInviteSession.InviteState.IN_CALL);
                    }
                }
            }
        });

        registerReceiver(mScreenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));

        // setSupportActionBar must come before the getSupportActionBar calls, which return null
        // until a toolbar is set; the up arrow is then handled in onOptionsItemSelected.
        Toolbar mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle(R.string.info_title);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setShowHideAnimationEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        try {
            // Pauses any audio message that is playing so it does not sound over the call;
            // onDestroy resumes it with playIfWasPlaying. NoClassDefFoundError and
            // ExceptionInInitializerError are Errors, not Exceptions, so they need their own catch
            // clauses.
            AudioPlayerPresenter presenter = null;
            presenter = AudioPlayerPresenter.getInstance();
            if (presenter != null) {
                AudioPlayerPresenter.getInstance().pause();
            }

        } catch (NoClassDefFoundError e) {
            LordedexMeLog.e(TAG, e.getMessage());
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        } catch (ExceptionInInitializerError e) {
            LordedexMeLog.e(TAG, e.getMessage());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent() called with: intent = [" + intent + "]");
        super.onNewIntent(intent);
        // A new intent rebuilds the screen only when its extras name a session id that still
        // resolves to a live session; otherwise the current screen stays. The screen state itself
        // comes from the shared arguments bundle, not from this intent.
        if (intent.getExtras() == null || intent.getExtras().getString("com.zalrebex.lordedex.AV_SESSION_ID") == null
                || LordedexMeAVSession.getSession(intent.getExtras().getString("com.zalrebex.lordedex.AV_SESSION_ID")) == null) {
            return;
        }
        prepareNewCallState();
        createCallIfBundleExist(intent);
        LordedexMeLog.i(TAG, "PING-PONG onNewIntent");
    }

    /**
     * Reads CALL_SCREEN_STATE from the shared bundle, defaulting to 0 (STATE_INCOMING), and
     * installs the matching screen. An unknown value only hides the toolbar title view and keeps
     * the current fragment.
     */
    private void prepareNewCallState() {
        Log.d("VIDEO_CALL_STATE", "prepareNewCallState");
        int state = MainLordedexMeActivity.getArguments().getInt(LordedexMeConstants.CALL_SCREEN_STATE, 0);
        Log.d("VIDEO_CALL_STATE", "state: " + state);
        switch(state) {
            case STATE_OUTGOING:
                if (LordedexMeConstants.IS_FABRIC_EVENT_ON) {
                    Answers.getInstance().logCustom(new CustomEvent("CALL").putCustomAttribute("CALL_STATE", "start_calling_outgoing voice"));
                }
                mToolbarTitleSubtitleView.setVisibility(View.GONE);
                ScreenOutgoingCall outgoingScreen = new ScreenOutgoingCall();
                currentUIProccessor = outgoingScreen;
                currentFragment = outgoingScreen;

                // The outgoing screen is attached only when a current session exists; with none,
                // currentFragment points at a screen that is never added. The session's UI
                // snapshot is handed over before the commit so the screen has the dialled party
                // when it attaches.
                LordedexMeAVSession previousAvSession = getCurrentAvSession();
                if (previousAvSession != null) {
                    outgoingScreen.setPreviousAvSession(previousAvSession.buildAVSessionUI());
                    // commitAllowingStateLoss lets the swap go through even after
                    // onSaveInstanceState, and executePendingTransactions applies it immediately
                    // so the fragment is attached when this method returns.
                    getSupportFragmentManager().beginTransaction().replace(R.id.main_layout_general, outgoingScreen).commitAllowingStateLoss();
                    getSupportFragmentManager().executePendingTransactions();
                    if (previousAvSession.getDialNumber() != null) {
                        getUserProfileIfnotContact(previousAvSession.getDialNumber());
                    }
                }
                break;
            case STATE_INCOMING:
                if (LordedexMeConstants.IS_FABRIC_EVENT_ON) {
                    Answers.getInstance().logCustom(new CustomEvent("CALL").putCustomAttribute("CALL_STATE", "start_calling_incoming voice"));
                }
                AnalyticsEvents.getInstance().logEvent(AnalyticsEvents.EVENT_CALL.START_INCOMING_CALL, AnalyticsEvents.CALL_TYPE.VOICE);
                mToolbarTitleSubtitleView.setVisibility(View.GONE);
                ScreenIncomingCall incomingScreen = new ScreenIncomingCall();
                currentUIProccessor = incomingScreen;
                currentFragment = incomingScreen;
                getSupportFragmentManager().beginTransaction().replace(R.id.main_layout_general, incomingScreen).commitAllowingStateLoss();
                getSupportFragmentManager().executePendingTransactions();
                break;
            case STATE_INCALL:
                mToolbarTitleSubtitleView.setVisibility(View.GONE);
                // Fragment.instantiate builds the screen through its no-argument constructor; no
                // arguments bundle is passed.
                ScreenInCall screenInCall = (ScreenInCall) Fragment.instantiate(this, ScreenInCall.class.getName());
                currentUIProccessor = screenInCall;
                currentFragment = screenInCall;
                getSupportFragmentManager().beginTransaction().replace(R.id.main_layout_general, screenInCall).commitAllowingStateLoss();
                getSupportFragmentManager().executePendingTransactions();
                break;
            // Only the conference state shows the toolbar title view; every other branch hides it.
            case STATE_CONFERANC_CALL:
                mToolbarTitleSubtitleView.setVisibility(View.VISIBLE);
                ConferancCallSreen conferancCallSreen= new ConferancCallSreen();
                currentUIProccessor = conferancCallSreen;
                currentFragment = conferancCallSreen;
                getSupportFragmentManager().beginTransaction().replace(R.id.main_layout_general, conferancCallSreen).commitAllowingStateLoss();
                getSupportFragmentManager().executePendingTransactions();
                break;
            case STATE_VIDEOCALL:
                mToolbarTitleSubtitleView.setVisibility(View.GONE);
                LordedexMeLog.i("VIDEO_CALL_STATE", "CALLING      1");
                if (mAVSession != null) {
                    LordedexMeLog.i("VIDEO_CALL_STATE", "CALLING      NUMBER" + mAVSession.getDialNumber());
                }
                if (isVideoCallEnable) {
                    ScreenVideoCall screenVideoCall = (ScreenVideoCall) Fragment.instantiate(this, ScreenVideoCall.class.getName());
                    currentUIProccessor = screenVideoCall;
                    currentFragment = screenVideoCall;
                    currentVideoCallProcessor = screenVideoCall;
                    // Uses commit rather than commitAllowingStateLoss, so this swap throws
                    // IllegalStateException if it runs after the activity state was saved.
                    getSupportFragmentManager().beginTransaction().replace(R.id.main_layout_general, screenVideoCall).commit();
                    getSupportFragmentManager().executePendingTransactions();
                }
                break;
            default:
                mToolbarTitleSubtitleView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Runs on the application's main executor. The number is turned into E.164 form without '+'
     * using the stored zip code; when that gives null, no profile request is sent.
     */
    public static void getUserProfileIfnotContact(final String number) {
        LordedexMeApplication.getInstance().getMainExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String e164Number = LordedexMeEngineUtils.getE164WithoutPlus(number, LordedexMeEngineUtils.getZipCode(), true);
                if (e164Number != null) {
                    Engine.getInstance().getLordedexMeProfileService().getUserProfileFromServer(e164Number);
                }
            }
        });
    }

    /**
     * Only outgoing sessions named by the intent are started here; incoming sessions change
     * nothing but mAVSession, and intents without extras or a session id change nothing. With
     * signalling registered the call starts at once through sendCall(0); otherwise a fake call
     * runs while registration is awaited.
     */
    private void createCallIfBundleExist(Intent intent) {
        Bundle arguments = intent.getExtras();
        if (arguments == null) return;

        String sessionId = arguments.getString("com.zalrebex.lordedex.AV_SESSION_ID");
        if (sessionId != null) {
            mAVSession = LordedexMeAVSession.getSession(sessionId);
            if (mAVSession != null && !mAVSession.isIncoming()) {
                if (Engine.getInstance().getSignallingService().isRegistered()) {
                    sendCall(0);
                } else {
                    // Any receiver and timers left from an earlier wait are cleared first, so only
                    // one registration wait is ever active.
                    if (isReceiverRegistered(registrationReceiver)) {
                        unregisterReceiver(registrationReceiver);
                    }
                    if (messageTimer != null) {
                        messageTimer.cancel();
                        messageTimer = null;
                    }
                    if (mRegistrationTimer != null) {
                        mRegistrationTimer.cancel();
                        mRegistrationTimer = null;
                    }
                    // The receiver calls sendCall with this same 0 once REGISTRATION_OK arrives
                    // while the session is still in its fake-call state.
                    registrationReceiver = new RegistrationReceiver(mAVSession, 0, CallingFragmentActivity.this);
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction("com.zalrebex.lordedex.ACTION_REGISTRATION_CHANGED");
                    // startFakeCall runs before the receiver is registered, so the session is
                    // already in its fake-call state when a REGISTRATION_OK can arrive.
                    mAVSession.startFakeCall();
                    registerReceiver(registrationReceiver, intentFilter);
                    // During the first check phase the connecting toast waits
                    // getFirstCheckPhaseActualDuration ms; once that phase is over the toast shows
                    // at once, after a ping is sent.
                    if (getSignallingService().isFirstCheckPhaseActual()) {
                        messageTimer = new LordedexMeTimer("Message Timer");
                        messageTimeTask = getMessageTimerTask();
                        messageTimer.schedule(messageTimeTask, getSignallingService().getFirstCheckPhaseActualDuration());
                        LordedexMeLog.i(TAG, "CHECK_PHASE getFirstCheckPhaseActualDuration() = " + getSignallingService().getFirstCheckPhaseActualDuration());
                    } else {
                        showConnectingToastMessage();
                    }

                    // If registration has not succeeded after the second-phase duration, the task
                    // runs closeFakeCall, which hangs up the fake call without finishing the
                    // activity.
                    mRegistrationTimer = new LordedexMeTimer("Registration timer");
                    mRegistrationTimerTask = getRegistrationTimerTask();
                    mRegistrationTimer.schedule(mRegistrationTimerTask, getSignallingService().getSecondCheckPhaseActualDuration());
                    LordedexMeLog.i(TAG, "CHECK_PHASE getSecondCheckPhaseActualDuration() = " + getSignallingService().getSecondCheckPhaseActualDuration());
                    LordedexMeLog.i(TAG, "PING-PONG FakeCallCreated");
                }
            }
        }
    }

    public boolean isStartedFromBackground() {
        return mStartedFromBackground;
    }

    /**
     * Returns whether a ringtone was playing, which is what lets processKeyDown consume volume
     * keys only when they actually silenced something.
     */
    private boolean stopRingTone() {
        boolean ringing = Engine.getInstance().getLordedexMeMediaRoutingService().isRinging();
        if (ringing) {
            Engine.getInstance().getLordedexMeMediaRoutingService().stopRingTone();
        }
        return ringing;
    }

    /**
     * Releases the timers, receivers and static flags owned by this screen, then resumes the audio
     * player with the same catches as in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static instance so getInstance callers stop reaching this activity.
        setInstance(null);
        LordedexMeLog.i(TAG, "PING-PONG onDestroy");

        chatScreenButtonsState = false;
        if (mTimerTaskSuicide != null) {
            mTimerTaskSuicide.cancel();
            mTimerTaskSuicide = null;
        }

        if (mTimerSuicide != null) {
            mTimerSuicide.cancel();
            mTimerSuicide.purge();
            mTimerSuicide = null;
        }

        // The guard matters because Context.unregisterReceiver throws IllegalArgumentException for
        // a receiver that is not registered.
        if (isReceiverRegistered(registrationReceiver)) {
            unregisterReceiver(registrationReceiver);
        }

        // Nulling the field after unregistering means a second pass through here skips the call.
        if (mScreenOffReceiver != null) {
            unregisterReceiver(mScreenOffReceiver);
            mScreenOffReceiver = null;
        }

        if (messageTimeTask != null) {
            messageTimeTask.cancel();
            messageTimeTask = null;
        }
        if (messageTimer != null) {
            messageTimer.cancel();
            messageTimer.purge();
            messageTimer = null;
        }

        if (mRegistrationTimerTask != null) {
            mRegistrationTimerTask.cancel();
            mRegistrationTimerTask = null;
        }
        if (mRegistrationTimer != null) {
            mRegistrationTimer.cancel();
            mRegistrationTimer.purge();
            mRegistrationTimer = null;
        }

        // The task cancel sits inside the timer's null check; sendCall and getCallResultTimerTask
        // set each timer and its task together.
        if (callResultTimer != null) {
            callResultTimer.cancel();
            callResultTimer.purge();
            callResultTimer = null;
            callResultTimerTask.cancel();
            callResultTimerTask = null;
        }

        if (pingSenderTimer != null) {
            pingSenderTimer.cancel();
            pingSenderTimer.purge();
            pingSenderTimer = null;
            pingSenderTimerTask.cancel();
            pingSenderTimerTask = null;
        }
        if (callResultMessageTimer != null) {
            callResultMessageTimer.cancel();
            callResultMessageTimer.purge();
            callResultMessageTimer = null;
            callResultMessageTimerTask.cancel();
            callResultMessageTimerTask = null;
        }

        long timeOfDestroy = System.currentTimeMillis();
        LordedexMeLog.i(TAG, "!!!!!On destroy time = " + timeOfDestroy);
        ((Engine) Engine.getInstance()).hideCallnotif();
        LordedexMeLog.i(TAG, "PING-PONG onDestroy sInstance=null");
        LordedexMeLog.i(TAG, "!!!!!Destroy finished = " + (System.currentTimeMillis() - timeOfDestroy));
        try {
            AudioPlayerPresenter.getInstance().playIfWasPlaying();
        } catch (NoClassDefFoundError e) {
            LordedexMeLog.e(TAG, e.getMessage());
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        } catch (ExceptionInInitializerError e) {
            LordedexMeLog.e(TAG, e.getMessage());
        }
    }

    /**
     * numbr carries the MEDIA_UPDATED phrase: "true" in any letter case means video was turned on,
     * anything else means it was turned off. number is the dial number, and one containing "gid"
     * takes the conference path. The method ends by forwarding numbr, with an empty number, to the
     * current video screen if one is set.
     */
    @Override
    public void processVideoCall(final String numbr, final String number) {
        LordedexMeLog.i(TAG, "PING-PONG processVideoCall MEDIA_UPDATED");
        LordedexMeLog.i("VIDEO_CALL_STATE", "numbr ======== " + number);
        chatScreenButtonsState = true;
        if ("true".equalsIgnoreCase(numbr)) {
            // Nothing in the turn-on branch happens while ScreenVideoCall.fromVideo is set.
            if (!ScreenVideoCall.fromVideo) {
                if (!(currentUIProccessor instanceof ScreenVideoCall)) {
                    // The swap is posted to the handler rather than done inline; for a conference
                    // number the runnable only turns the loudspeaker on, leaving the conference
                    // screen in place.
                    videoCallHandler.post(new VideoCallRunnable(this, number.contains("gid")));
                }
                // When the app is in the background or another screen is showing, and the session
                // is not on local hold, the target state is written to the shared bundle and the
                // screen service is asked to show the call screen.
                if (LordedexMeApplication.isAppInBackground() || (!(currentUIProccessor instanceof ScreenVideoCall))) {
                    if (mAVSession == null || !mAVSession.isLocalHeld()) {
                        Log.d("VIDEO_CALL_STATE", "state__2: " + STATE_VIDEOCALL);
                        if (number != null && number.contains("gid")) {
                            MainLordedexMeActivity.getArguments().putInt(LordedexMeConstants.CALL_SCREEN_STATE, STATE_CONFERANC_CALL);
                            LordedexMeLog.i(TAG, "PING-PONG processVideoCall showCallScreen !!!!!");
                            ((Engine)Engine.getInstance()).getScreenService().showCallScreen();
                        } else {
                            MainLordedexMeActivity.getArguments().putInt(LordedexMeConstants.CALL_SCREEN_STATE, STATE_VIDEOCALL);
                            LordedexMeLog.i(TAG, "PING-PONG processVideoCall showCallScreen !!!!!");
                            ((Engine) Engine.getInstance()).getScreenService().showCallScreen();
                        }
                    }
                }
            }
        } else {
            // Turning video off in a conference switches the speaker off through setSpeakerState,
            // which acts only while the conference screen is current.
            if (number.contains("gid")) {
                setSpeakerState(false);
            }
            // Falls back to ScreenInCall only when video had been shown and the active session is
            // no longer sending video. If the loudspeaker is on, audio goes back to the headset
            // route and the session's speaker flag is cleared.
            if (ScreenVideoCall.fromVideo && LordedexMeAVSession.getActiveSession() != null && !LordedexMeAVSession.getActiveSession().isSendingVideo()) {
                LordedexMeLog.i(TAG, "PING-PONG processVideoCall SCREEN IN CALL !!!!!");
                MainLordedexMeActivity.getArguments().putInt(LordedexMeConstants.CALL_SCREEN_STATE, STATE_INCALL);
                Log.d("VIDEO_CALL_STATE", "state__3: " + STATE_INCALL);
                ScreenInCall screenInCall = (ScreenInCall) Fragment.instantiate(this, ScreenInCall.class.getName());
                currentUIProccessor = screenInCall;
                currentFragment = screenInCall;
                currentVideoCallProcessor = null;
                if (LordedexMeApplication.getAudioManager().isSpeakerphoneOn()) {
                    LordedexMeEngine.getInstance().getLordedexMeMediaRoutingService().setHeadsetOn();
                    LordedexMeAVSession session = LordedexMeAVSession.getActiveSession();
                    if (session != null) {
                        session.setSpeakerphoneOn(false);
                    }
                }
                getSupportFragmentManager().beginTransaction().replace(R.id.main_layout_general, screenInCall).commitAllowingStateLoss();
                getSupportFragmentManager().executePendingTransactions();
            }
        }
        // After any screen change above, the video screen, if any, still receives the phrase.
        if (currentVideoCallProcessor != null) {
            currentVideoCallProcessor.processVideoCall(numbr, "");
        }
    }

    /**
     * Returns true only when the activity exists, its current session has a recent entry with a
     * conference jid, and that jid equals groupId; any missing link gives false. For example, a
     * null groupId with a non-null jid gives false, since equals(null) is false.
     */
    public static Boolean isGroupCallExist(String groupId) {
        if (CallingFragmentActivity.getInstance() != null) {
            if (CallingFragmentActivity.getInstance().getCurrentAvSession() != null) {
                if (CallingFragmentActivity.getInstance().getCurrentAvSession().getLordedexMeRecent() != null && CallingFragmentActivity.getInstance().getCurrentAvSession().getLordedexMeRecent().getConfCallJid() != null) {
                    return CallingFragmentActivity.getInstance().getCurrentAvSession().getLordedexMeRecent().getConfCallJid().equals(groupId);
                }
            }
        }
        return false;
    }


    /**
     * Applies the speaker state both to the system AudioManager and to the conference screen's
     * session, and only when the current screen is a ConferancCallSreen; any other screen, or no
     * activity, leaves audio unchanged.
     */
    public static void setSpeakerState(boolean state) {
        if (CallingFragmentActivity.getInstance() != null) {
            if (CallingFragmentActivity.getInstance().currentFragment != null) {
                if (CallingFragmentActivity.getInstance().currentFragment instanceof ConferancCallSreen) {
                    ConferancCallSreen currentFragment = ((ConferancCallSreen) CallingFragmentActivity.getInstance().currentFragment);
                    LordedexMeApplication.getAudioManager().setSpeakerphoneOn(state);
                    currentFragment.getCurrentAvSession().setSpeakerphoneOn(state);
                }
            }
        }
    }

    /**
     * Poor-connection phrases reach only a video screen; with currentVideoCallProcessor null they
     * are dropped.
     */
    @Override
    public void processVideoCallConnection(String numbr) {
        if (currentVideoCallProcessor != null) {
            currentVideoCallProcessor.processVideoCallConnection(numbr);
        }
    }

    /**
     * Posted, so the fragment swap runs on the main thread after the current broadcast has
     * returned; CONNECTED passes false for speakerOff.
     */
    @Override
    public void processInCall(boolean speakerOff) {
        inCallHandler.post(new InCallRunnable(this, speakerOff));
    }

    /**
     * Replaces the screen with a new outgoing screen, without the previous-session snapshot that
     * prepareNewCallState hands over.
     */
    @Override
    public void processOutgoingCall() {
        ScreenOutgoingCall outgoingScreen = new ScreenOutgoingCall();
        currentUIProccessor = outgoingScreen;
        currentFragment = outgoingScreen;
        getSupportFragmentManager().beginTransaction().replace(R.id.main_layout_general, outgoingScreen).commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
    }

    @Override
    public ScreenChat getChatFragment() {
        return chatFragment;
    }

    public void setChatFragment(ScreenChat chatFragment) {
        this.chatFragment = chatFragment;
    }

    /**
     * Quality statistics are accepted and ignored.
     */
    @Override
    public void updateStatistic(int quality, int framerate, double bitrate, double jitter, double packetLoss, int rtpRcvd, int rtpErrors) {
    }

    /**
     * Only the count is kept, overwriting BC_COUNT on each callback; type and status are dropped.
     */
    @Override
    public void updateBCStatistic(final int bc, int type, int status) {
        LordedexMeLog.i("statisticsBCHandler", "CallingFragmentActivity");
        getConfigurationService().putInt("BC_COUNT", bc);
    }

    /**
     * Starts the real call and arms the 7000 ms call-result watchdog. It reads mAVSession, which
     * createCallIfBundleExist sets before either caller can reach here. RESULT_CALL or BUSY
     * cancels the watchdog; otherwise it shows the connecting toast and chains the 5000 ms hang-up
     * timer.
     */
    private void sendCall(int callingState) {
        LordedexMeLog.i(TAG, "CHECK_PHASE sendCall() = ");
        mAVSession.startCall(callingState);
        callResultTimer = new LordedexMeTimer("Call Result Timer");
        callResultTimerTask = getCallResultTimerTask();
        callResultTimer.schedule(callResultTimerTask, CALL_RESULT_WAITING_TIMEOUT);
    }

    /**
     * Does nothing if the session is already gone from the shared bundle, so no toast or hang-up
     * timer follows a finished call.
     */
    private TimerTask getCallResultTimerTask() {
        return new TimerTask() {
            @Override
            public void run() {
                LordedexMeAVSession avSession = getCurrentAvSession();
                if (avSession != null) {
                    showConnectingToastMessage();
                    LordedexMeLog.i(TAG, "CHECK_PHASE getCallResultTimerTask()");
                    callResultMessageTimer = new LordedexMeTimer("Call Result Message Timer");
                    callResultMessageTimerTask = getCallResultMessageTimerTask();
                    callResultMessageTimer.schedule(callResultMessageTimerTask, CALL_RESULT_MESSAGE_WAITING_TIMEOUT);
                }
            }
        };
    }

    /**
     * Keeps signalling alive with a ping every two minutes, but only while a current session
     * exists and the signalling service is available.
     */
    private TimerTask getPingSenderTimerTask() {
        return new TimerTask() {
            @Override
            public void run() {
                LordedexMeAVSession avSession = getCurrentAvSession();
                if (avSession != null && getSignallingService() != null) {
                    LordedexMeLog.i(TAG, "CHECK_PHASE getPingSenderTimerTask");
                    getSignallingService().tryToSendPing();
                }
            }
        };
    }

    /**
     * Last step of the 12 s chain: asks the current session to hang up for lack of a call result;
     * with no current session it only logs.
     */
    private TimerTask getCallResultMessageTimerTask() {
        return new TimerTask() {
            @Override
            public void run() {
                LordedexMeAVSession avSession = getCurrentAvSession();
                LordedexMeLog.i(TAG, "CHECK_PHASE getCallResultMessageTimerTask()");
                if (avSession != null) {
                    LordedexMeLog.i(TAG, "CHECK_PHASE getCallResultMessageTimerTask() avSession!=null");
                    avSession.hangupCallResult();
                } else {
                    LordedexMeLog.i(TAG, "CHECK_PHASE getCallResultMessageTimerTask() avSession==null");
                }
            }
        };
    }

    /**
     * Fires 13500 ms after CONNECTED unless an AUDIO event cancelled it, and calls
     * isAudioEventReceived on the current session.
     */
    private TimerTask getAudioTimerTask() {
        return new TimerTask() {
            @Override
            public void run() {
                LordedexMeAVSession avSession = getCurrentAvSession();
                if (avSession != null) {
                    avSession.isAudioEventReceived();
                }
            }
        };
    }

    /**
     * Runs closeCall from the timer; any exception is caught and logged rather than thrown out of
     * run.
     */
    private TimerTask getTimerTaskSuicide() {
        return new TimerTask() {
            @Override
            public void run() {
                try {
                    closeCall();
                } catch (Exception e) {
                    LordedexMeLog.e(TAG, "error_on_closeCall" + e.getMessage());
                }
            }
        };
    }

    /**
     * First-phase task: when the first check phase ends without registration, the connecting toast
     * appears.
     */
    private TimerTask getMessageTimerTask() {
        return new TimerTask() {
            @Override
            public void run() {
                LordedexMeLog.i(TAG, "PING-PONG getMessageTimerTask()()");
                showConnectingToastMessage();
            }
        };
    }

    /**
     * Sends a ping on the calling thread, then shows the toast through runOnUiThread so timer
     * tasks can call this; closeConnectingToastMessage passes false to the same single-top toast.
     */
    private void showConnectingToastMessage() {
        getSignallingService().tryToSendPing();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastSingleTop.getsInstance().showCustomDurationToast(true);
            }
        });
    }

    private void closeConnectingToastMessage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastSingleTop.getsInstance().showCustomDurationToast(false);
            }
        });
    }

    private TimerTask getRegistrationTimerTask() {
        return new TimerTask() {
            @Override
            public void run() {
                LordedexMeLog.i(TAG, "PING-PONG getRegistrationTimerTask()");
                closeFakeCall();
            }
        };
    }

    /**
     * Full teardown: cancels the suicide, message, registration, audio and call-result timers and
     * drops the registration receiver, while the ping timer keeps running until onDestroy. It
     * clears the GSM-call flag, then runs terminateSession and closeActivity.
     */
    public void closeCall() {
        LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent closeCall()");
        long finishTime = System.currentTimeMillis();
        LordedexMeLog.i(TAG, "!!!!!Finish time = " + finishTime);

        if (mTimerTaskSuicide != null) {
            mTimerTaskSuicide.cancel();
            mTimerTaskSuicide = null;
        }

        if (mTimerSuicide != null) {
            mTimerSuicide.cancel();
            mTimerSuicide.purge();
            mTimerSuicide = null;
        }

        if (isReceiverRegistered(registrationReceiver)) {
            unregisterReceiver(registrationReceiver);
        }

        if (messageTimeTask != null) {
            messageTimeTask.cancel();
            messageTimeTask = null;
        }
        if (messageTimer != null) {
            messageTimer.cancel();
            messageTimer.purge();
            messageTimer = null;
        }

        if (mRegistrationTimerTask != null) {
            mRegistrationTimerTask.cancel();
            mRegistrationTimerTask = null;
        }
        if (mRegistrationTimer != null) {
            mRegistrationTimer.cancel();
            mRegistrationTimer.purge();
            mRegistrationTimer = null;
        }
        if (audioTimer != null) {
            audioTimer.cancel();
            audioTimer.purge();
            audioTimer = null;
            audioTimerTask.cancel();
            audioTimerTask = null;
        }
        if (callResultTimer != null) {
            callResultTimer.cancel();
            callResultTimer.purge();
            callResultTimer = null;
            callResultTimerTask.cancel();
            callResultTimerTask = null;
        }
        if (callResultMessageTimer != null) {
            callResultMessageTimer.cancel();
            callResultMessageTimer.purge();
            callResultMessageTimer = null;
            callResultMessageTimerTask.cancel();
            callResultMessageTimerTask = null;
        }
        if (Engine.getInstance().getLordedexMeMediaRoutingService().isInGSMCall()) {
            Engine.getInstance().getLordedexMeMediaRoutingService().setInGSMCall(false);
        }
        // terminateSession must run first because it sets callDuration, which closeActivity logs
        // and checks for the feedback prompt.
        terminateSession();
        closeActivity();
    }

    /**
     * Ends only the registration wait: receiver, message timer and registration timer go, and a
     * session still in its fake-call state is hung up. The activity stays open.
     */
    public void closeFakeCall() {
        LordedexMeLog.i(TAG, "PING-PONG closeFakeCall()");
        long finishTime = System.currentTimeMillis();
        LordedexMeLog.i(TAG, "!!!!!Finish time = " + finishTime);

        if (isReceiverRegistered(registrationReceiver)) {
            unregisterReceiver(registrationReceiver);
        }

        if (messageTimeTask != null) {
            messageTimeTask.cancel();
            messageTimeTask = null;
        }
        if (messageTimer != null) {
            messageTimer.cancel();
            messageTimer.purge();
            messageTimer = null;
        }

        if (mRegistrationTimerTask != null) {
            mRegistrationTimerTask.cancel();
            mRegistrationTimerTask = null;
        }
        if (mRegistrationTimer != null) {
            mRegistrationTimer.cancel();
            mRegistrationTimer.purge();
            mRegistrationTimer = null;
        }
        if (getCurrentAvSession() != null && getCurrentAvSession().isInFakeCallState()) {
            getCurrentAvSession().hangUpFakeCall();
        }
    }

    /**
     * Resets per-call state (video flag, CALL_OUT_ACTION, chat buttons, fromVideo), logs
     * end-of-call analytics and always finishes the activity.
     */
    protected void closeActivity() {
        LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent closeCall() closeCallingActivity()");
        final int state = MainLordedexMeActivity.getArguments().getInt(LordedexMeConstants.CALL_SCREEN_STATE, -1);

        boolean videoCall = LordedexMeMainApplication.getContext().getSharedPreferences(LordedexMeConstants.CAll_VIDEO_ACTION, 0).getBoolean(LordedexMeConstants.CAll_VIDEO, false);

        // Read before CALL_OUT_ACTION is reset to false a few lines below, so the analytics see
        // this call's value.
        boolean isOutPinnCall = getConfigurationService().getBoolean("CALL_OUT_ACTION", false);

        CallHelper.callVideo(false);

        Engine.getInstance().getConfigurationService().putBoolean("CALL_OUT_ACTION", false);

        chatScreenButtonsState = false;
        ScreenVideoCall.fromVideo = false;
        // A call that started while the app was in the background sends the task back, unless a
        // chat was opened from the call.
        if (isStartedFromBackground() && !openChat) {
            moveTaskToBack(true);
        }

        // An outgoing video call logs END_VIDEO_CALL and then also END_LORDEDEX_OUT_CALL or
        // END_OUTGOING_CALL; an incoming call logs only END_INCOMING_CALL.
        if (!isIncoming) {
            if (videoCall) {
                AnalyticsEvents.getInstance().logEvent(AnalyticsEvents.EVENT_CALL.END_VIDEO_CALL, callDuration);
            }
            if (isOutPinnCall) {
                AnalyticsEvents.getInstance().logEvent(AnalyticsEvents.EVENT_CALL.END_LORDEDEX_OUT_CALL, callDuration);
            } else {
                AnalyticsEvents.getInstance().logEvent(AnalyticsEvents.EVENT_CALL.END_OUTGOING_CALL, callDuration);
            }
        } else {
            AnalyticsEvents.getInstance().logEvent(AnalyticsEvents.EVENT_CALL.END_INCOMING_CALL, callDuration);
        }


        isIncoming = false;
        LordedexMeLog.i(TAG, "closeActivity() Call_Duration = " + callDuration);
        // Every branch finishes; the only difference is that a feedback-enabled call with
        // callDuration of at least 300000, a stored state from 0 to 2 and the last prompt at least
        // 86400000 ms (one day) ago also sets the rate-us flag. Example: duration 320000, state
        // "1", last prompt 25 hours ago sets it; a duration of -1 never does.
        if (isFeedbackAction && callDuration >= 300000) {
            // Both settings default to "0"; a stored value that is not a decimal integer makes
            // Integer.valueOf or Long.parseLong throw NumberFormatException.
            int rateUsState = Integer.valueOf(Engine.getInstance().getStorageService().getStringSetting(LordedexMeConstants.RATE_SHARE_INVITE_SCREEN_STATE, "0"));
            long lastFeedbackScreenOpenTime = Long.parseLong(Engine.getInstance().getStorageService().getStringSetting(LordedexMeConstants.RATE_SHARE_INVITE_LAST_TIME, "0"));
            if (rateUsState >= 0 && rateUsState <= 2 && (System.currentTimeMillis() - lastFeedbackScreenOpenTime) >= 24 * 3600 * 1000) {
                LordedexMeApplication.getInstance().setShouldShowRateUs(true);
                finish();
                LordedexMeLog.i(TAG, "startActivity()  FeedbackActionActivity");
            } else {
                finish();
                LordedexMeLog.i(TAG, "!!!!!Activity finish");
            }
        } else {
            finish();
            LordedexMeLog.i(TAG, "!!!!!Activity finish");
        }
    }

    /**
     * Works from the session UI of the last UI event, not from getCurrentAvSession. Without one it
     * sets callDuration to -1 and stops, and if the id no longer resolves the session is treated
     * as already closed. Otherwise a non-local call or a call in fake-call state is closed, and
     * the session is released in every case.
     */
    protected void terminateSession() {
        LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent closeCall() terminateSession()");
        LordedexMeAVSessionUI sessionUI = getAVSessionUI();
        if (sessionUI == null) {
            callDuration = -1;
            LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent closeCall() terminateSession() sessionUI Is Null");
            return;
        }

        String sessionId = sessionUI.getCallId();
        callDuration = sessionUI.getCallDuration();
        LordedexMeLog.i(TAG, "Call_Duration = " + callDuration);
        LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent closeCall() terminateSession() Session ID= " + sessionId);
        LordedexMeAVSession avSession = LordedexMeAVSession.getSession(sessionId);
        if (avSession == null) {
            LordedexMeLog.i(TAG, "Session is already closed");
            return;
        }

        if (!avSession.isLocalCall()) {
            LordedexMeLog.i(TAG, "!!!!!RTMP_CALL_EVENT_TYPE_CANCELED");
            avSession.closeCall();
            LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent closeCall() closeCall " + sessionId);
        }
        if (avSession.isInFakeCallState()) {
            avSession.closeCall();
        }
        LordedexMeAVSession.releaseSession(avSession);
        LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent closeCall() releaseSession " + sessionId);
    }

    /**
     * Hangs up the fake call of the current session; with no current session it only logs.
     */
    protected void terminateFakeSession() {
        LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent closeCall() terminateSession()");
        LordedexMeAVSession session = getCurrentAvSession();
        if (session == null) {
            LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent closeCall() terminateSession() Session Is Null");
            return;
        }
        String sessionId = session.getId();
        LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent closeCall() terminateSession() Session ID= " + sessionId);
        LordedexMeAVSession avSession = LordedexMeAVSession.getSession(sessionId);
        avSession.hangUpFakeCall();
    }

    /**
     * Observers added here are removed in onPause, so each resume and pause pair adds and removes
     * one of each, and only a resumed activity refreshes caller info.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on every resume with the same refresh logic as the PROFILE_PICTURE_INTENT
        // observer below; onPause unregisters it only when isReceiverRegistered reports it
        // registered.
        profileBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String userNumber = intent.getStringExtra("com.zalrebex.lordedex.PROFILE_PICTURE_USER_NUMBER");
                LordedexMeAVSession sessionUI = getCurrentAvSession();
                if (sessionUI == null || userNumber == null) {
                    return;
                }
                if (userNumber.equals(sessionUI.getRemotePartyUri())) {

                    String profileRoundImageUri = intent.getStringExtra("com.zalrebex.lordedex.PROFILE_PICTURE_URI");
                    if (currentFragment instanceof ScreenIncomingCall) {

                        ((ScreenIncomingCall) currentFragment).showCallInfo("");
                    } else if (currentFragment instanceof ScreenBusy) {

                    } else if (currentFragment instanceof ScreenOutgoingCall) {

                        ((ScreenOutgoingCall) currentFragment).showCallInfo();
                    } else if (currentFragment instanceof ScreenInCall) {

                        ((ScreenInCall) currentFragment).showCallInfo();
                    } else if (currentFragment instanceof ScreenVideoCall) {

                    } else if (currentFragment instanceof ScreenUnavailable) {

                    } else if (currentFragment instanceof ScreenAnsweringFragment) {

                    }
                }
            }
        };
        // Refreshes caller info only when the picture's number equals the current session's remote
        // party URI exactly; non-Intent payloads are ignored, and busy, video, unavailable and
        // answering screens take no action. Unit.INSTANCE is returned because the observer is a
        // Kotlin function returning Unit.
        NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.PROFILE_PICTURE_INTENT, (notificationKeys) -> {
            Intent intent = null;
            if (notificationKeys instanceof Intent) {
                intent = (Intent) notificationKeys;
            }
            if (intent == null) {
                return Unit.INSTANCE;
            }
            String userNumber = intent.getStringExtra("com.zalrebex.lordedex.PROFILE_PICTURE_USER_NUMBER");
            LordedexMeAVSession sessionUI = getCurrentAvSession();
            if (sessionUI == null || userNumber == null) {
                return Unit.INSTANCE;
            }
            if (userNumber.equals(sessionUI.getRemotePartyUri())) {
                String profileRoundImageUri = intent.getStringExtra("com.zalrebex.lordedex.PROFILE_PICTURE_URI");
                if (currentFragment instanceof ScreenIncomingCall) {

                    ((ScreenIncomingCall) currentFragment).showCallInfo("");
                } else if (currentFragment instanceof ScreenBusy) {

                } else if (currentFragment instanceof ScreenOutgoingCall) {

                    ((ScreenOutgoingCall) currentFragment).showCallInfo();
                } else if (currentFragment instanceof ScreenInCall) {

                    ((ScreenInCall) currentFragment).showCallInfo();
                } else if (currentFragment instanceof ScreenVideoCall) {

                } else if (currentFragment instanceof ScreenUnavailable) {

                } else if (currentFragment instanceof ScreenAnsweringFragment) {

                }
            }
            return Unit.INSTANCE;
        });
        // Any image-cache update refreshes the current screen's caller info, with no number check.
        NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.UPDATE_IMAGE_CACHE_UI_KEY, (notificationKeys) -> {
            Intent intent = null;
            if (notificationKeys instanceof Intent) {
                intent = (Intent) notificationKeys;
            }
            if (intent == null) {
                return Unit.INSTANCE;
            }

            if (currentFragment instanceof ScreenIncomingCall) {

                ((ScreenIncomingCall) currentFragment).showCallInfo("");
            } else if (currentFragment instanceof ScreenBusy) {

            } else if (currentFragment instanceof ScreenOutgoingCall) {

                ((ScreenOutgoingCall) currentFragment).showCallInfo();
            } else if (currentFragment instanceof ScreenInCall) {

                ((ScreenInCall) currentFragment).showCallInfo();
            } else if (currentFragment instanceof ScreenVideoCall) {

            } else if (currentFragment instanceof ScreenUnavailable) {

            } else if (currentFragment instanceof ScreenAnsweringFragment) {

            }
            return Unit.INSTANCE;
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        NotificationCenter.INSTANCE.removeObserver(this, NotificationCenter.NotificationType.PROFILE_PICTURE_INTENT);
        NotificationCenter.INSTANCE.removeObserver(this, NotificationCenter.NotificationType.UPDATE_IMAGE_CACHE_UI_KEY);
        if (isReceiverRegistered(profileBroadcastReceiver)) {
            unregisterReceiver(profileBroadcastReceiver);
        }
    }

    /**
     * Resolves the session named under AV_SESSION_ID in the shared bundle on every call, so it
     * follows whatever id was last stored there; it returns null when no id is stored or the
     * session is no longer in the registry.
     */
    protected LordedexMeAVSession getCurrentAvSession() {
        Bundle arguments = MainLordedexMeActivity.getArguments();
        LordedexMeAVSession avSession;
        String sessionId = arguments.getString("com.zalrebex.lordedex.AV_SESSION_ID");
        if (sessionId != null) {
            avSession = LordedexMeAVSession.getSession(sessionId);
        } else {
            avSession = null;
        }

        return avSession;
    }

    @Override
    public void setOpenChat(boolean isOpen) {
        openChat = isOpen;
    }

    public boolean isContactsOpen() {
        return isContactsOpen;
    }

    /**
     * The top app bar is shown exactly while contacts are open.
     */
    @Override
    public void setIsContaactOpen(boolean isContacts) {
        this.isContactsOpen = isContacts;
        if (this.isContactsOpen) {
            frameLayout.setVisibility(View.VISIBLE);
        } else {
            frameLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The home arrow closes the contacts overlay the way back does; the item still goes to super
     * either way.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuView) {
        int menuItemId = menuView.getItemId();
        if (menuItemId == android.R.id.home) {
            if (isContactsOpen()) {
                setIsContaactOpen(false);
                onBackPressed();
            }

        }

        return super.onOptionsItemSelected(menuView);
    }

    /**
     * Static with a weak reference, so a pending post does not keep a finished activity alive; if
     * the activity is gone the run is skipped, and errors during the swap are logged, not thrown.
     */
    private static final class VideoCallRunnable implements Runnable {
        private final WeakReference<CallingFragmentActivity> activity;
        private boolean isConfCall;

        public VideoCallRunnable(CallingFragmentActivity callingActivity, boolean isConfCall) {
            activity = new WeakReference<>(callingActivity);
            this.isConfCall = isConfCall;
        }

        @Override
        public void run() {
            try {
                CallingFragmentActivity callingActivity = activity.get();
                if (callingActivity == null) {
                    return;
                }
                // For one-to-one video it installs ScreenVideoCall and makes it the video
                // processor; for a conference it only turns the loudspeaker on.
                if (!isConfCall) {
                    LordedexMeLog.i("VIDEO_CALL_STATE", "CALLING      3");
                    ScreenVideoCall screenVideoCall = new ScreenVideoCall();
                    callingActivity.currentUIProccessor = screenVideoCall;
                    callingActivity.currentFragment = screenVideoCall;
                    callingActivity.currentVideoCallProcessor = screenVideoCall;
                    callingActivity.getSupportFragmentManager().beginTransaction().replace(R.id.main_layout_general, screenVideoCall).commitAllowingStateLoss();
                    callingActivity.getSupportFragmentManager().executePendingTransactions();
                } else {
                    setSpeakerState(true);
                }

            } catch (Exception e) {
                LordedexMeLog.e(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * Picks the screen after CONNECTED: the CAll_VIDEO preference sends video calls through
     * processVideoCall, while voice calls get the conference screen when the stored state is
     * already STATE_CONFERANC_CALL and ScreenInCall otherwise. Unlike VideoCallRunnable it is an
     * inner class, so it also uses the outer instance's getCurrentAvSession and toolbar views.
     */
    private final class InCallRunnable implements Runnable {
        private final WeakReference<CallingFragmentActivity> activity;
        private boolean speakerOff;

        public InCallRunnable(CallingFragmentActivity callingActivity, boolean speakerOff) {
            activity = new WeakReference<>(callingActivity);
            this.speakerOff = speakerOff;
        }

        @Override
        public void run() {
            try {
                CallingFragmentActivity callingActivity = activity.get();
                if (callingActivity == null) {
                    return;
                }
                boolean videoCall = callingActivity.getSharedPreferences(LordedexMeConstants.CAll_VIDEO_ACTION, 0).getBoolean(LordedexMeConstants.CAll_VIDEO, false);
                if (videoCall) {
                    LordedexMeRecent conf = null;
                    if (getCurrentAvSession() != null) {
                        if (getCurrentAvSession().getLordedexMeRecent() != null) {
                            conf = getCurrentAvSession().getLordedexMeRecent();
                        }
                    }
                    // A display number containing "gid" selects the conference state; both
                    // branches ask for local video through TURN_ON_LOCAL_VIDEO.
                    if (conf != null && conf.getDisplayNumber() != null && conf.getDisplayNumber().contains("gid")) {
                        MainLordedexMeActivity.getArguments().putBoolean(LordedexMeConstants.TURN_ON_LOCAL_VIDEO, true);
                        MainLordedexMeActivity.getArguments().putInt(LordedexMeConstants.CALL_SCREEN_STATE, STATE_CONFERANC_CALL);
                        Log.d("VIDEO_CALL_STATE", "state__4.1: " + STATE_VIDEOCALL);
                    } else {
                        MainLordedexMeActivity.getArguments().putBoolean(LordedexMeConstants.TURN_ON_LOCAL_VIDEO, true);
                        MainLordedexMeActivity.getArguments().putInt(LordedexMeConstants.CALL_SCREEN_STATE, STATE_VIDEOCALL);
                        Log.d("VIDEO_CALL_STATE", "state__4: " + STATE_VIDEOCALL);
                    }
                    // Passes an empty number, which never contains "gid", so processVideoCall
                    // takes its one-to-one branches.
                    callingActivity.processVideoCall("true", "");
                    chatScreenButtonsState = true;
                } else {
                    int state = MainLordedexMeActivity.getArguments().getInt(LordedexMeConstants.CALL_SCREEN_STATE, 0);
                    if (state == STATE_CONFERANC_CALL) {
                        MainLordedexMeActivity.getArguments().putInt(LordedexMeConstants.CALL_SCREEN_STATE, STATE_CONFERANC_CALL);
                        Log.d("VIDEO_CALL_STATE", "state__5: " + STATE_CONFERANC_CALL);
                        MainLordedexMeActivity.getArguments().putBoolean(LordedexMeConstants.TURN_ON_LOCAL_VIDEO, false);
                        ConferancCallSreen conferancCallSreen = new ConferancCallSreen();
                        callingActivity.currentUIProccessor = conferancCallSreen;
                        callingActivity.currentFragment = conferancCallSreen;
                        // With speakerOff set and the loudspeaker on, audio goes back to the
                        // headset route and the active session's speaker flag is cleared;
                        // CONNECTED passes false, so from there the speaker is left as it is.
                        if (speakerOff && LordedexMeApplication.getAudioManager().isSpeakerphoneOn()) {
                            LordedexMeEngine.getInstance().getLordedexMeMediaRoutingService().setHeadsetOn();
                            LordedexMeAVSession session = LordedexMeAVSession.getActiveSession();
                            if (session != null) {
                                session.setSpeakerphoneOn(false);
                            }
                        }

                        // A non-empty title is written and also makes the title view visible; a
                        // non-empty subtitle is written without touching visibility.
                        conferancCallSreen.setConferanceCallListener(new ConferanceCallListener() {
                            @Override
                            public void setTitle(String value) {
                                if (value != null && !value.isEmpty()) {
                                    mTitle.setText(value);
                                    mToolbarTitleSubtitleView.setVisibility(View.VISIBLE);
                                }

                            }

                            @Override
                            public void setSubTitle(String value) {
                                if (value != null && !value.isEmpty()) {
                                    mSubTitle.setText(value);
                                }
                            }
                        });
                        callingActivity.getSupportFragmentManager().beginTransaction().replace(R.id.main_layout_general, conferancCallSreen).commitAllowingStateLoss();
                        callingActivity.getSupportFragmentManager().executePendingTransactions();

                    } else {
                        LordedexMeLog.i("VIDEO_CALL_STATE", "CALLING      2");
                        Log.d("VIDEO_CALL_STATE", "state__6: " + STATE_INCALL);
                        MainLordedexMeActivity.getArguments().putInt(LordedexMeConstants.CALL_SCREEN_STATE, STATE_INCALL);
                        MainLordedexMeActivity.getArguments().putBoolean(LordedexMeConstants.TURN_ON_LOCAL_VIDEO, false);
                        ScreenInCall screenInCall = new ScreenInCall();
                        callingActivity.currentUIProccessor = screenInCall;
                        callingActivity.currentFragment = screenInCall;
                        if (speakerOff && LordedexMeApplication.getAudioManager().isSpeakerphoneOn()) {
                            LordedexMeEngine.getInstance().getLordedexMeMediaRoutingService().setHeadsetOn();
                            LordedexMeAVSession session = LordedexMeAVSession.getActiveSession();
                            if (session != null) {
                                session.setSpeakerphoneOn(false);
                            }
                        }
                        callingActivity.getSupportFragmentManager().beginTransaction().replace(R.id.main_layout_general, screenInCall).commitAllowingStateLoss();
                        callingActivity.getSupportFragmentManager().executePendingTransactions();

                    }
                }
            } catch (Exception e) {
                LordedexMeLog.e(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * Waits for a registration change during a fake call. The activity and session are held
     * weakly, and mining is the calling state handed to sendCall.
     */
    private static final class RegistrationReceiver extends BroadcastReceiver {

        private final WeakReference<CallingFragmentActivity> activity;
        private final WeakReference<LordedexMeAVSession> pinnglemeAVSession;
        private final int mining;

        public RegistrationReceiver(LordedexMeAVSession mAVSession, int mining, CallingFragmentActivity callingActivity) {
            activity = new WeakReference<CallingFragmentActivity>(callingActivity);
            this.pinnglemeAVSession = new WeakReference<LordedexMeAVSession>(mAVSession);
            this.mining = mining;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            CallingFragmentActivity callingActivity = activity.get();
            if (callingActivity == null) {
                return;
            }
            if ("com.zalrebex.lordedex.ACTION_REGISTRATION_CHANGED".equals(intent.getAction())) {
                LordedexMeRegistrationEventArgs args = (LordedexMeRegistrationEventArgs) intent.getParcelableExtra(LordedexMeUIEventArgs.EXTRA_EMBEDDED);
                LordedexMeLog.e(TAG, "event args");
                if (args == null) {
                    LordedexMeLog.e(TAG, "Invalid event args");
                    return;
                }

                // Only REGISTRATION_OK acts: it cancels the message and registration timers,
                // starts the real call if the session is still faking, and unregisters this
                // receiver so a later registration change cannot start the call again. Other types
                // leave it registered until closeFakeCall, closeCall or onDestroy removes it.
                switch (args.getEventType()) {
                    case REGISTRATION_OK:
                        if (callingActivity.messageTimeTask != null) {
                            callingActivity.messageTimeTask.cancel();
                            callingActivity.messageTimeTask = null;
                        }
                        if (callingActivity.messageTimer != null) {
                            callingActivity.messageTimer.cancel();
                            callingActivity.messageTimer.purge();
                            callingActivity.messageTimer = null;
                        }

                        if (callingActivity.mRegistrationTimer != null) {
                            callingActivity.mRegistrationTimer.cancel();
                            callingActivity.mRegistrationTimer.purge();
                            callingActivity.mRegistrationTimer = null;
                        }
                        if (callingActivity.mRegistrationTimerTask != null) {
                            callingActivity.mRegistrationTimerTask.cancel();
                            callingActivity.mRegistrationTimerTask = null;
                        }

                        // If the session has already left its fake-call state, no call is started.
                        if (pinnglemeAVSession.get().isInFakeCallState()) {
                            callingActivity.sendCall(mining);
                        }

                        if (callingActivity.isReceiverRegistered(this)) {
                            callingActivity.unregisterReceiver(this);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Static with a weak activity reference. Each event for the current session may swap the
     * screen or arm and cancel timers, and is then passed to currentUIProccessor.
     */
    private static final class UIBroadcastReceiver extends BroadcastReceiver {

        private final WeakReference<CallingFragmentActivity> activity;

        public UIBroadcastReceiver(CallingFragmentActivity callingActivity) {
            activity = new WeakReference<CallingFragmentActivity>(callingActivity);
        }

        @Override
        public void onReceive(Context context, Intent callSession) {
            LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent onReceive intent: [" + callSession + "]");
            CallingFragmentActivity callingActivity = activity.get();
            if (callingActivity == null) {
                return;
            }

            AudioManager audioService = LordedexMeApplication.getAudioManager();

            if ("com.zalrebex.lordedex.ACTION_UI_EVENT".equals(callSession.getAction())) {
                LordedexMeUIEventArgs args = null;
                // The args are read from EXTRA_EMBEDDED; if that throws, a second extra key is
                // tried, and if both fail the event is dropped.
                try {
                    args = (LordedexMeUIEventArgs) callSession.getParcelableExtra(LordedexMeUIEventArgs.EXTRA_EMBEDDED);
                    LordedexMeLog.e(TAG, "event args LordedexMeUIEventArgs.EXTRA_EMBEDDED");
                } catch (Exception e) {
                    try {
                        LordedexMeLog.e(TAG, "catch LordedexMeUIEventArgs.EXTRA_EMBEDDED");
                        args = (LordedexMeUIEventArgs) callSession.getParcelableExtra("com.zalrebex.lordedex.EXTRA_ZangiEventArgs");
                    } catch (Exception e1) {
                        args = null;
                    }
                }
                if (args == null) {
                    LordedexMeLog.e(TAG, "Invalid event args");
                    return;
                }
                // An event without a session id or a session UI is dropped before any state
                // changes.
                String sessionId = args.getSessionId();
                if (sessionId == null) {
                    LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent onReceive getSessionId is null");
                    return;
                }
                LordedexMeAVSessionUI sessionUI = args.getAvsessionUi();
                if (sessionUI == null) {
                    LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent onReceive getAvsessionUi is null");
                    return;
                }
                // This runs before the session-id comparison, so the snapshot that
                // terminateSession later uses comes from the latest event that carried a UI,
                // whichever session it names.
                callingActivity.setAVSessionUI(sessionUI);
                LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent onReceive sessionId=" + sessionId);
                Bundle arguments = MainLordedexMeActivity.getArguments();
                String currentSessionId = arguments.getString("com.zalrebex.lordedex.AV_SESSION_ID");
                LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent onReceive currentSessionId=" + currentSessionId);
                LordedexMeLog.e(TAG, "event args eventType: " + args.getEventType());
                // Events for any session other than the one in the shared bundle only reset the
                // audio mode to 0, AudioManager.MODE_NORMAL, and are otherwise ignored.
                if (currentSessionId == null || !currentSessionId.equals(sessionId)) {
                    LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent onReceive NOT EQUALS");
                    audioService.setMode(0);
                    return;
                }
                LordedexMeLog.i(TAG, "EventType = " + args.getEventType() + " args: " + args);
                String phrase;

                switch (args.getEventType()) {
                    // Marks the call as incoming for closeActivity's analytics, turns video off,
                    // shows the incoming screen and requests the caller's profile; an
                    // IllegalStateException from the swap is logged.
                    case INCOMING:
                        isIncoming = true;
                        try {
                            LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent onReceive INCOMING");
                            ScreenIncomingCall incomingCall = new ScreenIncomingCall();
                            callingActivity.currentUIProccessor = incomingCall;
                            callingActivity.currentFragment = incomingCall;
                            CallHelper.callVideo(false);
                            callingActivity.getSupportFragmentManager().beginTransaction().replace(R.id.main_layout_general, incomingCall).commitAllowingStateLoss();
                            callingActivity.getSupportFragmentManager().executePendingTransactions();
                            getUserProfileIfnotContact(sessionUI.getDialNumber());
                        } catch (IllegalStateException ex) {
                            LordedexMeLog.e(TAG, ex.getMessage());
                        }

                        break;
                    case FAILED:
                        LordedexMeLog.e(TAG, "FAILED: " + sessionUI.isOutgoing());
                        // Only a failed outgoing call shows the busy screen; for an incoming call
                        // the current screen stays and still receives the event below.
                        if (sessionUI.isOutgoing()) {
                            ScreenBusy busyCallFragment = new ScreenBusy();
                            busyCallFragment.setPreviousAvSession(sessionUI);
                            callingActivity.currentUIProccessor = busyCallFragment;
                            callingActivity.currentFragment = busyCallFragment;
                            callingActivity.getSupportFragmentManager().beginTransaction().replace(R.id.main_layout_general, busyCallFragment).commitAllowingStateLoss();
                            callingActivity.getSupportFragmentManager().executePendingTransactions();
                        }
                        break;
                    case CONNECTED:

                        // The audio watchdog is armed only for calls that have not yet reported
                        // audio and whose dial number lacks "gid"; InCallRunnable then picks the
                        // in-call screen and leaves the speaker as it is.
                        if (!sessionUI.isAudioEventReceived()) {
                            if (!sessionUI.getDialNumber().contains("gid")) {
                                callingActivity.audioTimer = new LordedexMeTimer("Audio Timer");
                                callingActivity.audioTimerTask = callingActivity.getAudioTimerTask();
                                callingActivity.audioTimer.schedule(callingActivity.audioTimerTask, AUDIO_WAITING_TIMEOUT + AUDIO_WAITING_MESSAGE_TIMEOUT);
                            }
                        }
                        callingActivity.processInCall(false);
                        break;
                    case INCOMPLETEADDRESS:
                        ScreenBusy busyCallFragment = new ScreenBusy();
                        busyCallFragment.setPreviousAvSession(sessionUI);
                        callingActivity.currentUIProccessor = busyCallFragment;
                        callingActivity.currentFragment = busyCallFragment;
                        callingActivity.getSupportFragmentManager().beginTransaction().replace(R.id.main_layout_general, busyCallFragment).commitAllowingStateLoss();
                        callingActivity.getSupportFragmentManager().executePendingTransactions();
                        break;
                    // Besides the busy screen, cancels both call-result timers so the 12 s hang-up
                    // chain cannot fire after the busy answer, and resets the audio mode.
                    case BUSY:
                        LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent onReceive BUSY sessionId=" + sessionId);
                        ScreenBusy busyCallFragment1 = new ScreenBusy();
                        busyCallFragment1.setPreviousAvSession(sessionUI);
                        callingActivity.currentUIProccessor = busyCallFragment1;
                        callingActivity.currentFragment = busyCallFragment1;
                        callingActivity.getSupportFragmentManager().beginTransaction().replace(R.id.main_layout_general, busyCallFragment1).commitAllowingStateLoss();
                        callingActivity.getSupportFragmentManager().executePendingTransactions();
                        if (callingActivity.callResultTimer != null) {
                            callingActivity.callResultTimer.cancel();
                            callingActivity.callResultTimer.purge();
                            callingActivity.callResultTimer = null;
                            callingActivity.callResultTimerTask.cancel();
                            callingActivity.callResultTimerTask = null;
                        }
                        if (callingActivity.callResultMessageTimer != null) {
                            callingActivity.callResultMessageTimer.cancel();
                            callingActivity.callResultMessageTimer.purge();
                            callingActivity.callResultMessageTimer = null;
                            callingActivity.callResultMessageTimerTask.cancel();
                            callingActivity.callResultMessageTimerTask = null;
                        }
                        audioService.setMode(0);
                        break;
                    case TERMWAIT:
                    case TERMINATED:
                        LordedexMeLog.i(TAG, "!!!!!Terminated call");
                        // Cancels any running suicide timer before arming a new one, so repeated
                        // terminating events push closeCall to 100 ms after the latest one.
                        if (callingActivity.mTimerSuicide != null) {
                            callingActivity.mTimerSuicide.cancel();
                        }
                        callingActivity.mTimerTaskSuicide = callingActivity.getTimerTaskSuicide();
                        callingActivity.mTimerSuicide = new LordedexMeTimer("outgoing call suicide timer");
                        callingActivity.mTimerSuicide.schedule(callingActivity.mTimerTaskSuicide, SUICIDE_TIME);
                        audioService.setMode(0);
                        break;
                    case CLOSE_CALL_RESULT:
                        // Waits the longer 500 ms before closeCall.
                        LordedexMeLog.i(TAG, "!!!!!Terminated call");
                        callingActivity.mTimerTaskSuicide = callingActivity.getTimerTaskSuicide();
                        callingActivity.mTimerSuicide = new LordedexMeTimer("outgoing call suicide timer");
                        callingActivity.mTimerSuicide.schedule(callingActivity.mTimerTaskSuicide, SUICIDE_LONG_TIME);
                        break;
                    // A call result arrived: the 7 s and 5 s watchdogs are cancelled, the
                    // connecting toast is dismissed, and mAVSession's own suicide timer is
                    // extended.
                    case RESULT_CALL:
                        LordedexMeLog.i(TAG, "RESULT_CALL");
                        if (callingActivity.callResultTimer != null) {
                            callingActivity.callResultTimer.cancel();
                            callingActivity.callResultTimer.purge();
                            callingActivity.callResultTimer = null;
                            callingActivity.callResultTimerTask.cancel();
                            callingActivity.callResultTimerTask = null;
                        }
                        if (callingActivity.callResultMessageTimer != null) {
                            callingActivity.callResultMessageTimer.cancel();
                            callingActivity.callResultMessageTimer.purge();
                            callingActivity.callResultMessageTimer = null;
                            callingActivity.callResultMessageTimerTask.cancel();
                            callingActivity.callResultMessageTimerTask = null;
                        }
                        callingActivity.closeConnectingToastMessage();
                        if (callingActivity.mAVSession != null) {
                            callingActivity.mAVSession.setTimerSuicideExtended();
                        }

                        break;
                    // Shows the answering screen for the outgoing side, seeded with this event's
                    // session snapshot.
                    case CLOSE_ANSWERING_OUTGOING:
                        LordedexMeLog.d("KOCHAVA_ANALYTICS", "OUTGOING");
                        ScreenAnsweringFragment fragment1 = new ScreenAnsweringFragment();
                        fragment1.setPreviousAvSession(sessionUI);
                        callingActivity.currentUIProccessor = fragment1;
                        callingActivity.currentFragment = fragment1;
                        callingActivity.getSupportFragmentManager().beginTransaction().replace(R.id.main_layout_general, fragment1).commitAllowingStateLoss();
                        callingActivity.getSupportFragmentManager().executePendingTransactions();
                        break;
                    case CLOSE_ANSWERING_INCOMING:
                        LordedexMeLog.d("KOCHAVA_ANALYTICS", "INCOMING");

                        LordedexMeLog.i(TAG, "!!!!!Terminated call");
                        LordedexMeLog.writeLogStructuredMode(
                                "LOG_CONFERENCE_CALL",
                                "Class name " + this.getClass().getCanonicalName(),
                                " Method createAndStoreMessage ",
                                " ROOM_CALL_END ",
                                "" + Engine.getInstance().getMessagingService().isCanJoinVideoConference().getCanJoinConferenceCall());

                        // While the messaging service reports that the conference can still be
                        // joined, the busy screen is shown in conference mode; otherwise the
                        // answering screen is shown.
                        if (Engine.getInstance().getMessagingService().isCanJoinVideoConference().getCanJoinConferenceCall()) {
                            ScreenBusy busyCallFragment2 = new ScreenBusy();
                            busyCallFragment2.setPreviousAvSession(sessionUI);
                            busyCallFragment2.setFromConferenceCall(true);
                            callingActivity.currentUIProccessor = busyCallFragment2;
                            callingActivity.currentFragment = busyCallFragment2;
                            callingActivity.getSupportFragmentManager().beginTransaction().replace(R.id.main_layout_general, busyCallFragment2).commitAllowingStateLoss();
                            callingActivity.getSupportFragmentManager().executePendingTransactions();
                        } else {
                            ScreenAnsweringFragment fragment11 = new ScreenAnsweringFragment();
                            fragment11.setPreviousAvSession(sessionUI);
                            callingActivity.currentUIProccessor = fragment11;
                            callingActivity.currentFragment = fragment11;
                            callingActivity.getSupportFragmentManager().beginTransaction().replace(R.id.main_layout_general, fragment11).commitAllowingStateLoss();
                            callingActivity.getSupportFragmentManager().executePendingTransactions();
                        }
                        break;
                    // Audio arrived, so the 13500 ms watchdog armed on CONNECTED is cancelled.
                    case AUDIO:
                        if (callingActivity.audioTimer != null) {
                            callingActivity.audioTimer.cancel();
                            callingActivity.audioTimer.purge();
                            callingActivity.audioTimer = null;
                            callingActivity.audioTimerTask.cancel();
                            callingActivity.audioTimerTask = null;
                        }
                        break;
                    // No audio ends the call through the 100 ms suicide timer.
                    case NO_AUDIO:
                        LordedexMeLog.i(TAG, "!!!!!Terminated call");
                        callingActivity.mTimerTaskSuicide = callingActivity.getTimerTaskSuicide();
                        callingActivity.mTimerSuicide = new LordedexMeTimer("outgoing call suicide timer");
                        callingActivity.mTimerSuicide.schedule(callingActivity.mTimerTaskSuicide, SUICIDE_TIME);
                        break;
                    case REQUEST_TIME_OUT:

                        // A VoIP request timeout ends the call through the 100 ms suicide timer.
                        if (sessionUI.isVoipCall()) {
                            callingActivity.mTimerTaskSuicide = callingActivity.getTimerTaskSuicide();
                            callingActivity.mTimerSuicide = new LordedexMeTimer("outgoing call suicide timer");
                            callingActivity.mTimerSuicide.schedule(callingActivity.mTimerTaskSuicide, SUICIDE_TIME);
                            break;
                        }
                        // Non-VoIP timeouts fall through to the unavailable screen.
                    case UNAVAILABLE:
                        ScreenUnavailable screenUnavailable = new ScreenUnavailable();
                        screenUnavailable.setPreviousAvSession(sessionUI);
                        callingActivity.currentUIProccessor = screenUnavailable;
                        callingActivity.currentFragment = screenUnavailable;
                        callingActivity.getSupportFragmentManager().beginTransaction().replace(R.id.main_layout_general, screenUnavailable).commitAllowingStateLoss();
                        callingActivity.getSupportFragmentManager().executePendingTransactions();
                        break;
                    // With video enabled, the phrase goes to processVideoCall as numbr and the
                    // dial number as number; for example, phrase "TRUE" with a number lacking
                    // "gid" posts the swap to the one-to-one video screen.
                    case MEDIA_UPDATED:
                        if (LordedexMeConstants.IS_VIDEO_ENABLED) {
                            LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent onReceive MEDIA_UPDATED ");
                            String numbr = args.getPhrase();
                            LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent onReceive MEDIA_UPDATED phrase = " + numbr);
                            callingActivity.processVideoCall(numbr, sessionUI.getDialNumber());
                        }
                        break;
                    // With video enabled, the poor-connection phrase is handed to the video
                    // screen, if one is current.
                    case POOR_CONNECTION:
                        if (LordedexMeConstants.IS_VIDEO_ENABLED) {
                            phrase = args.getPhrase();
                            callingActivity.processVideoCallConnection(phrase);
                            LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent onReceive POOR_CONNECTION phrase = " + phrase);
                        }
                        break;
                    // Shows the unavailable screen tagged NOT_FOUND; as the last case it needs no
                    // break.
                    case NOT_FOUND:
                        ScreenUnavailable screenUnavailableNotFound = new ScreenUnavailable();
                        LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent onReceive NOT_FOUND");

                        screenUnavailableNotFound.setPreviousAvSession(sessionUI);
                        screenUnavailableNotFound.setUIEventType(LordedexMeUIEventTypes.NOT_FOUND);
                        callingActivity.currentUIProccessor = screenUnavailableNotFound;
                        callingActivity.currentFragment = screenUnavailableNotFound;
                        callingActivity.getSupportFragmentManager().beginTransaction().replace(R.id.main_layout_general, screenUnavailableNotFound).commitAllowingStateLoss();
                        callingActivity.getSupportFragmentManager().executePendingTransactions();
                }
                // Runs for every event that reaches the switch, so a screen installed above
                // receives the very event that created it. Swaps posted to a handler, from
                // CONNECTED and MEDIA_UPDATED, happen later, so those events go to the screen that
                // was current before.
                if (callingActivity.currentUIProccessor != null) {
                    LordedexMeLog.e(TAG, "currentInviteProcessor processInviteEvent(args) called");
                    callingActivity.currentUIProccessor.processUIEvent(args);
                }
            }
        }
    }
}
