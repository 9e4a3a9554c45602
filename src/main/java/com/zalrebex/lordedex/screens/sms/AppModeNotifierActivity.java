/*
 * Base activity that counts started instances across all subclasses and tells the signalling
 * server whether the app is in foreground or background mode. The first instance to start sends
 * online, and the last to stop sends offline. While started, each instance registers a receiver
 * for the app's ACTION_UI_EVENT broadcasts. When a broadcast carries an INCOMING event, the
 * receiver opens CallingFragmentActivity. onStart registers the receiver and increments the
 * counter; onStop undoes both.
 */
package com.zalrebex.lordedex.screens.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.zalrebex.lordedex.AbstractLordedexMeActivity;
import com.zalrebex.lordedex.screens.CallingFragmentActivity;
import com.zalrebex.lordedex.utils.EngineServices;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.events.LordedexMeUIEventArgs;
import com.zalrebex.pinngleme.core.events.LordedexMeUIEventTypes;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

public class AppModeNotifierActivity extends AbstractLordedexMeActivity implements EngineServices {
    private static final String TAG = AppModeNotifierActivity.class.getCanonicalName();
    /**
     * Static, so it counts every started instance. With A started (1, online), B started (2), A
     * stopped (1) and B stopped (0, offline), only the edges 0→1 and 1→0 reach the server.
     */
    private static int inst = 0;
    /**
     * The call receiver registered in onStart, unregistered in onStop.
     */
    private BroadcastReceiver callReceiver;

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        LordedexMeLog.i(TAG, "!!!!!!!!LOW MEMORY!!!!!!!!");
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void onDestroy() {
        super.onDestroy();

    }

    protected void onStart() {
        try {
            super.onStart();

            BroadcastReceiver callReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.i("CALL_RECEIVER_DEBUG", "CALL DETECTED");

                    // The event arrives parcelled under EXTRA_EMBEDDED; broadcasts without it are
                    // ignored.
                    LordedexMeUIEventArgs lordedexMeUIEventArgs = (LordedexMeUIEventArgs) intent.getParcelableExtra(LordedexMeUIEventArgs.EXTRA_EMBEDDED);
                    if (lordedexMeUIEventArgs == null) {
                        return;
                    }
                    // Only INCOMING events open the call screen; every other event type is dropped
                    // here.
                    if (lordedexMeUIEventArgs.getEventType() == LordedexMeUIEventTypes.INCOMING) {
                        Intent outIntent = new Intent(LordedexMeApplication.getContext(), CallingFragmentActivity.class);
                        try {
                            // NEW_TASK lets the intent built on the application context start an
                            // activity; CLEAR_TOP removes activities above an existing
                            // CallingFragmentActivity instead of stacking another.
                            outIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            outIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            LordedexMeLog.i(TAG, "!!!!!showCallScreen ");
                            startActivity(outIntent);
                        } catch (Exception ex) {
                            LordedexMeLog.e(TAG, ex.getMessage(), ex);
                        }
                    }
                }
            };

            IntentFilter filter = new IntentFilter("com.zalrebex.lordedex.ACTION_UI_EVENT");
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from inside the app.
            ContextCompat.registerReceiver(this, callReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
            // Stored only after registration succeeds, so onStop unregisters exactly what was
            // registered.
            this.callReceiver = callReceiver;

            if (++inst == 1) {
                userIsOnline();
            }
        } catch (IllegalArgumentException exx) {
        }
    }

    protected void onStop() {
        super.onStop();
        // Cleared after unregistering, so a second onStop without a new onStart does not
        // unregister twice.
        if (callReceiver != null) {
            unregisterReceiver(callReceiver);
            callReceiver = null;
        }

        if (--inst == 0) {
            userIsOffline();
        }
    }

    private void userIsOnline() {
        // Going online triggers a contact change check, then reports foreground mode (false) to
        // the server.
        getEngine().getContactService().checkForChanges();
        getSignallingService().sendBkgModeToServer(false);
    }

    private void userIsOffline() {
        getSignallingService().sendBkgModeToServer(true);
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
    }
}
