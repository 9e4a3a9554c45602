/*
 * Share prompt, the middle step. Accepting starts a mail share, and both accepting and declining
 * move on to invite. Close and later keep the share step and raise the later counter. Each button
 * logs an analytics event and dismisses.
 */
package com.zalrebex.lordedex.screens;

import android.view.View;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.utils.AnalyticsEvents;
import com.zalrebex.lordedex.utils.InvitesSender;

public class ShareFragment extends FeedbackActionDialog implements InvitesSender {

    /**
     * Hides the inherited static TAG inside this class.
     */
    private String TAG = ShareFragment.class.getCanonicalName();

    static ShareFragment newInstance() {
        return new ShareFragment();
    }

    @Override
    public void onCreateView(View view) {
        view.findViewById(R.id.btn_functional).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stored before the mail share starts, so the move to invite is recorded whatever
                // happens in the mail app.
                saveState(STATE_INVITE, System.currentTimeMillis(), false);
                inviteByMail(getActivity(), "Share");
                AnalyticsEvents.getInstance().logEvent(AnalyticsEvents.FEEDBACK_ACTION.SHARE, AnalyticsEvents.ACTION.ACCEPT);
                dismiss();
            }
        });

        view.findViewById(R.id.close_rate_share_invite_screen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close is logged as NO_THANKS but stored like later: same step, counter raised.
                saveState(STATE_SHARE, System.currentTimeMillis(), true);
                AnalyticsEvents.getInstance().logEvent(AnalyticsEvents.FEEDBACK_ACTION.SHARE, AnalyticsEvents.ACTION.NO_THANKS);
                dismiss();
            }
        });

        view.findViewById(R.id.btn_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveState(STATE_SHARE, System.currentTimeMillis(), true);
                AnalyticsEvents.getInstance().logEvent(AnalyticsEvents.FEEDBACK_ACTION.SHARE, AnalyticsEvents.ACTION.LATER);
                dismiss();
            }
        });

        view.findViewById(R.id.no_tanks).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same target as accepting, without counting toward the later limit.
                saveState(STATE_INVITE, System.currentTimeMillis(), false);
                AnalyticsEvents.getInstance().logEvent(AnalyticsEvents.FEEDBACK_ACTION.SHARE, AnalyticsEvents.ACTION.NO_THANKS);
                dismiss();
            }
        });
    }

    @Override
    protected int getContentView() {
        return R.layout.screen_share_fragment;
    }
}
