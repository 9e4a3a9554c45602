package com.zalrebex.pinngleme.core.model.sms;

import java.util.List;

/**
 * The members of a channel as the server lists them.
 */
public class ChannelMembersObject {

    private String roomName;
    private List<String> members;

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public List<String> getMembers() {
        return members;
    }

    public void setMembers(List<String> members) {
        this.members = members;
    }

}
