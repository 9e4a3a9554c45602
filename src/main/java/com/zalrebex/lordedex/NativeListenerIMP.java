/*
 * Turns callbacks from the native service into app reactions: notifications for unread messages
 * and missed calls, work after registration, and call tones, audio routing, screen launches and UI
 * broadcasts for call events. One instance, created when the class loads, is returned by
 * getInstance. mInviteReceiver hands each intent to handleInviteEvent, which finds the call
 * session by id, drives the routing and sound services for the event type and then calls
 * broadcastUIEvent so receivers in the app can update their call screens. mUnreadSmsReceiver
 * either marks an open chat as read or posts a notification, and may then open the quick chat
 * screen, limited by the static lastQuickChat timestamp. The static fields show and lastQuickChat
 * are shared by every call, and most of the work goes through the services of the Engine
 * singleton.
 */
package com.zalrebex.lordedex;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.zalrebex.lordedex.screens.CallingFragmentActivity;
import com.zalrebex.lordedex.screens.ConversationActivity;
import com.zalrebex.lordedex.screens.phone.ScreenVideoCall;
import com.zalrebex.lordedex.screens.sms.QuickChatActivity;
import com.zalrebex.lordedex.utils.DeviceTokenResolver;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.LordedexMeEngine;
import com.zalrebex.pinngleme.core.NativeListener;
import com.zalrebex.pinngleme.core.events.LordedexMeEventArgs;
import com.zalrebex.pinngleme.core.events.LordedexMeInviteEventArgs;
import com.zalrebex.pinngleme.core.events.LordedexMeInviteEventTypes;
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
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.util.List;

/**
 * Implements the NativeListener callbacks through a single instance. The constructor is private,
 * so every caller gets the same object from getInstance and shares the static fields.
 */
public class NativeListenerIMP implements NativeListener {

    /**
     * Log tag for most of the messages here; a few call-teardown messages use separate fixed tags
     * so they can be filtered on their own.
     */
    private final String TAG = "NativeListenerIMP_LOG ";
    /**
     * Set after each registration event to true only while a registration or unregistration is in
     * progress, and false for every other event type.
     */
    private static boolean show = false;

    /**
     * Created once when the class loads, so getInstance never returns null and needs no lazy
     * setup.
     */
    private static NativeListenerIMP nativeListenerIMP = new NativeListenerIMP();

    /**
     * Returns the instance created when the class loaded; nothing is built here, so synchronizing
     * only serializes reads of the static field.
     */
    public static synchronized NativeListenerIMP getInstance() {
        return nativeListenerIMP;
    }

    private NativeListenerIMP() {

    }


    /**
     * Handles one unread-message intent. If the message's chat is already open in the foreground,
     * it marks that chat read and stops. Otherwise it posts a notification and, if quick chat is
     * enabled and no call or in-app screen is in the way, opens QuickChatActivity. Every early
     * return also skips the app icon badge update at the end.
     */
    @Override
    public void mUnreadSmsReceiver(final Context context, Intent intent) {

        LordedexMeLog.d(TAG, "mUnreadSmsReceiver");
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The MsgNotification carries the sender's display name, jid and message text, and decides
        // both the read-or-notify branch and the notification icon below.
        MsgNotification msg = (MsgNotification)intent.getParcelableExtra(LordedexMeConstants.NOTIFY_UNREAD_MSG);
        LordedexMeLog.i(TAG, "mUnreadSmsReceiver: " + msg.getDisplayName() + " | " + msg.getJid() + " | " + msg.getMessage());
        // The chat counts as visible when a calling screen instance exists and either its chat
        // fragment is shown or ConversationActivity is the top activity. In that case the later
        // checks decide whether a notification is needed at all.
        if (CallingFragmentActivity.getInstance() != null && (ScreenVideoCall.chatFragmentIsVisible || isConversationActivityInTop())) {
            // Only a message for the jid that the messaging service holds as current is treated as
            // read. A message from any other chat still gets a notification below.
            if (((Engine) Engine.getInstance()).getMessagingService().getCurrJid() != null && ((Engine) Engine.getInstance()).getMessagingService().getCurrJid().equals(msg.getJid())) {
                // In background mode the user cannot see the chat, so the message falls through to
                // the notification path even though its chat is current.
                if (!((Engine) Engine.getInstance()).isBackGroundMode()) {
                    // Marks the chat read and returns before any notification, quick chat launch
                    // or badge update.
                    Engine.getInstance().getStorageService().setChatReaded(msg.getJid());
                    return;
                }
            }
        }

        // A message whose text equals the localized send_audio_message string gets the voice icon,
        // any other non-null text gets the message icon, and a null text gets no notification. The
        // extra is read again from the intent rather than passing msg.
        if (msg.getMessage() != null && msg.getMessage().equals(context.getString(R.string.send_audio_message))) {
            ((Engine) Engine.getInstance()).showSMSNotif(R.drawable.voice_icn_notification, intent.getParcelableExtra(LordedexMeConstants.NOTIFY_UNREAD_MSG));
        } else if (msg.getMessage() != null) {
            ((Engine) Engine.getInstance()).showSMSNotif(R.drawable.message_icon_notifi, intent.getParcelableExtra(LordedexMeConstants.NOTIFY_UNREAD_MSG));
        }

        // Quick chat is off by default (fallback false). When it is off the method ends here,
        // after the notification but before the badge update.
        if (!Engine.getInstance().getStorageService().getBooleanSetting(LordedexMeConstants.QUICK_CHAT_ENABLE, false)) {
           return;
        }

        // Ringing or off-hook means a phone call is active. The quick chat screen is not opened
        // over it.
        if (telephonyManager != null && (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_RINGING || telephonyManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK)) {
            return;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks the system for at most one running task, the most recent one. Its base activity is
        // used below to tell whether this app's task is in front.
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        // With no task information it cannot decide whether the app is in front, so it gives up on
        // quick chat. This also skips the badge update.
        if (taskInfo == null || taskInfo.isEmpty()) {
            return;
        }
        ComponentName componentInfo = taskInfo.get(0).baseActivity;

        // The keyguard check at the suppress step lets quick chat still appear over the lock
        // screen when the app's own task is in front.
        KeyguardManager kgMgr = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

        String quickChatName = "";
        // Jid of the chat that QuickChatActivity last recorded as open, or "" when none is stored.
        quickChatName = Engine.getInstance().getConfigurationService().getString(LordedexMeConstants.CURRENTJID_FROM_QUICK_CHAT, "");
        LordedexMeLog.i("QUICK_CHAT_ACTIVITY", quickChatName);
        // Static flag on QuickChatActivity; it is read once here, so the decisions below use a
        // single snapshot.
        boolean isChatActivityOpen = QuickChatActivity.isQuickChatOpened;
        boolean runQuickChat = false;
        // Looks up the stored message by the id in the intent's QUICK_SMS_VALUE_SERIALIZABLE
        // extra. A null result (unknown id) leaves runQuickChat false, so no quick chat is opened.
        LordedexMeMessage psMessage = Engine.getInstance().getStorageService().getMessageById(intent.getStringExtra("com.zalrebex.lordedex.QUICK_SMS_VALUE_SERIALIZABLE"));
        // If the quick chat screen is closed but a jid is still stored, that value is stale. It is
        // cleared in configuration and locally, so the next step treats quick chat as having no
        // chat. Names of length 0 or 1 count as no chat.
        if (!isChatActivityOpen && quickChatName.length() > 1) {
                Engine.getInstance().getConfigurationService().putString(LordedexMeConstants.CURRENTJID_FROM_QUICK_CHAT, "", true);
                quickChatName = "";
        }
        if (psMessage != null) {
            // While quick chat is open on chat X, only a message whose getChat() equals X reopens
            // it. A message for chat Y returns here without launching and without a badge update.
            if (isChatActivityOpen && quickChatName.length() > 1) {
                if (quickChatName.equals(psMessage.getChat())) {
                    runQuickChat = true;
                } else {
                    return;
                }
            } else {
                // Quick chat closed, or open without a recorded chat: any message that was found
                // qualifies.
                runQuickChat = true;
            }
        }
        if (runQuickChat) {
            // Cancels the launch when this app's own task is in front, quick chat is closed and
            // the device is not in keyguard-restricted input. The user is already inside the app,
            // and the notification above is enough.
            if (componentInfo != null && !isChatActivityOpen && componentInfo.getPackageName().equals(context.getPackageName()) && !kgMgr.inKeyguardRestrictedInputMode()) {
                runQuickChat = false;
            }
        }
        // Needs no calling screen instance and more than 50 ms since the last launch. For example,
        // a launch at t=1000 blocks a second message at t=1030 (30 ≤ 50), but not one at t=1051.
        // Because lastQuickChat starts at -1, the first check always passes the time test.
        if (CallingFragmentActivity.getInstance() == null && System.currentTimeMillis() - lastQuickChat > 50 && runQuickChat) {
            Intent i = new Intent(LordedexMeMainApplication.getContext(), QuickChatActivity.class);
            // NEW_TASK is needed because the application context, not an activity, starts the
            // screen. SINGLE_TOP reuses an instance already on top instead of stacking another
            // one.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // Passes the same message id on, under the QUICK_SMS_VALUE key that the quick chat
            // screen reads.
            i.putExtra("com.zalrebex.lordedex.QUICK_SMS_VALUE",intent.getStringExtra("com.zalrebex.lordedex.QUICK_SMS_VALUE_SERIALIZABLE"));
            LordedexMeMainApplication.getContext().startActivity(i);
            // Stores the launch time for the 50 ms check on the next message.
            lastQuickChat = System.currentTimeMillis();
        }
        // Refreshes the launcher badge. It is reached only when none of the early returns above
        // was taken.
        LordedexMeMainApplication.setAppIconBadge(context);
    }

    /**
     * Time in milliseconds of the last quick chat launch, shared by all calls. The start value of
     * -1 makes the first gap larger than 50.
     */
    private static long lastQuickChat = -1;


    /**
     * Reads the registration event from the intent's embedded extra. Only REGISTRATION_OK triggers
     * work; every event type, handled or not, updates the show flag afterwards.
     */
    @Override
    public void mRegistrationReceiver(Context context, Intent intent) {
        LordedexMeLog.d(TAG, "mRegistrationReceiver");
        LordedexMeLog.d(TAG, "!!!!! onReceive");
        LordedexMeRegistrationEventArgs args = (LordedexMeRegistrationEventArgs) intent
                .getParcelableExtra(LordedexMeEventArgs.EXTRA_EMBEDDED);

        // Without embedded args no event type is known, so the show flag is left as it was.
        if (args == null) {
            LordedexMeLog.e(TAG, "Invalid event args");
            return;
        }
        LordedexMeLog.d(TAG, "!!!!! NativeService mRegistrationReceiver EventType === " + args.getEventType());
        LordedexMeRegistrationEventTypes type = args.getEventType();
        switch (type)

        {
            // After a successful registration: refresh the stored SIM id if needed, start the
            // engine's second stage, announce success by broadcast, persist the registered flag,
            // notify messaging of the network change and check the device token.
            case REGISTRATION_OK: {
                String user_sim_id = LordedexMeEngine.getInstance().getConfigurationService().getString("com.zalrebex.lordedex.USER_SIM_ID", "def");
                // "def" is the fallback returned when nothing is stored, and any value shorter
                // than 3 characters is also treated as unset. For example, a stored "ab" is
                // replaced, while "abc" is kept.
                if (user_sim_id.equals("def") || user_sim_id.length() < 3) {
                    // The SIM id is derived by LordedexMeUtils.getSimId from the context and the
                    // stored identity display name, with "" as the fallback name.
                    LordedexMeEngine.getInstance().getConfigurationService().putString("com.zalrebex.lordedex.USER_SIM_ID", LordedexMeUtils.getSimId(context, LordedexMeEngine.getInstance().getConfigurationService().getString("IDENTITY_DISPLAY_NAME.com.beint.lordedex.core.c.b", "")));
                }
                Engine.getInstance().start2();
                context.sendBroadcast(new Intent("com.zalrebex.lordedex.RTMP_REGISTRATION_OK"));
                // The final true argument is passed through with the flag, as in the other
                // configuration writes in this file.
                Engine.getInstance().getConfigurationService().putBoolean("isRegistred", true, true);
                Engine.getInstance().getMessagingService().networkChange();
                DeviceTokenResolver.checkAndRegisterDeviceToken(LordedexMeApplication.getContext());
            }
            break;
        }
        // Computed for every event that reaches this point, so any event other than the two
        // in-progress types sets show back to false.
        show = type == LordedexMeRegistrationEventTypes.REGISTRATION_INPROGRESS
                || type == LordedexMeRegistrationEventTypes.UNREGISTRATION_INPROGRESS;
        LordedexMeLog.d(TAG, "!!!!! args =" + args.getEventType().toString());
    }

    /**
     * Registered entry point for call events; all parsing and handling happens in
     * handleInviteEvent.
     */
    @Override
    public void mInviteReceiver(Context context, Intent intent) {
        LordedexMeLog.d(TAG, "!!!!!Handle Invite");
        handleInviteEvent(context, intent);
    }

    /**
     * Builds one missed-call notification. When the stored missed-call count is above 1 it shows a
     * summary; otherwise it names the caller from the intent's display number, using the contact
     * name when that number matches a known contact.
     */
    @Override
    public void missedPushNotify(Context context, Intent intent) {

        ILordedexMeConfigurationService configurationService = ((Engine) Engine.getInstance()).getConfigurationService();
        // The count is read from configuration and not changed here. With a count of 3 the text
        // becomes "Missed calls(3)" with an empty sender. Counts of 0 and 1 both take the
        // single-call branch.
        int missed_call_gcm = configurationService.getInt(LordedexMeConstants.MISSED_CALLS_COUNT, 0);
        MissedCallNotification msg = new MissedCallNotification();
        LordedexMeLog.i("Engine", "missedPushNotify: ");

        if (missed_call_gcm > 1) {
            msg.setMessage("Missed calls(" + missed_call_gcm + ")");
            msg.setFrom_pinngleme("");
        } else {
            // Contact lookup by the pushed display number. The number is prefixed with "+" below,
            // so the extra is expected without a leading plus.
            LordedexMeContact con = ((Engine) Engine.getInstance()).getContactService().getContactByNumber(intent.getStringExtra(LordedexMeConstants.MISSED_CALL_DISPLAY_NUMBER));
            String number = intent.getStringExtra(LordedexMeConstants.MISSED_CALL_DISPLAY_NUMBER);

            // With a known contact the notification shows the contact's name. Otherwise the
            // "+number" string is used as both sender and name.
            if (con != null) {
                msg.setMessage("Missed call");
                msg.setFrom_pinngleme("+" + number);
                msg.setContact_name(con.getName());
                msg.setAliasNumber(intent.getStringExtra(LordedexMeConstants.MISSED_CALL_ALIAS_NUMBER));
            } else {
                msg.setMessage("Missed call");
                msg.setFrom_pinngleme("+" + number);
                msg.setContact_name("+" + number);
                msg.setAliasNumber(intent.getStringExtra(LordedexMeConstants.MISSED_CALL_ALIAS_NUMBER));
            }

        }
        ((Engine) Engine.getInstance()).showMissedCall(R.drawable.missed_icn_notification, msg);
        ((Engine) Engine.getInstance()).getStorageService().totalUnreadMessages();
        ((Engine) Engine.getInstance()).getConfigurationService().getInt(LordedexMeConstants.MISSED_CALLS_COUNT, 0);
        // Refreshes the launcher badge after the notification, so the icon reflects the new missed
        // call.
        LordedexMeMainApplication.setAppIconBadge(context);
    }




    @Override
    public boolean isRuningNativeService() {
        // The service counts as running when a non-zero NATIVE_SERVICE_START_ID is stored; 0 (also
        // the fallback when nothing is stored) means not running.
        return LordedexMeConfigurationService.getInstance().getInt("NATIVE_SERVICE_START_ID", 0) != 0;
    }

    /**
     * Opens WakeUpActivity with the invite args embedded. The start is posted to the main looper
     * so it runs on the UI thread, whatever thread calls this. The method returns before the
     * activity is started.
     */
    @Override
    public void startWakeUpActivity(final LordedexMeInviteEventArgs args) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Intent mIntent = new Intent(LordedexMeApplication.getContext(), WakeUpActivity.class);
                // The application context has no activity task, so NEW_TASK is needed for
                // startActivity to work from it.
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mIntent.putExtra(LordedexMeEventArgs.EXTRA_EMBEDDED, args);
                LordedexMeApplication.getContext().startActivity(mIntent);
                LordedexMeLog.i("NATIVE_SERVICE_LOG", "called  startWakeUpActivity waiting for open");

            }
        });
    }

    /**
     * Dispatches one call event. The session is looked up by the id in the args; each case then
     * stops or starts tones, changes routing, releases the session and power lock on teardown, and
     * finally broadcasts a matching UI event. Events whose session is unknown are logged and
     * dropped before any case runs.
     */
    private void handleInviteEvent(Context context, Intent intent) {
        LordedexMeInviteEventArgs args = (LordedexMeInviteEventArgs) intent.getParcelableExtra(LordedexMeEventArgs.EXTRA_EMBEDDED);
        if (args == null) {
            LordedexMeLog.e(TAG, "!!!!!Invalid event args");
            return;
        }
        LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent AV Session iD = " + args.getSessionId());

        // All cases below depend on this session (media type, UI payload, id), so a missing
        // session ends handling here.
        LordedexMeAVSession session = LordedexMeAVSession.getSession(args.getSessionId());
        if (session == null) {
            LordedexMeLog.i(TAG, "PING-PONG ERRORRRRRR !!!! OnRtmpEvent handleInviteEvent SESSION IS NULL");
            return;
        }
        LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent Session" + session);
        // Media type reported in the event args. Several cases gate their audio work on
        // LordedexMeMediaType.isAudioVideoType of this value, and the broadcasts use
        // session.getMediaType() instead.
        LordedexMeMediaType mediaType = args.getMediaType();

        LordedexMeLog.e(TAG, "!!!!!Native invite: " + args.getEventType());

        LordedexMeInviteEventTypes type = args.getEventType();
        switch (type) {
            // A media update is forwarded to the UI only while the call is not on local hold.
            case MEDIA_UPDATED: {
                LordedexMeAVSession avSession = LordedexMeAVSession.getSession(args.getSessionId());
                LordedexMeLog.i(TAG, "MEDIA_UPDATED !!!!!!!!!!" + avSession);
                LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent MEDIA_UPDATED Session iD = " + session.getId());
                if (!avSession.isLocalHeld()) {
                    LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent MEDIA_UPDATED NOT LOCAL HELD Session iD = " + session.getId());
                    broadcastUIEvent(new LordedexMeUIEventArgs(args.getSessionId(),
                            LordedexMeUIEventTypes.MEDIA_UPDATED, session.getMediaType(),
                            args.getPhrase(), session.buildAVSessionUI()));
                }
            }
            break;
            // Same local-hold gate as MEDIA_UPDATED: the poor-connection warning is not broadcast
            // for a call this side has on hold.
            case POOR_CONNECTION:
                LordedexMeAVSession avSession = LordedexMeAVSession.getSession(args.getSessionId());
                if (!avSession.isLocalHeld()) {
                    broadcastUIEvent(new LordedexMeUIEventArgs(args.getSessionId(),
                            LordedexMeUIEventTypes.POOR_CONNECTION, session.getMediaType(),
                            args.getPhrase(), session.buildAVSessionUI()));
                }
                break;
            case CONNECTED:
                // An incoming call stops its ringtone through the routing service, and an outgoing
                // call stops its ringback tone through the sound service.
                if (session.isIncoming()) {
                    ((Engine) Engine.getInstance()).
                            getLordedexMeMediaRoutingService().stopRingTone();
                    // A dial number containing "gid" marks a group call. Setting CALL_SCREEN_STATE
                    // to 4 matches the value that checkIsIncomingCallIsConfAndUserIsIniciator
                    // stores for a conference.
                    if (session.getDialNumber().contains("gid")) {
                        MainLordedexMeActivity.getArguments().putInt(LordedexMeConstants.CALL_SCREEN_STATE, 4);
                    }
                } else {
                    ((Engine) Engine.getInstance()).getSoundService().stopRingBackTone();
                }
                broadcastUIEvent(new LordedexMeUIEventArgs(args.getSessionId(),
                        LordedexMeUIEventTypes.CONNECTED, session.getMediaType(),
                        args.getPhrase(), session.buildAVSessionUI()));
                // falls through
            case EARLY_MEDIA:
                LordedexMeMediaType.isAudioVideoType(mediaType);
                break;
            // The two timestamp log lines bracket the media type check and show how long RINGING
            // handling takes before the broadcast.
            case RINGING:
                LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent RINGING Session iD = " + session.getId());
                LordedexMeLog.i(TAG, "!!!!!Ringing start " + System.currentTimeMillis());
                LordedexMeMediaType.isAudioVideoType(mediaType);
                LordedexMeLog.i(TAG, "!!!!!Ringing stop" + System.currentTimeMillis());
                broadcastUIEvent(new LordedexMeUIEventArgs(args.getSessionId(),
                        LordedexMeUIEventTypes.RINGING, session.getMediaType(),
                        args.getPhrase(), session.buildAVSessionUI()));
                break;
            case INFO:
                LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent INFO Session iD = " + session.getId());
                LordedexMeMediaType.isAudioVideoType(mediaType);

                broadcastUIEvent(new LordedexMeUIEventArgs(args.getSessionId(),
                        LordedexMeUIEventTypes.INFO, session.getMediaType(),
                        args.getPhrase(), session.buildAVSessionUI()));
                break;
            // INPROGRESS shares the OUTGOING handling: for audio/video sessions that are not
            // isWasFake, it stops the busy tone, routes audio for an outgoing call, starts
            // ringback, takes the power lock and broadcasts OUTGOING.
            case INPROGRESS:
            case OUTGOING:
                LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent OUTGOING Session iD = " + session.getId());
                if (LordedexMeMediaType.isAudioVideoType(mediaType)) {
                    if (!session.isWasFake()) {
                        ((Engine) Engine.getInstance()).getLordedexMeMediaRoutingService().stopBusyTone();
                        ((Engine) Engine.getInstance()).getLordedexMeMediaRoutingService().routOutgoing();
                        ((Engine) Engine.getInstance()).getSoundService().startRingBackTone();
                        // The power lock taken here is released by the teardown cases (BUSY,
                        // FAILED, TERMINATED and the others) when the call ends.
                        LordedexMeMainApplication.acquirePowerLock();

                        LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent OUTGOING broadcastUIEvent Session iD = " + session.getId());
                        broadcastUIEvent(new LordedexMeUIEventArgs(args.getSessionId(),
                                LordedexMeUIEventTypes.OUTGOING, session.getMediaType(),
                                args.getPhrase(), session.buildAVSessionUI()));
                    }
                }
                break;
            // For audio/video media: stop the busy tone, route for an incoming call, store the
            // session id for the main activity, and either ring or, when this user started the
            // conference, accept at once. The call screen is shown in both cases.
            case INCOMING: {
                LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent INCOMING Session iD = " + session.getId());
                if (LordedexMeMediaType.isAudioVideoType(mediaType)) {
                    LordedexMeLog.i(TAG, "Native Incoming !!!!!!!!!!" + session);

                    if (session != null) {
                        ((Engine) Engine.getInstance()).
                                getLordedexMeMediaRoutingService().stopBusyTone();

                        ((Engine) Engine.getInstance()).
                                getLordedexMeMediaRoutingService().routIncoming();
                        // The main activity's arguments carry the session id, so the call screen
                        // can find this session.
                        MainLordedexMeActivity.getArguments().putString("com.zalrebex.lordedex.AV_SESSION_ID", args.getSessionId());
                        // If the helper already accepted a conference this user started, there is
                        // no ringtone, power lock or INCOMING broadcast, and the screen state
                        // stays at the helper's 4 instead of 0.
                        if (!checkIsIncomingCallIsConfAndUserIsIniciator(session)) {
                            MainLordedexMeActivity.getArguments().putInt(LordedexMeConstants.CALL_SCREEN_STATE, 0);
                            ((Engine) Engine.getInstance()).getLordedexMeMediaRoutingService().initRingToneSound(R.raw.rington);
                            ((Engine) Engine.getInstance()).getLordedexMeMediaRoutingService().startRingTone();
                            // Held while ringing; the teardown cases release it.
                            LordedexMeMainApplication.acquirePowerLock();
                            broadcastUIEvent(new LordedexMeUIEventArgs(args.getSessionId(),
                                    LordedexMeUIEventTypes.INCOMING, session.getMediaType(),
                                    args.getPhrase(), session.buildAVSessionUI()));
                        }
                        ((Engine) Engine.getInstance()).getScreenService().showCallScreen();
                    }
                }
            }
            break;
            // A timeout tears down audio/video sessions only: release the session, stop all tones,
            // play the call-drop sound, route as terminated, clear the keyguard-dismiss flag and
            // release the power lock. The UI broadcast is sent for every media type.
            case REQUEST_TIME_OUT: {
                LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent REQUEST_TIME_OUT Session iD = " + session.getId());
                if (LordedexMeMediaType.isAudioVideoType(mediaType)) {
                    LordedexMeLog.i("LordedexMeAVSession_log_remove", "pre_remove_9 " + session.getId());
                    LordedexMeLog.i("HANG_UP_CALL_L", "  REQUEST_TIME_OUT  " + session.getId());
                    // After this call the local session reference is still used to build the UI
                    // payload of the broadcast below.
                    LordedexMeAVSession.closeAndReleaseSession(session);
                    ((Engine) Engine.getInstance()).getSoundService().stopRingBackTone();
                    ((Engine) Engine.getInstance()).
                            getLordedexMeMediaRoutingService().stopRingTone();
                    ((Engine) Engine.getInstance()).
                            getLordedexMeMediaRoutingService().stopOnHoldSound();
                    ((Engine) Engine.getInstance()).getLordedexMeMediaRoutingService().initCallEndSound(R.raw.call_drop);
                    ((Engine) Engine.getInstance()).getLordedexMeMediaRoutingService().startEndCallSound();
                    ((Engine) Engine.getInstance()).getLordedexMeMediaRoutingService().routTerminated();
                    // Drops FLAG_DISMISS_KEYGUARD from the main activity window, if one exists, so
                    // the lock screen is no longer dismissed once the call is gone.
                    if (Engine.getInstance().getMainActivity() != null) {
                        Engine.getInstance().getMainActivity().getWindow().
                                clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                    }
                    LordedexMeMainApplication.releasePowerLock();
                }
                broadcastUIEvent(new LordedexMeUIEventArgs(args.getSessionId(),
                        LordedexMeUIEventTypes.REQUEST_TIME_OUT, session.getMediaType(),
                        args.getPhrase(), session.buildAVSessionUI()));
            }
            break;
            // BUSY releases the session and the power lock for every media type. Only audio/video
            // calls switch from ring tones to the busy tone.
            case BUSY:
                LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent BUSY Session iD = " + session.getId());
                LordedexMeLog.i("LordedexMeAVSession_log_remove", "pre_remove_7 " + session.getId());
                LordedexMeLog.i("HANG_UP_CALL_L", "  BUSY  " + session.getId());
                LordedexMeAVSession.closeAndReleaseSession(session);
                if (LordedexMeMediaType.isAudioVideoType(mediaType)) {
                    ((Engine) Engine.getInstance()).getSoundService().stopRingBackTone();
                    ((Engine) Engine.getInstance()).
                            getLordedexMeMediaRoutingService().stopRingTone();
                    ((Engine) Engine.getInstance()).getLordedexMeMediaRoutingService().startBusyTone();
                }
                LordedexMeMainApplication.releasePowerLock();
                broadcastUIEvent(new LordedexMeUIEventArgs(args.getSessionId(),
                        LordedexMeUIEventTypes.BUSY, session.getMediaType(),
                        args.getPhrase(), session.buildAVSessionUI()));
                break;
            // Teardown with every tone stopped. The call-drop sound plays only for sessions that
            // are not local calls.
            case INCOMPLETEADDRESS:
                LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent INCOMPLETEADDRESS Session iD = " + session.getId());
                LordedexMeLog.i("LordedexMeAVSession_log_remove", "pre_remove_2 " + session.getId());
                LordedexMeLog.i("HANG_UP_CALL_L", "  INCOMPLETEADDRESS  " + session.getId());
                LordedexMeAVSession.closeAndReleaseSession(session);
                ((Engine) Engine.getInstance()).getLordedexMeMediaRoutingService().stopBusyTone();
                ((Engine) Engine.getInstance()).
                        getLordedexMeMediaRoutingService().stopRingTone();
                ((Engine) Engine.getInstance()).getSoundService().stopRingBackTone();
                ((Engine) Engine.getInstance()).
                        getLordedexMeMediaRoutingService().stopOnHoldSound();
                if (session != null && !session.isLocalCall()) {
                    ((Engine) Engine.getInstance()).getLordedexMeMediaRoutingService().initCallEndSound(R.raw.call_drop);
                    ((Engine) Engine.getInstance()).getLordedexMeMediaRoutingService().startEndCallSound();
                }
                ((Engine) Engine.getInstance()).getLordedexMeMediaRoutingService().routTerminated();
                LordedexMeMainApplication.releasePowerLock();
                broadcastUIEvent(new LordedexMeUIEventArgs(args.getSessionId(),
                        LordedexMeUIEventTypes.INCOMPLETEADDRESS, session.getMediaType(),
                        args.getPhrase(), session.buildAVSessionUI()));
                break;
            // Teardown like FAILED, but the UI event depends on direction:
            // CLOSE_ANSWERING_OUTGOING for outgoing sessions and CLOSE_ANSWERING_INCOMING
            // otherwise.
            case CLOSE_ANSWERING:
                LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent CLOSE_ANSWERING Session iD = " + session.getId());
                LordedexMeLog.i("LordedexMeAVSession_log_remove", "pre_remove_3 " + session.getId());
                LordedexMeLog.i("HANG_UP_CALL_L", "  CLOSE_ANSWERING  " + session.getId());
                LordedexMeAVSession.closeAndReleaseSession(session);
                ((Engine) Engine.getInstance()).
                        getLordedexMeMediaRoutingService().stopRingTone();
                ((Engine) Engine.getInstance()).getSoundService().stopRingBackTone();
                ((Engine) Engine.getInstance()).getLordedexMeMediaRoutingService().initCallEndSound(R.raw.call_drop);
                ((Engine) Engine.getInstance()).getLordedexMeMediaRoutingService().startEndCallSound();
                ((Engine) Engine.getInstance()).
                        getLordedexMeMediaRoutingService().stopOnHoldSound();
                ((Engine) Engine.getInstance()).getLordedexMeMediaRoutingService().routTerminated();
                LordedexMeMainApplication.releasePowerLock();
                if (session != null) {
                    if (session.isOutgoing()) {
                        broadcastUIEvent(new LordedexMeUIEventArgs(args.getSessionId(),
                                LordedexMeUIEventTypes.CLOSE_ANSWERING_OUTGOING, session.getMediaType(),
                                args.getPhrase(), session.buildAVSessionUI()));
                    } else {
                        broadcastUIEvent(new LordedexMeUIEventArgs(args.getSessionId(),
                                LordedexMeUIEventTypes.CLOSE_ANSWERING_INCOMING, session.getMediaType(),
                                args.getPhrase(), session.buildAVSessionUI()));
                    }
                }
                break;
            // Teardown with the call-drop sound, then a CLOSE_CALL_RESULT broadcast for the
            // session.
            case CLOSE_CALL_RESULT:
                LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent CLOSE_CALL_RESULT Session iD = " + session.getId());
                LordedexMeLog.i("LordedexMeAVSession_log_remove", "pre_remove_4 " + session.getId());
                LordedexMeLog.i("HANG_UP_CALL_L", "  CLOSE_CALL_RESULT  " + session.getId());
                LordedexMeAVSession.closeAndReleaseSession(session);
                ((Engine) Engine.getInstance()).
                        getLordedexMeMediaRoutingService().stopRingTone();
                ((Engine) Engine.getInstance()).getSoundService().stopRingBackTone();
                ((Engine) Engine.getInstance()).getLordedexMeMediaRoutingService().initCallEndSound(R.raw.call_drop);
                ((Engine) Engine.getInstance()).getLordedexMeMediaRoutingService().startEndCallSound();
                ((Engine) Engine.getInstance()).
                        getLordedexMeMediaRoutingService().stopOnHoldSound();
                ((Engine) Engine.getInstance()).getLordedexMeMediaRoutingService().routTerminated();
                LordedexMeMainApplication.releasePowerLock();
                if (session != null) {
                    broadcastUIEvent(new LordedexMeUIEventArgs(args.getSessionId(),
                            LordedexMeUIEventTypes.CLOSE_CALL_RESULT, session.getMediaType(),
                            args.getPhrase(), session.buildAVSessionUI()));
                }
                break;
            // Full teardown: release the session, stop the busy tone, ringtone, ringback and hold
            // sound, play the call-drop sound, route as terminated and release the power lock
            // before telling the UI.
            case FAILED:
                LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent FAILED Session iD = " + session.getId());
                LordedexMeLog.i("LordedexMeAVSession_log_remove", "pre_remove_5 " + session.getId());
                LordedexMeLog.i("HANG_UP_CALL_L", "  FAILED  " + session.getId());
                LordedexMeAVSession.closeAndReleaseSession(session);
                ((Engine) Engine.getInstance()).getLordedexMeMediaRoutingService().stopBusyTone();
                ((Engine) Engine.getInstance()).
                        getLordedexMeMediaRoutingService().stopRingTone();
                ((Engine) Engine.getInstance()).getSoundService().stopRingBackTone();
                ((Engine) Engine.getInstance()).getLordedexMeMediaRoutingService().initCallEndSound(R.raw.call_drop);
                ((Engine) Engine.getInstance()).getLordedexMeMediaRoutingService().startEndCallSound();
                ((Engine) Engine.getInstance()).
                        getLordedexMeMediaRoutingService().stopOnHoldSound();
                ((Engine) Engine.getInstance()).getLordedexMeMediaRoutingService().routTerminated();
                LordedexMeMainApplication.releasePowerLock();
                broadcastUIEvent(new LordedexMeUIEventArgs(args.getSessionId(),
                        LordedexMeUIEventTypes.FAILED, session.getMediaType(),
                        args.getPhrase(), session.buildAVSessionUI()));
                break;
            // Handled exactly like FAILED, but broadcast as NO_AUDIO so the UI can tell the two
            // apart.
            case NO_AUDIO:
                LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent NO_AUDIO Session iD = " + session.getId());
                LordedexMeLog.i("LordedexMeAVSession_log_remove", "pre_remove_6 " + session.getId());
                LordedexMeLog.i("HANG_UP_CALL_L", "  NO_AUDIO  " + session.getId());
                LordedexMeAVSession.closeAndReleaseSession(session);
                ((Engine) Engine.getInstance()).getLordedexMeMediaRoutingService().stopBusyTone();
                ((Engine) Engine.getInstance()).
                        getLordedexMeMediaRoutingService().stopRingTone();
                ((Engine) Engine.getInstance()).getSoundService().stopRingBackTone();
                ((Engine) Engine.getInstance()).getLordedexMeMediaRoutingService().initCallEndSound(R.raw.call_drop);
                ((Engine) Engine.getInstance()).getLordedexMeMediaRoutingService().startEndCallSound();
                ((Engine) Engine.getInstance()).
                        getLordedexMeMediaRoutingService().stopOnHoldSound();
                ((Engine) Engine.getInstance()).getLordedexMeMediaRoutingService().routTerminated();
                LordedexMeMainApplication.releasePowerLock();
                broadcastUIEvent(new LordedexMeUIEventArgs(args.getSessionId(),
                        LordedexMeUIEventTypes.NO_AUDIO, session.getMediaType(),
                        args.getPhrase(), session.buildAVSessionUI()));
                break;
            // Only forwarded to the UI; no tone or routing change.
            case AUDIO:
                LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent AUDIO Session iD = " + session.getId());
                broadcastUIEvent(new LordedexMeUIEventArgs(args.getSessionId(),
                        LordedexMeUIEventTypes.AUDIO, session.getMediaType(),
                        args.getPhrase(), session.buildAVSessionUI()));
                break;
            // TERMWAIT shares the TERMINATED teardown and is broadcast as TERMINATED. As with
            // INCOMPLETEADDRESS, the call-drop sound is skipped for local calls.
            case TERMWAIT:
            case TERMINATED:
                LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent TERMINATED Session iD = " + session.getId());
                LordedexMeLog.i("LordedexMeAVSession_log_remove", "pre_remove_1 " + session.getId());
                LordedexMeLog.i("HANG_UP_CALL_L", "  TERMINATED  " + session.getId());
                LordedexMeAVSession.closeAndReleaseSession(session);
                ((Engine) Engine.getInstance()).getLordedexMeMediaRoutingService().stopBusyTone();
                ((Engine) Engine.getInstance()).
                        getLordedexMeMediaRoutingService().stopRingTone();
                ((Engine) Engine.getInstance()).getSoundService().stopRingBackTone();
                ((Engine) Engine.getInstance()).
                        getLordedexMeMediaRoutingService().stopOnHoldSound();
                if (session != null && !session.isLocalCall()) {
                    ((Engine) Engine.getInstance()).getLordedexMeMediaRoutingService().initCallEndSound(R.raw.call_drop);
                    ((Engine) Engine.getInstance()).getLordedexMeMediaRoutingService().startEndCallSound();
                }
                ((Engine) Engine.getInstance()).getLordedexMeMediaRoutingService().routTerminated();
                LordedexMeMainApplication.releasePowerLock();
                broadcastUIEvent(new LordedexMeUIEventArgs(args.getSessionId(),
                        LordedexMeUIEventTypes.TERMINATED, session.getMediaType(),
                        args.getPhrase(), session.buildAVSessionUI()));
                break;
            // The active-call notification is cancelled first, then the session is released and
            // the call-drop sound plays before the NOCREDIT broadcast.
            case NOCREDIT:
                ((Engine) Engine.getInstance()).cancelAVCallNotif();
                ((Engine) Engine.getInstance()).getSoundService().stopRingBackTone();
                LordedexMeLog.i("LordedexMeAVSession_log_remove", "pre_remove_8 " + session.getId());
                LordedexMeLog.i("HANG_UP_CALL_L", "  NOCREDIT  " + session.getId());
                LordedexMeAVSession.closeAndReleaseSession(session);
                ((Engine) Engine.getInstance()).getLordedexMeMediaRoutingService().initCallEndSound(R.raw.call_drop);
                ((Engine) Engine.getInstance()).getLordedexMeMediaRoutingService().startEndCallSound();
                ((Engine) Engine.getInstance()).
                        getLordedexMeMediaRoutingService().stopOnHoldSound();
                ((Engine) Engine.getInstance()).getLordedexMeMediaRoutingService().routTerminated();
                LordedexMeMainApplication.releasePowerLock();
                broadcastUIEvent(new LordedexMeUIEventArgs(args.getSessionId(),
                        LordedexMeUIEventTypes.NOCREDIT, session.getMediaType(),
                        args.getPhrase(), session.buildAVSessionUI()));
                break;
            // Status phrases are only logged; no UI event is sent.
            case RTMP_STATUS_EVENT_ACTIVITY:
                LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent RTMP_STATUS_EVENT_ACTIVITY = " + args.getPhrase());
                break;
            case RESULT_CALL:
                LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent RESULT_CALL Session iD = " + session.getId());
                broadcastUIEvent(new LordedexMeUIEventArgs(args.getSessionId(),
                        LordedexMeUIEventTypes.RESULT_CALL, session.getMediaType(),
                        args.getPhrase(), session.buildAVSessionUI()));
                break;
            // Same shape as REQUEST_TIME_OUT: teardown only for audio/video media, with the UI
            // broadcast always sent.
            case NOT_FOUND:
                LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent NOT_FOUND Session iD = " + session.getId());
                if (LordedexMeMediaType.isAudioVideoType(mediaType)) {
                    LordedexMeLog.i("LordedexMeAVSession_log_remove", "pre_remove_10 " + session.getId());
                    LordedexMeLog.i("HANG_UP_CALL_L", "  NOT_FOUND  " + session.getId());
                    LordedexMeAVSession.closeAndReleaseSession(session);
                    ((Engine) Engine.getInstance()).getSoundService().stopRingBackTone();
                    ((Engine) Engine.getInstance()).
                            getLordedexMeMediaRoutingService().stopRingTone();
                    ((Engine) Engine.getInstance()).
                            getLordedexMeMediaRoutingService().stopOnHoldSound();
                    ((Engine) Engine.getInstance()).getLordedexMeMediaRoutingService().initCallEndSound(R.raw.call_drop);
                    ((Engine) Engine.getInstance()).getLordedexMeMediaRoutingService().startEndCallSound();
                    ((Engine) Engine.getInstance()).getLordedexMeMediaRoutingService().routTerminated();
                    if (Engine.getInstance().getMainActivity() != null) {
                        Engine.getInstance().getMainActivity().getWindow().
                                clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                    }
                    LordedexMeMainApplication.releasePowerLock();
                }
                broadcastUIEvent(new LordedexMeUIEventArgs(args.getSessionId(),
                        LordedexMeUIEventTypes.NOT_FOUND, session.getMediaType(),
                        args.getPhrase(), session.buildAVSessionUI()));
                break;
            // Same shape as NOT_FOUND and REQUEST_TIME_OUT, broadcast as UNAVAILABLE.
            case UNAVAILABLE:
                LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent UNAVAILABLE Session iD = " + session.getId());
                if (LordedexMeMediaType.isAudioVideoType(mediaType)) {
                    LordedexMeLog.i("LordedexMeAVSession_log_remove", "pre_remove_11 " + session.getId());
                    LordedexMeLog.i("HANG_UP_CALL_L", "  UNAVAILABLE  " + session.getId());
                    LordedexMeAVSession.closeAndReleaseSession(session);
                    ((Engine) Engine.getInstance()).getSoundService().stopRingBackTone();
                    ((Engine) Engine.getInstance()).
                            getLordedexMeMediaRoutingService().stopRingTone();
                    ((Engine) Engine.getInstance()).
                            getLordedexMeMediaRoutingService().stopOnHoldSound();
                    ((Engine) Engine.getInstance()).getLordedexMeMediaRoutingService().initCallEndSound(R.raw.call_drop);
                    ((Engine) Engine.getInstance()).getLordedexMeMediaRoutingService().startEndCallSound();
                    ((Engine) Engine.getInstance()).getLordedexMeMediaRoutingService().routTerminated();
                    if (Engine.getInstance().getMainActivity() != null) {
                        Engine.getInstance().getMainActivity().getWindow().
                                clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                    }
                    LordedexMeMainApplication.releasePowerLock();
                }
                broadcastUIEvent(new LordedexMeUIEventArgs(args.getSessionId(),
                        LordedexMeUIEventTypes.UNAVAILABLE, session.getMediaType(),
                        args.getPhrase(), session.buildAVSessionUI()));
                break;
            // The hold sound is stopped once this side's hold is confirmed.
            case LOCAL_HOLD_OK:
                LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent LOCAL_HOLD_OK Session iD = " + session.getId());
                ((Engine) Engine.getInstance()).getLordedexMeMediaRoutingService().stopOnHoldSound();
                broadcastUIEvent(new LordedexMeUIEventArgs(args.getSessionId(),
                        LordedexMeUIEventTypes.LOCAL_HOLD_OK, session.getMediaType(),
                        args.getPhrase(), session.buildAVSessionUI()));
                break;
            case LOCAL_RESUME_OK:
                LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent LOCAL_RESUME_OK Session iD = " + session.getId());
                // When this side resumes but the remote side still holds the call, the hold sound
                // is restarted so the user hears that the call is still on hold.
                if (session.isRemoteHeld()) {
                    ((Engine) Engine.getInstance()).getLordedexMeMediaRoutingService().initOnHoldSound(R.raw.hold);
                    ((Engine) Engine.getInstance()).getLordedexMeMediaRoutingService().startOnHoldSound();
                }
                broadcastUIEvent(new LordedexMeUIEventArgs(args.getSessionId(),
                        LordedexMeUIEventTypes.LOCAL_RESUME_OK, session.getMediaType(),
                        args.getPhrase(), session.buildAVSessionUI()));
                break;
            case REMOTE_HOLD:
                LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent REMOTE_HOLD Session iD = " + session.getId());
                // The remote-hold sound plays only when this side has not also put the call on
                // hold. LOCAL_HOLD_OK stops that sound.
                if (!session.isLocalHeld()) {
                    ((Engine) Engine.getInstance()).getLordedexMeMediaRoutingService().initOnHoldSound(R.raw.hold);
                    ((Engine) Engine.getInstance()).getLordedexMeMediaRoutingService().startOnHoldSound();
                }
                broadcastUIEvent(new LordedexMeUIEventArgs(args.getSessionId(),
                        LordedexMeUIEventTypes.REMOTE_HOLD, session.getMediaType(),
                        args.getPhrase(), session.buildAVSessionUI()));


                break;
            // The remote side resumed, so the hold sound stops.
            case REMOTE_RESUME:
                LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent REMOTE_RESUME Session iD = " + session.getId());
                ((Engine) Engine.getInstance()).getLordedexMeMediaRoutingService().stopOnHoldSound();
                broadcastUIEvent(new LordedexMeUIEventArgs(args.getSessionId(),
                        LordedexMeUIEventTypes.REMOTE_RESUME, session.getMediaType(),
                        args.getPhrase(), session.buildAVSessionUI()));
                break;
            case VIDEO_ON:
                LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent VIDEO_ON = " + args.getPhrase());
                broadcastUIEvent(new LordedexMeUIEventArgs(args.getSessionId(),
                        LordedexMeUIEventTypes.VIDEO_ON, session.getMediaType(),
                        args.getPhrase(), session.buildAVSessionUI()));
                break;
        }
    }

    /**
     * Wraps UI event args in an ACTION_UI_EVENT intent and sends it as a broadcast. All call-state
     * changes from handleInviteEvent reach the screens this way.
     */
    private void broadcastUIEvent(LordedexMeUIEventArgs args) {
        if (args.getEventType().equals(LordedexMeUIEventTypes.RINGING)) {
            LordedexMeLog.e("sadasd", "ASdasd");
        }
        Intent intent = new Intent("com.zalrebex.lordedex.ACTION_UI_EVENT");
        intent.putExtra(LordedexMeUIEventArgs.EXTRA_EMBEDDED, args);
        // setPackage limits delivery to receivers in this app's package.
        intent.setPackage(LordedexMeApplication.getContext().getPackageName());
        LordedexMeApplication.getContext().sendBroadcast(intent);
    }

    /**
     * True only when a ConversationActivity instance exists and the top activity of the most
     * recent task has the ConversationActivity class name. Missing task info or a null top
     * activity gives false.
     */
    private boolean isConversationActivityInTop() {
        LordedexMeLog.i(TAG, "!!!!!currentActivity" + ((Engine) Engine.getInstance()).getCurrentActivity());
        ActivityManager am = (ActivityManager) LordedexMeApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Only the most recent task is checked, the same query mUnreadSmsReceiver uses for quick
        // chat.
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        return ConversationActivity.getInstance() != null && taskInfo != null && !taskInfo.isEmpty()
                && taskInfo.get(0).topActivity != null
                && ConversationActivity.class.getName().equals(taskInfo.get(0).topActivity.getClassName());
    }

    /**
     * Returns true, after accepting the call, when the incoming session is a group call started by
     * the current user. For every other session it returns false and changes nothing.
     */
    private boolean checkIsIncomingCallIsConfAndUserIsIniciator(LordedexMeAVSession session) {
        // Group calls carry "gid" in the dial number; the part after the first "/" is stored as
        // the conference group name.
        if (session.getDialNumber().contains("gid")) {
            // For example "u1-gid/sales" splits into "u1-gid" and "sales". A number without "/"
            // gives one element and skips the block.
            String[] dialNumberList = session.getDialNumber().split("/");

            if (dialNumberList.length > 1) {
                ((Engine) Engine.getInstance()).getConfigurationService().putString("com.zalrebex.lordedex.CONFERENCE_CALL_GROUP_NAME", dialNumberList[1]);
                // A conference started by this user is accepted right away
                String username = ((Engine) Engine.getInstance()).getConfigurationService().getString("IDENTITY_USERNAME.com.beint.lordedex.core.c.b", "");
                // An empty stored username never matches, so a conference is not accepted when no
                // identity is saved. For example, username "u1" matches "u1-gid".
                if (!username.isEmpty() && dialNumberList[0].contains(username)) {
                    // Sets the same screen state 4 that CONNECTED sets for group calls, and the
                    // INCOMING case skips its state 0 when this returns true.
                    MainLordedexMeActivity.getArguments().putInt(LordedexMeConstants.CALL_SCREEN_STATE, 4);
                    session.acceptCall();
                    return true;
                }
            }
        }
        // Non-group calls, group numbers without "/" and conferences started by others all ring
        // normally.
        return false;
    }
}
