package com.zalrebex.lordedex.screens.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zalrebex.lordedex.AbstractLordedexMeActivity;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.enums.ActivityNavigation;
import com.zalrebex.pinngleme.core.model.registr.RegistrationInfo;
import com.zalrebex.pinngleme.core.services.IHttpRegistrationService;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

/**
 * Hosts the registration screens of the legacy app, one step at a time. MainLordedexMeActivity
 * starts it with the first step under "BUNDLE_REGISTRATION_ENUM_KEY"; the last step returns
 * RESULT_OK with "BUNDLE_REGISTRATION_FINISH_RESULT_KEY" = SHOW_HOME_SCREEN.
 */
public class RegistrationActivity extends AbstractLordedexMeActivity implements RegistrationManager {

    private static final String TAG = RegistrationActivity.class.getCanonicalName();

    public enum StackEnum {
        ENTER_USER_ID,
        COUNTRY_INFO,
        CREATE_PASSWORD_SCREEN,
        GENERATE_PASSWORD,
        ENTER_PASSWORD_SCREEN,
        PIN_CODE,
        AUTO_PIN_SUCCESS_SCREEN,
        REGISTER_USER,
        LOGIN_USER,
        CHECK_ID_AND_PASSWORD,
        RESET_PASSWORD,
        CONFIRM_FORGOTTEN_PASSWORD,
        FINISH_ACTIVITY_WITH_RESULT
    }

    private Toolbar toolbar;
    private String countryCode = "";
    private String userNumber = "";
    private String password;
    private boolean isGeneratedPassword;
    private boolean passwordManuallyMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration_activity);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        StackEnum first = (StackEnum) getIntent().getSerializableExtra("BUNDLE_REGISTRATION_ENUM_KEY");
        // Opened from the account screen to change or reset the password of the signed-in user.
        passwordManuallyMode = first == StackEnum.ENTER_PASSWORD_SCREEN || first == StackEnum.RESET_PASSWORD;
        if (savedInstanceState == null) {
            show(first == null ? StackEnum.ENTER_USER_ID : first);
        }
    }

    private IHttpRegistrationService getRegistrationService() {
        return getEngine().getRegistrationService();
    }

    private void showScreen(Fragment screen, boolean addToBackStack) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (!addToBackStack) {
            fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction()
                .replace(R.id.registration_container, screen, screen.getClass().getSimpleName());
        if (addToBackStack) {
            transaction.addToBackStack(screen.getClass().getSimpleName());
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void show(StackEnum stackEnum) {
        LordedexMeLog.i(TAG, "show " + stackEnum);
        switch (stackEnum) {
            case ENTER_USER_ID:
                showScreen(new EnterUserIDFragment(), false);
                break;
            case CREATE_PASSWORD_SCREEN:
                showScreen(new CreatePasswordScreen(), true);
                break;
            case ENTER_PASSWORD_SCREEN:
            case RESET_PASSWORD:
            case CONFIRM_FORGOTTEN_PASSWORD:
                showScreen(new EnterPasswordScreen(), true);
                break;
            case GENERATE_PASSWORD:
                setPassword(getRegistrationService().generateCharNumericPassword());
                setIsGeneratedPassword(true);
                show(StackEnum.PIN_CODE);
                break;
            case PIN_CODE:
            case REGISTER_USER:
            case LOGIN_USER:
            case CHECK_ID_AND_PASSWORD:
                showScreen(new EnterPinFragment(), true);
                break;
            case AUTO_PIN_SUCCESS_SCREEN:
                showScreen(new AutoPinSuccessScreen(), false);
                break;
            case FINISH_ACTIVITY_WITH_RESULT:
                finishRegistration();
                break;
            default:
                break;
        }
    }

    /**
     * Stores the account the server confirmed, so the engine signs in with it, and hands the home
     * screen back to the launcher.
     */
    private void finishRegistration() {
        RegistrationInfo registrationInfo = new RegistrationInfo();
        registrationInfo.setUserId(getUserID());
        registrationInfo.setPassword(password);
        registrationInfo.setIsGeneratedPassword(isGeneratedPassword ? 1 : 0);
        getRegistrationService().saveUserRegistrationValues(registrationInfo, getUserID(), countryCode, getCountryName(), true);
        // The engine started with the application before the account existed; stopped and started
        // again, it signs in with the account just saved, and the launcher's loginSuccess follows.
        new Thread(() -> {
            getEngine().stop();
            getEngine().start();
        }).start();
        Intent result = new Intent();
        result.putExtra("BUNDLE_REGISTRATION_FINISH_RESULT_KEY", ActivityNavigation.SHOW_HOME_SCREEN);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void goBackTo(StackEnum stackEnum) {
        show(stackEnum);
    }

    @Override
    public void setTitle(int titleResId) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(titleResId);
        }
    }

    @Override
    public void setToolbarVisibility(boolean visible) {
        toolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setBackIconVisibility(boolean visible) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(visible);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    @Override
    public void setUserNumber(String userNumber) {
        this.userNumber = userNumber;
    }

    @Override
    public String getUserID() {
        return countryCode + userNumber;
    }

    @Override
    public String getCountryName() {
        return getConfigurationService().getString("IDENTITY_COUNTRY_NAME.com.beint.lordedex.core.c.b", "");
    }

    @Override
    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public void setIsGeneratedPassword(boolean isGeneratedPassword) {
        this.isGeneratedPassword = isGeneratedPassword;
    }

    @Override
    public boolean getSignInWithPassword() {
        return false;
    }

    @Override
    public boolean isNewUser() {
        return !getConfigurationService().getBoolean("isRegistred", false);
    }

    @Override
    public boolean isPasswordManuallyMode() {
        return passwordManuallyMode;
    }

    @Override
    public void gettingStartedEnded() {
        show(StackEnum.ENTER_USER_ID);
    }
}
