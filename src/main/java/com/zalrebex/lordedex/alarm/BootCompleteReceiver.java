/*
 * Logs each broadcast it receives and, for the boot-completed action, only writes a further debug
 * line, so no alarm is scheduled at boot. The lifecycle-named methods are plain methods rather
 * than receiver callbacks; they only log and run only if called directly.
 */
package com.zalrebex.lordedex.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

public class BootCompleteReceiver extends BroadcastReceiver {
	private String TAG = "BootCompleteReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG,"receive");
		String action = intent.getAction();
		
		
		// The action is compared without regard to case.
		if (action.equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)) 
		{
			LordedexMeLog.d(TAG, "not if ACTION_BOOT_COMPLETED");
		}

	}

	public void onResume(Context context) {
		LordedexMeLog.d(TAG,"resume");
	}

	public void onPause(Context context) {
		LordedexMeLog.d(TAG,"pause");
	}

	public void onStop(Context context) {
		Log.d("BROADCAST","stop");
		LordedexMeLog.d(TAG,"stop");
	}

	public void onDestroy(Context context) 
	{	
		LordedexMeLog.d(TAG,"destroy");
	}

}
