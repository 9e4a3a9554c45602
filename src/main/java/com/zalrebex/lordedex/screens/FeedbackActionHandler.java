/*
 * Picks which feedback prompt to show from the step stored in settings, and records the user's
 * answer back into settings. The constructor reads the stored step, shows the matching dialog and
 * routes that dialog's saveState calls here. saveState stores the next step, the time and a
 * counter of repeated "later" answers. Steps past invite, including STATE_NOSTATE, show nothing
 * and just run the close listener.
 */
package com.zalrebex.lordedex.screens;

import androidx.fragment.app.FragmentManager;

import com.zalrebex.lordedex.utils.EngineServices;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

public class FeedbackActionHandler implements IFeedbackActionDialog, EngineServices {

    /**
     * Field initializers run before the constructor body, so this stored step is already loaded
     * for the switch. The stored string must parse as an int, and "0" (rate) is used when it is
     * absent.
     */
    private int currentState = Integer.valueOf(getStorageService().getStringSetting(LordedexMeConstants.RATE_SHARE_INVITE_SCREEN_STATE, "0"));

    FeedbackActionDialog feedbackActionDialog;

    public FeedbackActionHandler(FragmentManager fragmentManager, Runnable onCloseListener) {
        int increment = Integer.valueOf(getStorageService().getStringSetting(LordedexMeConstants.RATE_SHARE_INVITE_LATER_INCREMENT, "0"));
        LordedexMeLog.i(FeedbackActionDialog.TAG, "State = " + currentState);
        LordedexMeLog.i(FeedbackActionDialog.TAG, "Increment = " + increment);
        // An IllegalStateException from show() is swallowed, for example after the FragmentManager
        // has saved its state. No dialog appears and onCloseListener is run at once.
        try {
            switch (currentState) {
                case STATE_RATE:
                    feedbackActionDialog = RateLordedexMeApp.newInstance();
                    // Sends the dialog's choices to this handler's saveState, which resolves
                    // STATE_CURRENT against currentState.
                    feedbackActionDialog.setOnSaveStateListener((state, time, inc) -> saveState(state, time, inc));
                    feedbackActionDialog.setOnCloseDialogListener(onCloseListener);
                    feedbackActionDialog.show(fragmentManager, "dialog");
                    break;
                case STATE_SHARE:
                    feedbackActionDialog = ShareFragment.newInstance();
                    feedbackActionDialog.setOnSaveStateListener((state, time, inc) -> saveState(state, time, inc));
                    feedbackActionDialog.setOnCloseDialogListener(onCloseListener);
                    feedbackActionDialog.show(fragmentManager, "dialog");
                    break;
                case STATE_INVITE:
                    feedbackActionDialog = InviteFragment.newInstance();
                    feedbackActionDialog.setOnSaveStateListener((state, time, inc) -> saveState(state, time, inc));
                    feedbackActionDialog.setOnCloseDialogListener(onCloseListener);
                    feedbackActionDialog.show(fragmentManager, "dialog");
                    break;
                // STATE_NOSTATE and any other value show no prompt, and the caller continues
                // straight away.
                default:
                    onCloseListener.run();
            }
        } catch (IllegalStateException e) {
            onCloseListener.run();
        }
    }

    @Override
    public void saveState(int state, long time, boolean increment) {
        // The back key passes STATE_CURRENT, meaning keep the step now on screen.
        if (state == STATE_CURRENT) {
            state = currentState;
        }
        int laterIncrement = Integer.valueOf(getStorageService().getStringSetting(LordedexMeConstants.RATE_SHARE_INVITE_LATER_INCREMENT, "0"));
        // Any call without increment resets the counter to 0. With increment, the counter climbs
        // until it already reads 3, and the next call moves to the following step and resets it.
        // For example, four "later" presses on rate store counters 1, 2 and 3, then step 1 (share)
        // with 0.
        int incrementUntil3times = 0;
        if (increment) {
            if (laterIncrement >= 3) {
                state++;
                incrementUntil3times = 0;
            } else {
                incrementUntil3times = (laterIncrement + 1);
            }
        }


        getStorageService().setSettings(LordedexMeConstants.RATE_SHARE_INVITE_SCREEN_STATE, "" + state);
        getStorageService().setSettings(LordedexMeConstants.RATE_SHARE_INVITE_LAST_TIME, "" + time);
        getStorageService().setSettings(LordedexMeConstants.RATE_SHARE_INVITE_LATER_INCREMENT, "" + incrementUntil3times);
    }
}
