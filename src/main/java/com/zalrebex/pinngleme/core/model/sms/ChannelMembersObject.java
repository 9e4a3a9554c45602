package com.zalrebex.pinngleme.core.model.sms;

import java.util.List;

/**
 * The members of a channel as the server lists them.
 */
public class ChannelMembersObject {

    private String roomName;
    private List<String> membersList;

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public List<String> getMembersList() {
        return membersList;
    }

    public void setMembersList(List<String> membersList) {
        this.membersList = membersList;
    }

}
