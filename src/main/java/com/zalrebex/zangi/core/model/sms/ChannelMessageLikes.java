/*
 * Like and dislike data for one channel message, built empty or from the current row of a database
 * Cursor. The two JsonIgnore fields, the id read from t_likes_id and the sent state, stay out of
 * JSON, and the LikeState enum is written by Jackson as its short string code.
 */
package com.zalrebex.zangi.core.model.sms;

import android.database.Cursor;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonValue;

public class ChannelMessageLikes {
    String channelId;

    String likes; //The number of "likes",
    /**
     * The number of "dislikes",
     */
    String dislikes;
    /**
     * The ID of the message.
     */
    String msgId;
    /**
     * Held as an int read from the s_state column, not as the SentState enum below.
     */
    @JsonIgnore
    int sentState;


    /**
     * The state of the tumb button.
     */
    String tumbState;

    String oldState;

    @JsonIgnore
    long id;

    public ChannelMessageLikes() {
    }

    /**
     * Reads only the row the cursor is on and never moves it, so the caller must position it
     * first. getColumnIndex returns -1 for a missing column, so each field is set only when its
     * column is in the projection and otherwise keeps its default, null or 0; t_likes_id maps to
     * id, t_state to tumbState, t_old_state to oldState and s_state to sentState.
     */
    public ChannelMessageLikes(Cursor entryCursor) {
        int ind_id = entryCursor.getColumnIndex("t_likes_id");
        int ind_channelId = entryCursor.getColumnIndex("channelId");
        int ind_msgId = entryCursor.getColumnIndex("msgId");
        int ind_likes = entryCursor.getColumnIndex("likes");
        int ind_dislikes = entryCursor.getColumnIndex("dislikes");
        int ind_tumb_state = entryCursor.getColumnIndex("t_state");
        int ind_old_state = entryCursor.getColumnIndex("t_old_state");
        int ind_sent_state = entryCursor.getColumnIndex("s_state");

        if (ind_id > -1) {
            setId(entryCursor.getLong(ind_id));
        }

        if (ind_channelId > -1) {
            setChannelId(entryCursor.getString(ind_channelId));
        }
        if (ind_msgId > -1) {
            setMsgId(entryCursor.getString(ind_msgId));
        }
        if (ind_likes > -1) {
            setLikes(entryCursor.getString(ind_likes));
        }
        if (ind_dislikes > -1) {
            setDislikes(entryCursor.getString(ind_dislikes));
        }
        if (ind_tumb_state > -1) {
            setTumbState(entryCursor.getString(ind_tumb_state));
        }
        if (ind_old_state > -1) {
            setOldState(entryCursor.getString(ind_old_state));
        }
        if (ind_sent_state > -1) {
            setSentState(entryCursor.getInt(ind_sent_state));
        }
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getLikes() {
        return likes;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    public String getDislikes() {
        return dislikes;
    }

    public void setDislikes(String dislikes) {
        this.dislikes = dislikes;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public int getSentState() {
        return sentState;
    }

    public void setSentState(int sentState) {
        this.sentState = sentState;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTumbState() {
        return tumbState;
    }

    public void setTumbState(String tumbState) {
        this.tumbState = tumbState;
    }

    public String getOldState() {
        return oldState;
    }

    public void setOldState(String oldState) {
        this.oldState = oldState;
    }

    /**
     * Carries lowercase strings, but with no getter or JsonValue here, Jackson would write these
     * constants by name.
     */
    public enum SentState {
        NONE("none"), PENDING("pending"), SENT("sent");

        String value;

        SentState(String value) {
            this.value = value;
        }
    }

    public enum LikeState {
        NONE("0"), LIKED("1"), DISLIKED("2");

        String value;

        LikeState(String value) {
            this.value = value;
        }

        /**
         * Jackson writes each constant as its code, e.g. LIKED as "1", instead of the constant
         * name.
         */
        @JsonValue
        public String getValue() {
            return this.value;
        }

        @Override
        public String toString() {
            return value;
        }

    }

}
