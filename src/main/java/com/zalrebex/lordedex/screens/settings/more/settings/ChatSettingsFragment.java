/*
 * Builds the chat settings screen from three rows: one opens the background picker if storage
 * permission is held, one holds the quick chat dialog switch, and one holds a left/right switch
 * but is hidden. Both switches load their state from the storage service, falling back to the
 * configuration service value. Every change is written back to storage as a "true" or "false"
 * string under the key it was read from.
 */
package com.zalrebex.lordedex.screens.settings.more.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SwitchCompat;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.screens.sms.ScreenChooseBackground;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexPermissionUtils;

public class ChatSettingsFragment extends BaseScreen {
    private static final String TAG = ChatSettingsFragment.class.getCanonicalName();

    private SwitchCompat showChatDialog;
    private SwitchCompat switchLeft;


    /**
     * Uses the canonical class name as the screen id and sets the MORE_T screen type.
     */
    public ChatSettingsFragment() {
        this.setScreenId(TAG);
        this.setScreenType(BaseScreen.SCREEN_TYPE.MORE_T);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chat_settings_fragment, container, false);
        RelativeLayout setsBackgroundLayout = (RelativeLayout) view.findViewById(R.id.chat_background);
        RelativeLayout showQuickChatDialogLayout = (RelativeLayout) view.findViewById(R.id.show_quick_chat_dialog);
        RelativeLayout switchLeftRightLayout = (RelativeLayout) view.findViewById(R.id.switch_left_right);
        // The left/right row is set to GONE, so neither the row nor the switch inside it is shown,
        // though the switch is still loaded from storage below.
        switchLeftRightLayout.setVisibility(View.GONE);
        showChatDialog = view.findViewById(R.id.check_box_quick_dialog);
        switchLeft = view.findViewById(R.id.check_switch_left_right);
        setsBackgroundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the helper reports no storage permission the click stops here and the
                // background picker is not started.
                if (!LordedexPermissionUtils.hasPermission(getActivity(), LordedexPermissionUtils.Z_PERMISSIONS_REQUEST_STORAGE, true, null)) {
                    return;
                }
                Intent i = new Intent(getActivity(), ScreenChooseBackground.class);
                i.putExtra(LordedexMeConstants.USER_INDIVIDUAL_BACKGROUND, "");
                startActivity(i);
            }
        });

        // A stored value wins; with none stored the configuration value is used, and if that is
        // missing too the switch starts off. Both states are set before the listeners below are
        // attached, so loading them does not write back to storage.
        switchLeft.setChecked(getStorageService().getBooleanSetting(LordedexMeConstants.SWITCH_TO_LEFT, getConfigurationService().getBoolean(LordedexMeConstants.SWITCH_TO_LEFT, false)));
        showChatDialog.setChecked(getStorageService().getBooleanSetting(LordedexMeConstants.QUICK_CHAT_ENABLE, getConfigurationService().getBoolean(LordedexMeConstants.QUICK_CHAT_ENABLE, false)));

        switchLeftRightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the switch by hand and stores the new value; setChecked also fires the
                // checked-change listener attached below, which stores the same value again.
                if(switchLeft.isChecked()){
                    switchLeft.setChecked(false);
                    getStorageService().setSettings(LordedexMeConstants.SWITCH_TO_LEFT, String.valueOf(false));
                } else {
                    switchLeft.setChecked(true);
                    getStorageService().setSettings(LordedexMeConstants.SWITCH_TO_LEFT, String.valueOf(true));

                }
            }
        });

        switchLeft.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getStorageService().setSettings(LordedexMeConstants.SWITCH_TO_LEFT, String.valueOf(isChecked));
            }
        });

        showQuickChatDialogLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling fires the checked-change listener below, so tapping the row and tapping
                // the switch both end in the same storage write.
                showChatDialog.toggle();
            }
        });

        showChatDialog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getStorageService().setSettings(LordedexMeConstants.QUICK_CHAT_ENABLE, String.valueOf(isChecked));
            }
        });



        return view;
    }
}
