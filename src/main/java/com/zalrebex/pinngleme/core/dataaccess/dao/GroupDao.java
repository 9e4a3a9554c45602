/*
 * Stores chat groups as rows of the t_group table and hands their member lists to GroupMembersDao.
 * Readers such as createAndGet, getLordedexMeGroupByUId, getLordedexMeGroupById and getAllGroups
 * open a readable database, query with groupColumns and build each group from the cursor. Writers
 * open a writable database instead. Every method catches its exceptions and logs them, so callers
 * see failures only as a null, empty or false result. A group's rows are matched either by its uid
 * or by the numeric row id that insert stores back into the group.
 */
package com.zalrebex.pinngleme.core.dataaccess.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zalrebex.pinngleme.core.model.sms.GroupChatMember;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeGroup;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.util.ArrayList;
import java.util.List;

public class GroupDao {
    private final static String TAG = GroupDao.class.getSimpleName();
    private Context context;
    private GroupMembersDao groupMembersDao;

    /**
     * Projection passed to every query here, so the cursor that the LordedexMeGroup constructor
     * reads always has these columns.
     */
    public final String[] groupColumns = {
            "g_group_id", "g_name",
            "g_uid", "g_state",
            "g_status", "g_members",
            "g_avatar", "g_type",
            "g_type", "g_description",
            "g_website", "g_location",
            "g_base_type", "g_followers",
            "g_imghash"};

    public GroupDao(Context context) {
        this.context = context;
        groupMembersDao = new GroupMembersDao(context);
    }

    private LordedexMeGroup get(Cursor cursor) {
        LordedexMeGroup group = new LordedexMeGroup(cursor);
        return group;
    }

    /**
     * Returns the stored group for this uid, or creates, inserts and returns a new one. It returns
     * null when no database or cursor is available.
     */
    public LordedexMeGroup createAndGet(String groupUid) {
        LordedexMeGroup group = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            if (db == null) {
                return group;
            }
            String searchField = "g_uid = ?";
            // String.valueOf turns a null uid into the text "null". The lookup still runs, but the
            // later startsWith call throws, and the group is returned without being inserted.
            cursor = db.query("t_group", groupColumns, searchField, new String[]{String.valueOf(groupUid)}, null, null, null);
            if (cursor == null) {
                return group;
            }

            if (cursor.moveToFirst()) {
                group = new LordedexMeGroup(cursor);
            } else {
                group = new LordedexMeGroup();
                group.setFiledUid(groupUid);
                if (groupUid.startsWith("gid")) {
                    group.setBaseType(LordedexMeGroup.GroupBaseType.fromOrdinal(0).getOrdinal());
                } else if (groupUid.startsWith("pid")) {
                    group.setBaseType(LordedexMeGroup.GroupBaseType.fromOrdinal(1).getOrdinal());
                }
                // insert sets the new row id on this object, so the caller gets a group that can
                // later be matched by id in update.
                insert(group);
            }
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return group;
    }

    /**
     * Works like a replace keyed on uid: any earlier group row with the same uid is deleted, then
     * a fresh row is written and its member rows are added.
     */
    public synchronized void insert(LordedexMeGroup group) {
        if (group == null) {
            return;
        }
        // Only the t_group row is removed here. Member rows saved under the old row stay in place.
        deleteGroupByUid(group.getFiledUid());
        try {
            SQLiteDatabase wdb = GetDBHelper.getWritableDb(context);
            if (wdb == null) {
                return;
            }
            // g_group_id is not put, so the database assigns the row id that insert returns.
            ContentValues cv = new ContentValues();
            cv.put("g_name", group.getFiledName());
            cv.put("g_uid", group.getFiledUid());
            cv.put("g_state", group.getFiledState());
            cv.put("g_status", group.getFiledStatus());
            cv.put("g_members", group.getMembers());
            cv.put("g_avatar", group.getAvatar());
            cv.put("g_type", group.getFiledType());
            cv.put("g_description", group.getChanelDescription());
            cv.put("g_website", group.getChanelWebsite());
            cv.put("g_location", group.getChanelLocation());
            cv.put("g_base_type", group.getBaseType());
            cv.put("g_followers", group.getChanelFollowersCount());
            cv.put("g_imghash", group.getImghash());
            // Attaches the member record that GroupMembersDao looks up or creates for this uid
            // before the row is written.
            group.setGroupChatMember(groupMembersDao.createAndGet(group.getFiledUid()));
            long id = wdb.insert("t_group", null, cv);
            // SQLiteDatabase.insert returns -1 on failure, and that value would be stored as the
            // group's id.
            group.setFiledId(id);
            if (group.getAllMembers() != null && group.getAllMembers().size() > 0) {
                for (GroupChatMember user : group.getAllMembers()) {
                    // Members are tied to the group by uid here. No group id is set, unlike in
                    // update.
                    user.setGroupUid(group.getFiledUid());
                    groupMembersDao.insert(user);
                }
            }
            LordedexMeLog.i("DB_INSERT_ID", "GROUP_INSERT_ID" + id);
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        }
    }

    /**
     * Rewrites the row whose g_group_id equals the group's id, e.g. id 15 gives "g_group_id='15'".
     * It returns true even when no row matched, because the row count from update is not checked.
     * It returns false only when no database is available or an exception is caught.
     */
    public boolean update(LordedexMeGroup group) {
        boolean result = true;
        try {
            SQLiteDatabase wdb = GetDBHelper.getWritableDb(context);
            if (wdb == null) {
                return false;
            }
            ContentValues cv = new ContentValues();
            // An empty name is left out of the values, so the stored name survives, while every
            // other column is overwritten even with null.
            if (!TextUtils.isEmpty(group.getFiledName())) {
                cv.put("g_name", group.getFiledName());
            }
            cv.put("g_uid", group.getFiledUid());
            cv.put("g_state", group.getFiledState());
            cv.put("g_status", group.getFiledStatus());
            cv.put("g_members", group.getMembers());
            cv.put("g_avatar", group.getAvatar());
            cv.put("g_type", group.getFiledType());
            cv.put("g_description", group.getChanelDescription());
            cv.put("g_website", group.getChanelWebsite());
            cv.put("g_location", group.getChanelLocation());
            cv.put("g_base_type", group.getBaseType());
            cv.put("g_followers", group.getChanelFollowersCount());
            cv.put("g_imghash", group.getImghash());
            // A non-null list replaces the group's members. Existing members are deleted by group
            // id and each one is reinserted with both id and uid, so an empty list clears them
            // all. A null list leaves the members untouched.
            if (group.getAllMembers() != null) {
                groupMembersDao.deleteMembersByID(group.getFiledId());
                for (GroupChatMember chatMember : group.getAllMembers()) {
                    chatMember.setGroupId(group.getFiledId());
                    chatMember.setGroupUid(group.getFiledUid());
                    groupMembersDao.insert(chatMember);
                }
            }

            String whereClause = "g_group_id" + "='" + group.getFiledId() + "'";
            wdb.update("t_group", cv, whereClause, null);
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
            result = false;
        }
        return result;
    }

    /**
     * Writes the same columns as update but does not touch the member table. It suits changes that
     * leave the members as they are.
     */
    public boolean updateGroupState(LordedexMeGroup group) {
        boolean result = true;
        try {
            SQLiteDatabase wdb = GetDBHelper.getWritableDb(context);
            if (wdb == null) {
                return false;
            }
            ContentValues cv = new ContentValues();
            if (!TextUtils.isEmpty(group.getFiledName())) {
                cv.put("g_name", group.getFiledName());
            }
            cv.put("g_uid", group.getFiledUid());
            cv.put("g_state", group.getFiledState());
            cv.put("g_status", group.getFiledStatus());
            cv.put("g_members", group.getMembers());
            cv.put("g_avatar", group.getAvatar());
            cv.put("g_type", group.getFiledType());
            cv.put("g_description", group.getChanelDescription());
            cv.put("g_website", group.getChanelWebsite());
            cv.put("g_location", group.getChanelLocation());
            cv.put("g_base_type", group.getBaseType());
            cv.put("g_followers", group.getChanelFollowersCount());
            cv.put("g_imghash", group.getImghash());
            String whereClause = "g_group_id" + "='" + group.getFiledId() + "'";
            wdb.update("t_group", cv, whereClause, null);
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
            result = false;
        }
        return result;
    }

    /**
     * Deletes only the group row. Members linked to it are not removed.
     */
    public void deleteGroupById(Long groupId) {
        if (groupId == null) {
            return;
        }
        try {
            SQLiteDatabase db = GetDBHelper.getWritableDb(context);
            if (db != null) {
                String deleteQuery = "g_group_id" + " = '" + groupId + "'";
                db.delete("t_group", deleteQuery, null);
            }
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        }
    }

    /**
     * Called from insert while that method already holds this object's lock. Java monitors are
     * reentrant, so the nested synchronized call does not block.
     */
    private synchronized void deleteGroupByUid(String groupUid) {
        if (groupUid == null) {
            return;
        }
        try {
            SQLiteDatabase db = GetDBHelper.getWritableDb(context);
            if (db != null) {
                String deleteQuery = "g_uid = ?";
                db.delete("t_group", deleteQuery, new String[]{groupUid});
            }
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        }
    }

    /**
     * Returns the group for this uid or null. If several rows share the uid, the loop keeps the
     * last one read.
     */
    public LordedexMeGroup getLordedexMeGroupByUId(String groupUId) {
        LordedexMeGroup group = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            if (db == null) {
                return group;
            }
            String selection = "g_uid=?";
            cursor = db.query("t_group", groupColumns, selection, new String[]{String.valueOf(groupUId)}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    group = get(cursor);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return group;
    }

    /**
     * Always returns a list, empty when the database is unavailable, no rows exist or a query
     * fails. Groups are built from their rows only, with no member lookup.
     */
    public List<LordedexMeGroup> getAllGroups() {
        List<LordedexMeGroup> groups = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            if (db != null) {
                cursor = db.query("t_group", groupColumns, null, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        LordedexMeGroup group = get(cursor);
                        groups.add(group);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return groups;
    }

    /**
     * Same lookup as by uid but on the row id, which is placed straight into the selection text.
     * If several rows match, the last one is kept.
     */
    public LordedexMeGroup getLordedexMeGroupById(Long id) {
        LordedexMeGroup group = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            if (db == null) {
                return group;
            }
            String selection = "g_group_id" + "='" + id + "'";
            cursor = db.query("t_group", groupColumns, selection, null, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return group;
            }
            do {
                group = new LordedexMeGroup(cursor);
            } while (cursor.moveToNext());
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return group;
    }

    /**
     * Empties t_group and then all member rows.
     */
    public void deleteAllGroup() {
        try {
            SQLiteDatabase db = GetDBHelper.getWritableDb(context);
            if (db != null) {
                db.delete("t_group", null, null);
            }
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        }
        // Sits outside the try block, so members are cleared even when the group delete failed or
        // no database was available.
        groupMembersDao.deleteAllMembers();
    }
}
