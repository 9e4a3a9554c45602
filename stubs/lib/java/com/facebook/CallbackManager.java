package com.facebook;

import android.content.Intent;

/**
 * Stand-in for the Facebook SDK's CallbackManager (facebook-core is not usable here). Activities
 * hand it their results; as no Facebook login screen is ever opened on this build, no result is
 * one of its own and each is left to the activity (false).
 */
public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
