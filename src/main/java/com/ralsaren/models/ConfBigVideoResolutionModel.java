/*
 * Holds one conference message's target, number, call id, integer resolution and message id as a
 * Serializable bean, filled either by the five-argument constructor or by the no-arg constructor
 * plus setters.
 */
package com.ralsaren.models;

import java.io.Serializable;

/**
 * The fields are package-private, so code in com.ralsaren.models can read them without the getters.
 */
public class ConfBigVideoResolutionModel implements Serializable {
    String to;
    String number;
    String callid;
    /**
     * Stored as given; neither the constructor nor setResolution checks its range.
     */
    int resolution;
    String msgId;

    public ConfBigVideoResolutionModel(String to, String number, String callid, int resolution, String msgId) {
        this.to=to;
        this.number=number;
        this.callid=callid;
        this.resolution=resolution;
        this.msgId=msgId;
    }

    /**
     * Leaves every String field null and resolution 0 until setters run.
     */
    public ConfBigVideoResolutionModel(){}

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getCallid() {
        return callid;
    }

    public void setCallid(String callid) {
        this.callid = callid;
    }

    public int getResolution() {
        return resolution;
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }
}
