/*
 * Stores and reads group chat member rows in the t_chat_members table through SQLite databases
 * obtained from GetDBHelper with the stored Context. Rows become GroupChatMember objects through
 * its cursor constructor, and insert and update write the same five fields back, while m_id is
 * assigned by the database and copied onto the object after insert. The database methods catch and
 * log every exception, so a failure shows up as null, false, an empty list, zero or a silent no-op
 * rather than a thrown error. Members are found by m_chatjid with m_member_chat_uid, by
 * m_member_group_id, or by the integer role in m_memberrole.
 */
package com.zalrebex.pinngleme.core.dataaccess.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalrebex.pinngleme.core.model.sms.GroupChatMember;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.util.ArrayList;
import java.util.List;

public class GroupMembersDao {

    private Context context;
    private static final String TAG = GroupDao.class.getSimpleName();

    public GroupMembersDao(Context context) {
        this.context = context;
    }

    /**
     * Projection used by every query in this class, so each cursor handed to
     * GroupChatMember(cursor) carries exactly these six columns.
     */
    public final String[] membersColumns = {"m_id", "m_chatjid", "m_memberjid", "m_memberrole", "m_member_group_id", "m_member_chat_uid"};

    private GroupChatMember get(Cursor cursor) {
        return new GroupChatMember(cursor);
    }

    /**
     * Lets SQLite assign m_id and stores it on the object through setId; SQLiteDatabase.insert
     * returns -1 on failure, and that value then becomes the object's id. A null member or a
     * missing database makes this a no-op.
     */
    public void insert(GroupChatMember conversationMember) {
        try {
            if (conversationMember == null) {
                return;
            }
            SQLiteDatabase db = GetDBHelper.getWritableDb(context);
            if (db == null) {
                return;
            }
            ContentValues _initialValues = new ContentValues();
            // getMemberJid goes to m_chatjid and getUserJidl to m_memberjid, the same mapping
            // update uses, so createAndGet finds a row by the value it set with setMemberJid.
            _initialValues.put("m_chatjid", conversationMember.getMemberJid());
            _initialValues.put("m_member_group_id", conversationMember.getGroupId());
            _initialValues.put("m_member_chat_uid", conversationMember.getGroupUid());
            _initialValues.put("m_memberrole", conversationMember.getMemberType());
            _initialValues.put("m_memberjid", conversationMember.getUserJidl());
            long id = db.insert("t_chat_members", null, _initialValues);
            conversationMember.setId(id);
            LordedexMeLog.i("DB_INSERT_ID", "MEMBERS_INSERT_ID" + id);
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        }
    }

    /**
     * Returns true whenever the delete ran without an exception, even if no row had that id, so
     * true does not prove a row was removed.
     */
    public boolean deleteMemberById(GroupChatMember conversationMember) {
        try {
            if (conversationMember == null) {
                return false;
            }
            SQLiteDatabase db = GetDBHelper.getWritableDb(context);
            if (db == null) {
                return false;
            }
            db.delete("t_chat_members", "m_id = " + conversationMember.getId(), null);
            return true;
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        }
        return false;
    }

    /**
     * Compares the stored role to the enum ordinal, so reordering GroupMemberType would change
     * which existing rows count as kicked.
     */
    public List<GroupChatMember> getDeletedMembers() {
        List<GroupChatMember> conversationMemberList = new ArrayList<GroupChatMember>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            if (db != null) {
                String selection = "(m_memberrole = " + GroupChatMember.GroupMemberType.KICKED_USER.ordinal() + ")";
                cursor = db.query("t_chat_members", membersColumns, selection, null, null, null, null);
                // moveToFirst is false for an empty result, leaving the list empty; the do-while
                // reads the first row before advancing.
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        GroupChatMember conversationMember = get(cursor);
                        conversationMemberList.add(conversationMember);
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
        return conversationMemberList;
    }

    /**
     * Looks the member up by m_chatjid. On a miss, a new member with only its member jid
     * set to uid is inserted and returned with its new id. Null is returned if the database or
     * cursor is unavailable. Only the first matching row is used.
     */
    public GroupChatMember createAndGet(String uid) {
        GroupChatMember conversationMember = null;
        Cursor cursor = null;
        try {
            // Only the lookup uses this readable handle; a miss goes through insert, which opens
            // its own writable handle.
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            if (db == null) {
                return null;
            }
            String selection = "(m_chatjid = ?)";
            cursor = db.query("t_chat_members", membersColumns, selection, new String[]{String.valueOf(uid)}, null, null, null);
            if (cursor == null) {
                return null;
            }
            if (cursor.moveToFirst()) {
                conversationMember = new GroupChatMember(cursor);
            } else {
                conversationMember = new GroupChatMember();
                conversationMember.setMemberJid(uid);
                // The object is returned whatever the insert outcome, because insert logs its own
                // errors; its id is the new row id or -1.
                insert(conversationMember);
            }
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return conversationMember;
    }

    /**
     * Matches the row by m_id, so the member must come from insert or a cursor; a null member
     * throws inside the try and is only logged.
     */
    public void update(GroupChatMember conversationMember) {
        try {
            SQLiteDatabase db = GetDBHelper.getWritableDb(context);
            if (db == null) {
                return;
            }
            ContentValues updatedValues = new ContentValues();
            updatedValues.put("m_chatjid", conversationMember.getMemberJid());
            updatedValues.put("m_member_group_id", conversationMember.getGroupId());
            updatedValues.put("m_member_chat_uid", conversationMember.getGroupUid());
            updatedValues.put("m_memberrole", conversationMember.getMemberType());
            updatedValues.put("m_memberjid", conversationMember.getUserJidl());
            // c is the number of rows changed, 0 when no row has that id.
            int c = db.update("t_chat_members", updatedValues, "m_id=" + conversationMember.getId(), null);
            LordedexMeLog.i(TAG, "updated member id=" + c);
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        }
    }

    /**
     * A null where clause makes SQLite delete every row in the table.
     */
    public void deleteAllMembers() {
        try {
            SQLiteDatabase db = GetDBHelper.getWritableDb(context);
            if (db != null) {
                db.delete("t_chat_members", null, null);
            }
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        }
    }

    /**
     * Removes all members of one group; the id is quoted as text, e.g. 42 gives m_member_group_id
     * = '42'. A null id returns before any database is opened.
     */
    public void deleteMembersByID(Long id) {
        if (id == null) {
            return;
        }
        try {
            SQLiteDatabase db = GetDBHelper.getWritableDb(context);
            if (db != null) {
                String whereClause = "m_member_group_id = '" + id + "'";
                db.delete("t_chat_members", whereClause, null);
            }

        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        }
    }

    /**
     * Unfiltered, so every member of every group is loaded into memory.
     */
    public List<GroupChatMember> getAllGroupMembers() {
        List<GroupChatMember> conversationMemberList = new ArrayList<GroupChatMember>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            if (db != null) {
                cursor = db.query("t_chat_members", membersColumns, null, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        GroupChatMember conversationMember = get(cursor);
                        conversationMemberList.add(conversationMember);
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
        return conversationMemberList;
    }

    public List<GroupChatMember> getGroupMembersById(Long id) {
        List<GroupChatMember> conversationMemberList = new ArrayList<GroupChatMember>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            if (db != null) {
                String selection = "m_member_group_id='" + id + "'";
                cursor = db.query("t_chat_members", membersColumns, selection, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        GroupChatMember conversationMember = new GroupChatMember(cursor);
                        conversationMemberList.add(conversationMember);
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
        return conversationMemberList;
    }

    /**
     * gUid is matched against m_member_chat_uid and uid against m_chatjid; only the first matching
     * row is returned, or null when none matches. String.valueOf turns a null argument into the
     * text "null", which is then bound instead of SQL NULL.
     */
    public GroupChatMember getGroupMembersByJid(String gUid, String uid) {
        GroupChatMember conversationMember = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            if (db != null) {
                String selection = "m_member_chat_uid=? AND m_chatjid=?";
                cursor = db.query("t_chat_members", membersColumns, selection, new String[]{String.valueOf(gUid), String.valueOf(uid)}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    conversationMember = new GroupChatMember(cursor);
                }
            }
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return conversationMember;
    }

    /**
     * Removes the same rows getGroupMembersByJid matches, not just the first one.
     */
    public void deleteMembersByJid(String gUid, String uid) {
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            if (db != null) {
                String selection = "m_member_chat_uid=? AND m_chatjid=?";
                db.delete("t_chat_members", selection, new String[]{String.valueOf(gUid), String.valueOf(uid)});
            }
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        }
    }

    /**
     * Same lookup as getGroupMembersByJid but restricted to role value 1; it returns that member
     * object, or null when the pair has no row with that role.
     */
    public GroupChatMember getPublicChannelsCount(String gUid, String uid) {
        GroupChatMember conversationMember = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            if (db != null) {
                String selection = "m_member_chat_uid=? AND m_chatjid=? AND m_memberrole = 1";
                cursor = db.query("t_chat_members", membersColumns, selection, new String[]{String.valueOf(gUid), String.valueOf(uid)}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    conversationMember = new GroupChatMember(cursor);
                }
            }
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return conversationMember;
    }

    /**
     * Builds every matching member only to count them, e.g. three rows with role 3 give 3; no
     * database or an error before the first row gives 0, and an error mid-loop gives the rows read
     * so far.
     */
    public int getChannelsAdminsCount(String gUid) {
        List<GroupChatMember> conversationMemberList = new ArrayList<GroupChatMember>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            if (db != null) {
                String selection = "m_member_chat_uid=? AND m_memberrole = 3";
                cursor = db.query("t_chat_members", membersColumns, selection, new String[]{String.valueOf(gUid)}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        GroupChatMember conversationMember = new GroupChatMember(cursor);
                        conversationMemberList.add(conversationMember);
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
        return conversationMemberList.size();
    }

    /**
     * Role is compared to the GROUP_ADMIN ordinal, while gUid is bound as a parameter, so every
     * admin row of that chat is removed.
     */
    public void deleteAllAdmins(String gUid) {
        try {
            SQLiteDatabase db = GetDBHelper.getWritableDb(context);
            if (db != null) {
                String whereClause = "m_member_chat_uid=? AND m_memberrole = " + GroupChatMember.GroupMemberType.GROUP_ADMIN.ordinal();
                db.delete("t_chat_members", whereClause, new String[]{String.valueOf(gUid)});
            }
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        }
    }

}
