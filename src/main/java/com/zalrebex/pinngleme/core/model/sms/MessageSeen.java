package com.zalrebex.pinngleme.core.model.sms;

/**
 * The seen receipt the messaging service sends for a message.
 */
public class MessageSeen {

    private String from;
    private String msgId;

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

}
