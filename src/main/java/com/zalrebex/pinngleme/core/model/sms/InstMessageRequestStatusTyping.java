package com.zalrebex.pinngleme.core.model.sms;

import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;

/**
 * The typing notice the messaging service sends to a chat: to whom, and whether typing goes on.
 */
public class InstMessageRequestStatusTyping {

    private String to;
    private boolean typing;

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public boolean isTyping() {
        return typing;
    }

    public void setTyping(boolean typing) {
        this.typing = typing;
    }

    public InstMessageRequestStatusTyping() {
    }

    public InstMessageRequestStatusTyping(String to, boolean typing) {
        this.to = LordedexMeEngineUtils.getNumberFromJid(to);
        this.typing = typing;
    }

}
