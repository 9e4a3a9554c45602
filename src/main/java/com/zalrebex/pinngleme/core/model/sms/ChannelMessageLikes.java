/*
 * Holds the like and dislike counts and the local thumb state for one channel message, either
 * loaded from a row of an Android database Cursor or mapped by Jackson. The Cursor constructor
 * copies whichever known columns the row has, and TUMB_STATE converts between the stored
 * "0"/"1"/"2" codes and enum values. sentState and id are kept out of JSON, so they exist only on
 * the local side.
 */
package com.zalrebex.pinngleme.core.model.sms;

import android.database.Cursor;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonValue;

public class ChannelMessageLikes {

    String channelId;
    String msgId;
    String likes;
    String dislikes;
    String tumbState;
    String oldState;
    @JsonIgnore
    int sentState;
    @JsonIgnore
    long id;

    public ChannelMessageLikes(Cursor c) {
        // getColumnIndex returns -1 for a column that is not in the query, so each field below is
        // set only when its column was selected, and absent ones keep null or 0. This lets the
        // same constructor read partial projections.
        int likeId = c.getColumnIndex("t_likes_id");
        int channelId = c.getColumnIndex("channelId");
        int msgId = c.getColumnIndex("msgId");
        int likes = c.getColumnIndex("likes");
        int dislikes = c.getColumnIndex("dislikes");
        int tumbState = c.getColumnIndex("t_state");
        int oldState = c.getColumnIndex("t_old_state");
        int sentState = c.getColumnIndex("s_state");

        if (likeId > -1) {
            setId(c.getLong(likeId));
        }
        if (channelId > -1) {
            setChannelId(c.getString(channelId));
        }

        if (msgId > -1) {
            setMsgId(c.getString(msgId));
        }

        if (likes > -1) {
            setLikes(c.getString(likes));
        }
        if (dislikes > -1) {
            setDislikes(c.getString(dislikes));
        }
        if (tumbState > -1) {
            setTumbState(c.getString(tumbState));
        }
        if (oldState > -1) {
            setOldState(c.getString(oldState));
        }
        if (sentState > -1) {
            setSentState(c.getInt(sentState));
        }

    }

    public ChannelMessageLikes(){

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

    public enum TUMB_STATE {
        NONE("0"),
        LIKED("1"),
        DISLIKED("2");

        String type;

        TUMB_STATE(String type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return type;
        }

        /**
         * Matches the codes ignoring case, so "1" gives LIKED; null or an unknown code such as "3"
         * gives null, which callers must handle.
         */
        public static TUMB_STATE fromString(String string) {
            if (string != null) {
                for (TUMB_STATE e : TUMB_STATE.values()) {
                    if (string.equalsIgnoreCase(e.type)) {
                        return e;
                    }
                }
            }
            return null;
        }

        /**
         * Jackson writes the code itself, so LIKED is serialized as "1" rather than "LIKED".
         */
        @JsonValue
        public String getName() {
            return type;
        }
    }

    /**
     * Each constant keeps its lowercase label in the package-visible state field; there is no
     * accessor or JSON mapping for it.
     */
    public enum SENT_STATE {
        NONE("none"),
        PENDING("pending"),
        SENT("sent");

        String state;

        SENT_STATE(String state) {
            this.state = state;
        }
    }
}
