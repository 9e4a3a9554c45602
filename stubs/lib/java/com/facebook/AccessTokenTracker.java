package com.facebook;

/**
 * Stand-in for the Facebook SDK's AccessTokenTracker (facebook-core is not usable here). No
 * Facebook account is ever signed in on this build, so the current token never changes and
 * onCurrentAccessTokenChanged is never called.
 */
public abstract class AccessTokenTracker {

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void startTracking() {
    }

    public void stopTracking() {
    }
}
