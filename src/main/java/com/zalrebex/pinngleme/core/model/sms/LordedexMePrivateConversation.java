/*
 * Holds the session id, pid, chat partner number and display name of a one-to-one conversation,
 * set directly or read from a cursor row.
 */
package com.zalrebex.pinngleme.core.model.sms;

import android.database.Cursor;

public class LordedexMePrivateConversation {
    private String sid;
    private String pid;
    private String chatWith;
    private String displayName;

    public LordedexMePrivateConversation(String sid, String pid, String chatWith, String displayName) {
        this.sid = sid;
        this.pid = pid;
        this.chatWith = chatWith;
        this.displayName = displayName;
    }

    /**
     * Each column is read only when getColumnIndex finds it, with an index above -1. A missing
     * column leaves that field null, so a query that selects any subset of the four columns works.
     * The cursor must already be positioned on a row.
     */
    public LordedexMePrivateConversation(Cursor cursor) {
        int iSid = cursor.getColumnIndex("private_conversation_sid");
        int iPid = cursor.getColumnIndex("channel_pid");
        int iChatWith = cursor.getColumnIndex("message_from_number");
        int iDisplayName = cursor.getColumnIndex("channel_display_name");
        if(iSid > -1) {
            sid = cursor.getString(iSid);
        }
        if(iPid > -1) {
            pid = cursor.getString(iPid);
        }
        if(iChatWith > -1) {
            chatWith = cursor.getString(iChatWith);
        }
        if(iDisplayName > -1) {
            displayName = cursor.getString(iDisplayName);
        }
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getChatWith() {
        return chatWith;
    }

    public void setChatWith(String chatWith) {
        this.chatWith = chatWith;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
