/*
 * Starts NativeService whenever this receiver gets any broadcast, without checking the intent's
 * action or extras.
 */
package com.zalrebex.lordedex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootCompleteReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent i = new Intent(context, NativeService.class);
		context.startService(i);
	}

}
