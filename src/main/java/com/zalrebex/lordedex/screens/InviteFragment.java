/*
 * Invite prompt, the last step. Its layout's four buttons each record a step through saveState,
 * log an analytics event and dismiss. Accepting or declining ends the sequence with STATE_NOSTATE,
 * while close and later keep the invite step and count toward the later limit.
 */
package com.zalrebex.lordedex.screens;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.utils.AnalyticsEvents;
import com.zalrebex.lordedex.utils.InvitesSender;

public class InviteFragment extends FeedbackActionDialog implements InvitesSender {

    /**
     * Hides the inherited static TAG inside this class.
     */
    private String TAG = InviteFragment.class.getCanonicalName();


    public static InviteFragment newInstance() {
        return new InviteFragment();
    }

    @Override
    public void onCreateView(View view) {
        view.findViewById(R.id.btn_functional).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    // Saved only while attached, before the SMS invite starts; dismiss still runs
                    // when detached.
                    saveState(STATE_NOSTATE, System.currentTimeMillis(), false);
                    inviteBySMS(activity, "");
                    AnalyticsEvents.getInstance().logEvent(AnalyticsEvents.FEEDBACK_ACTION.INVITE, AnalyticsEvents.ACTION.ACCEPT);
                }
                dismiss();
            }
        });

        view.findViewById(R.id.close_rate_share_invite_screen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close is logged as NO_THANKS yet stored like later, keeping this step and
                // raising the counter.
                saveState(STATE_INVITE, System.currentTimeMillis(), true);
                AnalyticsEvents.getInstance().logEvent(AnalyticsEvents.FEEDBACK_ACTION.INVITE, AnalyticsEvents.ACTION.NO_THANKS);
                dismiss();
            }
        });

        view.findViewById(R.id.btn_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveState(STATE_INVITE, System.currentTimeMillis(), true);
                AnalyticsEvents.getInstance().logEvent(AnalyticsEvents.FEEDBACK_ACTION.INVITE, AnalyticsEvents.ACTION.LATER);
                dismiss();
            }
        });

        view.findViewById(R.id.no_tanks).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Declining without increment stores STATE_NOSTATE, which the handler answers by
                // showing no prompt.
                saveState(STATE_NOSTATE, System.currentTimeMillis(), false);
                AnalyticsEvents.getInstance().logEvent(AnalyticsEvents.FEEDBACK_ACTION.INVITE, AnalyticsEvents.ACTION.NO_THANKS);
                dismiss();
            }
        });
    }

    @Override
    protected int getContentView() {
        return R.layout.screen_invite_fragment;
    }
}
