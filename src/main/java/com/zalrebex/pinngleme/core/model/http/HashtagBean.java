package com.zalrebex.pinngleme.core.model.http;

/**
 * A channel message found by the backend's hashtag search: the message and the channel it was
 * posted in.
 */
public class HashtagBean {

    private String msg;
    private Long msgTime;
    private String msgId;
    private String roomName;
    private String roomSubject;

    public String getMsg() {
        return msg;
    }

    public Long getMsgTime() {
        return msgTime;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getRoomName() {
        return roomName;
    }

    public String getRoomSubject() {
        return roomSubject;
    }

}
