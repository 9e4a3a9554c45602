package com.zalrebex.pinngleme.core.model.sms;

import java.io.Serializable;

/**
 * A message notification: who wrote, in which chat, and the text.
 */
public class MsgNotification implements Serializable {

    private String jid;
    private String displayName;
    private String displayNumber;
    private String message;
    private boolean group;

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayNumber() {
        return displayNumber;
    }

    public void setDisplayNumber(String displayNumber) {
        this.displayNumber = displayNumber;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isGroup() {
        return group;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

}
