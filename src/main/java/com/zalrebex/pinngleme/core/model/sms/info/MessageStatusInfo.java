/*
 * Plain holder for one status update of a message: the message id, the conversation and user it
 * concerns, a numeric status code and the time of that status. All five values are passed to the
 * constructor and each has a getter and setter, with no checks on any value.
 */
package com.zalrebex.pinngleme.core.model.sms.info;

public class MessageStatusInfo {

    private String msgId;
    private String convJid;
    private String userId;
    private int msgStatus;
    private long statusTime;

    public MessageStatusInfo(String msgId, String convJid, String userId, int msgStatus, long statusTime) {
        this.msgId = msgId;
        this.convJid = convJid;
        this.userId = userId;
        this.msgStatus = msgStatus;
        this.statusTime = statusTime;
    }

    public String getConvJid() {
        return convJid;
    }

    public void setConvJid(String convJid) {
        this.convJid = convJid;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getMsgStatus() {
        return msgStatus;
    }

    public void setMsgStatus(int msgStatus) {
        this.msgStatus = msgStatus;
    }

    public long getStatusTime() {
        return statusTime;
    }

    public void setStatusTime(long statusTime) {
        this.statusTime = statusTime;
    }

    /**
     * Strings are wrapped in single quotes and numbers are not, e.g. MessageStatusInfo{msgId='a',
     * convJid='b', userId='c', msgStatus=2, statusTime=10}.
     */
    @Override
    public String toString() {
        return "MessageStatusInfo{" +
                "msgId='" + msgId + '\'' +
                ", convJid='" + convJid + '\'' +
                ", userId='" + userId + '\'' +
                ", msgStatus=" + msgStatus +
                ", statusTime=" + statusTime +
                '}';
    }
}
