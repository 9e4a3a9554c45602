/*
 * Service that turns call events into UI broadcasts and an in-call foreground notification. Each
 * start intent carries invite event arguments, and the service looks up the matching AV session,
 * stopping itself if none exists. For AUDIO or CONNECTED events it stops ringing tones as needed,
 * broadcasts a UI event for the app's screens and runs in the foreground with the in-call
 * notification.
 */
package com.zalrebex.lordedex;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zalrebex.lordedex.notification.LordedexNotificationManager;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.events.LordedexMeEventArgs;
import com.zalrebex.pinngleme.core.events.LordedexMeInviteEventArgs;
import com.zalrebex.pinngleme.core.events.LordedexMeUIEventArgs;
import com.zalrebex.pinngleme.core.events.LordedexMeUIEventTypes;
import com.zalrebex.pinngleme.core.signal.LordedexMeAVSession;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

public class CallForegroundService extends Service {
    private static final String TAG = CallForegroundService.class.getCanonicalName();

    @Override public IBinder onBind(Intent intent) {
        return null;
    }

    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        // With no extras there is nothing to act on. START_NOT_STICKY means a killed service is
        // not recreated for an empty start.
        if (intent == null || intent.getExtras() == null) {
            return START_NOT_STICKY;
        }
        LordedexMeInviteEventArgs args = intent.getParcelableExtra(LordedexMeEventArgs.EXTRA_EMBEDDED);
        if (args == null) {
            LordedexMeLog.e(TAG, "!!!!!Invalid event args");
            return START_NOT_STICKY;
        }
        LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent AV Session iD = " + args.getSessionId());
        LordedexMeAVSession s = LordedexMeAVSession.getSession(args.getSessionId());
        // A missing session means there is no call to show, so the foreground notification is
        // dropped and the service stops.
        if (s == null) {
            stopOnForegroundService();
            LordedexMeLog.i(TAG, "PING-PONG ERRORRRRRR !!!! OnRtmpEvent handleInviteEvent SESSION IS NULL");
            return START_NOT_STICKY;
        }
        LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent Session" + s);

        args.getMediaType();

        LordedexMeLog.e(TAG, "!!!!!Native invite: " + args.getEventType());
        // Only AUDIO and CONNECTED are handled. Any other event type falls through to the base
        // return without touching the notification or the UI.
        switch (args.getEventType()) {
            case AUDIO:
                LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent handleInviteEvent AUDIO Session iD = " + s.getId());
                broadcastUIEvent(new LordedexMeUIEventArgs(args.getSessionId(), LordedexMeUIEventTypes.AUDIO, s.getMediaType(), args.getPhrase(), s.buildAVSessionUI()));

                //for showing in call notification
                startOnForegroundService(LordedexNotificationManager.NOTIF_IN_CALL, ((Engine) Engine.getInstance()).getInCallCallNotification(R.drawable.call_notification_icon, getString(R.string.string_incall)));
                break;
            case CONNECTED:
                // Incoming calls stop the ringtone and outgoing ones stop the ringback tone. A
                // dial number containing "gid" marks a group call, whose screen state is set to 4
                // in the main activity's arguments.
                if (s.isIncoming()) {
                    Engine.getInstance().getLordedexMeMediaRoutingService().stopRingTone();
                    if (s.getDialNumber().contains("gid")) {
                        MainLordedexMeActivity.getArguments().putInt(LordedexMeConstants.CALL_SCREEN_STATE, 4);
                    }
                } else {
                    Engine.getInstance().getSoundService().stopRingBackTone();
                }
                //for showing in call notification
                startOnForegroundService(LordedexNotificationManager.NOTIF_IN_CALL, ((Engine) Engine.getInstance()).getInCallCallNotification(R.drawable.call_notification_icon, getString(R.string.string_incall)));
                broadcastUIEvent(new LordedexMeUIEventArgs(args.getSessionId(), LordedexMeUIEventTypes.CONNECTED, s.getMediaType(), args.getPhrase(), s.buildAVSessionUI()));
                break;
        }
        // Returns the base Service start mode for handled and unhandled events alike.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The broadcast is sticky and limited to this app's package, so a screen that registers after
     * the event still receives the latest UI event.
     */
    private void broadcastUIEvent(LordedexMeUIEventArgs args) {
        Intent intent = new Intent("com.zalrebex.lordedex.ACTION_UI_EVENT");
        intent.putExtra(LordedexMeUIEventArgs.EXTRA_EMBEDDED, args);
        intent.setPackage(LordedexMeApplication.getContext().getPackageName());
        LordedexMeApplication.getContext().sendStickyBroadcast(intent);
    }

    /**
     * For a group dial number such as "123gid/Friends", splitting on "/" gives ["123gid",
     * "Friends"], and "Friends" is stored as the conference group name. If the first part contains
     * the value stored under the identity username key, the call screen state is set to 4, the
     * call is accepted and true is returned; otherwise the result is false.
     */
    private boolean checkIsIncomingCallIsConfAndUserIsIniciator(LordedexMeAVSession s) {
        if (s.getDialNumber().contains("gid")) {
            String groupStringforParsing = s.getDialNumber();
            String[] arrayForGroupName = groupStringforParsing.split("/");
            if (arrayForGroupName.length > 1) {
                Engine.getInstance().getConfigurationService().putString("com.zalrebex.lordedex.CONFERENCE_CALL_GROUP_NAME", arrayForGroupName[1]);
                if (arrayForGroupName[0].contains(Engine.getInstance().getConfigurationService().getString("IDENTITY_USERNAME.com.beint.lordedex.core.c.b", ""))) {
                    MainLordedexMeActivity.getArguments().putInt(LordedexMeConstants.CALL_SCREEN_STATE , 4);
                    s.acceptCall();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Promotes the service to the foreground, showing the notification under the given id.
     */
    public void startOnForegroundService(int NOTIFICATION_ID, Notification notification) {

        LordedexMeLog.i(TAG, "startOnForegroundService OK");
        startForeground(NOTIFICATION_ID, notification);
    }

    /**
     * Removes the foreground notification (true) and stops the service.
     */
    private void stopOnForegroundService() {
        stopForeground(true);
        stopSelf();
    }
}
