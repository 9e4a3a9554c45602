package com.zalrebex.pinngleme.core.model.sms;

import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;

/**
 * The status request the messaging service sends for one chat: whose status, and whether the chat is private.
 */
public class InstMessageRequestStatus {

    private String from;
    private boolean privateChat;

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public boolean isPrivateChat() {
        return privateChat;
    }

    public void setPrivateChat(boolean privateChat) {
        this.privateChat = privateChat;
    }

    public InstMessageRequestStatus() {
    }

    public InstMessageRequestStatus(String from, boolean privateChat) {
        this.from = LordedexMeEngineUtils.getNumberFromJid(from);
        this.privateChat = privateChat;
    }

}
