/*
 * Serializable record of one conference member, keyed by memberId: equals and hashCode look at
 * that id alone, so two items for the same member with different session, number, room or video
 * state count as one in sets and maps.
 */
package com.zalrebex.pinngleme.core.model.sms;

import java.io.Serializable;

public class ConfMemberItem implements Serializable {
    String currentSessionid;
    int memberId;
    String memberNumber;
    String roomName;
    int videoOn;

    /**
     * Arguments come with roomName before memberId, unlike the field order, so callers must pass
     * them in this sequence.
     */
    public ConfMemberItem(String currentSessionid, String roomName, int memberId, String memberNumber, int videoOn) {
        this.currentSessionid = currentSessionid;
        this.memberId = memberId;
        this.memberNumber = memberNumber;
        this.roomName = roomName;
        this.videoOn = videoOn;
    }

    public String getCurrentSessionid() {
        return currentSessionid;
    }

    public void setCurrentSessionid(String currentSessionid) {
        this.currentSessionid = currentSessionid;
    }

    public int getMemberId() {
        return memberId;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public String getMemberNumber() {
        return memberNumber;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setMemberNumber(String memberNumber) {
        this.memberNumber = memberNumber;
    }


    @Override
    public boolean equals(Object object) {
        if (this == object)
            return true;
        if (object == null || getClass() != object.getClass())
            return false;
        ConfMemberItem member = (ConfMemberItem) object;
        return this.memberId == member.memberId;
    }

    public int getVideoOn() {
        return videoOn;
    }

    public void setVideoOn(int videoOn) {
        this.videoOn = videoOn;
    }

    @Override
    public int hashCode() {
        // Offsets the id by a constant, so memberId 5 gives 107; equal ids always give equal
        // hashes, which matches equals.
        return memberId + 102;
    }
}
