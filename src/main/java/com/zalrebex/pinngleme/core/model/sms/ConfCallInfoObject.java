/*
 * Plain mutable holder that pairs a room uid with a call id and an integer validity flag; each
 * field is read and written only through its own getter and setter, with no checks between them.
 */
package com.zalrebex.pinngleme.core.model.sms;

public class ConfCallInfoObject {
    private String roomUid;
    private String callId;
    private int isValid;


    public String getRoomUid() {
        return roomUid;
    }

    public void setRoomUid(String roomUid) {
        this.roomUid = roomUid;
    }

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public int getIsValid() {
        return isValid;
    }

    public void setIsValid(int isValid) {
        this.isValid = isValid;
    }
}
