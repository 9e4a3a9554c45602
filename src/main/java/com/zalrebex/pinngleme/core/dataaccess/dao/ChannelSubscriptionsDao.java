/*
 * Keeps one role per channel JID in the channels_subscriptions table. insert acts as an upsert. It
 * first loads the whole table as a JID-to-role map through getSubscriptionsMap, then updates the
 * role of an existing JID or inserts a new row and writes the new id back into the subscription.
 * Failures are logged and swallowed, so callers see an empty map or an unchanged table rather than
 * an exception.
 */
package com.zalrebex.pinngleme.core.dataaccess.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zalrebex.pinngleme.core.model.ChannelSubscription;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.util.HashMap;
import java.util.Map;

public class ChannelSubscriptionsDao {

    private final static String TAG = ChannelSubscriptionsDao.class.getSimpleName();
    private Context context;


    public ChannelSubscriptionsDao(Context context) {
        this.context = context;
    }


    /**
     * The existence check and the following update or insert run as separate statements, with no
     * transaction around them.
     */
    public void insert(ChannelSubscription subscription) {
        if (subscription == null) return;
        try {
            SQLiteDatabase db = GetDBHelper.getWritableDb(context);
            if (db == null) return;

            // The full table is read on every insert just to test one key, so this costs more as
            // subscriptions accumulate.
            Map<String, String> subscriptionsMap = getSubscriptionsMap();
            Log.i("debug_insert", "" + subscriptionsMap.size());
            if (subscriptionsMap.containsKey(subscription.getChannelJid())) {
                // existing subscription: only the role is updated
                String whereClause = "channel_jid=?";
                String[] whereArgs = { String.valueOf(subscription.getChannelJid()) };
                ContentValues values = new ContentValues();
                values.put("channel_role", subscription.getRole());
                db.update("channels_subscriptions", values, whereClause, whereArgs);
            } else {
                ContentValues values = new ContentValues();
                values.put("channel_jid", subscription.getChannelJid());
                values.put("channel_role", subscription.getRole());
                long id = db.insert("channels_subscriptions", null, values);
                // SQLiteDatabase.insert returns -1 on failure, so a failed insert leaves the
                // subscription with id -1.
                subscription.setId((int)id);
            }
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        }
    }


    /**
     * Builds the map from each row through the ChannelSubscription cursor constructor. If several
     * rows share a JID, the role from the later row replaces the earlier one. A missing database
     * or a failed query yields an empty map.
     */
    public Map<String, String> getSubscriptionsMap() {
        Map<String, String> map = new HashMap<>();
        Cursor c = null;
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            if (db != null) {
                String q = "SELECT * FROM channels_subscriptions";
                c = db.rawQuery(q, null);
                if (c != null && c.moveToFirst()) {
                    do {
                        ChannelSubscription subscription = new ChannelSubscription(c);
                        map.put(subscription.getChannelJid(), subscription.getRole());
                    } while (c.moveToNext());
                }
            }
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        }finally {
            if(c != null)
                c.close();
        }
        return map;
    }

}
