/*
 * Reads and writes registration records in the users table of the common database from
 * GetDBHelper. Every method is synchronized on the instance, so calls through one UsersDao run one
 * at a time, but separate instances are not coordinated. Writes build their values with
 * constructRegistrationInfoValues, reads map the first matching row with get, and failures are
 * logged instead of thrown.
 */
package com.zalrebex.pinngleme.core.dataaccess.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalrebex.pinngleme.core.model.registr.RegistrationInfo;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

public class UsersDao {
    private static final String TAG = UsersDao.class.getSimpleName();
    private Context context;

    /**
     * Projection for queries; get reads only user_id, user_password and is_generated_password from
     * it.
     */
    public static final String[] columns = new String[]{"id", "user_id", "user_password", "is_generated_password", "user_country"};

    /**
     * Looks up by user_id and returns the first matching row, or null when none matches, no
     * database is available or the query throws.
     */
    public synchronized RegistrationInfo getRegistrationInfoByUserId(String userId) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = GetDBHelper.getCommonReadableDb(context);
            if (db == null) {
                return null;
            }
            String where = "user_id=?";

            cursor = db.query("users", columns, where, new String[]{String.valueOf(userId)}, null, null, null);
            if (null != cursor && cursor.moveToFirst()) {
                RegistrationInfo _registrationInfo = get(cursor);
                return _registrationInfo;
            }
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        } finally {
            if (null != cursor && !cursor.isClosed())
                cursor.close();
        }

        return null;
    }

    private synchronized RegistrationInfo get(Cursor cur) {
        RegistrationInfo info = new RegistrationInfo();

        int userId = cur.getColumnIndex("user_id");
        int password = cur.getColumnIndex("user_password");
        int is_generated_password = cur.getColumnIndex("is_generated_password");

        info.setUserId(cur.getString(userId));
        info.setPassword(cur.getString(password));
        info.setIsGeneratedPassword(cur.getInt(is_generated_password));

        return info;
    }

    public synchronized void insertRegistrationInfo(RegistrationInfo info) {
        try {
            ContentValues contentValues = constructRegistrationInfoValues(info);
            // The database is used without a null check; any failure here, a null database
            // included, is caught below and only logged.
            GetDBHelper.getCommonWritableDb(context).insert("users", null, contentValues);
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        }
    }

    /**
     * Rewrites every column from constructRegistrationInfoValues in rows whose user_id matches; an
     * unknown user_id changes no rows and inserts nothing.
     */
    public synchronized void update(RegistrationInfo info) {
        try {
            ContentValues cv = constructRegistrationInfoValues(info);
            String where = "user_id=?";
            GetDBHelper.getCommonWritableDb(context).update("users", cv, where, new String[]{String.valueOf(info.getUserId())});
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        }
    }

    private synchronized ContentValues constructRegistrationInfoValues(RegistrationInfo info) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("user_id", info.getUserId());
        contentValues.put("user_password", info.getPassword());
        contentValues.put("is_generated_password", info.getIsGeneratedPassword());
        // user_country is always written as an empty string, so update also replaces any stored
        // country with it.
        contentValues.put("user_country", "");

        return contentValues;
    }

    public UsersDao(Context context) {
        this.context = context;
    }
}
