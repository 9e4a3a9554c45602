/*
 * Carries one event from the messaging layer: text, optional JSON and raw bytes, file-transfer
 * details, and the event kind and instant-message kind looked up from integer codes. Each
 * constructor fills a different subset of fields, and the rest stay null or 0. Most byte arrays
 * are decoded as UTF-8. An instant-message code with no enum entry leaves that type null, because
 * the lookup map returns null for a missing key.
 */
package com.zalrebex.pinngleme.core;

import java.nio.charset.Charset;

public class MessageEvent {

    private String message;
    private String tid;
    private String from;
    private String fileName;
    private int fileSize;
    private RtmpEventType eventType;
    private InstMessageType instMessageType;
    private long syncTime;
    private int syncType;

    public int getSyncType() {
        return syncType;
    }

    private String json;
    private byte[] byteData;

    /**
     * Full form: st and sp set the sync time and sync type, and a null array leaves its field
     * null. byteData keeps the caller's array itself, not a copy.
     */
    public MessageEvent(byte[] message, byte[] json, byte[] byteData, int eventType, int imt, long st, int sp) {
        if (message != null) {
            this.message = new String(message, Charset.forName("UTF-8"));
        }
        if (json != null) {
            this.json = new String(json, Charset.forName("UTF-8"));
        }
        if (byteData != null) {
            this.byteData = byteData;
        }
        this.syncTime = st;
        this.syncType = sp;
        this.eventType = RtmpEventType.byOrdinal(eventType);
        // Example: imt 19 gives ZLMessage_SEEN, but imt 18 has no entry, so instMessageType
        // becomes null.
        this.instMessageType = InstMessageType.byOrdinal(imt);
    }

    /**
     * Same as the full form, except that the sync time and sync type are not taken from arguments
     * and stay 0.
     */
    public MessageEvent(byte[] message, byte[] json, byte[] byteData, int eventType, int imt) {
        if (message != null) {
            this.message = new String(message, Charset.forName("UTF-8"));
        }
        if (json != null) {
            this.json = new String(json, Charset.forName("UTF-8"));
        }
        if (byteData != null) {
            this.byteData = byteData;
        }
        this.syncType = syncType;
        this.eventType = RtmpEventType.byOrdinal(eventType);
        this.instMessageType = InstMessageType.byOrdinal(imt);
    }
    public MessageEvent(byte[] message, byte[] json, int et, int imt) {
        if (message != null) {
            this.message = new String(message, Charset.forName("UTF-8"));
        }
        if (json != null) {
            this.json = new String(json, Charset.forName("UTF-8"));
        }
        this.eventType = RtmpEventType.byOrdinal(et);
        this.instMessageType = InstMessageType.byOrdinal(imt);
    }

    public MessageEvent(String message, int et) {
        this.message = message;
        this.eventType = RtmpEventType.byOrdinal(et);
    }

    public MessageEvent(byte[] message, int et) {
        // Decodes with the platform default charset rather than UTF-8, and a null array throws
        // NullPointerException from the String constructor.
        this.message = new String(message);
        this.eventType = RtmpEventType.byOrdinal(et);
    }

    /**
     * Unlike the JSON forms, this has no null check, so a null message throws
     * NullPointerException.
     */
    public MessageEvent(byte[] message, int et, int imt) {
        this.message = new String(message, Charset.forName("UTF-8"));
        this.eventType = RtmpEventType.byOrdinal(et);
        this.instMessageType = InstMessageType.byOrdinal(imt);
    }

    /**
     * File-transfer form: only tid, sender, file name, size and event kind are set, and message
     * stays null.
     */
    public MessageEvent(String tid, String from, String fileName, int fileSize, int et) {
        this.tid = tid;
        this.from = from;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.eventType = RtmpEventType.byOrdinal(et);
    }

    public MessageEvent(String message, int et, int imt) {
        this.message = message;
        this.eventType = RtmpEventType.byOrdinal(et);
        this.instMessageType = InstMessageType.byOrdinal(imt);
    }

    public String getMessage() {
        return message;
    }

    public RtmpEventType getEventType() {
        return eventType;
    }

    public String getFileName() {
        return fileName;
    }

    public int getFileSize() {
        return fileSize;
    }

    public String getFrom() {
        return from;
    }

    public String getTid() {
        return tid;
    }

    public InstMessageType getInstMessageType() {
        return instMessageType;
    }

    public String getJson() {
        return json;
    }

    /**
     * Returns the stored array itself, so changes the caller makes show in this event.
     */
    public byte[] getByteData() {
        return byteData;
    }

    public void setByteData(byte[] byteData) {
        this.byteData = byteData;
    }

    public long getSyncTime() {
        return syncTime;
    }

    public void setSyncTime(long syncTime) {
        this.syncTime = syncTime;
    }
}
