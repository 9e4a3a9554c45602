/*
 * Stores per-message link data (URI, status, title, description, image name) in table_links,
 * looked up and updated by the link URI and removed by message id or conversation jid. Rows are
 * read back through MessageLink(cursor) with the columns projection, and constructValues writes
 * all seven columns on insert. The lookup and both deletes serialize on syncObj, while insert and
 * update take no lock and let exceptions reach the caller.
 */
package com.zalrebex.pinngleme.core.dataaccess.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalrebex.pinngleme.core.model.sms.links.MessageLink;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

public class LinkDao {

    private Context context;
    private final String TAG = LinkDao.class.getSimpleName();
    /**
     * Lock is per LinkDao instance, so two instances do not exclude each other.
     */
    private final Object syncObj = new Object();

    public LinkDao(Context context) {
        this.context = context;
    }

    public final String[] columns = {"table_links_msg_id", "table_links_conv_jid", "table_links_uri", "table_links_uri_status", "table_links_title", "table_links_description", "table_links_image_name"};

    /**
     * Returns the first row for the URI, or null for a null URI, no database or no match. There is
     * no catch, so a query exception reaches the caller after finally closes the cursor.
     */
    public MessageLink getMessageLink(String uri) {
        synchronized (syncObj) {
            Cursor cursor = null;
            MessageLink messageLink = null;
            if (null == uri) return messageLink;

            try {
                SQLiteDatabase db = GetDBHelper.getReadableDb(context);
                if (db == null) {
                    return null;
                }
                String selection = "(table_links_uri = ?)";
                cursor = db.query("table_links", columns, selection, new String[]{uri}, null, null, null);
                if (cursor == null) {
                    return null;
                }
                if (cursor.moveToFirst()) {
                    messageLink = get(cursor);
                }
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            return messageLink;
        }
    }

    /**
     * Nothing blocks a second row with the same URI; getMessageLink then returns only the first,
     * and update rewrites all of them.
     */
    public void insert(MessageLink messageLink) {
        SQLiteDatabase db = GetDBHelper.getWritableDb(context);
        if (db == null) {
            return;
        }
        db.insert("table_links", null, constructValues(messageLink));
    }

    private ContentValues constructValues(MessageLink messageLink) {
        ContentValues values = new ContentValues();
        values.put("table_links_msg_id", messageLink.getMsgId());
        values.put("table_links_conv_jid", messageLink.getConversationJid());
        // Status is stored as its integer index, so a null status throws here.
        values.put("table_links_uri_status", messageLink.getURIStatus().getIndex());
        values.put("table_links_uri", messageLink.getUri());
        values.put("table_links_title", messageLink.getTitle());
        values.put("table_links_description", messageLink.getDescription());
        values.put("table_links_image_name", messageLink.getImageName());
        return values;
    }

    private MessageLink get(Cursor cursor) {
        MessageLink link = new MessageLink(cursor);
        return link;
    }

    /**
     * Message id and conversation jid are not written, so every row with this URI keeps its
     * owners; the URI is set to the value it was matched on and so stays the same.
     */
    public void update(MessageLink messageLink) {
        SQLiteDatabase db = GetDBHelper.getWritableDb(context);
        if (db == null) {
            return;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("table_links_uri", messageLink.getUri());
        contentValues.put("table_links_uri_status", messageLink.getURIStatus().getIndex());
        contentValues.put("table_links_title", messageLink.getTitle());
        contentValues.put("table_links_description", messageLink.getDescription());
        contentValues.put("table_links_image_name", messageLink.getImageName());
        String whereClause = "table_links_uri=?";
        db.update("table_links", contentValues, whereClause, new String[]{String.valueOf(messageLink.getUri())});
    }

    public void deleteMessageLink(String msgId) {
        synchronized (syncObj) {
            // Null or empty ids return early, before any database work.
            if (null == msgId || msgId.isEmpty()) return;

            try {
                SQLiteDatabase db = GetDBHelper.getWritableDb(context);
                if (db != null) {
                    String whereClause = "table_links_msg_id = ?";
                    db.delete("table_links", whereClause, new String[]{msgId});
                }
            } catch (Exception e) {
                LordedexMeLog.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Removes every link of one conversation; null or empty jids are ignored.
     */
    public void deleteConversationLinks(String jid) {
        synchronized (syncObj) {
            if (null == jid || jid.isEmpty()) return;

            try {
                SQLiteDatabase db = GetDBHelper.getWritableDb(context);
                if (db != null) {
                    String whereClause = "table_links_conv_jid = ?";
                    db.delete("table_links", whereClause, new String[]{jid});
                }
            } catch (Exception e) {
                LordedexMeLog.e(TAG, e.getMessage());
            }
        }
    }

}
