/*
 * Keeps per-user status rows for group messages in the SQLite table t_msg_status, looked up and
 * updated by message id plus user id. save checks whether a pair exists and then inserts or
 * updates it, and each insert or update announces the change as an in-package broadcast and
 * through NotificationCenter, with type 0 for an insert and 1 for an update. lockObj is held by
 * the single-row lookup, insert, update and save. Java monitors are reentrant, so the nested calls
 * inside save don't block.
 */
package com.zalrebex.pinngleme.core.dataaccess.dao;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zalrebex.pinngleme.core.NotificationCenter;
import com.zalrebex.pinngleme.core.model.sms.info.MessageStatusInfo;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.util.ArrayList;
import java.util.List;

public class MessageStatusDao {
    private final String TAG = MessageStatusDao.class.getSimpleName();

    private Context context;

    private final Object lockObj = new Object();

    /**
     * get looks up each column by name, so a column removed from this projection makes
     * getColumnIndex return -1 there.
     */
    public final String columns[] = {
            "t_msg_status_conv_jid",
            "t_msg_status_msg_id",
            "t_msg_status_user_id",
            "t_msg_status_msg_status",
            "t_msg_status_time"};

    public MessageStatusDao(Context context) {
        this.context = context;
    }

    /**
     * Returns the first row for this message and user, or null for an empty id, a database that
     * can't be opened or no match. There is no catch, so a query error reaches the caller,
     * including a caller of save.
     */
    public MessageStatusInfo getMsgStatusInfoByMsgIdAndUserId(String mesId, String userId) {
        synchronized (lockObj) {
            if (TextUtils.isEmpty(mesId) || TextUtils.isEmpty(userId)) {
                return null;
            }

            Cursor cursor = null;
            MessageStatusInfo statusInfo = null;
            try {
                SQLiteDatabase db = GetDBHelper.getReadableDb(context);
                if (db == null) {
                    return null;
                }
                String whereClause = "(t_msg_status_msg_id = ? and t_msg_status_user_id = ?)";
                cursor = db.query("t_msg_status", columns, whereClause, new String[]{mesId, userId}, null, null, null);
                if (cursor == null) {
                    return null;
                }
                if (cursor.moveToFirst()) {
                    statusInfo = get(cursor);
                }
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            return statusInfo;
        }
    }

    /**
     * Lists a message's rows with one status value, oldest status time first because the order
     * clause defaults to ascending. A null id gives an empty list, but a database that can't be
     * opened or a null cursor gives null, so callers must handle both; query errors propagate.
     */
    public List<MessageStatusInfo> getMsgStatusInfoByMsgIdAndStatus(String mesId, int status) {
        List<MessageStatusInfo> statusInfoList = new ArrayList<MessageStatusInfo>();
        if (mesId == null) {
            return statusInfoList;
        }

        Cursor cursor = null;
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            if (db == null) {
                return null;
            }
            String whereClause = "(t_msg_status_msg_id = ? and t_msg_status_msg_status = " + status + ")";
            cursor = db.query("t_msg_status", columns, whereClause, new String[]{mesId}, null, null, "t_msg_status_time");
            if (cursor == null) {
                return null;
            }
            if (cursor.moveToFirst()) {
                do {
                    statusInfoList.add(get(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return statusInfoList;
    }

    /**
     * Writes a new row, then announces it with type 0. A null info throws at toString inside the
     * try, so the exception is only logged.
     */
    public void insert(MessageStatusInfo messageStatusInfo) {
        synchronized (lockObj) {
            try {
                LordedexMeLog.d(TAG, "__MSG_STATUS_INFO__  insert()  info = " + messageStatusInfo.toString());
                SQLiteDatabase db = GetDBHelper.getWritableDb(context);
                if (db != null) {
                    db.insert("t_msg_status", null, constructValues(messageStatusInfo));
                    sendBroadcast(messageStatusInfo.getConvJid(), messageStatusInfo.getMsgId(), 0);
                }
            } catch (Exception e) {
                LordedexMeLog.e(TAG, "__MSG_STATUS_INFO__  insert()  e = " + e.toString());
            }
        }
    }

    private ContentValues constructValues(MessageStatusInfo info) {
        ContentValues values = new ContentValues();
        values.put("t_msg_status_msg_id", info.getMsgId());
        values.put("t_msg_status_conv_jid", info.getConvJid());
        values.put("t_msg_status_user_id", info.getUserId());
        values.put("t_msg_status_msg_status", info.getMsgStatus());
        values.put("t_msg_status_time", info.getStatusTime());
        return values;
    }

    /**
     * Rebuilds an info from the cursor's current row, reading status as int and time as long; the
     * cursor must already be on a row.
     */
    private MessageStatusInfo get(Cursor mCursor) {
        int colIndexMsgId = mCursor.getColumnIndex("t_msg_status_msg_id");
        int colIndexConvJid = mCursor.getColumnIndex("t_msg_status_conv_jid");
        int colIndexUserId = mCursor.getColumnIndex("t_msg_status_user_id");
        int colIndexMsgStatus = mCursor.getColumnIndex("t_msg_status_msg_status");
        int colIndexTime = mCursor.getColumnIndex("t_msg_status_time");

        return new MessageStatusInfo(mCursor.getString(colIndexMsgId), mCursor.getString(colIndexConvJid),
                mCursor.getString(colIndexUserId), mCursor.getInt(colIndexMsgStatus), mCursor.getLong(colIndexTime));
    }

    /**
     * Rewrites the row matching both ids, then announces it with type 1. String.valueOf binds the
     * text "null" for a null id, not SQL NULL.
     */
    public void update(MessageStatusInfo messageStatusInfo) {
        synchronized (lockObj) {
            try {
                LordedexMeLog.d(TAG, "__MSG_STATUS_INFO__  update()  info = " + messageStatusInfo.toString());
                SQLiteDatabase db = GetDBHelper.getWritableDb(context);
                if (db != null) {
                    db.update("t_msg_status", constructValues(messageStatusInfo), "t_msg_status_msg_id=? and t_msg_status_user_id=?", new String[]{String.valueOf(messageStatusInfo.getMsgId()), String.valueOf(messageStatusInfo.getUserId())});
                    sendBroadcast(messageStatusInfo.getConvJid(), messageStatusInfo.getMsgId(), 1);
                }
            } catch (Exception e) {
                LordedexMeLog.e(TAG, "__MSG_STATUS_INFO__  update()  e = " + e.toString());
            }
        }
    }

    /**
     * Deletes every user's status row for one message; a null or empty id does nothing, and the
     * deleted count is only logged.
     */
    public void deleteMessageStatusInfo(String mesId) {
        if (mesId == null || mesId.isEmpty()) {
            return;
        }
        try {
            SQLiteDatabase db = GetDBHelper.getWritableDb(context);
            if (db == null) {
                return;
            }
            int count = db.delete("t_msg_status", "t_msg_status_msg_id = ?", new String[]{mesId});
            LordedexMeLog.d(TAG, "__MSG_STATUS_INFO__deleteMessageStatusInfo() count = " + count);
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        }
    }

    /**
     * Deletes all status rows of one conversation jid, with the same guards.
     */
    public void deleteConversationMessageStatusInfo(String convId) {
        if (convId == null || convId.isEmpty()) {
            return;
        }
        try {
            SQLiteDatabase db = GetDBHelper.getWritableDb(context);
            if (db == null) {
                return;
            }
            int count = db.delete("t_msg_status", "t_msg_status_conv_jid = ?", new String[]{convId});
            LordedexMeLog.d(TAG, "__MSG_STATUS_INFO__deleteConversationMessageStatusInfo() count = " + count);
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        }
    }

    /**
     * Holding lockObj across the check and the write keeps other locked callers from inserting the
     * same message and user pair in between.
     */
    public void save(MessageStatusInfo msgStatusInfo) {
        synchronized (lockObj) {
            if (getMsgStatusInfoByMsgIdAndUserId(msgStatusInfo.getMsgId(), msgStatusInfo.getUserId()) == null) {
                insert(msgStatusInfo);
            } else {
                update(msgStatusInfo);
            }
        }
    }

    /**
     * setPackage limits delivery to receivers in this app's package. The same Intent, carrying the
     * jid, message id and type, is then posted to NotificationCenter as GROUP_MSG_STATUS_CHANGE.
     */
    private void sendBroadcast(String jid, String id, int type) {
        Intent myIntent = new Intent("com.zalrebex.lordedex.GROUP_MSG_STATUS_CHANGE");
        myIntent.putExtra("com.zalrebex.lordedex.MSG_STATUS_TYPE", type);
        myIntent.putExtra("jid", jid);
        myIntent.putExtra("com.zalrebex.lordedex.msg_id", id);
        myIntent.setPackage(context.getPackageName());
        context.sendBroadcast(myIntent);

        NotificationCenter.INSTANCE.postNotificationName(NotificationCenter.NotificationType.GROUP_MSG_STATUS_CHANGE, myIntent);
    }
}
