/*
 * A broadcast receiver whose onReceive ignores every broadcast.
 */
package com.zalrebex.lordedex.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
