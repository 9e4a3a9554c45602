/*
 * Turns engine and system events into app behaviour for calls and messages: accept and decline
 * intents, call invite state changes, unread message and missed call notifications, successful
 * registration and network changes. getInstance stores the context and worker parameters in static
 * fields and returns one shared instance, and init must come after it, because receiver
 * registration and notification calls read the static context and the log lines read the
 * parameters. Events arrive in two ways: Android receivers registered as not exported, and
 * NotificationCenter observers added on the main thread with this instance as owner.
 * handleInviteEvent maps each call event type to tones, audio routing, the power lock,
 * notifications and a sticky UI broadcast. unregisterReceivers removes the observers and the
 * invite receiver.
 */
package com.zalrebex.lordedex;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.work.WorkerParameters;

import com.zalrebex.lordedex.notification.LordedexNotificationManager;
import com.zalrebex.lordedex.notification.broadcastreceiver.NotificationAnswerMsgReceiver;
import com.zalrebex.lordedex.notification.broadcastreceiver.NotificationReadMsgReceiver;
import com.zalrebex.lordedex.screens.CallingFragmentActivity;
import com.zalrebex.lordedex.screens.ConversationActivity;
import com.zalrebex.lordedex.screens.phone.ScreenVideoCall;
import com.zalrebex.lordedex.screens.sms.QuickChatActivity;
import com.zalrebex.lordedex.utils.DeviceTokenResolver;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.LordedexMeEngine;
import com.zalrebex.pinngleme.core.NotificationCenter;
import com.zalrebex.pinngleme.core.events.LordedexMeEventArgs;
import com.zalrebex.pinngleme.core.events.LordedexMeInviteEventArgs;
import com.zalrebex.pinngleme.core.events.LordedexMeInviteEventTypes;
import com.zalrebex.pinngleme.core.events.LordedexMeNetworkChangeEventArgs;
import com.zalrebex.pinngleme.core.events.LordedexMeRegistrationEventArgs;
import com.zalrebex.pinngleme.core.events.LordedexMeUIEventArgs;
import com.zalrebex.pinngleme.core.events.LordedexMeUIEventTypes;
import com.zalrebex.pinngleme.core.media.LordedexMeMediaType;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;
import com.zalrebex.pinngleme.core.model.recent.MissedCallNotification;
import com.zalrebex.pinngleme.core.model.sms.MsgNotification;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.services.ILordedexMeConfigurationService;
import com.zalrebex.pinngleme.core.services.ILordedexMeStorageService;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeConfigurationService;
import com.zalrebex.pinngleme.core.signal.LordedexMeAVSession;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.util.List;

import kotlin.Unit;

public class GlobalBroadcastReceiver {
    /**
     * The canonical class name serves as the log tag and as the prefix of ACTION_STATE_EVENT.
     */
    private static final String TAG = GlobalBroadcastReceiver.class.getCanonicalName();
    /**
     * These three tags group the log lines for creating, receiving and tearing down the global
     * listeners. Each such line also prints the worker parameters' tags.
     */
    private static final String TAG_REGISTER_GLOBAL_RECEIVERS = "REGISTER_GLOBAL_RECEIVERS";
    private static final String TAG_RECEIVE_GLOBAL_RECEIVERS = "RECEIVE_GLOBAL_RECEIVERS";
    private static final String TAG_UNREGISTER_GLOBAL_RECEIVERS = "UNREGISTER_GLOBAL_RECEIVERS";
    /**
     * With TAG as the canonical class name, this is
     * "com.zalrebex.lordedex.GlobalBroadcastReceiver.ACTION_STATE_EVENT".
     */
    public static final String ACTION_STATE_EVENT = TAG + ".ACTION_STATE_EVENT";

    /**
     * Time in milliseconds of the last QuickChatActivity launch. It is shared by the receiver and
     * the observer paths and is used to drop launches that come within 50 ms of each other. Its
     * start value of -1 lets the first launch through: any current time minus -1 is above 50.
     */
    private static long lastQuickChat = -1;
    /**
     * Static receiver references. A null value means the receiver has not been built yet, and the
     * init methods test it so that a repeated init does not build or register the same receiver
     * twice.
     */
    private static BroadcastReceiver mUnreadSmsReceiver = null;
    private static BroadcastReceiver mRegistrationReceiver = null;
    private static BroadcastReceiver mInviteReceiver = null;
    private static BroadcastReceiver mNetworkReceiver = null;
    private static BroadcastReceiver mNotificationAnswerMsgReceiver = null;
    private static BroadcastReceiver mNotificationLearnMsgReceiver = null;
    private static BroadcastReceiver callBroadcastReceiver = null;
    private static BroadcastReceiver screenUnlockedReceiver = null;
    private static BroadcastReceiver missedPushNotify = null;
    /**
     * The one shared instance that getInstance creates on first use.
     */
    private static GlobalBroadcastReceiver globalBroadcastReceiver = null;

    /**
     * The constructor is private, so instances can only come from getInstance.
     */
    private GlobalBroadcastReceiver() {}
    /**
     * This static context is used for every registration, unregistration, system service lookup
     * and notification call in the class. Each getInstance call replaces it, so later work uses
     * the context from the most recent caller.
     */
    private static Context context = null;
    /**
     * Only read for getTags() in log lines. It must be non-null before init and
     * unregisterReceivers run, because those methods and the handlers call getTags() on it.
     */
    private static WorkerParameters parameters = null;

    public Context getContext() {
        return context;
    }
    /**
     * Writes the static field, so the new context applies to all later registrations, lookups and
     * notification calls.
     */
    public void setContext(Context ctx) {
        context = ctx;
    }

    /**
     * Overwrites both static fields on every call, even when the instance already exists, and
     * creates the instance only on the first call.
     */
    public static GlobalBroadcastReceiver getInstance(Context ctx, WorkerParameters workerParameters) {
        parameters = workerParameters;
        context = ctx;
        if (globalBroadcastReceiver == null) {
            globalBroadcastReceiver = new GlobalBroadcastReceiver();
        }
        return globalBroadcastReceiver;
    }

    /**
     * Order matters only in part. Message, missed call, registration and network observers are
     * queued on the main thread. The invite and notification action receivers are registered at
     * once. Sounds are preloaded and channels are set up before the call receiver. Stale call
     * notifications are cleared last.
     */
    public void init() {
        LordedexMeLog.d(TAG, "init");
        initUnreadReceiver();
        initMissedPushNotifyReceiver();
        initRegistrationReceiver();
        initInviteReceiver();
        initNetworkReceiver();

        initNotificationAnswerMsgReceiver();
        initNotificationLearnMsgReceiver();
        // Preloads the raw sound resources so that later start calls, such as startRingTone or
        // startRingBackTone, have a sound to play. The in-call ringtone is loaded into both the
        // sound service and the media routing service.
        Engine.getInstance().getSoundService().initDeleteSound(R.raw.delete);
        Engine.getInstance().getSoundService().initMsgSound(R.raw.sms);
        Engine.getInstance().getSoundService().initRingToneSound(R.raw.rington);
        Engine.getInstance().getSoundService().initInCallRingToneSound(R.raw.in_call_ringtone);
        Engine.getInstance().getLordedexMeMediaRoutingService().initInCallRingToneSound(R.raw.in_call_ringtone);
        // Sets up notification channels through RegistrationChannels. Nothing happens if the
        // engine or its storage service is not available yet.
        initNotificationChannel();
        initCallBroadcastReceiver();

        // With no active call session, nothing backs the incoming/outgoing call notification or
        // the in-call notification, so both are cancelled in case they are still showing.
        if (LordedexMeAVSession.getActiveSession() == null) {
            cancelNotification(LordedexNotificationManager.NOTIF_AVCALL_ID);
            cancelNotification(LordedexNotificationManager.NOTIF_IN_CALL);
        }
    }

    /**
     * Built only once per process, because the field is never cleared. One receiver instance is
     * registered for two filters, and onReceive tells the two apart by the intent action.
     */
    private void initCallBroadcastReceiver() {
        if (callBroadcastReceiver != null) {
            return;
        }
        callBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A button press with no active session does nothing, so a stale notification
                // action cannot act on a later call.
                LordedexMeAVSession session = LordedexMeAVSession.getActiveSession();
                if (session == null) {
                    return;
                }
                // The filters only let through ACCEPT_CALL and DECLINE_CALL, so any action other
                // than ACCEPT_CALL is treated as a decline and hangs up.
                if (intent.getAction().equals("ACCEPT_CALL")) {
                    if (session.acceptCall()) {
                        // The call screen state value 2 is written to the main activity's
                        // arguments only when acceptCall reports success. A failed accept leaves
                        // the stored state unchanged.
                        MainLordedexMeActivity.getArguments().putInt(LordedexMeConstants.CALL_SCREEN_STATE, 2);
                    }
                } else {
                    session.hangUpCall();
                }
            }
        };
        // Two register calls with the same receiver object, one per action, so a single onReceive
        // handles both buttons.
        registerAppReceiver(callBroadcastReceiver, new IntentFilter("ACCEPT_CALL"));
        registerAppReceiver(callBroadcastReceiver, new IntentFilter("DECLINE_CALL"));
    }

    /**
     * RECEIVER_NOT_EXPORTED keeps broadcasts from other apps away from these receivers.
     * ContextCompat applies the flag in the way each API level supports.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Both null checks let init run before the engine or its storage exists. In that case channel
     * setup is skipped for this call.
     */
    private void initNotificationChannel() {
        LordedexMeEngine engine = Engine.getInstance();
        if(engine != null) {
            ILordedexMeStorageService storageService = engine.getStorageService();
            if(storageService != null)
                new RegistrationChannels().registration((Engine)engine, storageService);
        }
    }

    /**
     * Unregisters any earlier instance first, so calling init again replaces the receiver instead
     * of adding a second one for the same action.
     */
    private void initNotificationAnswerMsgReceiver() {
        unregisterNotificationAnswerMsgReceiver();
        mNotificationAnswerMsgReceiver = new NotificationAnswerMsgReceiver();
        // Handles the answer action, such as a reply from a message notification, with
        // NotificationAnswerMsgReceiver.
        registerAppReceiver(mNotificationAnswerMsgReceiver, new IntentFilter("com.zalrebex.lordedex.ACTION_ANSWER_MESSAGE"));
    }

    /**
     * Same replace-then-register pattern as the answer receiver, this time for the learn-message
     * action handled by NotificationReadMsgReceiver.
     */
    private void initNotificationLearnMsgReceiver() {
        unregisterNotificationLearnMsgReceiver();
        mNotificationLearnMsgReceiver = new NotificationReadMsgReceiver();
        registerAppReceiver(mNotificationLearnMsgReceiver, new IntentFilter("com.zalrebex.lordedex.ACTION_LEARN_MESSAGE"));
    }

    /**
     * Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered. That exception is logged and swallowed, so init can call this without checking
     * first.
     */
    private void unregisterNotificationAnswerMsgReceiver() {
        if(mNotificationAnswerMsgReceiver != null) {
            try {
                context.unregisterReceiver(mNotificationAnswerMsgReceiver);
            } catch (Exception ex) {
                LordedexMeLog.e(TAG, ex.getMessage());
            }
        }
    }

    private void unregisterNotificationLearnMsgReceiver() {
        if(mNotificationLearnMsgReceiver != null) {
            try {
                context.unregisterReceiver(mNotificationLearnMsgReceiver);
            } catch (Exception ex) {
                LordedexMeLog.e(TAG, ex.getMessage());
            }
        }
    }

    /**
     * Registers a receiver for ACTION_USER_PRESENT, which the system sends after the user unlocks
     * the device. On unlock it leaves things alone if CallingFragmentActivity is already the top
     * activity of the front task; otherwise it asks the screen service to show the call screen.
     */
    private void initScreenLockReceiver() {
        screenUnlockedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i("debug_screen_on", "SCREEN ON");
                ActivityManager mngr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                // Get the information about the foreground task
                List<ActivityManager.RunningTaskInfo> taskList = mngr.getRunningTasks(10);
                if (taskList!=null) {
                    if (taskList.get(0).numActivities >= 1 &&
                            taskList.get(0).topActivity.getClassName().equals(CallingFragmentActivity.class.getName())) {
                        Log.i(TAG, "This is last activity in the stack " + taskList.get(0).topActivity.getClassName());
                    } else {
                        ((Engine)Engine.getInstance()).getScreenService().showCallScreen();
                    }
                }

            }
        };
        // Registered through the plain Context method, without the not-exported flag that
        // registerAppReceiver uses.
        context.registerReceiver(screenUnlockedReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
    }

    /**
     * Called from the OUTGOING, CONNECTED, TERMINATED and UNAVAILABLE invite events. The field
     * keeps its reference after unregistering, so a later call tries again and the resulting
     * exception is logged.
     */
    private void unregisterScreenLockReceiver() {
        if(screenUnlockedReceiver != null) {
            try {
                context.unregisterReceiver(screenUnlockedReceiver);
            } catch (Exception ex) {
                LordedexMeLog.e(TAG, ex.getMessage());
            }
        }
    }

    /**
     * Guarded by mUnreadSmsReceiver, so the observer below is queued only on the first call until
     * unregisterReceivers clears the field.
     */
    private void initUnreadReceiver() {
        if (mUnreadSmsReceiver == null) {
            LordedexMeLog.d(TAG_REGISTER_GLOBAL_RECEIVERS, "mUnreadSmsReceiver : " + parameters.getTags());
            // Builds a receiver that handles an unread-message intent the same way as the observer
            // below, with two differences: the notification is shown without a message id, and the
            // quick chat foreground test looks at the package of the front task's base activity.
            mUnreadSmsReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    LordedexMeLog.d(TAG_RECEIVE_GLOBAL_RECEIVERS, "mUnreadSmsReceiver : " + parameters.getTags());
                    TelephonyManager mngr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    // The intent is expected to carry a MsgNotification under NOTIFY_UNREAD_MSG,
                    // because the log line below reads its fields directly.
                    MsgNotification smsNotification = intent.getParcelableExtra(LordedexMeConstants.NOTIFY_UNREAD_MSG);
                    LordedexMeLog.i("Engine", "mUnreadSmsReceiver: " + smsNotification.getDisplayName() + " | " + smsNotification.getJid() + " | " + smsNotification.getMessage());
                    // No notification when the user is already looking at this chat. All of these
                    // must hold: a call screen exists, the video-call chat fragment or
                    // ConversationActivity is showing, the messaging service's current jid equals
                    // the message jid, and the engine is not in background mode. In that case the
                    // chat is just marked as read.
                    if (CallingFragmentActivity.getInstance() != null &&
                            (ScreenVideoCall.chatFragmentIsVisible || isConversationActivityInTop()) &&
                            Engine.getInstance().getMessagingService().getCurrJid() != null &&
                                Engine.getInstance().getMessagingService().getCurrJid().equals(smsNotification.getJid()) &&
                                !((Engine)Engine.getInstance()).isBackGroundMode()) {
                        Engine.getInstance().getStorageService().setChatReaded(smsNotification.getJid());
                        return;
                    }
                    // A null message text skips the notification but still reaches the quick chat
                    // steps. Text equal to the send_audio_message string gets the voice icon; any
                    // other text gets the message icon.
                    if (smsNotification.getMessage() != null) {
                        if (smsNotification.getMessage().equals(context.getString(R.string.send_audio_message))) {
                            ((Engine)Engine.getInstance()).showSMSNotif(R.drawable.voice_icn_notification, intent.getParcelableExtra(LordedexMeConstants.NOTIFY_UNREAD_MSG));
                        } else {
                            ((Engine)Engine.getInstance()).showSMSNotif(R.drawable.message_icon_notifi, intent.getParcelableExtra(LordedexMeConstants.NOTIFY_UNREAD_MSG));
                        }
                    }
                    // Quick chat is opt-in: the setting defaults to false when it has never been
                    // stored.
                    boolean quickChatEnable = Engine.getInstance().getStorageService().getBooleanSetting(LordedexMeConstants.QUICK_CHAT_ENABLE, false);
                    if(!quickChatEnable) {
                        return;
                    }

                    // Both the off-hook and the ringing call states block quick chat, whether or
                    // not the app owns the call.
                    if ((mngr != null) && ((mngr.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) || (mngr.getCallState() == TelephonyManager.CALL_STATE_RINGING))) {
                        // in call we don't show quickchat
                        return;
                    }
                    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                    boolean show = true;
                    // A null or empty task list returns before the badge update at the end, so in
                    // that case the badge is not refreshed.
                    List l = am.getRunningTasks(1);
                    if (l != null) {
                        if (l.isEmpty()) {
                            return;
                        }
                    } else {
                        return;
                    }

                    ActivityManager.RunningTaskInfo runningTaskInfo = (ActivityManager.RunningTaskInfo) l.get(0);
                    ComponentName componentInfo = runningTaskInfo.baseActivity;
                    KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                    // Jid of the chat the quick chat window last showed, or an empty string when
                    // none is stored.
                    String jidFromQuickChat = Engine.getInstance().getConfigurationService().getString(LordedexMeConstants.CURRENTJID_FROM_QUICK_CHAT, "");
                    LordedexMeLog.i("QUICK_CHAT_ACTIVITY", jidFromQuickChat);
                    boolean quickChatOpened = QuickChatActivity.isQuickChatOpened;

                    LordedexMeMessage msg = Engine.getInstance().getStorageService().getMessageById(intent.getStringExtra("com.zalrebex.lordedex.QUICK_SMS_VALUE_SERIALIZABLE"));
                    // A stored jid while the quick chat window is closed is stale, so it is
                    // cleared in storage and locally. The length test counts empty and
                    // one-character values as no jid.
                    if ((!quickChatOpened) && (jidFromQuickChat.length() > 1)) {
                        Engine.getInstance().getConfigurationService().putString(LordedexMeConstants.CURRENTJID_FROM_QUICK_CHAT, "", true);
                        jidFromQuickChat = "";
                    }
                    // The message is looked up by the id extra. A missing id or an unknown message
                    // skips the launch but still refreshes the badge.
                    if (msg != null) {
                        if (quickChatOpened) {
                            // While quick chat is open for one chat, messages for another chat do
                            // not open it. For example, with jidA shown and a message for jidB,
                            // the handler returns.
                            if ((jidFromQuickChat.length() > 1) && (!jidFromQuickChat.equals(msg.getChat()))) {
                                return;
                            }
                        }
                        // When quick chat is closed, the app's own package is at the base of the
                        // front task and the keyguard is not locking input, the user is already in
                        // the app, so nothing pops up.
                        if ((componentInfo != null) && (!quickChatOpened) && (componentInfo.getPackageName().equals(context.getPackageName()) && (!myKM.inKeyguardRestrictedInputMode()))) {
                            show = false;
                        }
                        // Launches only when no call screen exists and more than 50 ms have passed
                        // since the last launch. With lastQuickChat at 1000, a message at 1030
                        // gives 30 and is dropped; one at 1060 gives 60 and opens the window.
                        if ((CallingFragmentActivity.getInstance() == null) && (System.currentTimeMillis() - lastQuickChat > 50) && (show)) {
                            Intent ii = new Intent(LordedexMeMainApplication.getContext(), QuickChatActivity.class);
                            // FLAG_ACTIVITY_NEW_TASK is required because the application context
                            // is not an activity. SINGLE_TOP delivers the intent to an existing
                            // top instance instead of stacking a new one.
                            ii.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            ii.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            ii.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            // Only the message id is passed on, under QUICK_SMS_VALUE.
                            // QuickChatActivity looks the message up from it.
                            ii.putExtra("com.zalrebex.lordedex.QUICK_SMS_VALUE", intent.getStringExtra("com.zalrebex.lordedex.QUICK_SMS_VALUE_SERIALIZABLE"));
                            LordedexMeMainApplication.getContext().startActivity(ii);
                            // The time is stored only after a launch, so dropped or skipped
                            // messages do not push the 50 ms window forward.
                            lastQuickChat = System.currentTimeMillis();
                        }
                    }
                    // Refreshes the launcher badge on every path that reaches the end of the
                    // handler.
                    LordedexMeMainApplication.setAppIconBadge(context);
                }
            };

            // Adds the observer from a task queued on the main looper, so the registration happens
            // on the main thread after init has returned.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The observer is owned by this instance, which is how removeObserver(this) in
                    // unregisterReceivers finds it. The callback is a Kotlin function, so every
                    // exit returns Unit.INSTANCE.
                    NotificationCenter.INSTANCE.addObserver(GlobalBroadcastReceiver.this, NotificationCenter.NotificationType.XMPP_NOTIFICATION_UNREAD_MSG , o -> {
                        // Payloads that are not an Intent are ignored.
                        Intent intent = o instanceof Intent ? (Intent) o : null;
                        if (intent == null) {
                            return Unit.INSTANCE;
                        }
                        LordedexMeLog.d(TAG_RECEIVE_GLOBAL_RECEIVERS, "mUnreadSmsReceiver : " + parameters.getTags());
                        TelephonyManager mngr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                        // As in the receiver, the NOTIFY_UNREAD_MSG extra must be present, because
                        // its fields are read right away for the log line.
                        MsgNotification smsNotification = intent.getParcelableExtra(LordedexMeConstants.NOTIFY_UNREAD_MSG);
                        LordedexMeLog.i("Engine", "mUnreadSmsReceiver: " + smsNotification.getDisplayName() + " | " + smsNotification.getJid() + " | " + smsNotification.getMessage());
                        // Same rule as the receiver: a message for the chat the user is viewing
                        // during a call, with the app in front, is only marked as read.
                        if (CallingFragmentActivity.getInstance() != null &&
                                (ScreenVideoCall.chatFragmentIsVisible || isConversationActivityInTop()) &&
                                Engine.getInstance().getMessagingService().getCurrJid() != null &&
                                Engine.getInstance().getMessagingService().getCurrJid().equals(smsNotification.getJid()) &&
                                !((Engine)Engine.getInstance()).isBackGroundMode()) {
                            Engine.getInstance().getStorageService().setChatReaded(smsNotification.getJid());
                            return Unit.INSTANCE;
                        }
                        if (smsNotification.getMessage() != null) {
                            // Unlike the receiver path, the message id is passed to showSMSNotif
                            // along with the notification.
                            String msgId = intent.getStringExtra("com.zalrebex.lordedex.QUICK_SMS_VALUE_SERIALIZABLE");
                            LordedexMeLog.d(TAG, "XMPP_NOTIFICATION_UNREAD_MSG, get msgId = " + msgId);
                            if (smsNotification.getMessage().equals(context.getString(R.string.send_audio_message))) {
                                ((Engine)Engine.getInstance()).showSMSNotif(R.drawable.voice_icn_notification, intent.getParcelableExtra(LordedexMeConstants.NOTIFY_UNREAD_MSG), msgId);
                            } else {
                                ((Engine)Engine.getInstance()).showSMSNotif(R.drawable.message_icon_notifi, intent.getParcelableExtra(LordedexMeConstants.NOTIFY_UNREAD_MSG), msgId);
                            }
                        }
                        // Quick chat stays off unless the user enabled it; the default is false.
                        boolean quickChatEnable = Engine.getInstance().getStorageService().getBooleanSetting(LordedexMeConstants.QUICK_CHAT_ENABLE, false);
                        if(!quickChatEnable) {
                            return Unit.INSTANCE;
                        }

                        // No quick chat while the phone is ringing or off-hook.
                        if ((mngr != null) && ((mngr.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) || (mngr.getCallState() == TelephonyManager.CALL_STATE_RINGING))) {
                            // in call we don't show quickchat
                            return Unit.INSTANCE;
                        }
                        // From here on the logic matches the receiver, except that the foreground
                        // test uses the engine's background mode instead of the running tasks, so
                        // no task list is queried.
                        boolean show = true;
                        KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                        String jidFromQuickChat = Engine.getInstance().getConfigurationService().getString(LordedexMeConstants.CURRENTJID_FROM_QUICK_CHAT, "");
                        LordedexMeLog.i("QUICK_CHAT_ACTIVITY", jidFromQuickChat);
                        boolean quickChatOpened = QuickChatActivity.isQuickChatOpened;

                        LordedexMeMessage msg = Engine.getInstance().getStorageService().getMessageById(intent.getStringExtra("com.zalrebex.lordedex.QUICK_SMS_VALUE_SERIALIZABLE"));
                        // Clears a stale quick chat jid left behind when the window is closed,
                        // treating values of one character or less as empty.
                        if ((!quickChatOpened) && (jidFromQuickChat.length() > 1)) {
                            Engine.getInstance().getConfigurationService().putString(LordedexMeConstants.CURRENTJID_FROM_QUICK_CHAT, "", true);
                            jidFromQuickChat = "";
                        }
                        if (msg != null) {
                            if (quickChatOpened) {
                                // Messages for a chat other than the one the open quick chat shows
                                // are dropped.
                                if ((jidFromQuickChat.length() > 1) && (!jidFromQuickChat.equals(msg.getChat()))) {
                                    return Unit.INSTANCE;
                                }
                            }
                            // No quick chat while the app is in front (the engine's background mode is off)
                            if ((!quickChatOpened) && (!((Engine)Engine.getInstance()).isBackGroundMode() && (!myKM.inKeyguardRestrictedInputMode()))) {
                                show = false;
                            }
                            // Applies the same 50 ms gap and no-call-screen rule as the receiver
                            // path; the shared lastQuickChat field throttles both paths.
                            if ((CallingFragmentActivity.getInstance() == null) && (System.currentTimeMillis() - lastQuickChat > 50) && (show)) {
                                Intent ii = new Intent(LordedexMeMainApplication.getContext(), QuickChatActivity.class);
                                ii.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                ii.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                ii.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                // Passes the message id so the activity can load the message
                                // itself.
                                ii.putExtra("com.zalrebex.lordedex.QUICK_SMS_VALUE", intent.getStringExtra("com.zalrebex.lordedex.QUICK_SMS_VALUE_SERIALIZABLE"));
                                LordedexMeMainApplication.getContext().startActivity(ii);
                                lastQuickChat = System.currentTimeMillis();
                            }
                        }
                        // The badge is refreshed on every path that gets past the early returns.
                        LordedexMeMainApplication.setAppIconBadge(context);
                        return Unit.INSTANCE;
                    });
                }
            });
        }
    }

    /**
     * The receiver is built only once, but the observer post below sits outside the null check and
     * runs on every call. Whether adding a second observer for the same owner and type replaces
     * the first or stacks with it is up to NotificationCenter.
     */
    private void initMissedPushNotifyReceiver() {
        if (missedPushNotify == null) {
            LordedexMeLog.d(TAG_REGISTER_GLOBAL_RECEIVERS, "missedPushNotify : " + parameters.getTags());
            missedPushNotify = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    LordedexMeLog.d(TAG_RECEIVE_GLOBAL_RECEIVERS, "missedPushNotify : " + parameters.getTags());
                    // The missed call count is read from configuration with a default of 0. It
                    // decides between one aggregated text and per-caller details.
                    int missedCallsCount = Engine.getInstance().getConfigurationService().getInt(LordedexMeConstants.MISSED_CALLS_COUNT, 0);
                    MissedCallNotification mn = new MissedCallNotification();
                    LordedexMeLog.i("Engine", "missedPushNotify: ");
                    // With more than one missed call the receiver path shows only the total, for
                    // example "Missed calls(3)", with an empty sender.
                    if (missedCallsCount > 1) {
                        mn.setMessage("Missed calls(" + missedCallsCount + ")");
                        mn.setFrom_pinngleme("");
                    } else {
                            // A single missed call is looked up by its display number to find a
                            // saved contact name.
                            LordedexMeContact contact = Engine.getInstance().getContactService().getContactByNumber(intent.getStringExtra(LordedexMeConstants.MISSED_CALL_DISPLAY_NUMBER));
                            String mNumber = intent.getStringExtra(LordedexMeConstants.MISSED_CALL_DISPLAY_NUMBER);

                            // Both branches put "+" before the raw number. Without a contact, the
                            // "+number" also stands in for the name.
                            if (contact != null) {
                                        mn.setMessage("Missed call");
                                        mn.setFrom_pinngleme("+" + mNumber);
                                        mn.setContact_name(contact.getName());
                                        mn.setAliasNumber(intent.getStringExtra(LordedexMeConstants.MISSED_CALL_ALIAS_NUMBER));
                                    } else {
                                        mn.setMessage("Missed call");
                                        mn.setFrom_pinngleme("+" + mNumber);
                                        mn.setContact_name("+" + mNumber);
                                        mn.setAliasNumber(intent.getStringExtra(LordedexMeConstants.MISSED_CALL_ALIAS_NUMBER));
                                    }
                            }

                    ((Engine)Engine.getInstance()).showMissedCall(R.drawable.missed_icn_notification, mn);
                    ((Engine)Engine.getInstance()).getStorageService().totalUnreadMessages();
                    ((Engine)Engine.getInstance()).getConfigurationService().getInt(LordedexMeConstants.MISSED_CALLS_COUNT, 0);
                    LordedexMeMainApplication.setAppIconBadge(context);

                }
            };
        }

        // Queued on the main looper of the static context, so the observer is added on the main
        // thread.
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Handles MISSED_PUSH_NOTIFY payloads that carry the caller number and alias as
                // intent extras.
                NotificationCenter.INSTANCE.addObserver(GlobalBroadcastReceiver.this, NotificationCenter.NotificationType.MISSED_PUSH_NOTIFY , o -> {
                    Intent intent = o instanceof Intent ? (Intent) o : null;
                    if (intent == null) {
                        return Unit.INSTANCE;
                    }
                    LordedexMeLog.d(TAG_RECEIVE_GLOBAL_RECEIVERS, "missedPushNotify : " + parameters.getTags());
                    int missedCallsCount = Engine.getInstance().getConfigurationService().getInt(LordedexMeConstants.MISSED_CALLS_COUNT, 0);
                    MissedCallNotification mn = new MissedCallNotification();
                    LordedexMeLog.i("Engine", "missedPushNotify: ");
                    // Unlike the receiver, this path always fills in caller details first and only
                    // replaces the text for a count above one. With count 3 and a saved contact,
                    // the notification reads "Missed calls(3)" and still names the contact.
                    LordedexMeContact contact = Engine.getInstance().getContactService().getContactByNumber(intent.getStringExtra(LordedexMeConstants.MISSED_CALL_DISPLAY_NUMBER));
                    String mNumber = intent.getStringExtra(LordedexMeConstants.MISSED_CALL_DISPLAY_NUMBER);
                    if (contact != null) {
                        mn.setMessage("Missed call");
                        mn.setFrom_pinngleme("+" + mNumber);
                        mn.setContact_name(contact.getName());
                        // For a known contact a missing alias extra falls back to "+number". For
                        // an unknown caller the alias is taken as sent and may be null.
                        if(intent.getStringExtra(LordedexMeConstants.MISSED_CALL_ALIAS_NUMBER) != null) {
                            mn.setAliasNumber(intent.getStringExtra(LordedexMeConstants.MISSED_CALL_ALIAS_NUMBER));
                        } else {
                            mn.setAliasNumber("+"+mNumber);
                        }
                    } else {
                        mn.setMessage("Missed call");
                        mn.setFrom_pinngleme("+" + mNumber);
                        mn.setContact_name("+" + mNumber);
                        mn.setAliasNumber(intent.getStringExtra(LordedexMeConstants.MISSED_CALL_ALIAS_NUMBER));
                    }
                    // Only the text changes for several missed calls; sender, name and alias keep
                    // the single-call values.
                    if (missedCallsCount > 1) {
                        mn.setMessage("Missed calls(" + missedCallsCount + ")");
                    }
                    ((Engine)Engine.getInstance()).showMissedCall(R.drawable.missed_icn_notification, mn);
                    ((Engine)Engine.getInstance()).getStorageService().totalUnreadMessages();
                    ((Engine)Engine.getInstance()).getConfigurationService().getInt(LordedexMeConstants.MISSED_CALLS_COUNT, 0);
                    // Refreshes the launcher badge after the missed call notification is shown.
                    LordedexMeMainApplication.setAppIconBadge(context);
                    return Unit.INSTANCE;
                });
            }
        });
    }

    /**
     * Guarded by mRegistrationReceiver, so the registration observer is queued once until
     * unregisterReceivers clears the field.
     */
    private void initRegistrationReceiver() {
        if (mRegistrationReceiver == null) {
            LordedexMeLog.d(TAG_REGISTER_GLOBAL_RECEIVERS, "mRegistrationReceiver : " + parameters.getTags());

            LordedexMeLog.d(TAG, "!!!!!Register receiver");
            mRegistrationReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    LordedexMeLog.d(TAG_RECEIVE_GLOBAL_RECEIVERS, "mRegistrationReceiver : " + parameters.getTags());
                    LordedexMeLog.d(TAG, "!!!!! onReceive");
                    // EXTRA_EMBEDDED must hold LordedexMeRegistrationEventArgs. Missing args are
                    // logged and the event is dropped.
                    LordedexMeRegistrationEventArgs args = (LordedexMeRegistrationEventArgs) intent.getParcelableExtra(LordedexMeEventArgs.EXTRA_EMBEDDED);
                    if (args == null) {
                        LordedexMeLog.e(TAG, "Invalid event args");
                        return;
                    }
                    LordedexMeLog.d(TAG, "!!!!! NativeService mRegistrationReceiver EventType === " + args.getEventType());
                    // Only REGISTRATION_OK has effects; the failed, in-progress and unregistration
                    // states fall through to the final log line.
                    switch (args.getEventType()) {
                        case REGISTRATION_NOK: {
                            break;
                        }
                        case UNREGISTRATION_INPROGRESS:
                        case REGISTRATION_INPROGRESS: {
                            break;
                        }
                        case REGISTRATION_OK: {
                            // A stored SIM id of "def", which is the default for a missing value,
                            // or one shorter than three characters counts as unset. For example
                            // "ab" is recomputed through getSimId from the stored display name.
                            String sim_id = LordedexMeEngine.getInstance().getConfigurationService().getString("com.zalrebex.lordedex.USER_SIM_ID", "def");
                            if(sim_id.equals("def") || sim_id.length() < 3) {
                                LordedexMeEngine.getInstance().getConfigurationService().putString("com.zalrebex.lordedex.USER_SIM_ID", LordedexMeUtils.getSimId(context, LordedexMeEngine.getInstance().getConfigurationService().getString("IDENTITY_DISPLAY_NAME.com.beint.lordedex.core.c.b", "")));
                            }
                                // Order of the success steps: start2 on the engine, then the
                                // RTMP_REGISTRATION_OK broadcast, then the persisted isRegistred
                                // flag, then networkChange on the messaging service.
                                Engine.getInstance().start2();
                                context.sendBroadcast(new Intent("com.zalrebex.lordedex.RTMP_REGISTRATION_OK"));
                                Engine.getInstance().getConfigurationService().putBoolean("isRegistred", true, true);
                                Engine.getInstance().getMessagingService().networkChange();

                            // Device token registration runs on every successful registration and
                            // uses the application context.
                            DeviceTokenResolver.checkAndRegisterDeviceToken(LordedexMeApplication.getContext());
                            break;
                        }
                        case UNREGISTRATION_OK: {
                            break;
                        }
                    }
                    LordedexMeLog.d(TAG, "!!!!! args =" + args.getEventType().toString());
                }
            };
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Observer for ACTION_REGISTRATION_EVENT that repeats the receiver's steps for
                    // Intent payloads.
                    NotificationCenter.INSTANCE.addObserver(GlobalBroadcastReceiver.this, NotificationCenter.NotificationType.ACTION_REGISTRATION_EVENT , o -> {
                        Intent intent = o instanceof Intent ? (Intent) o : null;
                        if (intent == null) {
                            return Unit.INSTANCE;
                        }
                        LordedexMeLog.d(TAG_RECEIVE_GLOBAL_RECEIVERS, "mRegistrationReceiver : " + parameters.getTags());
                        LordedexMeLog.d(TAG, "!!!!! onReceive");
                        // Missing registration args end the callback after an error log.
                        LordedexMeRegistrationEventArgs args = (LordedexMeRegistrationEventArgs) intent.getParcelableExtra(LordedexMeEventArgs.EXTRA_EMBEDDED);
                        if (args == null) {
                            LordedexMeLog.e(TAG, "Invalid event args");
                            return Unit.INSTANCE;
                        }
                        LordedexMeLog.d(TAG, "!!!!! NativeService mRegistrationReceiver EventType === " + args.getEventType());
                        switch (args.getEventType()) {
                            case REGISTRATION_NOK: {
                                break;
                            }
                            case UNREGISTRATION_INPROGRESS:
                            case REGISTRATION_INPROGRESS: {
                                break;
                            }
                            case REGISTRATION_OK: {
                                // Same SIM id rule: "def" or fewer than three characters leads to
                                // a fresh getSimId lookup.
                                String sim_id = LordedexMeEngine.getInstance().getConfigurationService().getString("com.zalrebex.lordedex.USER_SIM_ID", "def");
                                if(sim_id.equals("def") || sim_id.length() < 3) {
                                    LordedexMeEngine.getInstance().getConfigurationService().putString("com.zalrebex.lordedex.USER_SIM_ID", LordedexMeUtils.getSimId(context, LordedexMeEngine.getInstance().getConfigurationService().getString("IDENTITY_DISPLAY_NAME.com.beint.lordedex.core.c.b", "")));
                                }
                                  // The success steps run in the same order as in the receiver:
                                  // start2, broadcast, persisted flag, network change.
                                  Engine.getInstance().start2();
                                      context.sendBroadcast(new Intent("com.zalrebex.lordedex.RTMP_REGISTRATION_OK"));
                                      Engine.getInstance().getConfigurationService().putBoolean("isRegistred", true, true);
                                      Engine.getInstance().getMessagingService().networkChange();
                                  // Checks and registers the device token after each successful
                                  // registration.
                                  DeviceTokenResolver.checkAndRegisterDeviceToken(LordedexMeApplication.getContext());
                                  break;
                              }
                              case UNREGISTRATION_OK: {
                                  break;
                              }
                          }
                          LordedexMeLog.d(TAG, "!!!!! args =" + args.getEventType().toString());
                        return Unit.INSTANCE;
                    });
                }
            });
        }
    }

    /**
     * Writes NATIVE_SERVICE_START_ID to configuration on every call, then builds and registers the
     * invite receiver only if none exists.
     */
    private void initInviteReceiver() {
        LordedexMeConfigurationService.getInstance().putInt("NATIVE_SERVICE_START_ID", 0);
        LordedexMeConfigurationService.getInstance().putInt("NATIVE_SERVICE_START_ID", 1538);

        if (mInviteReceiver == null) {
            // Records in the application that the invite receiver exists; unregisterReceivers sets
            // this back to false.
            LordedexMeApplication.setInviteReceiverRegistered(true);
            LordedexMeLog.d(TAG_REGISTER_GLOBAL_RECEIVERS, "mInviteReceiver : " + parameters.getTags());
            LordedexMeLog.d(TAG, "!!!!!Register Invite receiver");
            mInviteReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    LordedexMeLog.d(TAG_RECEIVE_GLOBAL_RECEIVERS, "mInviteReceiver : " + parameters.getTags());
                    LordedexMeLog.d(TAG, "!!!!!Handle Invite");
                    // Every invite broadcast goes straight to handleInviteEvent, which does all
                    // the work.
                    handleInviteEvent(intent);
                }
            };
            // This receiver is the only one that unregisterReceivers also removes from the
            // context.
            registerAppReceiver(mInviteReceiver, new IntentFilter("com.zalrebex.lordedex.ACTION_INVITE_EVENT"));
        }

    }

    /**
     * Has no guard, so each call queues another observer for ACTION_NETWORK_CHANGE_EVENT.
     */
    private void initNetworkReceiver() {
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                NotificationCenter.INSTANCE.addObserver(GlobalBroadcastReceiver.this, NotificationCenter.NotificationType.ACTION_NETWORK_CHANGE_EVENT , o -> {
                    Intent intent = o instanceof Intent ? (Intent) o : null;
                    if (intent == null) {
                        return Unit.INSTANCE;
                    }
                    LordedexMeLog.d(TAG_RECEIVE_GLOBAL_RECEIVERS, "mNetworkReceiver : " + parameters.getTags());
                    // The network args must be present, or the change is logged and ignored. Their
                    // content is not used beyond that check.
                    LordedexMeNetworkChangeEventArgs args = (LordedexMeNetworkChangeEventArgs) intent.getParcelableExtra(LordedexMeEventArgs.EXTRA_EMBEDDED);
                    if (args == null) {
                        LordedexMeLog.e(TAG, "Invalid event args");
                        return Unit.INSTANCE;
                    }
                        ((Engine)Engine.getInstance()).networkChange();
                    return Unit.INSTANCE;
                });
            }
        });
    }

    /**
     * On Android O and later a service started while the app is in the background must go through
     * startForegroundService, and that service must then call startForeground soon after. Older
     * versions use startService.
     */
    private void startForegroundService(Intent fi) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            context.startForegroundService(fi);
        } else {
            context.startService(fi);
        }
    }

    /**
     * stopService failures are logged and swallowed, so the call teardown that follows still runs.
     */
    private void stopForegroundService(Intent fi) {
        try {
            context.stopService(fi);
        } catch (Exception ex) {
            LordedexMeLog.e(TAG, ex.getMessage());
        }
    }

    /**
     * Cancelling an id that is not showing has no effect, which is why init and the teardown
     * events can call this without checking first.
     */
    public void cancelNotification(int id) {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }

    /**
     * Most event types look the session up again and build a LordedexMeUIEventArgs from it, then
     * send it with broadcastUIEvent so call screens can react. Teardown events also stop tones,
     * route audio back, release the power lock and clear the foreground flag.
     */
    public void handleInviteEvent(Intent intent) {
        final LordedexMeInviteEventArgs inviteEventArgs = intent.getParcelableExtra(LordedexMeEventArgs.EXTRA_EMBEDDED);
        // Events without embedded invite args are logged and dropped.
        if (inviteEventArgs == null) {
            LordedexMeLog.e(TAG, "!!!!!Invalid event args");
            return;
        }

        // Intent for CallForegroundService that carries the invite args. It is started on
        // CONNECTED and AUDIO and stopped on TERMINATED, CLOSE_ANSWERING and REQUEST_TIME_OUT.
        final Intent fi = new Intent(context, CallForegroundService.class);
        fi.putExtra(LordedexMeEventArgs.EXTRA_EMBEDDED, inviteEventArgs);
        LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent AV Session iD = " + inviteEventArgs.getSessionId());
        // Events for session ids with no live session are dropped here, before the switch, so no
        // later case runs for them.
        final LordedexMeAVSession session = LordedexMeAVSession.getSession(inviteEventArgs.getSessionId());
        if (session == null) {
            LordedexMeLog.i(TAG, "PING-PONG ERRORRRRRR !!!! OnRtmpEvent handleInviteEvent SESSION IS NULL");
            return;
        }
        LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent Session" + session);

        final LordedexMeMediaType mediaType = inviteEventArgs.getMediaType();
        LordedexMeLog.e(TAG, "!!!!!Native invite: " + inviteEventArgs.getEventType());

        // Each case reads its data from inviteEventArgs (session id, phrase) and from the session
        // (media type, UI data).
        switch (inviteEventArgs.getEventType()) {
            case INCOMING: {
                String contactNumber = null;
                if (session != null) {
                    // The dial number is turned into a full number without "+" using the zip code
                    // before the block list lookup.
                    contactNumber = session.getDialNumber();
                    // Calls from blocked numbers are hung up and not counted as missed
                    if (LordedexMeEngine.getInstance().getLordedexMeBlockContactService().getLordedexMeBlockNumber(
                            LordedexMeEngineUtils.getFullNumberWithoutPlus(contactNumber, LordedexMeEngineUtils.getZipCode(), false)) != null) {
                        ILordedexMeConfigurationService config = LordedexMeEngine.getInstance().getConfigurationService();
                        // Takes one off the stored missed call count, so a count of 4 becomes 3
                        // once the blocked call is hung up and its recent entry removed.
                        config.putInt(LordedexMeConstants.MISSED_CALLS_COUNT, (config.getInt(LordedexMeConstants.MISSED_CALLS_COUNT, 0) - 1));
                        session.hangUpCall();
                        LordedexMeEngine.getInstance().getRecentService().removeRecent(contactNumber);
                        return;
                    }
                }
                LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent INCOMING Session iD = " + session.getId());
                // Only audio/video invites ring; other media types end the case with no effect.
                if (LordedexMeMediaType.isAudioVideoType(mediaType)) {
                    LordedexMeLog.i(TAG, "Native Incoming !!!!!!!!!!" + session);
                    if (session != null) {
                        // Stops any busy tone from an earlier call and routes audio for an
                        // incoming call before ringing starts.
                        Engine.getInstance().getLordedexMeMediaRoutingService().stopBusyTone();
                        Engine.getInstance().getLordedexMeMediaRoutingService().routIncoming();
                        // Stores the session id in the main activity's arguments for the call
                        // screen to pick up.
                        MainLordedexMeActivity.getArguments().putString("com.zalrebex.lordedex.AV_SESSION_ID", inviteEventArgs.getSessionId());
                        // A conference call started by this user was auto-accepted by the check,
                        // so the ringing notification, the ringtone and the INCOMING UI event are
                        // skipped for it.
                        if (!checkIsIncomingCallIsConfAndUserIsIniciator(session)) {
                            // Posts the incoming call notification. The screen state is set to 0,
                            // the ringtone is reloaded and started, and the power lock is taken
                            // before the UI event goes out.
                            startOnForegroundService(LordedexNotificationManager.NOTIF_AVCALL_ID, ((Engine)Engine.getInstance()).getAVCallNotification(R.drawable.call_notification_icon, context.getString(R.string.string_call_incoming), LordedexMeInviteEventTypes.INCOMING));
                            MainLordedexMeActivity.getArguments().putInt(LordedexMeConstants.CALL_SCREEN_STATE, 0);
                            Engine.getInstance().getLordedexMeMediaRoutingService().initRingToneSound(R.raw.rington);
                            Engine.getInstance().getLordedexMeMediaRoutingService().startRingTone();
                            LordedexMeMainApplication.acquirePowerLock();
                            broadcastUIEvent(new LordedexMeUIEventArgs(inviteEventArgs.getSessionId(), LordedexMeUIEventTypes.INCOMING, session.getMediaType(), inviteEventArgs.getPhrase(), session.buildAVSessionUI()));
                        }
                        // On Android P and later the call screen is also shown for audio/video
                        // invites, auto-accepted conferences included.
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            ((Engine)Engine.getInstance()).getScreenService().showCallScreen();
                        }
                    }
                }
                break;
            }
            case INFO: {
                LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent INFO Session iD = " + session.getId());
                // The INFO event is passed to the UI as it comes in.
                LordedexMeMediaType.isAudioVideoType(mediaType);
                broadcastUIEvent(new LordedexMeUIEventArgs(inviteEventArgs.getSessionId(), LordedexMeUIEventTypes.INFO, session.getMediaType(), inviteEventArgs.getPhrase(), session.buildAVSessionUI()));
                break;
            }
            case INPROGRESS:
            case OUTGOING: {
                LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent OUTGOING Session iD = " + session.getId());
                // Fake sessions skip tones, routing, the power lock and the notification, but
                // still reach the log and the screen lock unregistration below.
                if (LordedexMeMediaType.isAudioVideoType(mediaType) && (!session.isWasFake())) {
                    Engine.getInstance().getLordedexMeMediaRoutingService().stopBusyTone();
                    Engine.getInstance().getLordedexMeMediaRoutingService().routOutgoing();
                    Engine.getInstance().getSoundService().startRingBackTone();
                    LordedexMeMainApplication.acquirePowerLock();
                    // The notification text is the outgoing string in both cases, and the event
                    // type, INPROGRESS or OUTGOING, is passed along with it.
                    startOnForegroundService(LordedexNotificationManager.NOTIF_AVCALL_ID, ((Engine)Engine.getInstance()).getAVCallNotification(R.drawable.call_notification_icon, context.getString(R.string.string_call_outgoing), inviteEventArgs.getEventType()));
                    LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent OUTGOING broadcastUIEvent Session iD = " + session.getId());
                    broadcastUIEvent(new LordedexMeUIEventArgs(inviteEventArgs.getSessionId(), LordedexMeUIEventTypes.OUTGOING, session.getMediaType(), inviteEventArgs.getPhrase(), session.buildAVSessionUI()));
                }
                LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent OUTGOING Session iD = " + session.getId());
                unregisterScreenLockReceiver();
                break;
            }
            case RINGING: {
                LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent RINGING Session iD = " + session.getId());
                LordedexMeLog.i(TAG, "!!!!!Ringing start " + System.currentTimeMillis());
                LordedexMeMediaType.isAudioVideoType(mediaType);
                LordedexMeLog.i(TAG, "!!!!!Ringing stop" + System.currentTimeMillis());
                broadcastUIEvent(new LordedexMeUIEventArgs(inviteEventArgs.getSessionId(), LordedexMeUIEventTypes.RINGING, session.getMediaType(), inviteEventArgs.getPhrase(), session.buildAVSessionUI()));
                // The outgoing call notification is posted between two RINGING UI broadcasts.
                // startOnForegroundService posts it only if no call notification is marked as
                // shown.
                startOnForegroundService(LordedexNotificationManager.NOTIF_AVCALL_ID, ((Engine)Engine.getInstance()).getAVCallNotification(R.drawable.call_notification_icon, context.getString(R.string.string_call_outgoing)));
                broadcastUIEvent(new LordedexMeUIEventArgs(inviteEventArgs.getSessionId(), LordedexMeUIEventTypes.RINGING, session.getMediaType(), inviteEventArgs.getPhrase(), session.buildAVSessionUI()));
                break;
            }
            case CONNECTED: {
                unregisterScreenLockReceiver();
                // The answered incoming call stops the ringtone; an outgoing call stops the
                // ring-back tone. A dial number containing "gid" sets call screen state 4.
                if (session.isIncoming()) {
                    Engine.getInstance().getLordedexMeMediaRoutingService().stopRingTone();
                    String numb = session.getDialNumber();
                    if (numb.contains("gid")) {
                        MainLordedexMeActivity.getArguments().putInt(LordedexMeConstants.CALL_SCREEN_STATE, 4);
                    }
                } else {
                    Engine.getInstance().getSoundService().stopRingBackTone();
                }
                // The ringing notification is removed and the call foreground service is started
                // before the CONNECTED UI event.
                cancelNotification(LordedexNotificationManager.NOTIF_AVCALL_ID);
                startForegroundService(fi);
                broadcastUIEvent(new LordedexMeUIEventArgs(inviteEventArgs.getSessionId(), LordedexMeUIEventTypes.CONNECTED, session.getMediaType(), inviteEventArgs.getPhrase(), session.buildAVSessionUI()));
            }
            case EARLY_MEDIA: {
                // Posts the in-call notification for audio/video only, and only while
                // onForegroundMode is false.
                if (LordedexMeMediaType.isAudioVideoType(mediaType)) {
                    startOnForegroundService(LordedexNotificationManager.NOTIF_IN_CALL, ((Engine)Engine.getInstance()).getInCallCallNotification(R.drawable.call_notification_icon, context.getString(R.string.string_incall)));
                }
                break;
            }
            case AUDIO: {
                // Removes the ringing notification, then tells the UI and starts the call
                // foreground service.
                cancelNotification(LordedexNotificationManager.NOTIF_AVCALL_ID);
                LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent AUDIO Session iD = " + session.getId());
                broadcastUIEvent(new LordedexMeUIEventArgs(inviteEventArgs.getSessionId(), LordedexMeUIEventTypes.AUDIO, session.getMediaType(), inviteEventArgs.getPhrase(), session.buildAVSessionUI()));
                startForegroundService(fi);
                break;
            }
            case VIDEO_ON: {
                LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent VIDEO_ON = " + inviteEventArgs.getPhrase());
                broadcastUIEvent(new LordedexMeUIEventArgs(inviteEventArgs.getSessionId(), LordedexMeUIEventTypes.VIDEO_ON, session.getMediaType(), inviteEventArgs.getPhrase(), session.buildAVSessionUI()));
                break;
            }
            case MEDIA_UPDATED: {
                // Only sends the MEDIA_UPDATED event to the UI while the call is not on hold
                // locally; the session is looked up again by id.
                LordedexMeAVSession sess = LordedexMeAVSession.getSession(inviteEventArgs.getSessionId());
                LordedexMeLog.i(TAG, "MEDIA_UPDATED !!!!!!!!!!" + sess);
                LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent MEDIA_UPDATED Session iD = " + session.getId());
                if (sess.isLocalHeld() == false) {
                    LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent MEDIA_UPDATED NOT LOCAL HELD Session iD = " + session.getId());
                    broadcastUIEvent(new LordedexMeUIEventArgs(inviteEventArgs.getSessionId(), LordedexMeUIEventTypes.MEDIA_UPDATED, session.getMediaType(), inviteEventArgs.getPhrase(), session.buildAVSessionUI()));
                }
                break;
            }
            case TERMWAIT:
            case TERMINATED: {
                LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent TERMINATED Session iD = " + session.getId());
                LordedexMeLog.i("HANG_UP_CALL_L", "  TERMINATED____  " + session.getId());
                // The session is closed and released first. The same object is still read
                // afterwards for its id, media type and UI data.
                LordedexMeAVSession.closeAndReleaseSession(session);
                Engine.getInstance().getLordedexMeMediaRoutingService().stopBusyTone();
                Engine.getInstance().getLordedexMeMediaRoutingService().stopRingTone();
                Engine.getInstance().getSoundService().stopRingBackTone();
                Engine.getInstance().getLordedexMeMediaRoutingService().stopOnHoldSound();

                // The call-drop sound plays only for calls that are not local.
                if ((session != null) && (!session.isLocalCall())) {
                    Engine.getInstance().getLordedexMeMediaRoutingService().initCallEndSound(R.raw.call_drop);
                    Engine.getInstance().getLordedexMeMediaRoutingService().startEndCallSound();
                }

                Engine.getInstance().getLordedexMeMediaRoutingService().routTerminated();
                LordedexMeMainApplication.releasePowerLock();
                broadcastUIEvent(new LordedexMeUIEventArgs(inviteEventArgs.getSessionId(), LordedexMeUIEventTypes.TERMINATED, session.getMediaType(), inviteEventArgs.getPhrase(), session.buildAVSessionUI()));
                // Clears the foreground flag so the next call can post its notification. Stopping
                // the service and cancelling the notification come after.
                stopOnForegroundService();
                LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent TERMINATED Session iD = " + session.getId());
                LordedexMeLog.i("HANG_UP_CALL_L", "  TERMINATED____  " + session.getId());
                unregisterScreenLockReceiver();
                stopForegroundService(fi);
                cancelNotification(LordedexNotificationManager.NOTIF_AVCALL_ID);
                break;
            }
            case RTMP_STATUS_EVENT_ACTIVITY: {
                // Status activity is only logged.
                LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent RTMP_STATUS_EVENT_ACTIVITY = " + inviteEventArgs.getPhrase());
                break;
            }
            case POOR_CONNECTION: {
                LordedexMeAVSession session1 = LordedexMeAVSession.getSession(inviteEventArgs.getSessionId());
                // Poor connection warnings are shown only while the call is not on hold locally.
                if (session1.isLocalHeld() == false) {
                    broadcastUIEvent(new LordedexMeUIEventArgs(inviteEventArgs.getSessionId(), LordedexMeUIEventTypes.POOR_CONNECTION, session.getMediaType(), inviteEventArgs.getPhrase(), session.buildAVSessionUI()));
                }
                break;
            }
            case LOCAL_HOLD_OK: {
                LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent LOCAL_HOLD_OK Session iD = " + session.getId());
                // Holding the call locally stops the on-hold sound, which plays only while the
                // other side holds.
                Engine.getInstance().getLordedexMeMediaRoutingService().stopOnHoldSound();

                broadcastUIEvent(new LordedexMeUIEventArgs(inviteEventArgs.getSessionId(), LordedexMeUIEventTypes.LOCAL_HOLD_OK, session.getMediaType(), inviteEventArgs.getPhrase(), session.buildAVSessionUI()));
                break;
            }
            case LOCAL_RESUME_OK: {
                LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent LOCAL_RESUME_OK Session iD = " + session.getId());
                // After a local resume, if the other side is still holding, the on-hold sound
                // starts again.
                if (session.isRemoteHeld()) {
                    Engine.getInstance().getLordedexMeMediaRoutingService().initOnHoldSound(R.raw.hold);
                    Engine.getInstance().getLordedexMeMediaRoutingService().startOnHoldSound();
                }
                broadcastUIEvent(new LordedexMeUIEventArgs(inviteEventArgs.getSessionId(), LordedexMeUIEventTypes.LOCAL_RESUME_OK, session.getMediaType(), inviteEventArgs.getPhrase(), session.buildAVSessionUI()));
                break;
            }
            case REMOTE_HOLD: {
                LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent REMOTE_HOLD Session iD = " + session.getId());
                // A remote hold plays the on-hold sound only when the call is not also held
                // locally.
                if (!session.isLocalHeld()) {
                    Engine.getInstance().getLordedexMeMediaRoutingService().initOnHoldSound(R.raw.hold);
                    Engine.getInstance().getLordedexMeMediaRoutingService().startOnHoldSound();
                }
                broadcastUIEvent(new LordedexMeUIEventArgs(inviteEventArgs.getSessionId(), LordedexMeUIEventTypes.REMOTE_HOLD, session.getMediaType(), inviteEventArgs.getPhrase(), session.buildAVSessionUI()));
                break;
            }
            case REMOTE_RESUME: {
                LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent REMOTE_RESUME Session iD = " + session.getId());
                // A remote resume stops the on-hold sound.
                Engine.getInstance().getLordedexMeMediaRoutingService().stopOnHoldSound();

                broadcastUIEvent(new LordedexMeUIEventArgs(inviteEventArgs.getSessionId(), LordedexMeUIEventTypes.REMOTE_RESUME, session.getMediaType(), inviteEventArgs.getPhrase(), session.buildAVSessionUI()));
                break;
            }

            case RESULT_CALL: {
                LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent RESULT_CALL Session iD = " + session.getId());
                // The call result is passed to the UI.
                broadcastUIEvent(new LordedexMeUIEventArgs(inviteEventArgs.getSessionId(), LordedexMeUIEventTypes.RESULT_CALL, session.getMediaType(), inviteEventArgs.getPhrase(), session.buildAVSessionUI()));
                break;
            }
            case CLOSE_CALL_RESULT: {
                LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent CLOSE_CALL_RESULT Session iD = " + session.getId());
                LordedexMeLog.i("HANG_UP_CALL_L", "  CLOSE_CALL_RESULT ___  " + session.getId());
                // Teardown for a closed call result: release the session, stop tones, play the
                // call-drop sound, route audio back and release the power lock.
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
                    broadcastUIEvent(new LordedexMeUIEventArgs(inviteEventArgs.getSessionId(), LordedexMeUIEventTypes.CLOSE_CALL_RESULT, session.getMediaType(), inviteEventArgs.getPhrase(), session.buildAVSessionUI()));
                }
                break;
            }
            case CLOSE_ANSWERING: {
                LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent CLOSE_ANSWERING Session iD = " + session.getId());
                LordedexMeLog.i("HANG_UP_CALL_L", "  CLOSE_ANSWERING ___  " + session.getId());
                LordedexMeAVSession.closeAndReleaseSession(session);
                Engine.getInstance().getLordedexMeMediaRoutingService().stopRingTone();
                Engine.getInstance().getSoundService().stopRingBackTone();
                Engine.getInstance().getLordedexMeMediaRoutingService().initCallEndSound(R.raw.call_drop);
                Engine.getInstance().getLordedexMeMediaRoutingService().startEndCallSound();
                Engine.getInstance().getLordedexMeMediaRoutingService().stopOnHoldSound();

                Engine.getInstance().getLordedexMeMediaRoutingService().routTerminated();
                LordedexMeMainApplication.releasePowerLock();
                stopForegroundService(fi);
                stopOnForegroundService();
                if (session != null) {
                    // The UI event type depends on direction: CLOSE_ANSWERING_OUTGOING for
                    // outgoing sessions, CLOSE_ANSWERING_INCOMING otherwise.
                    if (session.isOutgoing()) {
                        broadcastUIEvent(new LordedexMeUIEventArgs(inviteEventArgs.getSessionId(), LordedexMeUIEventTypes.CLOSE_ANSWERING_OUTGOING, session.getMediaType(), inviteEventArgs.getPhrase(), session.buildAVSessionUI()));
                    } else {
                        broadcastUIEvent(new LordedexMeUIEventArgs(inviteEventArgs.getSessionId(), LordedexMeUIEventTypes.CLOSE_ANSWERING_INCOMING, session.getMediaType(), inviteEventArgs.getPhrase(), session.buildAVSessionUI()));
                    }
                }
                break;
            }
            case INCOMPLETEADDRESS: {
                LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent INCOMPLETEADDRESS Session iD = " + session.getId());
                LordedexMeLog.i("HANG_UP_CALL_L", "  INCOMPLETEADDRESS ___  " + session.getId());
                // Same teardown as TERMINATED, including the end sound only for calls that are not
                // local, and ending with the call notification cancelled.
                LordedexMeAVSession.closeAndReleaseSession(session);
                Engine.getInstance().getLordedexMeMediaRoutingService().stopBusyTone();
                Engine.getInstance().getLordedexMeMediaRoutingService().stopRingTone();
                Engine.getInstance().getSoundService().stopRingBackTone();
                Engine.getInstance().getLordedexMeMediaRoutingService().stopOnHoldSound();

                if ((session != null) && (!session.isLocalCall())) {
                    Engine.getInstance().getLordedexMeMediaRoutingService().initCallEndSound(R.raw.call_drop);
                    Engine.getInstance().getLordedexMeMediaRoutingService().startEndCallSound();
                }
                Engine.getInstance().getLordedexMeMediaRoutingService().routTerminated();
                LordedexMeMainApplication.releasePowerLock();
                broadcastUIEvent(new LordedexMeUIEventArgs(inviteEventArgs.getSessionId(), LordedexMeUIEventTypes.INCOMPLETEADDRESS, session.getMediaType(), inviteEventArgs.getPhrase(), session.buildAVSessionUI()));
                stopOnForegroundService();
                cancelNotification(LordedexNotificationManager.NOTIF_AVCALL_ID);
                break;
            }
            case FAILED: {
                LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent FAILED Session iD = " + session.getId());
                LordedexMeLog.i("HANG_UP_CALL_L", "  FAILED ___  " + session.getId());
                // Failed calls always play the call-drop sound, local or not.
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
                broadcastUIEvent(new LordedexMeUIEventArgs(inviteEventArgs.getSessionId(), LordedexMeUIEventTypes.FAILED, session.getMediaType(), inviteEventArgs.getPhrase(), session.buildAVSessionUI()));
                break;
            }
            case BUSY: {
                LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent BUSY Session iD = " + session.getId());
                LordedexMeLog.i("HANG_UP_CALL_L", "  BUSY ___  " + session.getId());
                LordedexMeAVSession.closeAndReleaseSession(session);
                // For audio/video the ring tones stop and the busy tone starts. Busy tones are
                // stopped at the next INCOMING, OUTGOING or TERMINATED event.
                if (LordedexMeMediaType.isAudioVideoType(mediaType)) {
                    Engine.getInstance().getSoundService().stopRingBackTone();
                    Engine.getInstance().getLordedexMeMediaRoutingService().stopRingTone();
                    Engine.getInstance().getLordedexMeMediaRoutingService().startBusyTone();

                }
                LordedexMeMainApplication.releasePowerLock();
                cancelNotification(LordedexNotificationManager.NOTIF_AVCALL_ID);
                stopOnForegroundService();
                broadcastUIEvent(new LordedexMeUIEventArgs(inviteEventArgs.getSessionId(), LordedexMeUIEventTypes.BUSY, session.getMediaType(), inviteEventArgs.getPhrase(), session.buildAVSessionUI()));
                break;
            }
            case NO_AUDIO: {
                LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent NO_AUDIO Session iD = " + session.getId());
                LordedexMeLog.i("HANG_UP_CALL_L", "  NO_AUDIO ___  " + session.getId());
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
                broadcastUIEvent(new LordedexMeUIEventArgs(inviteEventArgs.getSessionId(), LordedexMeUIEventTypes.NO_AUDIO, session.getMediaType(), inviteEventArgs.getPhrase(), session.buildAVSessionUI()));
                break;
            }
            case NOCREDIT: {
                ((Engine)Engine.getInstance()).cancelAVCallNotif();
                Engine.getInstance().getSoundService().stopRingBackTone();
                LordedexMeLog.i("HANG_UP_CALL_L", "  NOCREDIT ___  " + session.getId());
                LordedexMeAVSession.closeAndReleaseSession(session);
                Engine.getInstance().getLordedexMeMediaRoutingService().initCallEndSound(R.raw.call_drop);
                Engine.getInstance().getLordedexMeMediaRoutingService().startEndCallSound();
                Engine.getInstance().getLordedexMeMediaRoutingService().stopOnHoldSound();
                Engine.getInstance().getLordedexMeMediaRoutingService().routTerminated();
                LordedexMeMainApplication.releasePowerLock();
                stopOnForegroundService();
                broadcastUIEvent(new LordedexMeUIEventArgs(inviteEventArgs.getSessionId(), LordedexMeUIEventTypes.NOCREDIT, session.getMediaType(), inviteEventArgs.getPhrase(), session.buildAVSessionUI()));
                break;
            }
            case REQUEST_TIME_OUT: {
                LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent REQUEST_TIME_OUT Session iD = " + session.getId());
                // Timeouts for media types other than audio/video are ignored and no UI event is
                // sent.
                if (LordedexMeMediaType.isAudioVideoType(mediaType)) {
                    LordedexMeLog.i("HANG_UP_CALL_L", "  REQUEST_TIME_OUT ___  " + session.getId());
                    Engine.getInstance().getSoundService().stopRingBackTone();
                    Engine.getInstance().getLordedexMeMediaRoutingService().stopRingTone();
                    Engine.getInstance().getLordedexMeMediaRoutingService().stopOnHoldSound();
                    Engine.getInstance().getLordedexMeMediaRoutingService().initCallEndSound(R.raw.call_drop);
                    Engine.getInstance().getLordedexMeMediaRoutingService().startEndCallSound();
                    Engine.getInstance().getLordedexMeMediaRoutingService().routTerminated();
                    // Clears FLAG_DISMISS_KEYGUARD on the main activity window when it exists, so
                    // the keyguard is no longer dismissed once the call has timed out.
                    if (((Engine)Engine.getInstance()).getMainActivity() != null) {
                        ((Engine)Engine.getInstance()).getMainActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                    }
                    LordedexMeMainApplication.releasePowerLock();
                                          LordedexMeAVSession.closeAndReleaseSession(session);
                    broadcastUIEvent(new LordedexMeUIEventArgs(inviteEventArgs.getSessionId(), LordedexMeUIEventTypes.REQUEST_TIME_OUT, session.getMediaType(), inviteEventArgs.getPhrase(), session.buildAVSessionUI()));
                    stopOnForegroundService();
                    stopForegroundService(fi);
                    cancelNotification(LordedexNotificationManager.NOTIF_AVCALL_ID);
                }
                break;
            }
            case NOT_FOUND: {
                LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent NOT_FOUND Session iD = " + session.getId());
                // Teardown applies to audio/video only, but the NOT_FOUND UI event is sent for
                // every media type.
                if (LordedexMeMediaType.isAudioVideoType(mediaType)) {
                    LordedexMeLog.i("HANG_UP_CALL_L", "  NOT_FOUND ___  " + session.getId());
                    LordedexMeAVSession.closeAndReleaseSession(session);
                    LordedexMeAVSession.closeAndReleaseSession(session);
                    Engine.getInstance().getSoundService().stopRingBackTone();
                    Engine.getInstance().getLordedexMeMediaRoutingService().stopRingTone();
                    Engine.getInstance().getLordedexMeMediaRoutingService().stopOnHoldSound();
                    Engine.getInstance().getLordedexMeMediaRoutingService().initCallEndSound(R.raw.call_drop);
                    Engine.getInstance().getLordedexMeMediaRoutingService().startEndCallSound();
                    Engine.getInstance().getLordedexMeMediaRoutingService().routTerminated();
                    if (((Engine)Engine.getInstance()).getMainActivity() != null) {
                        ((Engine)Engine.getInstance()).getMainActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                    }
                    LordedexMeMainApplication.releasePowerLock();
                    stopOnForegroundService();
                }
                broadcastUIEvent(new LordedexMeUIEventArgs(inviteEventArgs.getSessionId(), LordedexMeUIEventTypes.NOT_FOUND, session.getMediaType(), inviteEventArgs.getPhrase(), session.buildAVSessionUI()));
                break;
            }
            case UNAVAILABLE: {
                LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent UNAVAILABLE Session iD = " + session.getId());
                // Same pattern as NOT_FOUND: audio/video teardown and screen lock unregistration,
                // then a UI event for every media type.
                if (LordedexMeMediaType.isAudioVideoType(mediaType)) {
                    LordedexMeLog.i("HANG_UP_CALL_L", "  UNAVAILABLE ___  " + session.getId());
                    LordedexMeAVSession.closeAndReleaseSession(session);
                    Engine.getInstance().getSoundService().stopRingBackTone();
                    Engine.getInstance().getLordedexMeMediaRoutingService().stopRingTone();
                    Engine.getInstance().getLordedexMeMediaRoutingService().stopOnHoldSound();
                    Engine.getInstance().getLordedexMeMediaRoutingService().initCallEndSound(R.raw.call_drop);
                    Engine.getInstance().getLordedexMeMediaRoutingService().startEndCallSound();
                    Engine.getInstance().getLordedexMeMediaRoutingService().routTerminated();
                    if (((Engine)Engine.getInstance()).getMainActivity() != null) {
                        ((Engine)Engine.getInstance()).getMainActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                    }
                    LordedexMeMainApplication.releasePowerLock();
                    stopOnForegroundService();
                    LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent UNAVAILABLE Session iD = " + session.getId());
                    unregisterScreenLockReceiver();
                }
                broadcastUIEvent(new LordedexMeUIEventArgs(inviteEventArgs.getSessionId(), LordedexMeUIEventTypes.UNAVAILABLE, session.getMediaType(), inviteEventArgs.getPhrase(), session.buildAVSessionUI()));
                break;
            }
            // Event types not listed above are ignored.
            default: {
                break;
            }
        }
    }

    /**
     * Treats a dial number containing "gid" as a conference call in the form before/after split on
     * "/". The part after the slash is stored as the group name. If the part before it contains
     * the current username, the call is accepted at once, screen state 4 is set and true is
     * returned. Example: "alice_gid/Team" with username "alice" stores "Team" and auto-accepts. A
     * number with no "/" or an empty stored username returns false.
     */
    private boolean checkIsIncomingCallIsConfAndUserIsIniciator(LordedexMeAVSession session) {
        String numb = session.getDialNumber();
        if (numb.contains("gid")) {
            String[] parts = numb.split("/");
            if (parts.length > 1) {
                Engine.getInstance().getConfigurationService().putString("com.zalrebex.lordedex.CONFERENCE_CALL_GROUP_NAME", parts[1]);
                String currentJid = Engine.getInstance().getConfigurationService().getString("IDENTITY_USERNAME.com.beint.lordedex.core.c.b", "");
                // The group name is stored even when this user did not start the conference.
                if (!currentJid.isEmpty() && parts[0].contains(currentJid)) {
                    MainLordedexMeActivity.getArguments().putInt(LordedexMeConstants.CALL_SCREEN_STATE, 4);
                    session.acceptCall();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Cancels the engine alarms, removes every NotificationCenter observer owned by this instance,
     * and clears the receiver fields so a later init builds them again. callBroadcastReceiver and
     * the notification action receivers keep their references, so a later init does not register
     * the call receiver again.
     */
    public void unregisterReceivers() {
        if(((Engine)Engine.getInstance()).getAlarmReceiver() != null) {
            ((Engine)Engine.getInstance()).getAlarmReceiver().cancelAlarmForeground(LordedexMeApplication.getContext());
            ((Engine)Engine.getInstance()).getAlarmReceiver().cancelAlarmBackground(LordedexMeApplication.getContext());
        }
        NotificationCenter.INSTANCE.removeObserver(this);

        if (mRegistrationReceiver != null) {
            LordedexMeLog.d(TAG_UNREGISTER_GLOBAL_RECEIVERS, "mRegistrationReceiver : " + parameters.getTags());
            mRegistrationReceiver = null;
        }
        if (mUnreadSmsReceiver != null) {
            LordedexMeLog.d(TAG_UNREGISTER_GLOBAL_RECEIVERS, "mUnreadSmsReceiver : " + parameters.getTags());
            mUnreadSmsReceiver = null;
        }
        if (mInviteReceiver != null) {
            LordedexMeLog.d(TAG_UNREGISTER_GLOBAL_RECEIVERS, "mInviteReceiver : " + parameters.getTags());
            // Expects the invite receiver to be registered on the current static context, since
            // this call is not wrapped in a try block.
            context.unregisterReceiver(mInviteReceiver);
            LordedexMeApplication.setInviteReceiverRegistered(false);
            mInviteReceiver = null;
        }
        if (mNetworkReceiver != null) {
            LordedexMeLog.d(TAG_UNREGISTER_GLOBAL_RECEIVERS, "mNetworkReceiver : " + parameters.getTags());
            mNetworkReceiver = null;
        }
        if(missedPushNotify != null) {
            LordedexMeLog.d(TAG_UNREGISTER_GLOBAL_RECEIVERS, "missedPushNotify : " + parameters.getTags());
            missedPushNotify = null;
        }
        NotificationCenter.INSTANCE.removeObserver(this);
    }

    /**
     * The UI event is sent as a sticky broadcast limited to this package. The system keeps the
     * last such intent and delivers it to receivers that register later, so a call screen that
     * opens late still gets the latest state.
     */
    private void broadcastUIEvent(LordedexMeUIEventArgs args) {
        Intent in = new Intent("com.zalrebex.lordedex.ACTION_UI_EVENT");
        in.putExtra(LordedexMeUIEventArgs.EXTRA_EMBEDDED, args);
        in.setPackage(LordedexMeApplication.getContext().getPackageName());
        LordedexMeApplication.getContext().sendStickyBroadcast(in);
    }

    /**
     * True when a ConversationActivity instance exists and is the top activity of the front task.
     */
    public boolean isConversationActivityInTop() {
        LordedexMeLog.i(TAG, "!!!!!currentActivity" + ((Engine)Engine.getInstance()).getCurrentActivity());
        // Uses the application context instead of the static context to reach the activity
        // manager.
        ActivityManager am = (ActivityManager) LordedexMeApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        // All four conditions must hold: an instance exists, the task list is non-empty, the top
        // activity is known, and its class name is ConversationActivity's.
        return ConversationActivity.getInstance() != null && taskInfo != null && !taskInfo.isEmpty()
                && taskInfo.get(0).topActivity != null
                && ConversationActivity.class.getName().equals(taskInfo.get(0).topActivity.getClassName());
    }

    /**
     * Instance flag marking that a call notification has been posted. While it is true, further
     * startOnForegroundService calls post nothing. For example, the outgoing call notification
     * from OUTGOING keeps a later EARLY_MEDIA in-call notification from posting until a teardown
     * clears the flag.
     */
    private boolean onForegroundMode = false;
    /**
     * Despite its name, it starts no service: it posts the notification through
     * NotificationManager under the given id. The flag is set even when the notification is null,
     * which also blocks later posts.
     */
    public void startOnForegroundService(int notificationId, Notification notification) {
        if (onForegroundMode == false) {
            LordedexMeLog.i(TAG, "startOnForegroundService OK");
            onForegroundMode = true;
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notification != null) {
                notificationManager.notify(notificationId, notification);
            }
        }
    }

    /**
     * Only resets the flag. Callers cancel notifications and stop services themselves.
     */
    public void stopOnForegroundService() {
        if (onForegroundMode) {
            LordedexMeLog.i(TAG, "stopOnForegroundService OK");
            onForegroundMode = false;
        }
    }
}
