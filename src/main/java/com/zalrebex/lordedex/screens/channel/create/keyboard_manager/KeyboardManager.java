package com.zalrebex.lordedex.screens.channel.create.keyboard_manager;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * Holds the activity strongly, so keep this manager no longer than the activity.
 */
public class KeyboardManager implements IKeyboardManager {

    private Activity activity;

    public KeyboardManager(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void openKeyboard() {
        InputMethodManager imm = getInputMethodManager();
        if (imm != null) {
            // toggleSoftInput flips the current state, so calling this while the keyboard is
            // visible can hide it.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    @Override
    public void closeKeyboard() {
        InputMethodManager imm = getInputMethodManager();
        if (imm != null) {
            // With HIDE_IMPLICIT_ONLY the toggle hides only a keyboard that was not shown
            // explicitly.
            imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
        }
    }

    /**
     * Null when there is no activity or no input method service; callers then do nothing.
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
