/*
 * Step codes for the rate, share and invite prompts, and the shared save callback.
 */
package com.zalrebex.lordedex.screens;

public interface IFeedbackActionDialog {

    int STATE_RATE = 0;
    int STATE_SHARE = 1;
    int STATE_INVITE = 2;
    int STATE_NOSTATE = 3;
    int STATE_CURRENT = -1;

    void saveState(int state, long time, boolean increment);
}
