/*
 * Builds the settings menu screen. It inflates the layout, restores two chat toggles from stored
 * settings, and wires each row to one of these: another settings fragment, the chat background
 * chooser, a font dialog, or a toggle that writes its value back to storage. Stored values are
 * read with a fallback to the configuration service, so a saved user choice wins over the
 * configured default. The VoIP-blocking flag is cached in a field at construction and kept in step
 * with storage through setVoipBlockingSettings.
 */
package com.zalrebex.lordedex.screens.settings.more.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.screens.sms.ScreenChooseBackground;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexPermissionUtils;

public class SettingsFragment extends BaseScreen {

    private static final String TAG = SettingsFragment.class.getCanonicalName();
    private boolean mLowBandwidthSettings;
    /**
     * Cached copy of the stored TURN_ON_VOIP_BLOCKING flag. It is read through
     * getVoipBlockingSettings and changed only by setVoipBlockingSettings, which writes storage
     * first.
     */
    private boolean mVoipBlockingSettings;

    private SwitchCompat checkBoxBypassVoipBlocking;
    private SwitchCompat showChatDialog;
    private SwitchCompat switchLeft;
    /**
     * Controls whether the bypass-VoIP-blocking row is shown. It is set false in the constructor
     * and nothing in this class sets it true, so onCreateView hides that row.
     */
    private boolean isVoipBlockingEnable;

    public SettingsFragment() {
        super();
        setScreenId(TAG);
        setScreenType(SCREEN_TYPE.MORE_T);
        isVoipBlockingEnable = false;
        // Read here, before any view exists, so getVoipBlockingSettings has a value as soon as the
        // fragment is constructed. A missing setting counts as false.
        mVoipBlockingSettings = this.getStorageService().getBooleanSetting(LordedexMeConstants.TURN_ON_VOIP_BLOCKING, false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_fragment_layout, container, false);

        RelativeLayout privacyLayout = view.findViewById(R.id.privace_settings_layout);
        RelativeLayout lowBandwith = view.findViewById(R.id.low_bandwidch_container);

        RelativeLayout bypass_voip_blocking_container = view.findViewById(R.id.bypass_voip_blocking_container);
        checkBoxBypassVoipBlocking = view.findViewById(R.id.bypass_voip_blocking_switch);
        // When the row is hidden, a stored true value is reset to false so the flag is not left on
        // without a visible switch to turn it off. setVoipBlockingSettings updates both storage
        // and the cached field.
        if (isVoipBlockingEnable) {
            checkBoxBypassVoipBlocking.setChecked(getVoipBlockingSettings());
            bypass_voip_blocking_container.setVisibility(View.VISIBLE);
        } else {
            if (getVoipBlockingSettings()) {
                setVoipBlockingSettings(false);
            }
            bypass_voip_blocking_container.setVisibility(View.GONE);
        }

        lowBandwith.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getScreenService().showFragment(LowDataUsageFragment.class);
            }
        });

        privacyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getScreenService().showFragment(PrivacySettingsFragment.class);
            }
        });

        RelativeLayout chatBackgroundLayout = view.findViewById(R.id.chat_background);
        RelativeLayout showQuickChatDialogLayout = view.findViewById(R.id.show_quick_chat_dialog);
        RelativeLayout layoutSwitchLeftRight = view.findViewById(R.id.switch_left_right);
        showChatDialog = view.findViewById(R.id.check_box_quick_dialog);
        switchLeft = view.findViewById(R.id.check_switch_left_right);

        chatBackgroundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns without opening the chooser when the storage permission check fails. No
                // callback is passed, so nothing here reopens the chooser after a later grant.
                if (!LordedexPermissionUtils.hasPermission(getActivity(), LordedexPermissionUtils.Z_PERMISSIONS_REQUEST_STORAGE, true, null)) {
                    return;
                }
                Intent intent = new Intent(getActivity(), ScreenChooseBackground.class);
                intent.putExtra(LordedexMeConstants.USER_INDIVIDUAL_BACKGROUND, "");
                startActivity(intent);
            }

        });

        // The stored user setting takes precedence, and the configuration value is only the
        // default used when nothing was stored, with false as the default of that default. For
        // example, with no stored SWITCH_TO_LEFT and a configured true, the switch starts checked.
        boolean saved = getStorageService().getBooleanSetting(LordedexMeConstants.SWITCH_TO_LEFT, getConfigurationService().getBoolean(LordedexMeConstants.SWITCH_TO_LEFT, false));
        // setChecked runs before the change listeners are attached below, so restoring the saved
        // state does not write back to storage.
        switchLeft.setChecked(saved);
        boolean showQuickChat = getStorageService().getBooleanSetting(LordedexMeConstants.QUICK_CHAT_ENABLE, getConfigurationService().getBoolean(LordedexMeConstants.QUICK_CHAT_ENABLE, false));
        showChatDialog.setChecked(showQuickChat);


        // Tapping the whole row flips the switch and stores the new value. setChecked also fires
        // the switchLeft listener registered below, which stores the same value again, so both
        // writes agree.
        layoutSwitchLeftRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean switchLeftCheck = switchLeft.isChecked();
                if (switchLeftCheck) {
                    switchLeft.setChecked(false);
                    getStorageService().setSettings(LordedexMeConstants.SWITCH_TO_LEFT, String.valueOf(false));
                } else {
                    switchLeft.setChecked(true);
                    getStorageService().setSettings(LordedexMeConstants.SWITCH_TO_LEFT, String.valueOf(true));
                }
            }
        });

        // Once this listener is set, every change of the switch, whether by the user or by code,
        // is stored as the text "true" or "false".
        showChatDialog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                getStorageService().setSettings(LordedexMeConstants.QUICK_CHAT_ENABLE, String.valueOf(b));
            }
        });

        switchLeft.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                getStorageService().setSettings(LordedexMeConstants.SWITCH_TO_LEFT, String.valueOf(b));
            }
        });


        View languageLayout = view.findViewById(R.id.language_layout);

        // The language row is shown and clickable only when the IS_LANGUAGE constant is true;
        // otherwise it is hidden and gets no click handler.
        if (LordedexMeConstants.IS_LANGUAGE) {
            languageLayout.setVisibility(View.VISIBLE);
            languageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getScreenService().showFragment(ChooseLanguageFragment.class);
                }
            });
        } else {
            languageLayout.setVisibility(View.GONE);
        }

        View fontSize = view.findViewById(R.id.font_scale_size);
        fontSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFontAlertDialog();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    public boolean getVoipBlockingSettings() {
        return mVoipBlockingSettings;
    }

    /**
     * Storage is written before the cached field, so both hold the same value once this returns.
     */
    public void setVoipBlockingSettings(boolean voipBlockingSettings) {
        getStorageService().setSettings(LordedexMeConstants.TURN_ON_VOIP_BLOCKING, String.valueOf(voipBlockingSettings));
        this.mVoipBlockingSettings = voipBlockingSettings;
    }

    public boolean getLowBandwidthSettings() {
        return mLowBandwidthSettings;
    }
}
