/*
 * Registration step where the user types a new password twice. A text watcher enables continue
 * only when both fields hold at least 32 characters. Continue, or Done on the confirm field, runs
 * continueButtonFunctional, which checks the input in a fixed order and shows the first failing
 * message. On success it stores the password in the host, marks it as not generated, and moves to
 * REGISTER_USER for a new user or PIN_CODE otherwise.
 */
package com.zalrebex.lordedex.screens.register;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.lordedex.utils.UIUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.zalrebex.pinngleme.core.utils.LordedexPermissionUtils;

public class CreatePasswordScreen extends BaseScreen {

    private final String TAG = CreatePasswordScreen.class.getCanonicalName();
    private RegistrationManager mScreenManager;

    private EditText passwordEditText;
    private EditText passwordConfirmEditText;
    private AppCompatButton continueBtn;

    public CreatePasswordScreen() {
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

        View rootView = inflater.inflate(R.layout.create_password_screen, container, false);
        getScreenManager().setTitle(R.string.title_create_password);
        getScreenManager().setToolbarVisibility(true);
        getScreenManager().setBackIconVisibility(true);

        passwordEditText = (EditText) rootView.findViewById(R.id.password_edit_text);
        passwordConfirmEditText = (EditText) rootView.findViewById(R.id.password_confirm_edit_text);

        UIUtils.setUITextDirection(passwordEditText);
        UIUtils.setUITextDirection(passwordConfirmEditText);
        UIUtils.setUITextAlignment(passwordEditText);
        UIUtils.setUITextAlignment(passwordConfirmEditText);
        // Both fields get the false transformation state, and this screen has no toggle to change
        // it later.
        UIUtils.setTransformationMethod(passwordEditText, false);
        UIUtils.setTransformationMethod(passwordConfirmEditText, false);

        // One editor listener serves both fields and tells them apart by view id.
        passwordEditText.setOnEditorActionListener(editorActionListener);
        passwordConfirmEditText.setOnEditorActionListener(editorActionListener);

        continueBtn = (AppCompatButton) rootView.findViewById(R.id.continue_btn);
        UIUtils.setButtonTint(continueBtn, getActivity(), R.color.app_main_color, R.color.app_gray_2);

        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continueButtonFunctional(passwordEditText.getText().toString(), passwordConfirmEditText.getText().toString());
            }
        });
        passwordEditText.addTextChangedListener(textwatcher);
        passwordConfirmEditText.addTextChangedListener(textwatcher);

        // Checks the call-state and SMS permission group through LordedexPermissionUtils. The
        // returned value is ignored, and the view is returned either way.
        LordedexPermissionUtils.hasPermission(getActivity(), LordedexPermissionUtils.Z_PERMISSIONS_REQUEST_CALL_STATE_SMS_STATE, true, null);

        return rootView;
    }

    /**
     * One watcher is shared by both fields, so it reads both on every edit of either. Example: 32
     * characters in the password and 31 in the confirmation keep continue disabled; one more
     * character enables it.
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
            String password = passwordEditText.getText().toString();
            String confirmPassword = passwordConfirmEditText.getText().toString();
            continueBtn.setEnabled(password.length() >= 32 && confirmPassword.length() >= 32);
        }
    };

    /**
     * Returns true only for Next and Done so those keys are consumed; other actions fall back to
     * default handling.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            switch (actionId) {
                case EditorInfo.IME_ACTION_NEXT:
                    onNextPressed(v.getId());
                    return true;
                case EditorInfo.IME_ACTION_DONE:
                    onDonePressed(v.getId());
                    return true;
                default:
                    return false;
            }
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        getScreenManager().setTitle(R.string.title_create_password);
        passwordEditText.setHint(getString(R.string.enter_your_password));
        passwordConfirmEditText.setHint(getString(R.string.confirm_password_text_fild));
        continueBtn.setText(getString(R.string.continue_txt));
    }

    /**
     * Checks run in order and stop at the first failure: connectivity, empty password, under 32
     * characters, empty confirmation, mismatch, then LordedexMeUtils.isValidPassword. Done on the
     * keyboard reaches here without the enabled check, so the length test still matters. Example:
     * two 40-character strings that differ in one character fail at the mismatch step with
     * password_do_not_match.
     */
    private void continueButtonFunctional(String password, String passwordConfirm) {
        if (!isOnline()) {
            showAlertWithMessage(R.string.not_connected);
            return;
        } else if (password.isEmpty()) {
            showInfoMessage(R.string.please_enter_password);
            return;
        } else if (password.length() < 32) {
            showInfoMessage(R.string.password_not_correct);
            return;
        } else if (passwordConfirm.length() == 0 ) {
            showInfoMessage(R.string.confirm_password);
            return;
        } else if (!password.equals(passwordConfirm)) {
            showInfoMessage(R.string.password_do_not_match);
            return;
        } else if (!LordedexMeUtils.isValidPassword(password)) {
            showInfoMessage(R.string.space_in_password);
            return;
        }

        // Reached only when every check passed; the host keeps the password for the next step
        // chosen below.
        getScreenManager().setPassword(password);
        getScreenManager().setIsGeneratedPassword(false);
        boolean isNewUser = getScreenManager().isNewUser();
        getScreenManager().show( isNewUser? RegistrationActivity.StackEnum.REGISTER_USER: RegistrationActivity.StackEnum.PIN_CODE);
    }

    /**
     * Only Next from the first field moves on, opening the keypad on the confirmation field.
     */
    private void onNextPressed(int viewId) {
        if (viewId == R.id.password_edit_text) {
            showKeyPad(passwordConfirmEditText);
        }
    }

    /**
     * Done submits only from the confirmation field; Done elsewhere is consumed without effect.
     */
    private void onDonePressed(int viewId) {
        if (viewId == R.id.password_confirm_edit_text) {
            continueButtonFunctional(passwordEditText.getText().toString(), passwordConfirmEditText.getText().toString());
        }
    }


}
