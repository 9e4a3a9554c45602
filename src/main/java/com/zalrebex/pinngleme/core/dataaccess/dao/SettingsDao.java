/*
 * Stores string values by name in the settings table, with each call getting its database from
 * GetDBHelper through the stored Context. getSetting reads a value and returns null when nothing
 * is found, while updateSetting and insertSetting write one. Neither write checks whether the key
 * already exists, so an update on an absent key changes no row and the caller chooses between
 * insert and update.
 */
package com.zalrebex.pinngleme.core.dataaccess.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

public class SettingsDao {

    private static final String TAG = SettingsDao.class.getSimpleName();
    /**
     * Projection for getSetting; the value is later found by column name, so the order here does
     * not matter.
     */
    public final String[] columns = {"key", "value"};

    private Context context;

    public SettingsDao(Context context) {
        this.context = context;
    }

    /**
     * Returns the value for the key, or null when there is no database, no matching row or an
     * exception, which is logged. If several rows match, the loop keeps overwriting result, so the
     * last row returned wins.
     */
    public String getSetting(String key) {
        String result = null;
        SQLiteDatabase db = null;
        Cursor readCursor = null;
        try {
            db = GetDBHelper.getReadableDb(context);
            String selection = "key=?";
            if (db == null) {
                return null;
            }
            // The key is bound as a selection argument; String.valueOf turns a null key into the
            // text "null", so a null key looks up a row literally named "null".
            readCursor = db.query("settings", columns, selection, new String[]{String.valueOf(key)}, null, null, null);
            if ((readCursor != null) && readCursor.moveToFirst()) {
                do {
                    result = readCursor.getString(readCursor.getColumnIndex("value"));
                } while (readCursor.moveToNext());
            }
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        } finally {
            if (readCursor != null) {
                readCursor.close();
            }
        }
        return result;
    }

    /**
     * Unlike the other two methods, exceptions from update are not caught here and reach the
     * caller.
     */
    public void updateSetting(String key, String value) {
        LordedexMeLog.i(TAG, "!!!!!update Setting key=" + key + " value" + value);
        SQLiteDatabase dbWrite = GetDBHelper.getWritableDb(context);
        if (dbWrite != null) {
            ContentValues updateCv = new ContentValues();
            updateCv.put("value", value);
            dbWrite.update("settings", updateCv, "key=?", new String[]{String.valueOf(key)});
        }
    }

    /**
     * Adds a new row and does not look for an existing one first. Insert errors are logged, and
     * the method returns normally.
     */
    public void insertSetting(String key, String value) {
        LordedexMeLog.i(TAG, "!!!!!Insert setting key=" + key + " value" + value);
        try {
            SQLiteDatabase dbWrite = GetDBHelper.getWritableDb(context);
            if (dbWrite == null) {
                return;
            }
            ContentValues updateCv = new ContentValues();
            updateCv.put("key", key);
            updateCv.put("value", value);
            dbWrite.insert("settings", null, updateCv);
        } catch (Exception e) {
            LordedexMeLog.e(TAG, "!!!!!Can't insert settings");
            LordedexMeLog.e(TAG, e.getMessage());
        }

    }
}
