/*
 * Broadcast receiver that only logs: every onReceive call is noted, and for the system's
 * outgoing-call action the dialled number from the PHONE_NUMBER extra is logged too.
 */
package com.zalrebex.lordedex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

public class DialBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LordedexMeLog.v("DileBroadCastReceiver", "In onReceive()");

        if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
            LordedexMeLog.v("DialBroadcast Receiver", "Number is: " + intent.getStringExtra("android.intent.extra.PHONE_NUMBER"));
        }

    }
}
