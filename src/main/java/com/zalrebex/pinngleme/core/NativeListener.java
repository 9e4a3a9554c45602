/*
 * Declares the callbacks the core asks the host app for: a native-service check, launching a
 * wake-up screen for an invite, and handling received broadcast intents.
 */
package com.zalrebex.pinngleme.core;

import android.content.Context;
import android.content.Intent;

import com.zalrebex.pinngleme.core.events.LordedexMeInviteEventArgs;

public interface NativeListener { 
	public boolean isRuningNativeService();
	public void startWakeUpActivity(LordedexMeInviteEventArgs args);
	public void mRegistrationReceiver(Context context, Intent intent);
	public void mInviteReceiver(Context context, Intent intent);
	public void mUnreadSmsReceiver(Context context, Intent intent);
	public void missedPushNotify(Context applicationContext, Intent intent);
}
