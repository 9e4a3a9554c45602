/*
 * Serializable holder for one instant message event: its id, sender, integer status,
 * InstMessageType, alias and last activity value. Fields are set one by one through setters and
 * read back unchanged; nothing here checks or links them.
 */
package com.zalrebex.pinngleme.core.model.sms;

import com.zalrebex.pinngleme.core.InstMessageType;

import java.io.Serializable;

public class InstantMessage implements Serializable {
    private static final String TAG = InstantMessage.class.getSimpleName();
    String msgId;
    String from;
    int status;
    /**
     * Private, unlike the package-visible fields beside it, so code in this package must reach it
     * through the accessors.
     */
    private InstMessageType instMessageType;
    String alias;
    /**
     * Starts at -1 rather than 0, so an object whose setter was never called returns -1.
     */
    long  lastActivity = -1;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public long getLastActivity() {
        return lastActivity;
    }

    public void setLastActivity(long lastActivity) {
        this.lastActivity = lastActivity;
    }

    public InstMessageType getInstMessageType() {
        return instMessageType;
    }

    public void setInstMessageType(InstMessageType instMessageType) {
        this.instMessageType = instMessageType;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }
}
