/*
 * Lets an activity hand out its hosted chat screen.
 */
package com.zalrebex.lordedex.screens;

import com.zalrebex.lordedex.screens.sms.ScreenChat;

public interface ChatFragmentActivity {
    public ScreenChat getChatFragment();
}
