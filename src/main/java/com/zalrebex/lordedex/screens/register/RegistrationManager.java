package com.zalrebex.lordedex.screens.register;

/**
 * What the registration screens ask of the activity that hosts them (RegistrationActivity): the
 * toolbar, the values entered so far and the step to show next.
 */
public interface RegistrationManager {

    void show(RegistrationActivity.StackEnum stackEnum);

    void goBackTo(RegistrationActivity.StackEnum stackEnum);

    void setTitle(int titleResId);

    void setToolbarVisibility(boolean visible);

    void setBackIconVisibility(boolean visible);

    void setCountryCode(String countryCode);

    void setUserNumber(String userNumber);

    /**
     * The country code followed by the number, without a plus.
     */
    String getUserID();

    String getCountryName();

    void setPassword(String password);

    void setIsGeneratedPassword(boolean isGeneratedPassword);

    boolean getSignInWithPassword();

    boolean isNewUser();

    boolean isPasswordManuallyMode();

    void gettingStartedEnded();
}
