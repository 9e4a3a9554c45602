package com.facebook.login;

import android.util.Log;

/**
 * Stand-in for the Facebook SDK's LoginManager (facebook-login is not usable here). There is no
 * Facebook sign-in service on this build and no account is ever signed in, so a logout has no
 * session to end; it writes to the log that it ran.
 */
public class LoginManager {

    private static final String TAG = "LoginManager";
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
        Log.i(TAG, "logOut: no Facebook account is signed in on this build");
    }
}
