/*
 * Stores like and dislike counts and a thumb state for channel messages in the SQLite table
 * t_likes, opening the database through GetDBHelper on each call. Rows are created from a
 * LordedexMeMessage with zero defaults, rewritten by msgId from a ChannelMessageLikes or a
 * LordedexMeMessage, and read back singly, as pages keyed by msgId, or as the rows whose s_state
 * is 1. Every query and write method catches and logs its exceptions, and does nothing or returns
 * null or an empty result when the database can't be opened.
 */
package com.zalrebex.pinngleme.core.dataaccess.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalrebex.pinngleme.core.model.sms.ChannelMessageLikes;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageLikesDao {

    private static final String TAG = MessageLikesDao.class.getSimpleName();
    private Context context;

    /**
     * Projection for every query here; ChannelMessageLikes is built from a cursor over exactly
     * these columns, so a column dropped from this array isn't in the cursor it receives.
     */
    public final String columns[] = {
            "t_likes_id",
            "channelId",
            "msgId",
            "likes",
            "dislikes",
            "t_state",
            "t_old_state",
            "s_state"};

    private static final String SQL_WILDCARD_ONE = "_";
    private static final String SQL_WILDCARD_ALL = "%";

    public MessageLikesDao(Context context) {
        this.context = context;
    }

    private ChannelMessageLikes get(Cursor cursor) {
        return new ChannelMessageLikes(cursor);
    }

    /**
     * Adds one row under channelId, using the message's id as t_likes_id; a null message or
     * channel writes nothing. Missing likes, dislikes or thumb state are stored as "0", and
     * t_old_state starts equal to t_state.
     */
    public void insert(String channelId, LordedexMeMessage lordedexMeMessage) {
        if (lordedexMeMessage == null || channelId == null) {
            return;
        }
        try {
            SQLiteDatabase db = GetDBHelper.getWritableDb(context);
            if (db == null) {
                return;
            }
            ContentValues values = new ContentValues();
            values.put("t_likes_id", lordedexMeMessage.getId());
            values.put("channelId", channelId);
            values.put("msgId", lordedexMeMessage.getMsgId());
            if (lordedexMeMessage.getLikes() != null) {
                values.put("likes", lordedexMeMessage.getLikes());
            } else {
                values.put("likes", "0");
            }
            if (lordedexMeMessage.getDislikes() != null) {
                values.put("dislikes", lordedexMeMessage.getDislikes());
            } else {
                values.put("dislikes", "0");
            }
            if (lordedexMeMessage.getTumbState() != null) {
                values.put("t_old_state", lordedexMeMessage.getTumbState());
                values.put("t_state", lordedexMeMessage.getTumbState());
            } else {
                values.put("t_old_state", "0");
                values.put("t_state", "0");
            }
            // A new row starts with s_state 0, so getPendingLikes doesn't return it until update
            // writes a sent state of 1.
            values.put("s_state", 0);
            db.insert("t_likes", null, values);
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        }
    }

    /**
     * Rewrites every row with this msgId, whatever its channel. After insert, this is the only
     * method here that changes s_state, taking it from getSentState.
     */
    public void update(ChannelMessageLikes likes) {
        try {
            SQLiteDatabase db = GetDBHelper.getWritableDb(context);
            if (db == null) {
                return;
            }
            ContentValues values = new ContentValues();
            values.put("channelId", likes.getChannelId());
            values.put("msgId", likes.getMsgId());
            values.put("likes", likes.getLikes());
            values.put("dislikes", likes.getDislikes());
            values.put("t_state", likes.getTumbState());
            values.put("t_old_state", likes.getOldState());
            values.put("s_state", likes.getSentState());
            db.update("t_likes", values, "msgId=?", new String[]{String.valueOf(likes.getMsgId())});
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        }
    }

    /**
     * Matches on msgId like update, but takes the channel from getChat, resets t_old_state to the
     * new thumb state and leaves s_state as stored. Unlike insert, null counts are written as they
     * come instead of "0".
     */
    public void updateByLordedexMeMessage(LordedexMeMessage likes) {
        try {
            SQLiteDatabase db = GetDBHelper.getWritableDb(context);
            if (db == null) {
                return;
            }
            ContentValues values = new ContentValues();
            values.put("channelId", likes.getChat());
            values.put("msgId", likes.getMsgId());
            values.put("likes", likes.getLikes());
            values.put("dislikes", likes.getDislikes());
            values.put("t_state", likes.getTumbState());
            values.put("t_old_state", likes.getTumbState());
            db.update("t_likes", values, "msgId=?", new String[]{String.valueOf(likes.getMsgId())});
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        }
    }

    /**
     * Finds the row by the message's getRel value, then writes the message's own msgId into it,
     * re-keying the row. Example: a row under msgId "A" and a message with rel "A" and msgId "B"
     * leave the row under "B".
     */
    public void updateEditedLordedexMeMessageLikes(LordedexMeMessage likes) {
        try {
            SQLiteDatabase db = GetDBHelper.getWritableDb(context);
            if (db == null) {
                return;
            }
            ContentValues values = new ContentValues();
            values.put("channelId", likes.getChat());
            values.put("msgId", likes.getMsgId());
            values.put("likes", likes.getLikes());
            values.put("dislikes", likes.getDislikes());
            values.put("t_state", likes.getTumbState());
            values.put("t_old_state", likes.getTumbState());
            db.update("t_likes", values, "msgId=?", new String[]{String.valueOf(likes.getRel())});
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        }
    }

    /**
     * Returns null for a null id, a database that can't be opened or no match. If several rows
     * share the msgId, the loop keeps overwriting, so the last row the cursor yields is returned.
     */
    public ChannelMessageLikes getMessageById(String msgId) {
        if (msgId == null) {
            return null;
        }
        ChannelMessageLikes channelMessageLikes = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            String whereClause = "(msgId = ?)";
            if (db == null) {
                return null;
            }
            cursor = db.query("t_likes", columns, whereClause, new String[]{msgId}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    channelMessageLikes = get(cursor);
                } while (cursor.moveToNext());
            }
        }  catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return channelMessageLikes;
    }

    /**
     * Pages one channel's rows into a map keyed by msgId. A null channel gives null, while a
     * database that can't be opened gives an empty map.
     */
    public Map<String, ChannelMessageLikes> getMessagesLikesByCount(String channelId, int left, int right) {
        if (channelId == null) {
            return null;
        }
        Cursor cursor = null;
        Map<String, ChannelMessageLikes> likes = new HashMap<String, ChannelMessageLikes>();
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            String whereClause = "(channelId = ?)";
            // SQLite reads "a,b" as offset then count, so right is the number of rows skipped and
            // left is the page size: left 20 and right 40 give "40,20", rows 41 to 60. No order is
            // passed, so SQLite's row order decides which rows fill a page.
            String limit = right + "," + (left);
            if (db == null) {
                return likes;
            }
            cursor = db.query("t_likes", columns, whereClause, new String[]{channelId}, null, null, null, limit);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Both get calls read the same row, one for the key and one for the value; a
                    // msgId seen twice keeps the later row.
                    likes.put(get(cursor).getMsgId(), get(cursor));
                } while (cursor.moveToNext());
            }
        }  catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return likes;
    }
    /**
     * With id below zero, this pages by right,left as the overload above does. With id zero or
     * more, it returns every channel row whose t_likes_id is at least id, without a limit.
     */
    public Map<String, ChannelMessageLikes> getMessagesLikesByCount(String channelId, int left, int right, long id) {
        if (channelId == null) {
            return null;
        }
        Cursor cursor = null;
        Map<String, ChannelMessageLikes> likes = new HashMap<String, ChannelMessageLikes>();
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            String whereClause = "(channelId = ? AND t_likes_id>= " + id + " )";
            String limit = null;
            if(id<0) {
                limit = right + "," + (left);
            }
            if (db == null) {
                return likes;
            }
            cursor = db.query("t_likes", columns, whereClause, new String[]{channelId}, null, null, null, limit);
            // Too few rows from the given id: page through the whole channel instead
            if(cursor != null && id >=0 && (cursor.getCount() < left)) {
                limit = right + "," + (left);
                whereClause = "(channelId = ?)";
                // The first cursor must be closed here because the finally block only closes
                // whatever cursor the variable holds last.
                cursor.close();
                cursor = db.query("t_likes", columns, whereClause, new String[]{channelId}, null, null, null, limit);
            }
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    likes.put(get(cursor).getMsgId(), get(cursor));
                } while (cursor.moveToNext());
            }
        }  catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return likes;
    }

    /**
     * Collects rows from every channel whose s_state is 1; the condition is written into the
     * clause as '1' and binds no arguments.
     */
    public List<ChannelMessageLikes> getPendingLikes() {
        Cursor cursor = null;
        List<ChannelMessageLikes> pendingLikes = new ArrayList<ChannelMessageLikes>();
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            String whereClause = "(s_state = " + "'" + 1 + "')";
            if (db == null) {
                return pendingLikes;
            }
            cursor = db.query("t_likes", columns, whereClause, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    pendingLikes.add(get(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return pendingLikes;
    }

    /**
     * Removes rows with this msgId in all channels; a null or empty id does nothing.
     */
    public void deleteLike(String msgId) {
        if (msgId == null || msgId.equals("")) {
            return;
        }
        try {
            SQLiteDatabase db = GetDBHelper.getWritableDb(context);
            if (db == null) {
                return;
            }
            db.delete("t_likes", "msgId = ?", new String[]{msgId});
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        }
    }

    /**
     * Removes every like row of one channel; a null or empty id does nothing.
     */
    public void deleteLikeByConversation(String channelId) {
        if (channelId == null || channelId.equals("")) {
            return;
        }
        try {
            SQLiteDatabase db = GetDBHelper.getWritableDb(context);
            if (db == null) {
                return;
            }
            db.delete("t_likes", "channelId = ?", new String[]{channelId});
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        }
    }
}
