/*
 * Runs the app's long-lived background service, which turns signalling-engine broadcasts and
 * in-app notifications into calls, sounds, notifications and UI events. onCreate subscribes to the
 * unread-message and missed-call channels of NotificationCenter and preloads the call and message
 * sounds. onStartCommand lazily registers receivers for registration, invite and network-change
 * broadcasts, then announces that the service has started. Every call-state change goes through
 * handleInviteEvent, which drives tones, audio routing, the power lock and foreground mode, and
 * then forwards a UI event as a sticky broadcast. The foreground state is tracked in one flag, so
 * callers must stop foreground before they can start it again with another notification.
 */
package com.zalrebex.lordedex;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.zalrebex.lordedex.notification.LordedexNotificationManager;
import com.zalrebex.lordedex.screens.CallingFragmentActivity;
import com.zalrebex.lordedex.screens.ConversationActivity;
import com.zalrebex.lordedex.screens.phone.ScreenVideoCall;
import com.zalrebex.lordedex.screens.sms.QuickChatActivity;
import com.zalrebex.lordedex.utils.DeviceTokenResolver;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.LordedexMeEngine;
import com.zalrebex.pinngleme.LordedexMeNativeService;
import com.zalrebex.pinngleme.core.NotificationCenter;
import com.zalrebex.pinngleme.core.events.LordedexMeEventArgs;
import com.zalrebex.pinngleme.core.events.LordedexMeInviteEventArgs;
import com.zalrebex.pinngleme.core.events.LordedexMeNetworkChangeEventArgs;
import com.zalrebex.pinngleme.core.events.LordedexMeRegistrationEventArgs;
import com.zalrebex.pinngleme.core.events.LordedexMeRegistrationEventTypes;
import com.zalrebex.pinngleme.core.events.LordedexMeUIEventArgs;
import com.zalrebex.pinngleme.core.events.LordedexMeUIEventTypes;
import com.zalrebex.pinngleme.core.media.LordedexMeMediaType;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;
import com.zalrebex.pinngleme.core.model.recent.MissedCallNotification;
import com.zalrebex.pinngleme.core.model.sms.MsgNotification;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.services.ILordedexMeConfigurationService;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeConfigurationService;
import com.zalrebex.pinngleme.core.signal.LordedexMeAVSession;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import kotlin.Unit;

/**
 * Extends the engine's base native service. It relies on the Engine singleton for storage,
 * configuration, sound, media routing and messaging, so every handler here assumes the engine is
 * already available when it runs.
 */
public class NativeService extends LordedexMeNativeService {

    /**
     * The canonical class name serves both as the log tag and as the prefix of the public action
     * string below, so renaming or moving the class changes the broadcast action that listeners
     * must match.
     */
    private static final String TAG = NativeService.class.getCanonicalName();
    /**
     * Action of the broadcast sent at the end of each onStartCommand, with the boolean extra
     * com.zalrebex.lordedex.started set to true.
     */
    public static final String ACTION_STATE_EVENT = TAG + ".ACTION_STATE_EVENT";
    /**
     * Wall-clock time in milliseconds of the last quick chat launch. It is shared by all instances
     * because it is static. The initial -1 makes the first difference very large, so the first
     * message always passes the 50 ms throttle in the unread-message observer.
     */
    private static long lastQuickChat = -1;
    /**
     * Created and registered on the first onStartCommand only. A null check there keeps repeated
     * starts from registering a second receiver for the same action.
     */
    private BroadcastReceiver mRegistrationReceiver;
    /**
     * Registered lazily in onStartCommand, like the registration receiver. Each invite broadcast
     * it receives is passed to handleInviteEvent.
     */
    private BroadcastReceiver mInviteReceiver;
    /**
     * Registered lazily in onStartCommand. It forwards a network-change broadcast to the engine
     * only when the broadcast carries its embedded event args.
     */
    private BroadcastReceiver mNetworkReceiver;

    private BroadcastReceiver missedPushNotify;
    private BroadcastReceiver mUnreadSmsReceiver;
    private WifiManager.WifiLock mWiFiLock;
    private WifiManager mWiFiManager;
    /**
     * Set in onCreate from the system telephony service.
     */
    private TelephonyManager telephonyManager;

    /**
     * Static flag that the registration receiver sets after each registration event. It is true
     * only while registration or unregistration is in progress, and false for every other event
     * type, including REGISTRATION_OK.
     */
    private static boolean show = false;

    /**
     * Tracks whether startForeground has been called and not yet undone. startOnForegroundService
     * and stopOnForegroundService use it so that each system call is made only on a real change of
     * state.
     */
    private boolean onForegroundMode = false;

    /**
     * Holds the startId of the latest onStartCommand and stays 0 until the first start. The same
     * value is also saved under NATIVE_SERVICE_START_ID, which onCreate and onDestroy reset to 0.
     */
    private int currentStartId = 0;

    /**
     * Returns the startId of the most recent onStartCommand call, or 0 if the service has not been
     * started on this instance.
     */
    public int getStartId() {
        return currentStartId;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // The base class is notified first. The restart alarm is scheduled afterwards.
        super.onTaskRemoved(rootIntent);
        LordedexMeLog.i(TAG, "SVC-Taskremoved");
        // Schedules a restart of this service once its task is removed
        Intent restartServiceIntent = new Intent(getApplicationContext(), NativeService.class);
        // Request code 1001 identifies this PendingIntent. FLAG_ONE_SHOT lets it be sent only
        // once; FLAG_IMMUTABLE is required from Android 12 on.
        PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1001, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        // The restart is delivered through AlarmManager instead of a direct startService, so it
        // goes out from the system after this callback returns.
        AlarmManager alarmService = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The trigger time is read on the elapsed-since-boot clock in milliseconds. The WAKEUP
        // variant wakes the device to deliver the PendingIntent that starts the service.
        alarmService.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, 1000, restartServicePendingIntent);
    }

    @Override
    public void onCreate() {
        // Resets the saved start id before the base class runs. Until onStartCommand stores a new
        // id, readers of NATIVE_SERVICE_START_ID see 0 for a service that has been created but not
        // yet started.
        LordedexMeConfigurationService.getInstance().putInt("NATIVE_SERVICE_START_ID", 0);
        LordedexMeLog.d("NATIVE_SERVICE_LOG","onCreate ");
        super.onCreate();
        LordedexMeLog.d(TAG, "onCreate()");
        // Reads the telephony manager from the service context. The unread-message observer
        // fetches its own instance when it runs.
        telephonyManager = (TelephonyManager) NativeService.this.getSystemService(Context.TELEPHONY_SERVICE);

        
        // Registered with this service as the owner key, so the single removeObserver(this) in
        // onDestroy drops this observer and the missed-call observer together. The lambda returns
        // Unit.INSTANCE because the observer is a Kotlin function type.
        NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.XMPP_NOTIFICATION_UNREAD_MSG, o -> {
            TelephonyManager systemService;
            Intent intent = null;
            // The payload arrives untyped. Only an Intent is handled, and anything else ends the
            // callback at once.
            if (o instanceof Intent) {
                intent = (Intent) o;
            }
            if (intent == null) return Unit.INSTANCE;
            systemService = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // The parcelable under NOTIFY_UNREAD_MSG carries the sender jid, display name and
            // text, which the steps below use to decide between notification, read marking and
            // quick chat.
            MsgNotification msgNotification = intent.getParcelableExtra(LordedexMeConstants.NOTIFY_UNREAD_MSG);
            LordedexMeLog.i("Engine", "mUnreadSmsReceiver: " + msgNotification.getDisplayName() + " | " + msgNotification.getJid() + " | " + msgNotification.getMessage());
            int quickChatMode;
            // Suppresses the notification when the call screen exists, its chat fragment or a
            // ConversationActivity is showing, the engine's current chat jid equals the sender's
            // jid, and the app is not in background mode. The chat is then marked read and the
            // callback returns before the badge refresh at the end.
            if (CallingFragmentActivity.getInstance() != null && (ScreenVideoCall.chatFragmentIsVisible || isConversationActivityInTop()) && Engine.getInstance().getMessagingService().getCurrJid() != null && ((Engine) Engine.getInstance()).getMessagingService().getCurrJid().equals(msgNotification.getJid()) && !((Engine) Engine.getInstance()).isBackGroundMode()) {
                Engine.getInstance().getStorageService().setChatReaded(msgNotification.getJid());
                return Unit.INSTANCE;
            } else {
                String msgId;
                // A notification is posted only when the message text is non-null. The text is
                // compared with the localized audio-message placeholder to choose the voice icon
                // over the plain message icon.
                if (msgNotification.getMessage() != null) {
                    // The message id travels under the QUICK_SMS_VALUE_SERIALIZABLE extra. It is
                    // passed to the notification and used again below to load the stored message.
                    msgId = intent.getStringExtra("com.zalrebex.lordedex.QUICK_SMS_VALUE_SERIALIZABLE");
                    LordedexMeLog.d(TAG, "XMPP_NOTIFICATION_UNREAD_MSG, get msgId = " + msgId);
                    if (msgNotification.getMessage().equals(getString(R.string.send_audio_message))) {
                        ((Engine) Engine.getInstance()).showSMSNotif(R.drawable.voice_icn_notification, intent.getParcelableExtra(LordedexMeConstants.NOTIFY_UNREAD_MSG), msgId);
                    } else {
                        ((Engine) Engine.getInstance()).showSMSNotif(R.drawable.message_icon_notifi, intent.getParcelableExtra(LordedexMeConstants.NOTIFY_UNREAD_MSG), msgId);
                    }
                }

                // The quick chat popup is opt-in through the QUICK_CHAT_ENABLE setting, which
                // defaults to false. When it is off, the callback returns here after posting the
                // notification and skips the badge refresh at the end.
                boolean on = Engine.getInstance().getStorageService().getBooleanSetting(LordedexMeConstants.QUICK_CHAT_ENABLE, false);
                if (!on) return Unit.INSTANCE;
                // No popup is launched while the phone is ringing or off-hook, so a quick chat
                // never covers an ongoing or incoming telephony call.
                if (systemService != null) {
                    if (systemService.getCallState() == TelephonyManager.CALL_STATE_RINGING || systemService.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {
                        return Unit.INSTANCE;
                    }
                }

                KeyguardManager myKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                // Jid of the chat currently shown in the quick chat. Its default is the empty
                // string, and only a value longer than one character counts as set in the checks
                // below.
                String mainActivityJid = Engine.getInstance().getConfigurationService().getString(LordedexMeConstants.CURRENTJID_FROM_QUICK_CHAT, "");
                LordedexMeLog.i("QUICK_CHAT_ACTIVITY", mainActivityJid);
                boolean quickSmsIsVisible = QuickChatActivity.isQuickChatOpened;
                LordedexMeMessage message = Engine.getInstance().getStorageService().getMessageById(intent.getStringExtra("com.zalrebex.lordedex.QUICK_SMS_VALUE_SERIALIZABLE"));
                // A stored jid with no open quick chat is stale. It is cleared in storage and
                // locally, so the mismatch check below cannot block a new popup.
                if (!quickSmsIsVisible && mainActivityJid.length() > 1) {
                    Engine.getInstance().getConfigurationService().putString(LordedexMeConstants.CURRENTJID_FROM_QUICK_CHAT, "", true);
                    mainActivityJid = "";
                }

                // Everything from here on depends on the message being found in storage by the id
                // from the intent. Without it no popup is considered, but the badge is still
                // refreshed.
                if (message != null) {
                    // An open quick chat that shows a different conversation is left alone. The
                    // message is not pushed into it, and the callback returns before the badge
                    // refresh.
                    if (quickSmsIsVisible && mainActivityJid.length() > 1 && !mainActivityJid.equals(message.getChat())) {
                        return Unit.INSTANCE;
                    }
                    // The quick chat is shown only when the app is not in front (the engine's
                    // background mode, which the app's process lifecycle sets) or the screen is
                    // locked
                    if (quickSmsIsVisible || ((Engine) Engine.getInstance()).isBackGroundMode() || myKM.inKeyguardRestrictedInputMode()) {
                        // Mode 1 permits a popup. Mode 0 means the app is in the foreground with
                        // the screen unlocked and no quick chat open, so the in-app notification
                        // alone is enough.
                        quickChatMode = 1;
                    } else {
                        quickChatMode = 0;
                    }
                    // No popup is started while the calling screen instance exists.
                    if (CallingFragmentActivity.getInstance() == null) {
                        // Launches are throttled to more than 50 ms apart. For example, a previous
                        // launch at t = 1000 followed by a message at t = 1030 gives a difference
                        // of 30, so no second activity start is made.
                        if (System.currentTimeMillis() - lastQuickChat > 50 && quickChatMode != 0) {
                            // The activity is started from the application context, which is not
                            // an activity.
                            Intent i = new Intent(LordedexMeMainApplication.getContext(), QuickChatActivity.class);
                            // NEW_TASK is required when starting an activity from a non-activity
                            // context. Without it startActivity throws.
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // SINGLE_TOP reuses a QuickChatActivity already at the top of its
                            // task, which then gets the intent through onNewIntent, instead of
                            // stacking a second copy.
                            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            // The same message id is passed on under the QUICK_SMS_VALUE key,
                            // which is the key QuickChatActivity receives it under.
                            i.putExtra("com.zalrebex.lordedex.QUICK_SMS_VALUE", intent.getStringExtra("com.zalrebex.lordedex.QUICK_SMS_VALUE_SERIALIZABLE"));
                            LordedexMeMainApplication.getContext().startActivity(i);
                            // The time is saved only after a launch, so throttled or skipped
                            // messages do not push the window forward.
                            lastQuickChat = System.currentTimeMillis();
                        }
                    }
                }
            }
            // Reached only on paths that did not return early. It refreshes the launcher badge
            // after a notification or popup.
            LordedexMeMainApplication.setAppIconBadge(this);
            return Unit.INSTANCE;
        });

        // Builds a missed-call notification from a pushed missed-call intent. The same
        // null-payload guard as the unread-message observer applies.
        NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.MISSED_PUSH_NOTIFY, o -> {
            Intent intent = null;
            if (o instanceof Intent) {
                intent = (Intent) o;
            }
            if (intent == null) return Unit.INSTANCE;
            // The running missed-call count is stored by other code under MISSED_CALLS_COUNT and
            // is only read here. It chooses between a summary line and a per-caller notification.
            int count = Engine.getInstance().getConfigurationService().getInt(LordedexMeConstants.MISSED_CALLS_COUNT, 0);
            MissedCallNotification missedCallNotification = new MissedCallNotification();
            LordedexMeLog.i("Engine", "missedPushNotify: ");
            // For two or more missed calls a single summary is shown, for example "Missed
            // calls(3)" for a count of 3, with an empty sender. A count of 0 or 1 falls through to
            // the per-caller branch.
            if (count > 1) {
                missedCallNotification.setMessage("Missed calls(" + count + ")");
                missedCallNotification.setFrom_pinngleme("");
            } else {
                // The contact lookup and the sender both use the MISSED_CALL_DISPLAY_NUMBER extra.
                // The number is shown with a leading "+", so an extra of "123" is shown as "+123".
                LordedexMeContact contact = Engine.getInstance().getContactService().getContactByNumber(intent.getStringExtra(LordedexMeConstants.MISSED_CALL_DISPLAY_NUMBER));
                String callId = intent.getStringExtra(LordedexMeConstants.MISSED_CALL_DISPLAY_NUMBER);

                // A known contact supplies the display name. For an unknown caller the
                // "+"-prefixed number is used as the name instead, so the notification always has
                // something to show.
                if (contact != null) {
                    missedCallNotification.setMessage("Missed call");
                    missedCallNotification.setFrom_pinngleme("+" + callId);
                    missedCallNotification.setContact_name(contact.getName());
                    missedCallNotification.setAliasNumber(intent.getStringExtra(LordedexMeConstants.MISSED_CALL_ALIAS_NUMBER));

                } else {
                    missedCallNotification.setMessage("Missed call");
                    missedCallNotification.setFrom_pinngleme("+" + callId);
                    missedCallNotification.setContact_name("+" + callId);
                    missedCallNotification.setAliasNumber(intent.getStringExtra(LordedexMeConstants.MISSED_CALL_ALIAS_NUMBER));
                }
            }

            ((Engine) Engine.getInstance()).showMissedCall(R.drawable.missed_icn_notification, missedCallNotification);
            ((Engine) Engine.getInstance()).getStorageService().totalUnreadMessages();
            ((Engine) Engine.getInstance()).getConfigurationService().getInt(LordedexMeConstants.MISSED_CALLS_COUNT, 0);
            // The badge is refreshed after every missed-call notification, since this observer has
            // no early return after the null-payload guard.
            LordedexMeMainApplication.setAppIconBadge(this);
            return Unit.INSTANCE;
        });

        // Loads the delete, message and ringtone sounds once when the service is created, so that
        // later play calls find them ready.
        Engine.getInstance().getSoundService().initDeleteSound(R.raw.delete);
        Engine.getInstance().getSoundService().initMsgSound(R.raw.sms);
        Engine.getInstance().getSoundService().initRingToneSound(R.raw.rington);
        Engine.getInstance().getSoundService().initInCallRingToneSound(R.raw.in_call_ringtone);
        // The in-call ringtone is loaded into the media routing service as well as the sound
        // service, because call-waiting playback goes through both.
        Engine.getInstance().getLordedexMeMediaRoutingService().initInCallRingToneSound(R.raw.in_call_ringtone);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The base class handles the start first. The rest of this method then runs on every
        // start, including restarts by the system.
        super.onStartCommand(intent, flags, startId);
        LordedexMeLog.d("NATIVE_SERVICE_LOG","onStartCommand "+" startId = "+startId);

        // The startId is saved in configuration and in the field, so other components can read the
        // latest id through either the config key or getStartId.
        LordedexMeConfigurationService.getInstance().putInt("NATIVE_SERVICE_START_ID", startId);
        currentStartId = startId;
        // A START_STICKY restart passes a null intent, which this check tolerates. A start intent
        // that carries embedded event args is handled at once as an invite event, so a call event
        // can reach the service even before its receivers exist.
        if (intent != null && intent.getParcelableExtra(LordedexMeEventArgs.EXTRA_EMBEDDED) != null) {
            handleInviteEvent(intent);
        }

        // Receivers are created once per service instance. On later starts the fields are already
        // set, so the same action is not registered twice and broadcasts are not delivered twice.
        if (mRegistrationReceiver == null) {
            LordedexMeLog.d(TAG, "!!!!!Register receiver");
            mRegistrationReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    LordedexMeLog.d(TAG, "!!!!! onReceive");
                    // Broadcasts with no embedded registration args are logged and ignored, and
                    // the show flag keeps its previous value.
                    LordedexMeRegistrationEventArgs args = intent.getParcelableExtra(LordedexMeEventArgs.EXTRA_EMBEDDED);
                    if (args == null) {
                        LordedexMeLog.e(TAG, "Invalid event args");
                        return;
                    }
                    LordedexMeLog.d(TAG, "!!!!! NativeService mRegistrationReceiver EventType === " + args.getEventType());
                    LordedexMeRegistrationEventTypes e = args.getEventType();
                    switch (e) {
                        case REGISTRATION_OK: {
                            // A SIM id counts as missing when it still has the "def" default or is
                            // shorter than 3 characters. It is then computed from the stored
                            // display-name value and saved once.
                            String s = LordedexMeEngine.getInstance().getConfigurationService().getString("com.zalrebex.lordedex.USER_SIM_ID", "def");
                            if (s.equals("def") || s.length() < 3) {
                                String simSerialNo = LordedexMeEngine.getInstance().getConfigurationService().getString("IDENTITY_DISPLAY_NAME.com.beint.lordedex.core.c.b", "");
                                LordedexMeEngine.getInstance().getConfigurationService().putString("com.zalrebex.lordedex.USER_SIM_ID", LordedexMeUtils.getSimId(context, simSerialNo));
                            }
                            // After a successful registration the engine's second start phase runs
                            // before the success broadcast and the isRegistred flag. Listeners
                            // that react to the broadcast therefore find the engine already
                            // started.
                            Engine.getInstance().start2();
                            sendBroadcast(new Intent("com.zalrebex.lordedex.RTMP_REGISTRATION_OK"));
                            Engine.getInstance().getConfigurationService().putBoolean("isRegistred", true, true);
                            // The messaging service is told about a network change so it can
                            // reconnect over the new registration. The device token is then
                            // checked and registered if needed.
                            Engine.getInstance().getMessagingService().networkChange();
                            DeviceTokenResolver.checkAndRegisterDeviceToken(LordedexMeApplication.getContext());
                            break;
                        }
                    }
                    // Runs after the switch for every event type, so show always reflects the
                    // latest event: true only for the two in-progress types.
                    show = e == LordedexMeRegistrationEventTypes.REGISTRATION_INPROGRESS || e == LordedexMeRegistrationEventTypes.UNREGISTRATION_INPROGRESS;
                    LordedexMeLog.d(TAG, "!!!!! args =" + e.toString());
                }

            };
            // Listens for the application's registration-changed action. registerAppReceiver keeps
            // the receiver private to the app on newer Android versions.
            registerAppReceiver(mRegistrationReceiver, new IntentFilter("com.zalrebex.lordedex.ACTION_REGISTRATION_CHANGED"));
        }
        if (mInviteReceiver == null) {
            LordedexMeLog.d(TAG, "!!!!!Register Invite receiver");
            // Forwards each invite broadcast straight to handleInviteEvent, which checks the args
            // and session itself.
            mInviteReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    LordedexMeLog.d(TAG, "!!!!!Handle Invite");
                    handleInviteEvent(intent);
                }
            };
            registerAppReceiver(mInviteReceiver, new IntentFilter("com.zalrebex.lordedex.ACTION_INVITE_EVENT"));
        }
        if (mNetworkReceiver == null) {
            mNetworkReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The args are used only to confirm that the broadcast is a well-formed
                    // network event. The engine then re-evaluates connectivity itself.
                    LordedexMeNetworkChangeEventArgs args = intent.getParcelableExtra(LordedexMeEventArgs.EXTRA_EMBEDDED);
                    if (args == null) {
                        LordedexMeLog.e(TAG, "Invalid event args");
                        return;
                    }
                    ((Engine) Engine.getInstance()).networkChange();
                }
            };
            registerAppReceiver(mNetworkReceiver, new IntentFilter(LordedexMeNetworkChangeEventArgs.ACTION_NETWORK_CHANGE_EVENT));
        }
        // Announces each start, including restarts, so listening components can learn that the
        // service is running.
        Intent i = new Intent(ACTION_STATE_EVENT);
        i.putExtra("com.zalrebex.lordedex.started", true);
        sendBroadcast(i);
        // The device token is checked on every start as well as on each successful registration.
        DeviceTokenResolver.checkAndRegisterDeviceToken(LordedexMeApplication.getContext());
        // START_STICKY asks the system to recreate the service after it is killed. The restart
        // comes with a null intent, which the check above handles.
        return START_STICKY;
    }

    /**
     * RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out of these receivers. The
     * three-argument overload with that flag exists only from API 33 (TIRAMISU), so older versions
     * use the plain two-argument form.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * Maps one signalling invite event to the matching sound, audio routing, power lock and
     * foreground changes, then usually forwards it to the UI as a LordedexMeUIEventArgs of the
     * same name. Event types not listed in the switch do nothing.
     */
    private void handleInviteEvent(Intent intent) {
        // Both the start intent and the invite receiver arrive here. Missing args end the handling
        // with only a log line.
        LordedexMeInviteEventArgs args = intent.getParcelableExtra(LordedexMeEventArgs.EXTRA_EMBEDDED);
        if (args == null) {
            LordedexMeLog.e(TAG, "!!!!!Invalid event args");
            return;
        }
        LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent AV Session iD = " + args.getSessionId());
        // The session is looked up by id in the session registry. If it is absent the event is
        // dropped, so every case below can dereference session.
        LordedexMeAVSession session = LordedexMeAVSession.getSession(args.getSessionId());

        if (session == null) {
            LordedexMeLog.i(TAG, "PING-PONG ERRORRRRRR !!!! OnRtmpEvent handleInviteEvent SESSION IS NULL");
            return;
        }
        LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent Session" + session);
        LordedexMeMediaType callType = args.getMediaType();
        LordedexMeLog.e(TAG, "!!!!!Native invite: " + args.getEventType());
        // Ending cases share one teardown order: release the session, stop tones, play the drop
        // sound, route audio to the ended state, release the power lock, leave foreground, and
        // finally notify the UI. The local session reference is still read after release to build
        // the UI event.
        switch (args.getEventType()) {

            case INCOMPLETEADDRESS:
                LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent INCOMPLETEADDRESS Session iD = " + session.getId());
                LordedexMeLog.i("HANG_UP_CALL_L", "  INCOMPLETEADDRESS ___  " + session.getId() + "");
                // The session is released before tones stop. Its media type and UI snapshot are
                // still read from the local reference when the UI event is built.
                LordedexMeAVSession.closeAndReleaseSession(session);
                Engine.getInstance().getLordedexMeMediaRoutingService().stopBusyTone();
                Engine.getInstance().getLordedexMeMediaRoutingService().stopRingTone();
                Engine.getInstance().getSoundService().stopRingBackTone();
                Engine.getInstance().getLordedexMeMediaRoutingService().stopOnHoldSound();
                // The call-drop sound plays only for calls that are not local. Local calls end
                // silently.
                if (session != null && !session.isLocalCall()) {
                    Engine.getInstance().getLordedexMeMediaRoutingService().initCallEndSound(R.raw.call_drop);
                    Engine.getInstance().getLordedexMeMediaRoutingService().startEndCallSound();
                }
                Engine.getInstance().getLordedexMeMediaRoutingService().routTerminated();
                // Matches the acquirePowerLock made when an outgoing or incoming call started.
                // Without it the lock would outlive the call.
                LordedexMeMainApplication.releasePowerLock();
                // Removes the call notification and foreground status that were started for the
                // call.
                stopOnForegroundService();
                broadcastUIEvent(new LordedexMeUIEventArgs(args.getSessionId(), LordedexMeUIEventTypes.INCOMPLETEADDRESS, session.getMediaType(), args.getPhrase(), session.buildAVSessionUI()));
                break;
            // TERMWAIT is handled exactly like TERMINATED, and both report TERMINATED to the UI.
            case TERMWAIT:
            case TERMINATED:
                LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent TERMINATED Session iD = " + session.getId());
                LordedexMeLog.i("HANG_UP_CALL_L", "  TERMINATED____  " + session.getId() + "");
                LordedexMeAVSession.closeAndReleaseSession(session);
                Engine.getInstance().getLordedexMeMediaRoutingService().stopBusyTone();
                Engine.getInstance().getLordedexMeMediaRoutingService().stopRingTone();
                Engine.getInstance().getSoundService().stopRingBackTone();
                Engine.getInstance().getLordedexMeMediaRoutingService().stopOnHoldSound();
                if (session != null && !session.isLocalCall()) {
                    Engine.getInstance().getLordedexMeMediaRoutingService().initCallEndSound(R.raw.call_drop);
                    Engine.getInstance().getLordedexMeMediaRoutingService().startEndCallSound();
                }
                Engine.getInstance().getLordedexMeMediaRoutingService().routTerminated();
                LordedexMeMainApplication.releasePowerLock();
                stopOnForegroundService();
                broadcastUIEvent(new LordedexMeUIEventArgs(args.getSessionId(), LordedexMeUIEventTypes.TERMINATED, session.getMediaType(), args.getPhrase(), session.buildAVSessionUI()));
                break;
            // Unlike TERMINATED, the drop sound plays here for every call, not only non-local
            // ones, and the busy tone is not stopped.
            case CLOSE_ANSWERING:
                LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent CLOSE_ANSWERING Session iD = " + session.getId());
                LordedexMeLog.i("HANG_UP_CALL_L", "  CLOSE_ANSWERING ___  " + session.getId() + "");
                LordedexMeAVSession.closeAndReleaseSession(session);
                Engine.getInstance().getLordedexMeMediaRoutingService().stopRingTone();
                Engine.getInstance().getSoundService().stopRingBackTone();
                Engine.getInstance().getLordedexMeMediaRoutingService().initCallEndSound(R.raw.call_drop);
                Engine.getInstance().getLordedexMeMediaRoutingService().startEndCallSound();
                Engine.getInstance().getLordedexMeMediaRoutingService().stopOnHoldSound();
                Engine.getInstance().getLordedexMeMediaRoutingService().routTerminated();
                LordedexMeMainApplication.releasePowerLock();
                stopOnForegroundService();
                if (session != null) {
                    // The UI gets a direction-specific event, so the screen can tell a rejected
                    // outgoing call from a cancelled incoming one.
                    if (session.isOutgoing()) {
                        broadcastUIEvent(new LordedexMeUIEventArgs(args.getSessionId(), LordedexMeUIEventTypes.CLOSE_ANSWERING_OUTGOING, session.getMediaType(), args.getPhrase(), session.buildAVSessionUI()));
                    } else {
                        broadcastUIEvent(new LordedexMeUIEventArgs(args.getSessionId(), LordedexMeUIEventTypes.CLOSE_ANSWERING_INCOMING, session.getMediaType(), args.getPhrase(), session.buildAVSessionUI()));
                    }
                }
                break;
            // Same teardown as CLOSE_ANSWERING, but the UI gets a single CLOSE_CALL_RESULT event
            // whatever the call direction.
            case CLOSE_CALL_RESULT:
                LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent CLOSE_CALL_RESULT Session iD = " + session.getId());
                LordedexMeLog.i("HANG_UP_CALL_L", "  CLOSE_CALL_RESULT ___  " + session.getId() + "");
                LordedexMeAVSession.closeAndReleaseSession(session);
                Engine.getInstance().getLordedexMeMediaRoutingService().stopRingTone();
                Engine.getInstance().getSoundService().stopRingBackTone();
                Engine.getInstance().getLordedexMeMediaRoutingService().initCallEndSound(R.raw.call_drop);
                Engine.getInstance().getLordedexMeMediaRoutingService().startEndCallSound();
                Engine.getInstance().getLordedexMeMediaRoutingService().stopOnHoldSound();
                Engine.getInstance().getLordedexMeMediaRoutingService().routTerminated();
                LordedexMeMainApplication.releasePowerLock();
                stopOnForegroundService();
                if (session != null) {
                    broadcastUIEvent(new LordedexMeUIEventArgs(args.getSessionId(), LordedexMeUIEventTypes.CLOSE_CALL_RESULT, session.getMediaType(), args.getPhrase(), session.buildAVSessionUI()));
                }
                break;
            // Full teardown that also stops the busy tone and always plays the drop sound.
            case FAILED:
                LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent FAILED Session iD = " + session.getId());
                LordedexMeLog.i("HANG_UP_CALL_L", "  FAILED ___  " + session.getId() + "");
                LordedexMeAVSession.closeAndReleaseSession(session);
                Engine.getInstance().getLordedexMeMediaRoutingService().stopBusyTone();
                Engine.getInstance().getLordedexMeMediaRoutingService().stopRingTone();
                Engine.getInstance().getSoundService().stopRingBackTone();
                Engine.getInstance().getLordedexMeMediaRoutingService().initCallEndSound(R.raw.call_drop);
                Engine.getInstance().getLordedexMeMediaRoutingService().startEndCallSound();
                Engine.getInstance().getLordedexMeMediaRoutingService().stopOnHoldSound();
                Engine.getInstance().getLordedexMeMediaRoutingService().routTerminated();
                LordedexMeMainApplication.releasePowerLock();
                stopOnForegroundService();
                broadcastUIEvent(new LordedexMeUIEventArgs(args.getSessionId(), LordedexMeUIEventTypes.FAILED, session.getMediaType(), args.getPhrase(), session.buildAVSessionUI()));
                break;
            // Handled like FAILED, but reported to the UI as NO_AUDIO.
            case NO_AUDIO:
                LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent NO_AUDIO Session iD = " + session.getId());
                LordedexMeLog.i("HANG_UP_CALL_L", "  NO_AUDIO ___  " + session.getId() + "");
                LordedexMeAVSession.closeAndReleaseSession(session);
                Engine.getInstance().getLordedexMeMediaRoutingService().stopBusyTone();
                Engine.getInstance().getLordedexMeMediaRoutingService().stopRingTone();
                Engine.getInstance().getSoundService().stopRingBackTone();
                Engine.getInstance().getLordedexMeMediaRoutingService().initCallEndSound(R.raw.call_drop);
                Engine.getInstance().getLordedexMeMediaRoutingService().startEndCallSound();
                Engine.getInstance().getLordedexMeMediaRoutingService().stopOnHoldSound();
                Engine.getInstance().getLordedexMeMediaRoutingService().routTerminated();
                LordedexMeMainApplication.releasePowerLock();
                stopOnForegroundService();
                broadcastUIEvent(new LordedexMeUIEventArgs(args.getSessionId(), LordedexMeUIEventTypes.NO_AUDIO, session.getMediaType(), args.getPhrase(), session.buildAVSessionUI()));
                break;
            // AUDIO and RESULT_CALL are only forwarded to the UI, with no change to sounds,
            // routing or foreground state.
            case AUDIO:
                LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent AUDIO Session iD = " + session.getId());
                broadcastUIEvent(new LordedexMeUIEventArgs(args.getSessionId(), LordedexMeUIEventTypes.AUDIO, session.getMediaType(), args.getPhrase(), session.buildAVSessionUI()));
                break;
            case RESULT_CALL:
                LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent RESULT_CALL Session iD = " + session.getId());
                broadcastUIEvent(new LordedexMeUIEventArgs(args.getSessionId(), LordedexMeUIEventTypes.RESULT_CALL, session.getMediaType(), args.getPhrase(), session.buildAVSessionUI()));
                break;
            // Once the local hold succeeds, any remote-hold tone stops, since the user put the
            // call on hold.
            case LOCAL_HOLD_OK:
                LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent LOCAL_HOLD_OK Session iD = " + session.getId());
                Engine.getInstance().getLordedexMeMediaRoutingService().stopOnHoldSound();
                broadcastUIEvent(new LordedexMeUIEventArgs(args.getSessionId(), LordedexMeUIEventTypes.LOCAL_HOLD_OK, session.getMediaType(), args.getPhrase(), session.buildAVSessionUI()));
                break;
            case LOCAL_RESUME_OK:
                LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent LOCAL_RESUME_OK Session iD = " + session.getId());
                // On local resume, the hold tone plays again if the other side is still holding,
                // so the user hears why there is no audio.
                if (session.isRemoteHeld()) {
                    Engine.getInstance().getLordedexMeMediaRoutingService().initOnHoldSound(R.raw.hold);
                    Engine.getInstance().getLordedexMeMediaRoutingService().startOnHoldSound();
                }
                broadcastUIEvent(new LordedexMeUIEventArgs(args.getSessionId(), LordedexMeUIEventTypes.LOCAL_RESUME_OK, session.getMediaType(), args.getPhrase(), session.buildAVSessionUI()));
                break;
            case REMOTE_HOLD:
                LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent REMOTE_HOLD Session iD = " + session.getId());
                // The hold tone starts on remote hold only if the call is not already held
                // locally, which matches the stop in LOCAL_HOLD_OK.
                if (!session.isLocalHeld()) {
                    Engine.getInstance().getLordedexMeMediaRoutingService().initOnHoldSound(R.raw.hold);
                    Engine.getInstance().getLordedexMeMediaRoutingService().startOnHoldSound();
                }
                broadcastUIEvent(new LordedexMeUIEventArgs(args.getSessionId(), LordedexMeUIEventTypes.REMOTE_HOLD, session.getMediaType(), args.getPhrase(), session.buildAVSessionUI()));
                break;
            case REMOTE_RESUME:
                LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent REMOTE_RESUME Session iD = " + session.getId());
                // The remote side resumed, so the hold tone is stopped before the UI is told.
                Engine.getInstance().getLordedexMeMediaRoutingService().stopOnHoldSound();
                broadcastUIEvent(new LordedexMeUIEventArgs(args.getSessionId(), LordedexMeUIEventTypes.REMOTE_RESUME, session.getMediaType(), args.getPhrase(), session.buildAVSessionUI()));
                break;
            // INPROGRESS takes the same path as OUTGOING. Repeated progress events do not repeat
            // the foreground start, because startOnForegroundService ignores calls made while
            // already in foreground.
            case OUTGOING:
            case INPROGRESS:
                LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent OUTGOING Session iD = " + session.getId());
                // Only audio or video sessions that are not marked as fake start ringback, acquire
                // the power lock and enter foreground. Any other session sends no UI event here.
                if (LordedexMeMediaType.isAudioVideoType(callType) && !(session.isWasFake())) {
                    Engine.getInstance().getLordedexMeMediaRoutingService().stopBusyTone();
                    Engine.getInstance().getLordedexMeMediaRoutingService().routOutgoing();
                    Engine.getInstance().getSoundService().startRingBackTone();
                    LordedexMeMainApplication.acquirePowerLock();
                    // The service enters foreground under the AV call notification id, with the
                    // outgoing-call text, for the duration of the dialling phase.
                    startOnForegroundService(LordedexNotificationManager.NOTIF_AVCALL_ID, ((Engine) Engine.getInstance()).getAVCallNotification(R.drawable.call_notification_icon, getString(R.string.string_call_outgoing)));
                    LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent OUTGOING broadcastUIEvent Session iD = " + session.getId());
                    broadcastUIEvent(new LordedexMeUIEventArgs(args.getSessionId(), LordedexMeUIEventTypes.OUTGOING, session.getMediaType(), args.getPhrase(), session.buildAVSessionUI()));
                }
                break;
            case INCOMING:
                // A call from a blocked number is hung up and left out of the missed calls count and the recents
                if (session != null) {
                    // The dial number is normalized to a full number without "+" using the stored
                    // zip code before the block list is checked, so stored blocked entries must
                    // use that same form.
                    String displayNumber = session.getDialNumber();
                    if (LordedexMeEngine.getInstance().getLordedexMeBlockContactService()
                            .getLordedexMeBlockNumber(LordedexMeEngineUtils.getFullNumberWithoutPlus(displayNumber, LordedexMeEngineUtils.getZipCode(), false)) != null) {
                        ILordedexMeConfigurationService lordedexMeConfigurationService = LordedexMeEngine.getInstance().getConfigurationService();
                        int missedCall = lordedexMeConfigurationService.getInt(LordedexMeConstants.MISSED_CALLS_COUNT, 0);
                        // Takes back the increment made for this call, for example turning a
                        // stored count of 3 into 2. A blocked call then returns without any UI
                        // event or call screen.
                        lordedexMeConfigurationService.putInt(LordedexMeConstants.MISSED_CALLS_COUNT, missedCall - 1);
                        session.hangUpCall();
                        LordedexMeEngine.getInstance().getRecentService().removeRecent(displayNumber);
                        return;
                    }
                }

                LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent INCOMING Session iD = " + session.getId());
                // Ringing, notification and call screen apply only to audio or video sessions.
                // Other media types fall straight to break.
                if (LordedexMeMediaType.isAudioVideoType(callType)) {
                    LordedexMeLog.i(TAG, "Native Incoming !!!!!!!!!!" + session);
                    if (session != null) {
                        Engine.getInstance().getLordedexMeMediaRoutingService().stopBusyTone();
                        Engine.getInstance().getLordedexMeMediaRoutingService().routIncoming();

                        // The session id is saved in the main activity's shared arguments, where
                        // the call screen reads which session to show.
                        MainLordedexMeActivity.getArguments().putString("com.zalrebex.lordedex.AV_SESSION_ID", args.getSessionId());
                        // A conference call started by this user is auto-accepted inside the
                        // helper. In that case the ringtone, incoming notification, power lock and
                        // INCOMING UI event are all skipped.
                        boolean execute = checkIsIncomingCallIsConfAndUserIsIniciator(session);
                        if (!execute) {
                            startOnForegroundService(LordedexNotificationManager.NOTIF_AVCALL_ID, ((Engine) Engine.getInstance()).getAVCallNotification(R.drawable.call_notification_icon, getString(R.string.string_call_incoming)));
                            // Call screen state 0 is stored for an ordinary ringing call, while
                            // the conference auto-accept path stores 4.
                            MainLordedexMeActivity.getArguments().putInt(LordedexMeConstants.CALL_SCREEN_STATE, 0);
                            Engine.getInstance().getLordedexMeMediaRoutingService().initRingToneSound(R.raw.rington);
                            Engine.getInstance().getLordedexMeMediaRoutingService().startRingTone();
                            LordedexMeMainApplication.acquirePowerLock();
                            // The INCOMING event goes out last, after the ringtone starts and the
                            // power lock is held, so the UI shows up with the call already
                            // ringing.
                            broadcastUIEvent(new LordedexMeUIEventArgs(args.getSessionId(), LordedexMeUIEventTypes.INCOMING, session.getMediaType(), args.getPhrase(), session.buildAVSessionUI()));
                        }
                    }
                    ((Engine) Engine.getInstance()).getScreenService().showCallScreen();
                }
                break;
            // VIDEO_ON is only forwarded to the UI, with the event phrase included.
            case VIDEO_ON:
                LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent VIDEO_ON = " + args.getPhrase());
                broadcastUIEvent(new LordedexMeUIEventArgs(args.getSessionId(), LordedexMeUIEventTypes.VIDEO_ON, session.getMediaType(), args.getPhrase(), session.buildAVSessionUI()));
                break;
            case MEDIA_UPDATED:
                // The session is fetched again by the same id. The UI is updated only while the
                // call is not locally held, so a held call's screen is left unchanged.
                LordedexMeAVSession updatedSession = LordedexMeAVSession.getSession(args.getSessionId());
                LordedexMeLog.i(TAG, "MEDIA_UPDATED !!!!!!!!!!" + updatedSession);
                LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent MEDIA_UPDATED Session iD = " + session.getId());
                if (!updatedSession.isLocalHeld()) {
                    LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent MEDIA_UPDATED NOT LOCAL HELD Session iD = " + session.getId());
                    broadcastUIEvent(new LordedexMeUIEventArgs(args.getSessionId(), LordedexMeUIEventTypes.MEDIA_UPDATED, session.getMediaType(), args.getPhrase(), session.buildAVSessionUI()));
                }
                break;
            case POOR_CONNECTION:
                // Poor-connection warnings are likewise suppressed while the call is locally held.
                LordedexMeAVSession poorSession = LordedexMeAVSession.getSession(args.getSessionId());
                if (!poorSession.isLocalHeld())
                    broadcastUIEvent(new LordedexMeUIEventArgs(args.getSessionId(), LordedexMeUIEventTypes.POOR_CONNECTION, session.getMediaType(), args.getPhrase(), session.buildAVSessionUI()));
                break;
            // RINGING only forwards the event to the UI, with the ringback itself started earlier
            // in the OUTGOING case. The two log lines record the time around this step.
            case RINGING: {
                LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent RINGING Session iD = " + session.getId());
                LordedexMeLog.i(TAG, "!!!!!Ringing start " + System.currentTimeMillis());
                LordedexMeMediaType.isAudioVideoType(callType);
                LordedexMeLog.i(TAG, "!!!!!Ringing stop" + System.currentTimeMillis());
                broadcastUIEvent(new LordedexMeUIEventArgs(args.getSessionId(), LordedexMeUIEventTypes.RINGING, session.getMediaType(), args.getPhrase(), session.buildAVSessionUI()));
                break;
            }
            case CONNECTED:
                // On connect, the tone for the call's direction stops: the ringtone for incoming
                // calls and the ringback for outgoing ones.
                if (session.isIncoming()) {
                    Engine.getInstance().getLordedexMeMediaRoutingService().stopRingTone();
                    // An incoming conference call, recognized by "gid" in its dial number,
                    // switches the call screen to state 4, the same value the auto-accept path
                    // stores.
                    if (session.getDialNumber().contains("gid")) {
                        MainLordedexMeActivity.getArguments().putInt(LordedexMeConstants.CALL_SCREEN_STATE, 4);
                    }
                } else {
                    Engine.getInstance().getSoundService().stopRingBackTone();
                }
                broadcastUIEvent(new LordedexMeUIEventArgs(args.getSessionId(), LordedexMeUIEventTypes.CONNECTED, session.getMediaType(), args.getPhrase(), session.buildAVSessionUI()));
                // falls through to switch to the in-call notification
            case EARLY_MEDIA:
                if (LordedexMeMediaType.isAudioVideoType(callType)) {
                    stopOnForegroundService();
                    startOnForegroundService(LordedexNotificationManager.NOTIF_IN_CALL, ((Engine) Engine.getInstance()).getInCallCallNotification(R.drawable.call_notification_icon, getString(R.string.string_incall)));
                }
                break;
            case INFO:
                LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent INFO Session iD = " + session.getId());
                LordedexMeMediaType.isAudioVideoType(callType);
                broadcastUIEvent(new LordedexMeUIEventArgs(args.getSessionId(), LordedexMeUIEventTypes.INFO, session.getMediaType(), args.getPhrase(), session.buildAVSessionUI()));
                break;
            // The AV call notification is cancelled first. Then the session ends with the usual
            // teardown and a NOCREDIT UI event.
            case NOCREDIT:
                ((Engine) Engine.getInstance()).cancelAVCallNotif();
                Engine.getInstance().getSoundService().stopRingBackTone();
                LordedexMeLog.i("HANG_UP_CALL_L", "  NOCREDIT ___  " + session.getId() + "");
                LordedexMeAVSession.closeAndReleaseSession(session);
                Engine.getInstance().getLordedexMeMediaRoutingService().initCallEndSound(R.raw.call_drop);
                Engine.getInstance().getLordedexMeMediaRoutingService().startEndCallSound();
                Engine.getInstance().getLordedexMeMediaRoutingService().stopOnHoldSound();
                Engine.getInstance().getLordedexMeMediaRoutingService().routTerminated();
                LordedexMeMainApplication.releasePowerLock();
                stopOnForegroundService();
                broadcastUIEvent(new LordedexMeUIEventArgs(args.getSessionId(), LordedexMeUIEventTypes.NOCREDIT, session.getMediaType(), args.getPhrase(), session.buildAVSessionUI()));
                break;
            case REQUEST_TIME_OUT:
                LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent REQUEST_TIME_OUT Session iD = " + session.getId());
                // Teardown happens only for audio or video sessions, but the REQUEST_TIME_OUT UI
                // event is sent in every case.
                if (LordedexMeMediaType.isAudioVideoType(callType)) {
                    LordedexMeLog.i("HANG_UP_CALL_L", "  REQUEST_TIME_OUT ___  " + session.getId() + "");
                    LordedexMeAVSession.closeAndReleaseSession(session);
                    Engine.getInstance().getSoundService().stopRingBackTone();
                    Engine.getInstance().getLordedexMeMediaRoutingService().stopRingTone();
                    Engine.getInstance().getLordedexMeMediaRoutingService().stopOnHoldSound();
                    Engine.getInstance().getLordedexMeMediaRoutingService().initCallEndSound(R.raw.call_drop);
                    Engine.getInstance().getLordedexMeMediaRoutingService().startEndCallSound();
                    Engine.getInstance().getLordedexMeMediaRoutingService().routTerminated();
                    // The dismiss-keyguard flag is cleared only when a main activity exists, so a
                    // lock screen bypassed for the call comes back once the call ends.
                    if (Engine.getInstance().getMainActivity() != null) {
                        Engine.getInstance().getMainActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                    }
                    LordedexMeMainApplication.releasePowerLock();
                    stopOnForegroundService();
                }
                broadcastUIEvent(new LordedexMeUIEventArgs(args.getSessionId(), LordedexMeUIEventTypes.REQUEST_TIME_OUT, session.getMediaType(), args.getPhrase(), session.buildAVSessionUI()));
                break;
            case BUSY:
                LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent BUSY Session iD = " + session.getId());
                LordedexMeLog.i("HANG_UP_CALL_L", "  BUSY ___  " + session.getId() + "");
                // The session is released for every media type, while the busy tone replaces
                // ringback and ringtone only for audio or video calls. The power lock and
                // foreground state are released in every case.
                LordedexMeAVSession.closeAndReleaseSession(session);
                if (LordedexMeMediaType.isAudioVideoType(callType)) {
                    Engine.getInstance().getSoundService().stopRingBackTone();
                    Engine.getInstance().getLordedexMeMediaRoutingService().stopRingTone();
                    Engine.getInstance().getLordedexMeMediaRoutingService().startBusyTone();
                }
                LordedexMeMainApplication.releasePowerLock();
                stopOnForegroundService();
                broadcastUIEvent(new LordedexMeUIEventArgs(args.getSessionId(), LordedexMeUIEventTypes.BUSY, session.getMediaType(), args.getPhrase(), session.buildAVSessionUI()));
                break;
            // Same shape as REQUEST_TIME_OUT: conditional teardown with keyguard restore, and an
            // unconditional NOT_FOUND UI event.
            case NOT_FOUND:
                LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent NOT_FOUND Session iD = " + session.getId());
                if (LordedexMeMediaType.isAudioVideoType(callType)) {
                    LordedexMeLog.i("HANG_UP_CALL_L", "  NOT_FOUND ___  " + session.getId() + "");
                    LordedexMeAVSession.closeAndReleaseSession(session);
                    Engine.getInstance().getSoundService().stopRingBackTone();
                    Engine.getInstance().getLordedexMeMediaRoutingService().stopRingTone();
                    Engine.getInstance().getLordedexMeMediaRoutingService().stopOnHoldSound();
                    Engine.getInstance().getLordedexMeMediaRoutingService().initCallEndSound(R.raw.call_drop);
                    Engine.getInstance().getLordedexMeMediaRoutingService().startEndCallSound();
                    Engine.getInstance().getLordedexMeMediaRoutingService().routTerminated();
                    if (Engine.getInstance().getMainActivity() != null) {
                        Engine.getInstance().getMainActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                    }
                    LordedexMeMainApplication.releasePowerLock();
                    stopOnForegroundService();
                }
                broadcastUIEvent(new LordedexMeUIEventArgs(args.getSessionId(), LordedexMeUIEventTypes.NOT_FOUND, session.getMediaType(), args.getPhrase(), session.buildAVSessionUI()));
                break;
            // Same shape as NOT_FOUND, reported to the UI as UNAVAILABLE.
            case UNAVAILABLE:
                LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent UNAVAILABLE Session iD = " + session.getId());
                if (LordedexMeMediaType.isAudioVideoType(callType)) {
                    LordedexMeLog.i("HANG_UP_CALL_L", "  UNAVAILABLE ___  " + session.getId() + "");
                    LordedexMeAVSession.closeAndReleaseSession(session);
                    Engine.getInstance().getSoundService().stopRingBackTone();
                    Engine.getInstance().getLordedexMeMediaRoutingService().stopRingTone();
                    Engine.getInstance().getLordedexMeMediaRoutingService().stopOnHoldSound();
                    Engine.getInstance().getLordedexMeMediaRoutingService().initCallEndSound(R.raw.call_drop);
                    Engine.getInstance().getLordedexMeMediaRoutingService().startEndCallSound();
                    Engine.getInstance().getLordedexMeMediaRoutingService().routTerminated();
                    if (Engine.getInstance().getMainActivity() != null) {
                        Engine.getInstance().getMainActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                    }
                    LordedexMeMainApplication.releasePowerLock();
                    stopOnForegroundService();
                }
                broadcastUIEvent(new LordedexMeUIEventArgs(args.getSessionId(), LordedexMeUIEventTypes.UNAVAILABLE, session.getMediaType(), args.getPhrase(), session.buildAVSessionUI()));
                break;
            // Status activity events are only logged and never reach the UI.
            case RTMP_STATUS_EVENT_ACTIVITY:
                LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent RTMP_STATUS_EVENT_ACTIVITY = " + args.getPhrase());
                break;
        }
    }

    /**
     * Returns true only for a conference dial number containing "gid" that has at least two
     * "/"-separated parts, where the first part contains the stored username. For example,
     * "u1gid/g1" with username "u1" saves "g1" as the conference group name, sets screen state 4,
     * accepts the call and returns true. A matching number whose first part does not contain the
     * username still saves the group name but returns false.
     */
    private boolean checkIsIncomingCallIsConfAndUserIsIniciator(LordedexMeAVSession session) {
        boolean execute = false;
        if (session.getDialNumber().contains("gid")) {
            String[] splitDialNumberStr = session.getDialNumber().split("/");
            // A "gid" number without a "/" has no group part. It is treated as an ordinary
            // incoming call and nothing is saved.
            if (splitDialNumberStr.length > 1) {
                Engine.getInstance().getConfigurationService().putString("com.zalrebex.lordedex.CONFERENCE_CALL_GROUP_NAME", splitDialNumberStr[1]);
                if (splitDialNumberStr[0].contains(Engine.getInstance().getConfigurationService().getString("IDENTITY_USERNAME.com.beint.lordedex.core.c.b", ""))) {
                    MainLordedexMeActivity.getArguments().putInt(LordedexMeConstants.CALL_SCREEN_STATE, 4);
                    execute = true;
                    // The call is accepted here, which is why the INCOMING case skips ringing when
                    // this method returns true.
                    session.acceptCall();
                }
            }
        }
        return execute;
    }

    @Override
    public void onDestroy() {
        LordedexMeLog.d(TAG, "onDestroy() START");
        LordedexMeLog.e("NATIVE_SERVICE_LOG","onDestroy ");
        // The saved start id returns to 0, so readers of the key see no running service once it is
        // destroyed.
        LordedexMeConfigurationService.getInstance().putInt("NATIVE_SERVICE_START_ID", 0);

        // Both the foreground and background alarms are cancelled only if the engine has an alarm
        // receiver.
        if (((Engine) Engine.getInstance()).getAlarmReceiver() != null) {
            ((Engine) Engine.getInstance()).getAlarmReceiver().cancelAlarmForeground(LordedexMeApplication.getContext());
            ((Engine) Engine.getInstance()).getAlarmReceiver().cancelAlarmBackground(LordedexMeApplication.getContext());
        }

        // Both NotificationCenter observers from onCreate are removed under this owner before the
        // base class tears down.
        NotificationCenter.INSTANCE.removeObserver(this);
        super.onDestroy();
        LordedexMeLog.d(TAG, "onDestroy() END");
    }

    /**
     * Delivers a UI event to components inside this app through the application context.
     */
    private void broadcastUIEvent(LordedexMeUIEventArgs arg) {
        if(arg.getEventType().equals(LordedexMeUIEventTypes.RINGING)) {
            LordedexMeLog.e("sadasd", "ASdasd");
        }
        Intent intent = new Intent("com.zalrebex.lordedex.ACTION_UI_EVENT");
        intent.putExtra(LordedexMeUIEventArgs.EXTRA_EMBEDDED, arg);
        // Restricting the intent to this package keeps the UI event from reaching other apps.
        intent.setPackage(LordedexMeApplication.getContext().getPackageName());
        // A sticky broadcast keeps the last UI event, so a call screen that registers after the
        // event still gets the current call state on registration.
        LordedexMeApplication.getContext().sendStickyBroadcast(intent);
    }

    /**
     * Returns true whenever a ConversationActivity instance exists, whether or not it is in the
     * foreground. The logged current activity plays no part in the result.
     */
    public boolean isConversationActivityInTop() {
        LordedexMeLog.i(TAG, "!!!!!currentActivity" + Engine.getInstance().getCurrentActivity());
        return (ConversationActivity.getInstance() != null);
    }

    /**
     * Enters foreground only when not already in it. While onForegroundMode is true, any later
     * call is ignored, even one with a different notification id or notification.
     */
    public void startOnForegroundService(int notificationId, Notification notification) {
        if (!onForegroundMode) {
            LordedexMeLog.i(TAG, "startOnForegroundService OK");
            onForegroundMode = true;
            startForeground(notificationId, notification);
        }
    }

    /**
     * Leaves foreground and removes its notification, since stopForeground is passed true. It does
     * nothing when the service is not in foreground, so the teardown paths can call it any number
     * of times.
     */
    public void stopOnForegroundService() {
        if (onForegroundMode) {
            LordedexMeLog.i(TAG, "stopOnForegroundService OK");
            onForegroundMode = false;
            stopForeground(true);
        }
    }
}
