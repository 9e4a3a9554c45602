/*
 * Holds one call-log entry: media type, status, start and end times, seen flag, display name and
 * numbers, and call, channel and conference identifiers. LordedexMeRecentGroup.addRecent reads the
 * call id, the channel JID and number, and the conference JID and end status from each entry it
 * takes in. The channel fields take precedence over the conference fields.
 */
package com.zalrebex.pinngleme.core.model.recent;

import com.zalrebex.pinngleme.core.media.LordedexMeMediaType;

import java.io.Serializable;

public class LordedexMeRecent implements Serializable {
    private long id;
    /**
     * Marked transient, so Java serialization skips it and a deserialized copy holds null until
     * setMediaType is called again.
     */
    private transient LordedexMeMediaType mediaType;
    private long startRelativeTime;
    private long startTime;
    private long endTime;
    /**
     * Starts as an empty string rather than null, as callId does.
     */
    private String displayNumber = "";
    private boolean seen;
    private LordedexMeRecentStatus status;
    private String displayName;
    private String e164Number;
    private String aliasNumber;
    /**
     * Starts at -1, so an entry whose count was never set can be told apart from one with 0 bytes.
     */
    private long callTrafficBytes = -1;
    private String callId = "";
    /**
     * When this is non-null, LordedexMeRecentGroup.addRecent copies it and channelNumber and
     * ignores this entry's conference fields.
     */
    private String channelJid;
    private String channelNumber;
    /**
     * The group reads this only when channelJid is null, and copies confCallEndStatus along with
     * it.
     */
    private String confCallJid;
    private boolean confCallEndStatus;

    public void setAliasNumber(String aliasNumber) {
        this.aliasNumber = aliasNumber;
    }

    public String getAliasNumber() {
        return aliasNumber;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public LordedexMeMediaType getMediaType() {
        return this.mediaType;
    }

    public void setMediaType(LordedexMeMediaType value) {
        this.mediaType = value;
    }

    public LordedexMeRecentStatus getStatus() {
        return this.status;
    }

    public void setStatus(LordedexMeRecentStatus value) {
        this.status = value;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public void setStartTime(long value) {
        this.startTime = value;
    }

    public long getEndTime() {
        return this.endTime;
    }

    public void setEndTime(long value) {
        this.endTime = value;
    }

    public String getDisplayNumber() {
        return displayNumber;
    }

    public void setDisplayNumber(String displayNumber) {
        this.displayNumber = displayNumber;
    }

    public boolean isSeen() {
        return seen;
    }

    public void setSeen(boolean value) {
        this.seen = value;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public void setDisplayName(String value) {
        this.displayName = value;
    }

    public void setE164Number(String e164Number) {
        this.e164Number = e164Number;
    }

    public String getE164Number() {
        return e164Number;
    }

    public long getCallTrafficBytes() {
        return callTrafficBytes;
    }

    public void setCallTrafficBytes(long value) {
        this.callTrafficBytes = value;
    }

    public String getCallId() {
        return callId;
    }

    public void setCallId(String value) {
        this.callId = value;
    }

    public String getChannelJid() {
        return channelJid;
    }

    public void setChannelJid(String channelJid) {
        this.channelJid = channelJid;
    }

    public String getChannelNumber() {
        return channelNumber;
    }

    public void setChannelNumber(String channelNumber) {
        this.channelNumber = channelNumber;
    }

    public String getConfCallJid() {
        return confCallJid;
    }

    public void setConfCallJid(String confCallJid) {
        this.confCallJid = confCallJid;
    }

    public boolean isConfCallEndStatus() {
        return confCallEndStatus;
    }

    public void setConfCallEndStatus(boolean confCallEndStatus) {
        this.confCallEndStatus = confCallEndStatus;
    }
}
