/*
 * Registration step where the user enters an existing password, with a show-password checkbox and
 * a forgot-password link. A text watcher enables continue from 32 characters up. Continue or Done
 * runs continueButtonFunctional, which validates the input, stores the password in the host as not
 * generated, and moves on. The next screen, and where the forgot link leads, both depend on the
 * host's isPasswordManuallyMode flag.
 */
package com.zalrebex.lordedex.screens.register;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.utils.AlertDialogUtils;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.lordedex.utils.UIUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

public class EnterPasswordScreen extends BaseScreen {

    private final String TAG = EnterPasswordScreen.class.getCanonicalName();
    private RegistrationManager mScreenManager;

    private EditText passwordEditText;
    private View forgotPasswordBtn;
    private AppCompatButton continueBtn;


    public EnterPasswordScreen() {
        LordedexMeLog.i(TAG, "Constructor");
    }

    /**
     * Host must be RegistrationActivity: the cast throws otherwise, and the method returns null
     * when the screen is detached.
     */
    public RegistrationManager getScreenManager() {
      return (RegistrationActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LordedexMeLog.i(TAG, "onCreateView");

        View rootView = inflater.inflate(R.layout.enter_password_screen, container, false);
        getScreenManager().setTitle(R.string.title_enter_password);
        getScreenManager().setToolbarVisibility(true);
        getScreenManager().setBackIconVisibility(true);

        passwordEditText = (EditText) rootView.findViewById(R.id.password_edit_text);
        UIUtils.setUITextDirection(passwordEditText);
        UIUtils.setUITextAlignment(passwordEditText);
        passwordEditText.setOnEditorActionListener(editorActionListener);
        continueBtn = (AppCompatButton) rootView.findViewById(R.id.continue_btn);
        UIUtils.setButtonTint(continueBtn, getActivity(), R.color.app_main_color, R.color.app_gray_2);
        CheckBox showPasswordCheckBox = (CheckBox) rootView.findViewById(R.id.show_password_checkbox);
        // The checkbox listener below passes its checked state to this same call on every toggle,
        // so this sets the state before any toggle happens.
        UIUtils.setTransformationMethod(passwordEditText, false);
        showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UIUtils.setTransformationMethod(passwordEditText, isChecked);
            }
        });
        passwordEditText.addTextChangedListener(textwatcher);
        // Stored as a plain View since only its click listener is needed.
        forgotPasswordBtn = (TextView) rootView.findViewById(R.id.forgot_password_btn);
        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continueButtonFunctional(passwordEditText.getText().toString());
            }
        });
        forgotPasswordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgotPasswordClickFunctional();
            }
        });

        return rootView;
    }

    /**
     * Looks only at the edited text: 31 characters leave continue disabled, and 32 enable it.
     */
    TextWatcher textwatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            continueBtn.setEnabled(s.length() >= 32);
        }
    };

    /**
     * Only Done is handled and consumed; other actions return false for default handling.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            switch (actionId) {
                case EditorInfo.IME_ACTION_DONE:
                    onDonePressed(v.getId());
                    return true;
                default:
                    return false;
            }
        }
    };

    /**
     * Reapplies the title, hint and button text from resources so they follow the new
     * configuration, using views set in onCreateView.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        getScreenManager().setTitle(R.string.title_enter_password);
        passwordEditText.setHint(getString(R.string.enter_your_password));
        continueBtn.setText(getString(R.string.continue_txt));
    }

    /**
     * Checks run in order and stop at the first failure: connectivity, empty input,
     * isValidPassword, then length. Validity is tested before length here, unlike
     * CreatePasswordScreen, so a short password that fails isValidPassword gets space_in_password
     * rather than the length dialog.
     */
    private void continueButtonFunctional(String password) {
        if (!isOnline()) {
            showAlertWithMessage(R.string.not_connected);
            return;
        }
        if (password.isEmpty()) {
            showAlertWithMessage(R.string.please_enter_your_password);
            return;
        }

        if (!LordedexMeUtils.isValidPassword(password)) {
            showInfoMessage(R.string.space_in_password);
            return;
        }
        // Reachable through Done even while continue is disabled. Example: a valid 20-character
        // password shows a two-button alert in which try again reopens the keypad and the forgot
        // button follows the same route as the forgot link.
        if (password.length() < 32) {
            DialogInterface.OnClickListener forgotButtonListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    forgotPasswordClickFunctional();
                }
            };
            DialogInterface.OnClickListener tryAgainButtonListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    showKeyPad(passwordEditText);
                }
            };
            AlertDialogUtils.showAlertWithMessage(getActivity(), R.string.invalid_passweord, R.string.password_not_correct, R.string.button_try_again, R.string.forgot_pass_btn ,tryAgainButtonListener, forgotButtonListener, false);
            return;
        }
        // Success path: the keypad is hidden before leaving, and the host keeps the password,
        // marked as not generated, for the next screen.
        hideKeyPad(passwordEditText);
        getScreenManager().setPassword(password);
        getScreenManager().setIsGeneratedPassword(false);

        getScreenManager().show(getScreenManager().isPasswordManuallyMode()? RegistrationActivity.StackEnum.CHECK_ID_AND_PASSWORD: RegistrationActivity.StackEnum.LOGIN_USER);
    }

    /**
     * Shared by the forgot link and the forgot button of the short-password alert, so both routes
     * follow the same isPasswordManuallyMode rule.
     */
    private void forgotPasswordClickFunctional() {
        if (getScreenManager().isPasswordManuallyMode()) {
            getScreenManager().show(RegistrationActivity.StackEnum.RESET_PASSWORD);
        } else {
            getScreenManager().show(RegistrationActivity.StackEnum.CONFIRM_FORGOTTEN_PASSWORD);
        }
    }

    /**
     * Done submits only from the password field, the single field on this screen that uses this
     * listener.
     */
    private void onDonePressed(int viewId) {
        if (viewId == R.id.password_edit_text) {
            continueButtonFunctional(passwordEditText.getText().toString());
        }
    }
}
