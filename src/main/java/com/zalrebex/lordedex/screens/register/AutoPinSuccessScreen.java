/*
 * Registration step shown as a congratulations page with one continue button. It sets the host's
 * title and toolbar state when its view is created. The button asks the host RegistrationActivity
 * to show FINISH_ACTIVITY_WITH_RESULT. On a configuration change it reloads the title and both
 * texts from resources so they follow the new configuration.
 */
package com.zalrebex.lordedex.screens.register;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.utils.UIUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

public class AutoPinSuccessScreen extends BaseScreen {

    private final String TAG = AutoPinSuccessScreen.class.getCanonicalName();
    private RegistrationManager mScreenManager;

    private AppCompatButton continueBtn;
    private TextView congratulationsText;

    public AutoPinSuccessScreen() {
        LordedexMeLog.i(TAG, "Constructor");
    }

    /**
     * Casts the host activity, so this screen works only inside RegistrationActivity: hosted
     * elsewhere the cast throws, and when detached it returns null.
     */
    public RegistrationManager getScreenManager() {
      return (RegistrationActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LordedexMeLog.i(TAG, "onCreateView");

        View rootView = inflater.inflate(R.layout.auto_pin_success_screen, container, false);
        // Each registration screen sets the host's title and toolbar state itself when its view is
        // built.
        getScreenManager().setTitle(R.string.reg_congratulations_title);
        getScreenManager().setToolbarVisibility(true);
        getScreenManager().setBackIconVisibility(true);

        congratulationsText = (TextView) rootView.findViewById(R.id.congratulations_text);

        continueBtn = (AppCompatButton) rootView.findViewById(R.id.continue_btn);

        UIUtils.setButtonTint(continueBtn, getActivity(), R.color.app_main_color, R.color.app_gray_2);

        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getScreenManager().show(RegistrationActivity.StackEnum.FINISH_ACTIVITY_WITH_RESULT);
            }
        });

        return rootView;
    }



    /**
     * Uses the views stored by onCreateView, so it depends on that having run first.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        getScreenManager().setTitle(R.string.reg_congratulations_title);
        congratulationsText.setText(getString(R.string.reg_congratulations_text));
        continueBtn.setText(getString(R.string.continue_txt));
    }

    private void continueButtonFunctional(String pinCode) {

    }

}
