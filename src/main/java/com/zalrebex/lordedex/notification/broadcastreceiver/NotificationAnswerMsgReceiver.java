/*
 * Handles the inline reply action from a message notification. It reads the typed text from the
 * RemoteInput result, sends it to the conversation named by the intent's "jid" extra, and marks
 * that conversation read through the base class. It then dismisses the notification. The
 * notification is cancelled under the jid's hashCode, so it is removed only if it was posted under
 * that same id.
 */
package com.zalrebex.lordedex.notification.broadcastreceiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.RemoteInput;

import com.zalrebex.pinngleme.core.services.impl.LordedexMeMessagingService;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

public class NotificationAnswerMsgReceiver extends MsgBroadcastReceiver {

    private static final String TAG = NotificationAnswerMsgReceiver.class.getCanonicalName();

    @Override
    public void onReceive(Context context, Intent intent) {
        LordedexMeLog.d(TAG, "onReceive, start");
        if(intent != null) {
            String jid = intent.getStringExtra("jid");
            LordedexMeLog.d(TAG, "onReceive, intent not null");
            LordedexMeLog.d(TAG, "onReceive, jid = " + jid);

            if (context != null) {

                String action = intent.getAction();
                if (action != null) {

                    LordedexMeLog.d(TAG, "onReceive, action is not null");

                    // Any other action skips sending but still reaches the cancel step below.
                    if (action.equals("com.zalrebex.lordedex.ACTION_ANSWER_MESSAGE")) {

                        LordedexMeLog.d(TAG, "onReceive, action is answer");

                        CharSequence charSequence = getMessageText(intent);

                        if (charSequence != null) {

                            String message = charSequence.toString();
                            LordedexMeLog.d(TAG, "onReceive, my answer is: " + message);

                            // A reply with no jid is dropped. The message is sent before the
                            // conversation is marked read, so the read update follows the outgoing
                            // packet.
                            if (jid != null) {
                                LordedexMeLog.d(TAG, "onReceive, answer sent to jid = " + jid);
                                LordedexMeMessagingService.getInstance().sendMessagePacket(jid, message, false);
                                updateAllMessagesByJid(context, jid);
                            }
                        }
                    }
                }

                // Runs whatever the action and even when no reply text arrived, so with a non-null
                // intent, context and jid the notification is always cancelled.
                if (jid != null) {
                    LordedexMeLog.d(TAG, "onReceive, jidHash = " + jid.hashCode());
                    NotificationManagerCompat.from(context).cancel(jid.hashCode());
                }
            }
        }
    }

    /**
     * Returns the text stored under "KEY_TEXT_REPLY" in the RemoteInput results. Returns null when
     * the intent carries no results or the bundle lacks that key.
     */
    private CharSequence getMessageText(Intent intent) {
        Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
        return remoteInput == null ? null : remoteInput.getCharSequence("KEY_TEXT_REPLY");
    }
}
