/*
 * Rate prompt, the first step. Accepting opens the app's store page and moves on to share, and
 * declining also moves on to share. Close or later keep the rate step and raise the later counter.
 * Each button logs an analytics event and dismisses.
 */
package com.zalrebex.lordedex.screens;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.utils.AnalyticsEvents;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

public class RateLordedexMeApp extends FeedbackActionDialog {

    /**
     * Hides the inherited static TAG here, so rateApplication logs under this class's name.
     */
    private String TAG = RateLordedexMeApp.class.getCanonicalName();


    static RateLordedexMeApp newInstance() {
        return new RateLordedexMeApp();
    }

    @Override
    public void onCreateView(View view) {
        view.findViewById(R.id.btn_functional).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveState(STATE_SHARE, System.currentTimeMillis(), false);
                // Expects the fragment to be attached, since rateApplication reads the package
                // name from this activity.
                rateApplication(getActivity());
                AnalyticsEvents.getInstance().logEvent(AnalyticsEvents.FEEDBACK_ACTION.RATE, AnalyticsEvents.ACTION.ACCEPT);
                dismiss();
            }
        });

        view.findViewById(R.id.close_rate_share_invite_screen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close is logged as NO_THANKS but stored like later: same step, counter raised.
                saveState(STATE_RATE, System.currentTimeMillis(), true);
                AnalyticsEvents.getInstance().logEvent(AnalyticsEvents.FEEDBACK_ACTION.RATE, AnalyticsEvents.ACTION.NO_THANKS);
                dismiss();
            }
        });

        view.findViewById(R.id.btn_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveState(STATE_RATE, System.currentTimeMillis(), true);
                AnalyticsEvents.getInstance().logEvent(AnalyticsEvents.FEEDBACK_ACTION.RATE, AnalyticsEvents.ACTION.LATER);
                dismiss();
            }
        });

        view.findViewById(R.id.no_tanks).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Declining skips ahead to share without counting.
                saveState(STATE_SHARE, System.currentTimeMillis(), false);
                AnalyticsEvents.getInstance().logEvent(AnalyticsEvents.FEEDBACK_ACTION.RATE, AnalyticsEvents.ACTION.NO_THANKS);
                dismiss();
            }
        });
    }

    @Override
    protected int getContentView() {
        return R.layout.screen_rate_fragment;
    }

    /**
     * Open application in google play for rating
     */
    private void rateApplication(Activity activity) {
        String appPackageName = activity.getPackageName();
        // The package name comes from the activity at run time.
        Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            // When no installed app can handle the VIEW intent, the exception is only logged and
            // the caller still dismisses the dialog.
            activity.startActivityForResult(goToMarket, 100);
        } catch (ActivityNotFoundException e) {
            LordedexMeLog.i(TAG, e.getMessage());
        }
    }

}
