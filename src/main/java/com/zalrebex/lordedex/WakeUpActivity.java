package com.zalrebex.lordedex;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.events.LordedexMeEventArgs;
import com.zalrebex.pinngleme.core.events.LordedexMeInviteEventArgs;

/**
 * Started by NativeListenerIMP.startWakeUpActivity when a call invite arrives while no invite
 * receiver is registered. It turns the screen on over the lock screen and hands the invite in
 * EXTRA_EMBEDDED to the native listener's invite handling, as the invite broadcast would, then
 * closes.
 */
public class WakeUpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
        LordedexMeInviteEventArgs args = getIntent().getParcelableExtra(LordedexMeEventArgs.EXTRA_EMBEDDED);
        if (args != null) {
            Intent inviteIntent = new Intent("com.zalrebex.lordedex.ACTION_INVITE_EVENT");
            inviteIntent.putExtra(LordedexMeInviteEventArgs.EXTRA_EMBEDDED, args);
            inviteIntent.putExtra("sipCode", 0);
            LordedexMeApplication.getNativeListener().mInviteReceiver(this, inviteIntent);
        }
        finish();
    }
}
