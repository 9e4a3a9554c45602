package com.zalrebex.pinngleme.core.model.sms;

/**
 * A channel's info as the backend's getChannelInfo returns it.
 */
public class ChannelInfoObjectHttp {

    private String pid;
    private String subject;
    private String description;
    private String count;
    private String private_link;
    private String roomName;

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getPrivate_link() {
        return private_link;
    }

    public void setPrivate_link(String private_link) {
        this.private_link = private_link;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

}
