/*
 * Shows a custom "connecting" toast near the bottom of the screen when app-wide notifications
 * arrive. The single instance is created eagerly when the class is initialised, and its private
 * constructor registers two NotificationCenter observers. One handles registration events and one
 * handles toast events. Each observer unwraps an Intent, reads parcelable event args from the
 * embedded extra and calls showCustomDurationToast. Open events pass true, which inflates and
 * shows the toast; registration success and close events pass false. The last toast built is kept
 * in a shared static field.
 */
package com.zalrebex.lordedex.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrebex.lordedex.LordedexMeMainApplication;
import com.zalrebex.lordedex.R;
import com.zalrebex.pinngleme.core.NotificationCenter;
import com.zalrebex.pinngleme.core.events.LordedexMeRegistrationEventArgs;
import com.zalrebex.pinngleme.core.events.LordedexMeToastEventArgs;
import com.zalrebex.pinngleme.core.events.LordedexMeUIEventArgs;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import kotlin.Unit;

public class ToastSingleTop {
    private static String TAG = ToastSingleTop.class.getCanonicalName();

    /**
     * Replaced on each call with isStart true, so it always refers to the most recently shown
     * toast.
     */
    private static Toast toast;

    private static final long durationMls = 7200000;

    private static CountDownTimer myTimer = null;

    /**
     * Built in the static initialiser, so any first use of the class registers both observers
     * before anything else runs.
     */
    private static final ToastSingleTop sInstance = new ToastSingleTop();

    private UIToastReceiver uiToastReceiver;

    private ToastSingleTop() {
        // Returns Unit.INSTANCE on every path because the callback is a Kotlin function returning
        // Unit.
        NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.ACTION_REGISTRATION_EVENT, (value) -> {
            // Any payload that is not an Intent, including null, is ignored.
            Intent intent = (value instanceof Intent) ? (Intent) value : null;
            if (intent == null) {
                return Unit.INSTANCE;
            }
            // Only the registration-changed action is handled; other actions fall through to the
            // final return.
            if ("com.zalrebex.lordedex.ACTION_REGISTRATION_CHANGED".equals(intent.getAction())) {
                LordedexMeRegistrationEventArgs args = intent.getParcelableExtra(LordedexMeUIEventArgs.EXTRA_EMBEDDED);
                LordedexMeLog.e(TAG, "event args");
                if (args == null) {
                    LordedexMeLog.e(TAG, "Invalid event args");
                    return Unit.INSTANCE;
                }

                LordedexMeLog.e(TAG, "event args value:" + args.toString());
                LordedexMeLog.e(TAG, "event args value event:" + args.getEventType());

                // Only REGISTRATION_OK reacts, and it passes false; every other event type is
                // ignored.
                switch (args.getEventType()) {
                    case REGISTRATION_OK:
                        showCustomDurationToast(false);
                        break;
                    default:
                        break;
                }
            }
            return Unit.INSTANCE;
        });

        uiToastReceiver = new UIToastReceiver();
        IntentFilter uiToastFilter = new IntentFilter();
        uiToastFilter.addAction(LordedexMeToastEventArgs.ACTION_TOAST_EVENT);
        // Same shape as the registration observer, but it reads toast event args for the toast
        // action.
        NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.ACTION_TOAST_EVENT, (value) -> {
            Intent intent = (value instanceof Intent) ? (Intent) value : null;
            if (intent == null) {
                return Unit.INSTANCE;
            }
            String action = intent.getAction();
            if (LordedexMeToastEventArgs.ACTION_TOAST_EVENT.equals(action)) {
                LordedexMeToastEventArgs args = intent.getParcelableExtra(LordedexMeUIEventArgs.EXTRA_EMBEDDED);
                LordedexMeLog.e(TAG, "event args");
                if (args == null) {
                    LordedexMeLog.e(TAG, "Invalid event args");
                    return Unit.INSTANCE;
                }

                LordedexMeLog.e(TAG, "event args value:" + args.toString());
                LordedexMeLog.e(TAG, "event args value event:" + args.getEventType());

                // OPEN_CONNECTING_TOAST passes true and CLOSE_CONNECTING_TOAST passes false; any
                // other type is ignored.
                switch (args.getEventType()) {
                    case OPEN_CONNECTING_TOAST:
                        showCustomDurationToast(true);
                        break;
                    case CLOSE_CONNECTING_TOAST:
                        showCustomDurationToast(false);
                        break;
                    default:
                        break;
                }
            }
            return Unit.INSTANCE;
        });
    }

    public static ToastSingleTop getsInstance() {
        return sInstance;
    }

    /**
     * Static nested class, so it holds no reference to the singleton; its onReceive repeats the
     * toast-event observer's decoding and dispatch.
     */
    private static final class UIToastReceiver extends BroadcastReceiver {
        public UIToastReceiver() {
        }

        @Override
        public void onReceive(Context context, final Intent intent) {
            String action = intent.getAction();

            if (LordedexMeToastEventArgs.ACTION_TOAST_EVENT.equals(action)) {
                LordedexMeToastEventArgs args = intent.getParcelableExtra(LordedexMeUIEventArgs.EXTRA_EMBEDDED);
                LordedexMeLog.e(TAG, "event args");
                if (args == null) {
                    LordedexMeLog.e(TAG, "Invalid event args");
                    return;
                }

                LordedexMeLog.e(TAG, "event args value:" + args.toString());
                LordedexMeLog.e(TAG, "event args value event:" + args.getEventType());

                switch (args.getEventType()) {
                    case OPEN_CONNECTING_TOAST:
                        showCustomDurationToast(true);
                        break;
                    case CLOSE_CONNECTING_TOAST:
                        showCustomDurationToast(false);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Only isStart true does any work, using the application context so no Activity is needed. The
     * layout is inflated with a null parent. Its text view gets the connecting string because the
     * custom view replaces the default toast view. The toast is placed at the bottom, 80dp
     * converted to pixels above the edge.
     */
    public static void showCustomDurationToast(boolean isStart) {
        Context context = LordedexMeMainApplication.getContext();
        if (isStart) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View layout = inflater.inflate(R.layout.toast_layout, null);
            TextView toastMessage = layout.findViewById(R.id.toast_layout_text);
            toastMessage.setText(R.string.connecting);
            // makeText supplies the context and the LENGTH_SHORT duration; the text given here is
            // not what is displayed, since setView swaps in the custom layout.
            toast = Toast.makeText(LordedexMeMainApplication.getContext(), R.string.connecting, Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.setGravity(Gravity.BOTTOM, 0, LordedexMeUtils.dpToPx(80));
            toast.show();
        }
    }
}
