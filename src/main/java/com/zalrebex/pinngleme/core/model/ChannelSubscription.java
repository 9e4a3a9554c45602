/*
 * Holds one subscription row with an id, a channel JID and a role, built either empty through
 * setters or from a database cursor.
 */
package com.zalrebex.pinngleme.core.model;

import android.database.Cursor;

public class ChannelSubscription {
    private int id;
    private String channelJid;
    private String role;

    public ChannelSubscription() {
    }

    /**
     * Reads the cursor's current row, so the cursor must already be positioned on a row that has
     * the id, channel_jid and channel_role columns.
     */
    public ChannelSubscription(Cursor cursor) {
        this.setId(cursor.getInt(cursor.getColumnIndex("id")));
        this.setChannelJid(cursor.getString(cursor.getColumnIndex("channel_jid")));
        this.setRole(cursor.getString(cursor.getColumnIndex("channel_role")));
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getChannelJid() {
        return channelJid;
    }

    public void setChannelJid(String channelJid) {
        this.channelJid = channelJid;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }
}
