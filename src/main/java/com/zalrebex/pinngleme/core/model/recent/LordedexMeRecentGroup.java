/*
 * Gathers call-log entries that are shown together. It keeps a list of LordedexMeRecent items plus
 * a group-level date, names, numbers, status and contact id, which callers set directly. addRecent
 * links the two sides: it appends the entry, raises count, and copies the entry's call id and
 * either its channel or its conference fields onto the group. The group therefore reflects the
 * most recently added entry. The list can also be replaced or extended as a whole.
 */
package com.zalrebex.pinngleme.core.model.recent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * count is kept apart from the list. addRecent raises both, but setCount, addCount and
 * addLordedexMeRecentList change only one, so count need not equal the list size.
 */
public class LordedexMeRecentGroup implements Serializable {
    private long date;
    private String dateString;
    private String displayName;
    private String displayNumber;
    /**
     * Boxed, so it stays null until a contact id is set.
     */
    private Long contactExtId;
    private String callId;
    private int count;
    private String channelJid;
    private String channelNumber;
    private String confCallJid;
    private boolean confCallEndStatus;

    private LordedexMeRecentStatus status;
    private List<LordedexMeRecent> lordedexMeRecentList = new ArrayList<LordedexMeRecent>();

    public LordedexMeRecentStatus getStatus() {
        return this.status;
    }

    public void setStatus(LordedexMeRecentStatus value) {
        this.status = value;
    }

    public int getCount() {
        return this.count;
    }

    public void addCount() {
        this.count++;
    }

    public void setCount(int value) {
        this.count = value;
    }

    public long getDate() {
        return this.date;
    }

    public void setDate(long value) {
        this.date = value;
    }

    public String getDateString() {
        return this.dateString;
    }

    public void setDateString(String value) {
        this.dateString = value;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public void setDisplayName(String value) {
        this.displayName = value;
    }

    public String getDisplayNumber() {
        return displayNumber;
    }

    public void setDisplayNumber(String value) {
        this.displayNumber = value;
    }

    /**
     * callId is overwritten on every call, so after several adds the group holds the last entry's
     * id. Channel and conference fields are only set, never cleared. An entry with neither JID
     * leaves the previous values in place, and an entry with a channel JID leaves the conference
     * fields unchanged.
     */
    public void addRecent(LordedexMeRecent recent) {
        this.lordedexMeRecentList.add(recent);
        count++;
        setCallId(recent.getCallId());
        if (recent.getChannelJid() != null) {
            setChannelJid(recent.getChannelJid());
            setChannelNumber(recent.getChannelNumber());
        } else if (recent.getConfCallJid() != null) {
            setConfCallJid(recent.getConfCallJid());
            setConfCallEndStatus(recent.isConfCallEndStatus());
        }
    }

    /**
     * Returns the live list, so adding through it changes the group without touching count.
     */
    public List<LordedexMeRecent> getLordedexMeRecentList() {
        return this.lordedexMeRecentList;
    }

    /**
     * Stores the given reference, null included, and leaves count unchanged.
     */
    public void setLordedexMeRecentList(List<LordedexMeRecent> value) {
        this.lordedexMeRecentList = value;
    }

    /**
     * When the list is null, for example after setLordedexMeRecentList(null), the passed list
     * itself is adopted, so later addRecent calls write into the caller's list. Otherwise its
     * items are appended, and a null argument makes addAll throw NullPointerException.
     */
    public void addLordedexMeRecentList(List<LordedexMeRecent> value) {
        if (this.lordedexMeRecentList != null) {
            this.lordedexMeRecentList.addAll(value);
        } else {
            this.lordedexMeRecentList = value;
        }
    }

    public Long getContactExtId() {
        return contactExtId;
    }

    public void setContactExtId(Long contactExtId) {
        this.contactExtId = contactExtId;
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

    public String getCallId() {
        return callId;
    }

    public void setCallId(String value) {
        this.callId = value;
    }
}
