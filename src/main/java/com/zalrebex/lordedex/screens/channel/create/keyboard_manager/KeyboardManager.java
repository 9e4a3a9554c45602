/*
 * Shows and hides the Android soft keyboard for one activity through the system input method
 * service. Both operations fetch the service on every call and do nothing when the activity is
 * null or the service is not an InputMethodManager.
 */
package com.zalrebex.lordedex.screens.channel.create.keyboard_manager;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardManager implements IKeyboardManager {

    /**
     * Supplies the focused view, the window token and the system service for every call.
     */
    private Activity activity;

    public KeyboardManager(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void openKeyboard() {
        InputMethodManager imm = getInputMethodManager();
        if (imm != null) {
            // Show for the focused view so an already visible keyboard stays open; toggle only
            // when nothing has focus.
            View focus = activity.getCurrentFocus();
            if (focus != null) {
                imm.showSoftInput(focus, InputMethodManager.SHOW_FORCED);
            } else {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        }
    }

    @Override
    public void closeKeyboard() {
        InputMethodManager imm = getInputMethodManager();
        if (imm != null) {
            // Hide the keyboard for this window; a hidden keyboard stays hidden.
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * Returns null both for a missing activity and for a service of another type, so callers need
     * only one null check.
     */
    private InputMethodManager getInputMethodManager() {
        if (activity == null) {
            return null;
        }
        Object systemService = activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (systemService instanceof InputMethodManager) {
            return (InputMethodManager) systemService;
        }
        return null;
    }
}
