/*
 * Mutable holder that pairs a message with an integer position.
 */
package com.zalrebex.pinngleme.core.model.Media;

import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;

public class LordedexMeMessageMediaFile {
    LordedexMeMessage mLordedexMeMessage;
    int position;

    public LordedexMeMessageMediaFile(LordedexMeMessage mLordedexMeMessage,int position) {
        this.mLordedexMeMessage = mLordedexMeMessage;
        this.position=position;
    }

    public int getPosition() {
        return position;
    }

    public LordedexMeMessage getmLordedexMeMessage() {
        return mLordedexMeMessage;
    }

    public void setmLordedexMeMessage(LordedexMeMessage mLordedexMeMessage) {
        this.mLordedexMeMessage = mLordedexMeMessage;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
