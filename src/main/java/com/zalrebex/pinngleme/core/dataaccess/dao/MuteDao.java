/*
 * Stores one mute record per item string id in the "mute_items" table and reads those records back
 * as Mute objects. Read methods open the readable database, and write methods open the writable
 * one, both through GetDBHelper. Cursor rows become Mute objects through Mute(Cursor), and objects
 * become rows through Mute.muteToCV. Methods catch and log exceptions, then return null, false or
 * an empty list, so callers see failures only as those values.
 */
package com.zalrebex.pinngleme.core.dataaccess.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalrebex.pinngleme.core.model.mute.Mute;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.util.ArrayList;
import java.util.List;

public class MuteDao {
    private static final String TAG = MuteDao.class.getSimpleName();
    /**
     * Column projection for every query here, so the Mute(Cursor) constructor always gets the same
     * column set.
     */
    public final String[] muteColumns = {
            "mute_id",
            "mute_item_strid",
            "mute_item_convid",
            "mute_item_znumid",
            "mute_type",
            "mute_time",
            "mute_delta",
    };
    private Context context;
    public MuteDao(Context context) {
        this.context = context;
    }

    /**
     * Returns the stored mute for itemStrId, or creates, inserts and returns a new one when no row
     * matches. It gives null when no readable database or cursor is available.
     */
    public Mute createAndGet(String itemStrId) {
        Cursor c = null;
        Mute mute = null;
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            if (db == null) {
                return null;
            }
            String selectionClause = "(mute_item_strid = ?)";
            // String.valueOf turns a null itemStrId into the text "null", so a null id matches
            // only a row holding that literal text.
            c = db.query("mute_items", muteColumns, selectionClause, new String[]{String.valueOf(itemStrId)}, null, null, null);

            if (c != null) {
                if (c.moveToFirst()) {
                    mute = new Mute(c);
                } else {
                    // The new Mute carries only the item string id. The insert result is not
                    // checked, so the returned object holds whatever id insert assigned.
                    mute = new Mute();
                    mute.setItemStrId(itemStrId);
                    insert(mute);
                }
            }

        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return mute;
    }

    /**
     * Chooses between update and insert by checking whether a row with the same item string id
     * exists. It returns true once the lookup cursor exists, whatever the outcome of the update or
     * insert.
     */
    public boolean insertOrUpdate(Mute mute) {
        boolean res = false;
        Cursor c = null;
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            if (db != null) {
                String selectionClause = "(mute_item_strid = ?)";
                c = db.query("mute_items", muteColumns, selectionClause, new String[]{String.valueOf(mute.getItemStrId())}, null, null, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        update(mute);
                    } else {
                        insert(mute);
                    }
                    res = true;
                }
            }
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return res;
    }

    public boolean insert(Mute mute) {
        boolean result = false;
        if (mute == null) {
            return false;
        }

        try {
            SQLiteDatabase db = GetDBHelper.getWritableDb(context);
            if (db == null) {
                return false;
            }
            ContentValues values = Mute.muteToCV(mute);
            // SQLiteDatabase.insert returns -1 on failure. That value is still written into
            // mute.setId below, and only a positive id counts as success.
            long id = db.insert("mute_items", null, values);
            mute.setId(id);

            if (id > 0) {
                result = true;
            }
            LordedexMeLog.i(TAG, "MUTE_INSERT id = " + id);
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        }
        return result;
    }

    /**
     * Rows are matched by item string id rather than by mute_id. The method returns true even when
     * no row matched, since the affected-row count from update is not read.
     */
    public boolean update(Mute mute) {
        try {
            SQLiteDatabase db = GetDBHelper.getWritableDb(context);
            if (db == null) {
                return false;
            }
            ContentValues draftCV = Mute.muteToCV(mute);

            db.update("mute_items", draftCV, "mute_item_strid=?",
                    new String[]{String.valueOf(mute.getItemStrId())});

            return true;
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
            return false;
        }
    }

    public boolean delete(Mute deliveryObject) {
        // The delete uses the item string id as its key, so a null object or a null id returns
        // false without touching the database.
        if (deliveryObject == null || deliveryObject.getItemStrId() == null) {
            return false;
        }

        try {
            SQLiteDatabase db = GetDBHelper.getWritableDb(context);
            if (db == null) {
                return false;
            }
            int deleted = db.delete("mute_items", "mute_item_strid = ?", new String[]{deliveryObject.getItemStrId()});

            // True only when at least one row was removed. Zero deleted rows falls through to
            // false.
            if (deleted > 0) {
                return true;
            }

        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        }

        return false;
    }

    public Mute getMuteByStrId(String itemStrId) {
        Cursor c = null;
        Mute mute = null;
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            if (db == null) {
                return null;
            }
            String where = "mute_item_strid=?";

            c = db.query("mute_items", muteColumns, where, new String[]{String.valueOf(itemStrId)}, null, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    // The loop rebuilds the Mute for each matching row, so with several matches
                    // the last row is returned. For example, with two rows for "abc", the second
                    // row wins.
                    do {
                        mute = new Mute(c);
                    } while (c.moveToNext());
                }
            }

        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return mute;
    }

    public Mute getMuteByConvId(Long itemConvId) {
        Cursor c = null;
        Mute mute = null;
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            if (db == null) {
                return null;
            }
            String where = "mute_item_convid=?";

            // A null itemConvId becomes the text "null" here. As with the string-id lookup, the
            // last matching row is kept.
            c = db.query("mute_items", muteColumns, where, new String[]{String.valueOf(itemConvId)}, null, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        mute = new Mute(c);
                    } while (c.moveToNext());
                }
            }

        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return mute;
    }

    /**
     * Returns every stored mute in cursor order. It returns an empty list when the database is
     * unavailable, and only the rows read so far if an exception interrupts the loop.
     */
    public List<Mute> getAllMutes() {
        List<Mute> delieveryObjectsList = new ArrayList<>();
        Cursor c = null;
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            if (db == null) {
                return delieveryObjectsList;
            }
            c = db.query("mute_items", muteColumns, null, null, null, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        delieveryObjectsList.add(new Mute(c));
                    } while (c.moveToNext());
                }
            }
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return delieveryObjectsList;
    }

    public void deleteAll() {
        try {
            SQLiteDatabase db = GetDBHelper.getWritableDb(context);
            if (db == null) {
                return;
            }
            // A null where clause deletes every row in the table.
            db.delete("mute_items", null, null);
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        }
    }
}
