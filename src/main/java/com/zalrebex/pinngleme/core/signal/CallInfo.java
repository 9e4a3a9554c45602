package com.zalrebex.pinngleme.core.signal;

/**
 * Plain bean filled by Jackson in LordedexMeAVSessionUI.getCallInfo(), so JSON keys map onto these
 * properties through the getters and setters; isHasCredit() exposes the property as "hasCredit".
 * Renaming an accessor changes which JSON key it binds.
 */
public class CallInfo {
    private double balance;
    private boolean blocked;
    private String callId;
    private String callNumber;
    private String currencyCode;
    private boolean hasCredit;
    private boolean internal;
    private String username;

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean isBlocked) {
        this.blocked = isBlocked;
    }

    public boolean isInternal() {
        return internal;
    }

    public void setInternal(boolean isInternal) {
        this.internal = isInternal;
    }

    public String getCurrencyCode() {
        return this.currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public double getBalance() {
        return this.balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public String getCallNumber() {
        return this.callNumber;
    }

    public void setCallNumber(String callNumber) {
        this.callNumber = callNumber;
    }

    public boolean isHasCredit() {
        return this.hasCredit;
    }

    public void setHasCredit(boolean hasCredit) {
        this.hasCredit = hasCredit;
    }

    public String getUsername() {
        return this.username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getCallId() {
        return this.callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }
}
