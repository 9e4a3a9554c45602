/*
 * Carries the details of a conference call as a bean that Jackson maps to and from JSON: its id,
 * stream id, room name, member entries and joined members. The plain list of member numbers is not
 * read from JSON; getMembersList rebuilds it from membersIds each time it is read.
 */
package com.zalrebex.pinngleme.core.model.sms;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;

public class CallInfoItemFromConfCall {
    /**
     * Starts as an empty string, so an unset call id reads as "" rather than null.
     */
    String callId = "";
    String vStreamId;
    String roomName;
    List<JoinedNumberAndId> membersIds;
    List<String> joinedMemberList;
    private int videoOn;
    @JsonIgnore
    List<String> membersList;

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public int getVideoOn() {
        return videoOn;
    }

    public void setVideoOn(int videoOn) {
        this.videoOn = videoOn;
    }

    public String getvStreamId() {
        return vStreamId;
    }

    public void setvStreamId(String vStreamId) {
        this.vStreamId = vStreamId;
    }

    public List<JoinedNumberAndId> getMembersIds() {
        return membersIds;
    }

    public void setMembersIds(List<JoinedNumberAndId> membersIds) {
        this.membersIds = membersIds;
    }

    @JsonIgnore
    public List<String> getMembersList() {
        // A new list is built on every call and replaces whatever setMembersList stored, and
        // membersIds must be non-null or size() throws. For example, entries with the numbers
        // "100" and "200" give ["100", "200"].
        membersList = new ArrayList<>();
        for (int i = 0; i < membersIds.size(); i++) {
            membersList.add(membersIds.get(i).getNumber());
        }
        return membersList;
    }

    public List<String> getJoinedMemberList() {
        return joinedMemberList;
    }

    public void setJoinedMemberList(List<String> joinedMemberList) {
        this.joinedMemberList = joinedMemberList;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    @JsonIgnore
    public void setMembersList(List<String> membersList) {
        this.membersList = membersList;
    }

    @Override
    public String toString() {
        // membersList shows whatever getMembersList or setMembersList last left in it, which may
        // be null.
        return "CallInfoItemFromConfCall{" +
                "callId='" + callId + '\'' +
                ", vStreamId='" + vStreamId + '\'' +
                ", roomName='" + roomName + '\'' +
                ", membersIds=" + membersIds +
                ", joinedMemberList=" + joinedMemberList +
                ", videoOn=" + videoOn +
                ", membersList=" + membersList +
                '}';
    }
}
