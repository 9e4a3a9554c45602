/*
 * Stores and reads contact profiles in the user_profile table, where each row is keyed by a
 * numeric id taken from the profile's number. Every public method gets its own database from
 * GetDBHelper, returns quietly when that is null, and logs errors instead of throwing. Reads pass
 * their cursors to fillProfileByCursor or fillProfileExtIdByCursor, which call get for each row.
 * Writes insert one row built by constructUserProfileValues, update a row by id, or go through
 * multiInsert, which looks each profile up with getUserProfile and updates it instead of inserting
 * when it already exists.
 */
package com.zalrebex.pinngleme.core.dataaccess.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.zalrebex.pinngleme.core.model.contact.Profile;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class UserProfileDAO {
    private final String TAG = UserProfileDAO.class.getSimpleName();
    private Context context;
    private final String ORDER_BY = "id ASC";

    /**
     * Projection used by every query here; it includes photo_hash_value, which get reads only when
     * the cursor has that column.
     */
    public final String[] columns = new String[]{"id", "first_name", "last_name", "photo_hash", "profile_state", "cont_extid", "photo_hash_value"};

    public UserProfileDAO(Context context) {
        this.context = context;
    }

    /**
     * Maps the cursor's current row to a Profile without moving the cursor, so the caller must
     * already have it on a row. Only photo_hash_value is guarded, because getColumnIndex gives -1
     * for a column the cursor lacks; the other six columns are read as if always present, which
     * holds for queries that use columns.
     */
    private Profile get(Cursor cur) {
        int id = cur.getColumnIndex("id");
        int firtsName = cur.getColumnIndex("first_name");
        int lastName = cur.getColumnIndex("last_name");
        int img = cur.getColumnIndex("photo_hash");
        int state = cur.getColumnIndex("profile_state");
        int contactExtId = cur.getColumnIndex("cont_extid");
        int imageHash = cur.getColumnIndex("photo_hash_value");

        Profile profile = new Profile(cur.getString(id));
        if (imageHash > -1) {
            String imageHashValue = cur.getString(imageHash);
            profile.setImageHash(imageHashValue);
        }
        profile.setFirstName(cur.getString(firtsName));
        profile.setLastName(cur.getString(lastName));
        profile.setImg(cur.getString(img));
        profile.setState(cur.getInt(state));
        profile.setContExtId(cur.getLong(contactExtId));

        return profile;
    }

    /**
     * Inserts one row whose id comes from number, not from the profile. A null or non-numeric
     * number makes Long.valueOf throw, which is caught and logged, so nothing is written. The
     * result of insert is ignored, so the caller cannot tell whether a row was added.
     */
    public void saveUserProfileValues(Profile profile, String number) {
        try {
            SQLiteDatabase db = GetDBHelper.getWritableDb(context);
            if (db == null) {
                return;
            }

            ContentValues contentValues = constructUserProfileValues(profile, number);
            db.insert("user_profile", null, contentValues);
        } catch (Exception e) {
            LordedexMeLog.e(TAG, "PROF_ILE " + e.getMessage());
        }
    }

    /**
     * Writes a batch in one transaction: new profiles go through a compiled INSERT, while profiles
     * that getUserProfile finds are passed to update. The transaction is marked successful only
     * after the whole loop, so an exception on any profile rolls back the inserts made so far when
     * endTransaction runs. The INSERT names six columns, so inserted rows get no photo_hash_value.
     */
    public void multiInsert(Collection<Profile> profileList) {
        if (profileList == null || profileList.isEmpty()) {
            LordedexMeLog.e(TAG, "PROF_ILE multiInsert on empty list");
            return;
        }

        SQLiteStatement stmt = null;
        // Lets finally call endTransaction only if beginTransaction ran; the early return at the
        // isOpen check leaves it false.
        boolean transactionStarted = false;
        SQLiteDatabase database = GetDBHelper.getWritableDb(context);
        if (database == null) {
            return;
        }
        try {
            String sql = "INSERT INTO user_profile (id,first_name,last_name,photo_hash,profile_state,cont_extid) VALUES (?,?,?,?,?,?)";
            stmt = database.compileStatement(sql);
            if (!database.isOpen()) {
                return;
            }
            database.beginTransaction();
            transactionStarted = true;
            for (Profile profile : profileList) {
                // Skips nulls and profiles without a number, because the number is both the lookup
                // key and the row id.
                if (profile == null || profile.getNumber() == null) {
                    continue;
                }

                // Profiles already stored are updated instead of inserted
                Profile existingProfile = getUserProfile(profile.getNumber());
                if (existingProfile != null) {
                    update(profile, profile.getNumber());
                    continue;
                }
                // Clears the previous profile's values so none carry over; each slot is then
                // rebound, with bindNull for a missing name, photo or ext id.
                stmt.clearBindings();

                if (profile.getNumber() != null) {
                    // The id is bound as a long, so the number "380501234567" is stored as that
                    // integer; a non-numeric number throws here and aborts the whole batch.
                    stmt.bindLong(1, Long.parseLong(profile.getNumber()));
                } else {
                    stmt.bindNull(1);
                }
                if (profile.getFirstName() != null) {
                    stmt.bindString(2, profile.getFirstName());
                } else {
                    stmt.bindNull(2);
                }
                if (profile.getLastName() != null) {
                    stmt.bindString(3, profile.getLastName());
                } else {
                    stmt.bindNull(3);
                }
                if (profile.getImg() != null) {
                    stmt.bindString(4, profile.getImg());
                } else {
                    stmt.bindNull(4);
                }
                // State is an int, so it is always bound and has no null branch.
                stmt.bindLong(5, profile.getState());
                if (profile.getContExtId() != null) {
                    stmt.bindLong(6, profile.getContExtId());
                } else {
                    stmt.bindNull(6);
                }

                stmt.executeInsert();
            }

            database.setTransactionSuccessful();
        } catch (Exception e) {
            LordedexMeLog.e(TAG, "PROF_ILE " + e.getMessage(), e);
        } finally {
            if (transactionStarted) {
                database.endTransaction();
            }
            if (stmt != null) {
                stmt.close();
            }
        }
    }

    /**
     * Builds the values for a full row; the id is Long.valueOf(number), so "12345" becomes 12345L.
     * photo_hash_value is added only when the profile has a hash, otherwise the insert omits that
     * column.
     */
    private ContentValues constructUserProfileValues(Profile profile, String number) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", Long.valueOf(number));
        contentValues.put("first_name", profile.getFirstName());
        contentValues.put("last_name", profile.getLastName());
        contentValues.put("photo_hash", profile.getImg());
        contentValues.put("profile_state", profile.getState());
        contentValues.put("cont_extid", profile.getContExtId());
        if (profile.getImageHash() != null) {
            contentValues.put("photo_hash_value", profile.getImageHash());
        }
        return contentValues;
    }

    /**
     * Overwrites the names, photo, state and ext id of the row whose id equals number, so null
     * fields in the profile overwrite stored values with nulls. photo_hash_value changes only when
     * the profile has a hash, so a null hash keeps the stored one. number is matched as given,
     * without the getNumberFromJidWithoutPlus step that getUserProfile applies.
     */
    public void update(Profile profile, String number) {
        try {
            SQLiteDatabase db = GetDBHelper.getWritableDb(context);
            if (db == null) {
                return;
            }
            ContentValues cv = new ContentValues();
            cv.put("first_name", profile.getFirstName());
            cv.put("last_name", profile.getLastName());
            cv.put("photo_hash", profile.getImg());
            cv.put("profile_state", profile.getState());
            cv.put("cont_extid", profile.getContExtId());
            if (profile.getImageHash() != null) {
                cv.put("photo_hash_value", profile.getImageHash());
            }
            String where = "id=?";
            db.update("user_profile", cv, where, new String[]{String.valueOf(number)});
        } catch (Exception e) {
            LordedexMeLog.e(TAG, "PROF_ILE " + e.getMessage());
        }
    }

    /**
     * Returns the first matching row as a Profile, or null when nothing matches, no database or
     * cursor is available, or the query throws.
     */
    public Profile getUserProfile(String number) {
        // The lookup uses the result of getNumberFromJidWithoutPlus, not number itself, unlike
        // update and searchProfileByNumber, which match the raw value.
        number = LordedexMeEngineUtils.getNumberFromJidWithoutPlus(number);
        String where = "(id = ?)";
        Cursor cursor = null;
        Profile profile = null;
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            if (db == null) {
                return null;
            }
            cursor = db.query("user_profile", columns, where, new String[]{String.valueOf(number)}, null, null, null);

            if (cursor == null) {
                return null;
            }

            if (cursor.moveToFirst()) {
                profile = get(cursor);
                return profile;
            }
        } catch (Exception e) {
            LordedexMeLog.e(TAG, "_____ " + e.getMessage());
            return profile;
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return profile;
    }


    /**
     * A null where clause makes delete remove every row in user_profile.
     */
    public void deleteAll() {
        try {
            SQLiteDatabase db = GetDBHelper.getWritableDb(context);
            if (db == null) {
                return;
            }
            db.delete("user_profile", null, null);
        } catch (Exception e) {
            LordedexMeLog.e(TAG, "PROF_ILE " + e.getMessage());
        }
    }

    /**
     * Returns how many rows were deleted, which is 0 when the id is absent, no database is
     * available, or an exception was logged.
     */
    public int deleteProfileById(String id) {
        int result = 0;
        try {

            String where = "(id = ?)";

            SQLiteDatabase db = GetDBHelper.getWritableDb(context);
            if (db == null) {
                return result;
            }
            result = db.delete("user_profile", where, new String[]{String.valueOf(id)});
        } catch (Exception e) {
            LordedexMeLog.e(TAG, "PROF_ILE " + e.getMessage());
            return result;
        }
        return result;
    }

    /**
     * Returns all stored profiles, or null rather than an empty list when the table is empty, no
     * database is available or the query fails. No order is requested, so row order is whatever
     * SQLite yields.
     */
    public List<Profile> getAllProfiles() {
        Cursor cursor = null;
        List<Profile> profiles = null;
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            if (db == null) {
                return null;
            }
            cursor = db.query("user_profile", columns, null, null, null, null, null);
            profiles = fillProfileByCursor(cursor);
            return profiles;
        } catch (Exception e) {
            LordedexMeLog.e(TAG, "filed to get all profiles" + e.getMessage());
            return profiles;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }


    /**
     * Prefix search on names that returns profiles keyed by contExtId in ascending order. For
     * value "Jo" the pattern is "Jo%", which matches first name "John", last name "Jones", or full
     * name "Jo Ann Lee" built as first_name, a space and last_name. With includeNumber, ids that
     * start with value also match. Returns null when nothing matches or the query fails.
     */
    public Map<Long, Profile> searchProfileExtIds(String value, boolean includeNumber) {
        Cursor cursor = null;
        Map<Long, Profile> profiles = null;
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            if (db == null) {
                return null;
            }
            // value is used as typed, so any % or _ in it also act as LIKE wildcards.
            String pattern = value + "%";
            String where;
            String[] whereArgs;
            if (includeNumber) {
                where = "(first_name|| ' ' ||last_name like ?  or id like ?  or first_name like ?  or last_name like ? )";
                whereArgs = new String[]{pattern, pattern, pattern, pattern};
            } else {
                where = "(first_name|| ' ' ||last_name like ?  or first_name like ?  or last_name like ? )";
                whereArgs = new String[]{pattern, pattern, pattern};
            }

            cursor = db.query("user_profile", columns, where, whereArgs, null, null, null);
            profiles = fillProfileExtIdByCursor(cursor);
            return profiles;
        } catch (Exception e) {
            LordedexMeLog.e(TAG, "filed to get all profiles by extId" + e.getMessage());
            return profiles;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * Exact match on id with value as given; returns a list only when at least one row matches,
     * otherwise null.
     */
    public List<Profile> searchProfileByNumber(String value) {
        Cursor cursor = null;
        List<Profile> profiles = null;
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            if (db == null) {
                return null;
            }
            String where = "(id = ? )";
            cursor = db.query("user_profile", columns, where, new String[]{String.valueOf(value)}, null, null, null);
            profiles = fillProfileByCursor(cursor);
            return profiles;
        } catch (Exception e) {
            LordedexMeLog.e(TAG, "searchProfileByNumber _number = " + value + " Exception = ");
            return profiles;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }


    /**
     * Reads from the first row until past the last, converting each row with get. Returns null for
     * a null or empty cursor, so callers get null instead of an empty list.
     */
    private List<Profile> fillProfileByCursor(Cursor cursor) {
        List<Profile> profiles = null;
        if (cursor != null && cursor.moveToFirst()) {
            profiles = new ArrayList<Profile>();
            while (!cursor.isAfterLast()) {
                Profile profile = get(cursor);
                cursor.moveToNext();
                profiles.add(profile);
            }
        }
        return profiles;
    }

    /**
     * Same walk as fillProfileByCursor, but results go into a TreeMap keyed by contExtId, so they
     * are sorted by ext id and rows sharing an ext id collapse to the last one read.
     */
    private Map<Long, Profile> fillProfileExtIdByCursor(Cursor cursor) {
        Map<Long, Profile> profiles = null;
        if (cursor != null && cursor.moveToFirst()) {
            profiles = new TreeMap<Long, Profile>();
            while (!cursor.isAfterLast()) {
                Profile profile = get(cursor);
                cursor.moveToNext();
                profiles.put(profile.getContExtId(), profile);
            }
        }
        return profiles;
    }


}
