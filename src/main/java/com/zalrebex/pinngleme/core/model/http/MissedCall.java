package com.zalrebex.pinngleme.core.model.http;

/**
 * A call missed while the app was offline, as the backend's missed-call list returns it.
 */
public class MissedCall {

    private String callId;
    private String from;
    private String alias;
    private long time;

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

}
