/*
 * Builds the top-level settings menu, in which each row opens another settings screen through the
 * screen service and the font row opens a dialog on this screen. The call forwarding and language
 * rows are shown only when their static flags in LordedexMeConstants are true, and the referral
 * row only when isReferralEnabled is true; a hidden row gets no click listener. Call forwarding is
 * opened with an Intent targeting BaseFragmentActivity plus the current activity, while the other
 * screens use the single-argument showFragment.
 */
package com.zalrebex.lordedex.screens.settings.more.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zalrebex.lordedex.LordedexMeMainApplication;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.screens.BaseFragmentActivity;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.screens.settings.roaming.ScreenMyRoamings;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;

public class GlobalSettingsFragment extends BaseScreen {
    /**
     * Decides whether the referral code row is shown; it is reset to false on every onCreateView
     * before being read.
     */
    private boolean isReferralEnabled;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.global_settings_layout, container, false);
        View callForwardingView = v.findViewById(R.id.call_forwarding);
        // The row gets a listener only when call forwarding is enabled; otherwise it is removed
        // from the layout with GONE.
        if (LordedexMeConstants.IS_CALL_FORWARDING_ENABLED) {
            callForwardingView.setVisibility(View.VISIBLE);
            callForwardingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getScreenService().showFragment(ScreenMyRoamings.class, new Intent(LordedexMeMainApplication.getContext(), BaseFragmentActivity.class), getActivity(), true);
                }
            });
        } else {
            callForwardingView.setVisibility(View.GONE);
        }

        isReferralEnabled = false;
        View chatSettingsContainer = v.findViewById(R.id.chat_settings_container);
        chatSettingsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getScreenService().showFragment(ChatSettingsFragment.class);
            }
        });

        View privacySettContainer = v.findViewById(R.id.privacy_container);
        privacySettContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getScreenService().showFragment(PrivacySettingsFragment.class);

            }
        });

        View notificationSettContainer = v.findViewById(R.id.notification_container);
        notificationSettContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getScreenService().showFragment(NotificationSettingsFragment.class);
            }
        });

        View fontScaleSize = v.findViewById(R.id.font_scale_size);
        fontScaleSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Font size is chosen in a dialog on this screen rather than in a separate
                // fragment.
                showFontAlertDialog();
            }
        });

        View changeLanguage = v.findViewById(R.id.change_language);
        if (LordedexMeConstants.IS_LANGUAGE) {
            changeLanguage.setVisibility(View.VISIBLE);
            changeLanguage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getScreenService().showFragment(ChooseLanguageFragment.class);

                }
            });

        } else {
            changeLanguage.setVisibility(View.GONE);

        }

        RelativeLayout referralCodeSettContainer = v.findViewById(R.id.referral_code_container);
        // isReferralEnabled was set to false a few lines above, so with this code the referral row
        // takes the GONE branch and ReferralCodeFragment is not opened from here.
        if (isReferralEnabled) {
            referralCodeSettContainer.setVisibility(View.VISIBLE);
            referralCodeSettContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getScreenService().showFragment(ReferralCodeFragment.class);
                }
            });
        } else {
            referralCodeSettContainer.setVisibility(View.GONE);
        }
        return v;
    }
}
