/*
 * Data access for the "recents" SQLite table, which holds one row per call with its times, status,
 * numbers, call id, channel and conference fields. Every method gets its database from GetDBHelper
 * using the stored Context. It returns null, false or an empty list when GetDBHelper gives no
 * database. Reads turn each cursor row into a LordedexMeRecent through get(), and the history
 * query also joins contact and profile names for display. Writes build ContentValues in the same
 * layout, keyed by call_id.
 */
package com.zalrebex.pinngleme.core.dataaccess.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zalrebex.pinngleme.core.model.recent.LordedexMeRecent;
import com.zalrebex.pinngleme.core.model.recent.LordedexMeRecentStatus;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class RecentDao {

    private final static String TAG = RecentDao.class.getSimpleName();
    /**
     * Held only to pass to GetDBHelper on each call; no database handle is kept between calls.
     */
    private Context context;

    /**
     * Projection for the db.query lookups. It does not include name, first_name or last_name, so
     * rows read through it never carry a joined display name.
     */
    public final String[] columns = new String[]{
            "id",
            "startTime",
            "endTime",
            "status",
            "number",
            "e164number",
            "call_traffic",
            "call_id",
            "channel_jid",
            "conf_call_jid",
            "channel_name",
            "conf_call_end_status"
    };

    public RecentDao(Context context) {
        this.context = context;
    }

    /**
     * The loop overwrites recent on each pass, so with several rows sharing a call_id the last row
     * the cursor yields is returned. Without an ORDER BY that row is not fixed by the query.
     * Returns null when nothing matches or an exception is logged.
     */
    public LordedexMeRecent getLordedexMeRecentByCallId(String s) {
        Cursor cursor = null;
        LordedexMeRecent recent = null;
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            if (db == null)
                return null;

            String selection = "call_id == ?";
            cursor = db.query("recents", columns, selection, new String[] {s}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    recent = get(cursor);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            LordedexMeLog.e(TAG, ex.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return recent;
    }


    /**
     * Returns true only when exactly one row was removed. No match, several matches sharing the
     * call_id, or a logged exception all give false.
     */
    public boolean deleteLordedexMeRecentByCallId(String s) {
        int deleteCount = 0;
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);

            if (db == null)
                return false;

            String whereClause = "call_id == ?";
            deleteCount = db.delete("recents", whereClause, new String[] {s});
        } catch (Exception ex) {
            LordedexMeLog.e(TAG, ex.getMessage());
        }

        return deleteCount == 1;
    }

    /**
     * Maps the cursor's current row by column name, so it works both for the projected queries and
     * for the joined raw query. The caller positions the cursor and closes it.
     */
    private LordedexMeRecent get(Cursor cursor) {
        LordedexMeRecent recent = new LordedexMeRecent();
        int idIndex = cursor.getColumnIndex("id");
        int statusIndex = cursor.getColumnIndex("status");
        int startTimeIndex = cursor.getColumnIndex("startTime");
        int endTimeIndex = cursor.getColumnIndex("endTime");
        int numberIndex = cursor.getColumnIndex("number");
        int e164NumberIndex = cursor.getColumnIndex("e164number");
        int callTrafficIndex = cursor.getColumnIndex("call_traffic");
        int callId = cursor.getColumnIndex("call_id");

        int channelJidIndex = cursor.getColumnIndex("channel_jid");

        int channelNumberIndex = cursor.getColumnIndex("channel_name");
        int confCallJidIndex = cursor.getColumnIndex("conf_call_jid");
        int confCallEndStatusIndex = cursor.getColumnIndex("conf_call_end_status");

        // "name" is only present when the query joins the contacts table
        int nameIndex = cursor.getColumnIndex("name");
        // getColumnIndex returns -1 for a missing column. A present but null contact name falls
        // back to the profile first and last names, like an absent column does.
        if (nameIndex > -1) {
            String name = cursor.getString(nameIndex);
            if (name != null) {
                recent.setDisplayName(name);
            } else {
                setDisplayName(recent, cursor);
            }
        } else {
            setDisplayName(recent, cursor);
        }

        recent.setId(cursor.getLong(idIndex));
        // The stored integer is turned back into the enum through getEnum, the reverse of the
        // getId() value written by insert and updateRecent.
        recent.setStatus(LordedexMeRecentStatus.getEnum(cursor.getInt(statusIndex)));
        recent.setStartTime(cursor.getLong(startTimeIndex));
        recent.setEndTime(cursor.getLong(endTimeIndex));
        recent.setDisplayNumber(cursor.getString(numberIndex));
        recent.setE164Number(cursor.getString(e164NumberIndex));
        recent.setCallTrafficBytes(cursor.getInt(callTrafficIndex));
        recent.setCallId(cursor.getString(callId));

        recent.setChannelJid(cursor.getString(channelJidIndex));

        recent.setChannelNumber(cursor.getString(channelNumberIndex));
        recent.setConfCallJid(cursor.getString(confCallJidIndex));
        // Only a stored 1 reads as true; 0, NULL (read as 0) or any other value gives false.
        recent.setConfCallEndStatus(cursor.getInt(confCallEndStatusIndex) == 1);

        return recent;
    }

    /**
     * Each name is read only if its column is in the cursor. With "Ann" and "Lee" the result is
     * "Ann Lee". With only "Lee" it is "Lee", and with only "Ann" it is "Ann". With neither, the
     * display name is left untouched.
     */
    private void setDisplayName(LordedexMeRecent recent, Cursor cursor) {
        int firstNameIndex = cursor.getColumnIndex("first_name");
        String firstName = firstNameIndex > -1 ? cursor.getString(firstNameIndex) : null;
        int lastNameIndex = cursor.getColumnIndex("last_name");
        String lastName = lastNameIndex > -1 ? cursor.getString(lastNameIndex) : null;

        if (firstName != null) {
            recent.setDisplayName(firstName);
        }
        if (lastName != null) {
            recent.setDisplayName(firstName != null ? firstName + " " + lastName : lastName);
        }
    }

    /**
     * Returns true only when the row was written with a positive row id. A null recent, a missing
     * database, an empty call id, or any exception (including a null status from getStatus())
     * gives false. The row id is not copied back into the recent.
     */
    public boolean insert(LordedexMeRecent recent) {
        if (recent == null)
            return false;

        try {
            SQLiteDatabase db = GetDBHelper.getWritableDb(context);
            if (db == null)
                return false;

            ContentValues values = new ContentValues();
            values.put("status", recent.getStatus().getId());
            values.put("startTime", recent.getStartTime());
            values.put("endTime", recent.getEndTime());
            values.put("number", recent.getDisplayNumber());
            // Both ternary branches here evaluate to the display number. The conference branch's
            // condition can never hold, so it stores the E.164 number. The net effect is that
            // e164number gets the display number for calls with no channel or conference jid and
            // for channel calls. It gets getE164Number() only when a conference jid is set without
            // a channel jid.
            if(recent.getChannelJid() == null && recent.getConfCallJid() == null) {
                values.put("e164number", recent.getDisplayNumber() == null && !"".equals(recent.getDisplayNumber()) ? recent.getDisplayNumber() : recent.getDisplayNumber());
            } else if(recent.getChannelJid() == null) {
                values.put("e164number", recent.getE164Number() == null && "".equals(recent.getE164Number()) ? recent.getDisplayNumber() : recent.getE164Number());
            } else if(recent.getChannelJid() != null) {
                values.put("e164number", recent.getDisplayNumber());
            }
            values.put("call_traffic", recent.getCallTrafficBytes());

            values.put("channel_jid", recent.getChannelJid());
            values.put("conf_call_jid", recent.getConfCallJid());
            values.put("conf_call_end_status", recent.isConfCallEndStatus() ? 1 : 0);
            values.put("channel_name", recent.getChannelNumber());

            // TextUtils.isEmpty treats null and "" alike, so a recent without a call id is logged
            // as JSON and not stored. This keeps every inserted row addressable by the call_id
            // lookups and by updateRecent.
            if (!TextUtils.isEmpty(recent.getCallId())) {

                values.put("call_id", recent.getCallId() != null ? recent.getCallId() : "");

                // insertOrThrow raises SQLException on a constraint or write failure. The catch
                // below logs it and the method returns false.
                long id = db.insertOrThrow("recents", null, values);
                return id > 0;
            } else {
                LordedexMeLog.e(TAG, "getCallId is null " + new Gson().toJson(recent));
            }
        } catch (Exception ex) {
            LordedexMeLog.e(TAG, ex.getMessage());
        }

        return false;
    }

    /**
     * Rewrites every column of the rows whose call_id matches. It has no try block, so a null
     * recent, a null status or a database error propagates to the caller. The number of rows
     * changed is discarded.
     */
    public void updateRecent(LordedexMeRecent recent){
        SQLiteDatabase db = GetDBHelper.getWritableDb(context);
        if (db == null)
            return;

        ContentValues values = new ContentValues();
        values.put("status", recent.getStatus().getId());
        values.put("startTime", recent.getStartTime());
        values.put("endTime", recent.getEndTime());
        values.put("number", recent.getDisplayNumber());
        if(recent.getChannelJid() == null && recent.getConfCallJid() == null) {
            values.put("e164number", recent.getDisplayNumber() == null && !"".equals(recent.getDisplayNumber()) ? recent.getDisplayNumber() : recent.getDisplayNumber());
        } else if(recent.getChannelJid() == null) {
            values.put("e164number", recent.getE164Number() == null && "".equals(recent.getE164Number()) ? recent.getDisplayNumber() : recent.getE164Number());
        } else if(recent.getChannelJid() != null) {
                    values.put("e164number", recent.getDisplayNumber());
                }

        values.put("call_traffic", recent.getCallTrafficBytes());
        values.put("call_id", recent.getCallId() != null ? recent.getCallId() : "");
        values.put("channel_jid", recent.getChannelJid());
        values.put("conf_call_jid", recent.getConfCallJid());
        values.put("conf_call_end_status", recent.isConfCallEndStatus() ? 1 : 0);
        values.put("channel_name", recent.getChannelNumber());
        // String.valueOf turns a null call id into the text "null", while call_id in values
        // becomes "". With a null id, only rows whose call_id is literally "null" would be
        // updated.
        db.update("recents", values, "call_id=?", new String[] {String.valueOf(recent.getCallId())});

    }

    /**
     * Builds the main recents list: one entry per e164number from the last 30.44 days (2629746000
     * ms), newest first. Each entry carries a contact or profile name where the joins find one.
     */
    public List<LordedexMeRecent> getRecentHistory() {
        List<LordedexMeRecent> recentHistory = new ArrayList<LordedexMeRecent>();

        Cursor cursor = null;
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            if (db == null)
                return recentHistory;

            // 2629746000 ms is one average month
            String topThirtyDays = String.valueOf(System.currentTimeMillis() - 2629746000L);
            // The joins add contacts.name, user_profile.first_name and user_profile.last_name,
            // which get() reads by name when the cursor has them. Contacts are matched through
            // numbers.display_number and user_profile through its id, both against
            // recents.e164number. GROUP BY with MAX(startTime) keeps the latest row per
            // e164number, and the groups are then sorted newest first.
            String query = "SELECT recents.*, MAX(recents.startTime), contacts.name, user_profile.first_name, user_profile.last_name FROM recents LEFT JOIN contacts ON extId = (SELECT contact_id FROM numbers WHERE recents.e164number = numbers.display_number GROUP BY contact_id) LEFT JOIN user_profile ON recents.e164number = user_profile.id  WHERE startTime >= " + topThirtyDays + " GROUP BY recents.e164number ORDER BY startTime DESC ";
            // rawQuery is needed because the joins and grouping cannot be expressed through
            // db.query. get() reads the extra name columns from this cursor only.
            cursor = db.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    recentHistory.add(get(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            LordedexMeLog.e(TAG, ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return recentHistory;
    }

    /**
     * Lists every call with the given e164number inside the same 30.44-day window, newest first,
     * without grouping. The number must match exactly; no "+" is added here as it is in
     * getRecentInfo.
     */
    public List<LordedexMeRecent> getRecentHistoryForNumber(String number) {
        List<LordedexMeRecent> recentHistory = new ArrayList<LordedexMeRecent>();

        Cursor cursor = null;
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            if (db == null)
                return recentHistory;

            String topThirtyDays = String.valueOf(System.currentTimeMillis() - 2629746000L);
            String orderBy = "startTime DESC";
            String selection = "startTime >= " + topThirtyDays + " AND e164number = ? ";

            cursor = db.query("recents", columns, selection, new String[] {number}, null, null, orderBy);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    recentHistory.add(get(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            LordedexMeLog.e(TAG, ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return recentHistory;
    }

    /**
     * Lists every row with a conference jid inside the 30.44-day window, newest first.
     */
    public List<LordedexMeRecent> getConferanceRecentHistory() {
        List<LordedexMeRecent> recentHistory = new ArrayList<LordedexMeRecent>();

        Cursor cursor = null;
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            if (db == null)
                return recentHistory;

            String topThirtyDays = String.valueOf(System.currentTimeMillis() - 2629746000L);
            String orderBy = "startTime DESC";
            String selection = "(startTime >= " + topThirtyDays + " AND conf_call_jid IS NOT null )";

            cursor = db.query("recents", columns, selection, null, null, null, orderBy);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    recentHistory.add(get(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            LordedexMeLog.e(TAG, ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return recentHistory;
    }

    /**
     * Lists every row whose stored status is the MISSED id inside the 30.44-day window, newest
     * first.
     */
    public List<LordedexMeRecent> getRecentMissedHistory() {
        List<LordedexMeRecent> missedHistory = new ArrayList<LordedexMeRecent>();

        Cursor cursor = null;
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            if (db == null)
                return missedHistory;

            String topThirtyDays = String.valueOf(System.currentTimeMillis() - 2629746000L);
            String orderBy = "startTime DESC";
            String selection = "(status = " + LordedexMeRecentStatus.MISSED.getId() + " AND startTime >= " + topThirtyDays + ")";

            cursor = db.query("recents", columns, selection, null, null, null, orderBy);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    missedHistory.add(get(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            LordedexMeLog.e(TAG, ex.getMessage());
        } finally {
            if(cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return missedHistory;
    }

    /**
     * Looks a recent up by e164number. A number without a leading "+" gets one, so "4412" and
     * "+4412" find the same rows. Because the prefixing runs before the try block, a null extId
     * throws instead of returning null. Like the other single lookups, the last row the cursor
     * yields wins.
     */
    public LordedexMeRecent getRecentInfo(String extId) {
        if (!extId.startsWith("+")) {
            extId = "+" + extId;
        }
        Cursor cursor = null;
        LordedexMeRecent recent = null;
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);

            String selection = "e164number=?";

            if (db == null)
                return null;

            cursor = db.query("recents", columns, selection, new String[] {extId}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    recent = get(cursor);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            LordedexMeLog.e(TAG, ex.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return recent;
    }

    /************ get recent info by confCallJid **************************************************
     */
    public LordedexMeRecent getRecentInfoByConfCallJid(String confCallJid) {

        // Same pattern as getRecentInfo, but matched on conf_call_jid. It gives null when no row
        // matches or an exception is logged.
        Cursor cursor = null;
        LordedexMeRecent recent = null;

        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);

            String selection = "conf_call_jid=?";

            if (db == null)
                return null;

            cursor = db.query("recents", columns, selection, new String[] {confCallJid}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    recent = get(cursor);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            LordedexMeLog.e(TAG, ex.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return recent;
    }

    /************ get recent item from Recent list by sessionId *********************************************
     * @param sessionId
     * @return LordedexMeRecent
     */
    public LordedexMeRecent getRecentItemBySessionId(String sessionId) {
        // Matches call_id exactly as getLordedexMeRecentByCallId does, so both give the same row
        // for the same id.
        Cursor cursor = null;
        LordedexMeRecent recent = null;

        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);

            String selection = "call_id=?";

            if (db == null)
                return null;

            cursor = db.query("recents", columns, selection, new String[] {sessionId}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    recent = get(cursor);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            LordedexMeLog.e(TAG, ex.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return recent;
    }

    /**
     * Matches the number column, which holds the display number, not e164number, together with a
     * stored conf_call_end_status of 0. That means rows saved while isConfCallEndStatus() was
     * false.
     */
    public LordedexMeRecent getUnfinishedRecentByNumber(String extId) {
        Cursor cursor = null;
        LordedexMeRecent recent = null;

        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);

            String selection = "number=? AND conf_call_end_status= 0 ";

                if (db == null)
                    return null;

                cursor = db.query("recents", columns, selection, new String[] {extId}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        recent = get(cursor);
                    } while (cursor.moveToNext());
                }
        } catch (Exception ex) {
            LordedexMeLog.e(TAG, ex.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return recent;
    }

    /**
     * Despite the parameter name, rows are matched on the number column (the display number).
     * Every matching row is removed, and nothing reports how many were.
     */
    public void delete(String e164Number) {
        try {
            SQLiteDatabase db = GetDBHelper.getWritableDb(context);
            if (db == null)
                return;

            String whereClause = "number = ?";
            db.delete("recents", whereClause, new String[] {e164Number});
            LordedexMeLog.e(TAG, "!!!!!Delete Recent" + e164Number);
        } catch (Exception ex) {
            LordedexMeLog.e(TAG, ex.getMessage());
        }
    }

    /**
     * A null where clause makes SQLiteDatabase.delete remove every row of the table. Failures are
     * only logged.
     */
    public void deleteAll() {
        try {
            SQLiteDatabase db = GetDBHelper.getWritableDb(context);
            if (db == null)
                return;
            db.delete("recents", null, null);
        } catch (Exception ex) {
            LordedexMeLog.e(TAG, ex.getMessage());
        }
    }

}
