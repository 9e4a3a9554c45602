/*
 * Serializable per-chat settings keyed by a jid string, holding a background value and a
 * notification switch.
 */
package com.zalrebex.pinngleme.core.model.sms;

import java.io.Serializable;

public class LordedexMeChatSettings implements Serializable {
    //Notification
    //Background
    //jid
    String background;
    /**
     * Notifications start enabled, while background and jid stay null until they are set.
     */
    boolean notification = true;
    String jid;

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public boolean isNotification() {
        return notification;
    }

    public void setNotification(boolean notification) {
        this.notification = notification;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

}
