/*
 * Holds one system or service notice and turns it into an ordinary chat message in the fixed
 * system conversation. convertToLordedexMeMessage copies the id, text, time, info, file path and
 * preview across and fills the sender and chat fields with the system conversation name. It picks
 * the message type from the integer systemMessageType, which indexes the SystemMessageType
 * constants in declaration order. An UPDATE notice also starts the update screen with the notice's
 * own version before it is shown as text. The time is either set explicitly or derived from the
 * message id.
 */
package com.zalrebex.pinngleme.core.model.sms;

import android.database.Cursor;

import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.enums.ObjTypesEnum;
import com.zalrebex.pinngleme.core.utils.ObjectType;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.io.Serializable;

public class LordedexMeSystemServiceMessage implements Serializable, Comparable<LordedexMeSystemServiceMessage>, ObjectType {
    private static final String TAG = LordedexMeSystemServiceMessage.class.getName();

    /**
     * Kinds of notice. The integer systemMessageType field is used as an index into values(), so 0
     * is UPDATE, 1 SYSTEM and 2 SERVICE, and reordering the constants changes what each stored
     * integer means.
     */
    public enum SystemMessageType implements Serializable {
        UPDATE("UPDATE"),
        SYSTEM("SYSTEM"),
        SERVICE("SERVICE");


        private String text;

        SystemMessageType(String text) {
            this.text = text;
        }

        public String toString() {
            return this.text;
        }

        /**
         * Matches the text label ignoring case, so "update" gives UPDATE; null input or an unknown
         * label gives null rather than throwing.
         */
        public static SystemMessageType fromString(String text) {
            if (text != null) {
                for (SystemMessageType b : SystemMessageType.values()) {
                    if (text.equalsIgnoreCase(b.text)) {
                        return b;
                    }
                }
            }
            return null;
        }
    }

    private String msgId;
    private String msg;
    private String link;
    private String msgInfo;
    private String previewBase64;
    /**
     * -1 means no explicit time has been set; getTime then derives one from msgId.
     */
    private long time = -1;
    private boolean isUnread;
    private boolean isIncoming = true;
    private int systemMessageType;
    /**
     * Starts equal to STATUS_NOT_DOWNLOADED.
     */
    private int status = -32;
    private String filePath;
    private Integer version;


    public final static int STATUS_NOT_DOWNLOADED = -32;
    public final static int STATUS_DOWNLOADED = -52;
    public final static int STATUS_FAILED = -43;

    public LordedexMeSystemServiceMessage() {
    }

    public LordedexMeSystemServiceMessage(Cursor cursor) {
    }

    /**
     * Builds a new message on each call. Incoming and unread are set true and group false whatever
     * this notice's own flags hold, and the version set is the running app's version code, not
     * this notice's version.
     */
    public static LordedexMeMessage convertToLordedexMeMessage(LordedexMeSystemServiceMessage systemServiceMessage) {
        LordedexMeMessage convertedMessage = new LordedexMeMessage();
        convertedMessage.setMsgId(systemServiceMessage.getMsgId());
        convertedMessage.setMsg(systemServiceMessage.getMsg());
        convertedMessage.setTime(systemServiceMessage.getTime());
        convertedMessage.setFrom(LordedexMeConstants.LORDEDEX_SYSTEM_CONVERSATION_NAME);
        convertedMessage.setChatName(LordedexMeConstants.LORDEDEX_SYSTEM_CONVERSATION_NAME);
        convertedMessage.setMsgInfo(systemServiceMessage.getMsgInfo());
        convertedMessage.setGroup(false);
        convertedMessage.setChat(LordedexMeConstants.LORDEDEX_SYSTEM_CONVERSATION_NAME);
        convertedMessage.setIncoming(true);
        convertedMessage.setUnread(true);
        convertedMessage.setBaseType(LordedexMeMessage.MessageBaseType.SYSTEM_SERVICE);
        convertedMessage.setFilePath(systemServiceMessage.getFilePath());
        convertedMessage.setStatus(-3);
        convertedMessage.setPreviewBase64SystemMessage(systemServiceMessage.getPreviewBase64());
        convertedMessage.setVersion(LordedexMeApplication.getVersionCode());
        // The stored integer must be 0, 1 or 2; any other value throws
        // ArrayIndexOutOfBoundsException here. A SERVICE notice becomes an image message and a
        // SYSTEM notice a text message.
        switch (SystemMessageType.values()[systemServiceMessage.getSystemMessageType()]) {
            case UPDATE:
                LordedexMeApplication.getInstance().startUpdateActivity(systemServiceMessage.getVersion());
                // falls through: update notices are also shown as text
            case SYSTEM:
                convertedMessage.setMsgType(LordedexMeMessage.MessageType.TXT.name());
                break;
            case SERVICE:
                convertedMessage.setMsgType(LordedexMeMessage.MessageType.IMAGE.name());
                break;
        }

        return convertedMessage;
    }

    public int getSystemMessageType() {
        return systemMessageType;
    }

    public void setSystemMessageType(int systemMessageType) {
        this.systemMessageType = systemMessageType;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getMsgInfo() {
        return msgInfo;
    }

    public void setMsgInfo(String msgInfo) {
        this.msgInfo = msgInfo;
    }

    public String getPreviewBase64() {
        return previewBase64;
    }

    public void setPreviewBase64(String previewBase64) {
        this.previewBase64 = previewBase64;
    }

    public boolean isUnread() {
        return isUnread;
    }

    public void setUnread(boolean unread) {
        isUnread = unread;
    }

    public boolean isIncoming() {
        return isIncoming;
    }

    public void setIncoming(boolean incoming) {
        isIncoming = incoming;
    }

    /**
     * Worked example: msgId "m1d1700000000" has its last 'd' at index 2, so "1700000000" is
     * parsed. With no 'd', lastIndexOf gives -1 and the whole id is parsed. The result is not
     * stored, so every call parses again until setTime is used.
     */
    public long getTime() {
        if (time == -1) {
            // No explicit time: use the timestamp after the last 'd' in the message id
            try {
                return Long.parseLong(getMsgId().substring(getMsgId().lastIndexOf("d") + 1));
            } catch (NumberFormatException e) {
                LordedexMeLog.i(TAG, "Get time error", e);
                // A parse failure is logged and the -1 sentinel is returned.
                return time;
            }
        }
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int compareTo(LordedexMeSystemServiceMessage message) {
        return 0;
    }

    public ObjTypesEnum getType() {
        return null;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }
}
