/*
 * Handles the mark-as-read action from a message notification. For the exact action string it
 * marks the conversation named by the "jid" extra read through the base class. It then cancels the
 * notification whose id is the jid's hashCode.
 */
package com.zalrebex.lordedex.notification.broadcastreceiver;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

public class NotificationReadMsgReceiver extends MsgBroadcastReceiver {

    private final String TAG = NotificationReadMsgReceiver.class.getCanonicalName();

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

                    // The action string is compared exactly. Any other action goes straight to the
                    // cancel step.
                    if (action.equals("com.zalrebex.lordedex.ACTION_LEARN_MESSAGE")) {

                        LordedexMeLog.d(TAG, "onReceive, action is ACTION_READ");
                        updateAllMessagesByJid(context, jid);
                    }
                }

                // Uses the same id scheme as the reply receiver: the jid's hashCode identifies the
                // notification to cancel.
                if (jid != null) {
                    LordedexMeLog.d(TAG, "onReceive, jidHash = " + jid.hashCode());
                    NotificationManagerCompat.from(context).cancel(jid.hashCode());
                }
            }
        }
    }
}
