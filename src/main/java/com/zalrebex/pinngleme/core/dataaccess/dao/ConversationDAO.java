/*
 * Keeps chat conversations in the SQLite table t_conversation and turns its rows into
 * LordedexMeConversation objects ready for display, joining private_conversation, t_group, message
 * and mute_items where a view needs them. The create-or-get methods look up a row by jid and
 * insert one when none exists, with the private and group rows written first so later joins find
 * them. The list readers walk a cursor row by row, attach the last message, mute and group
 * members, then fill display fields through the single-chat or group-chat helper. Most methods
 * open the database through GetDBHelper on every call, while the overloads that take an
 * SQLiteDatabase work only on that handle. Most failures are caught and logged, so callers get
 * null, false, or an empty or partial list instead of an exception.
 */
package com.zalrebex.pinngleme.core.dataaccess.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zalrebex.pinngleme.core.enums.ObjTypesEnum;
import com.zalrebex.pinngleme.core.model.mute.Mute;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeConversation;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeGroup;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.model.sms.LordedexMePrivateConversation;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeMessagingService;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeStorageService;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.zalrebex.pinngleme.core.utils.LordedexMeStringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Builds its GroupDao, MessagesDao and GroupMembersDao once, in the constructor, from the same
 * Context. It hands group creation, newest-message lookup, unread counting and member loading to
 * them.
 */
public class ConversationDAO {
    private static final String TAG = ConversationDAO.class.getSimpleName();
    /**
     * Projection used only by createAndGetOldMessages. It has no c_is_deleted or
     * c_unread_msg_count, so a conversation built from that cursor has no values for those two
     * columns.
     */
    public final String[] conversationColumns = {"c_conversation_id", "c_incomplete_text", "c_background", "c_last_message_id", "c_last_update_date", "c_group_id", "c_conv_pinned", "c_conv_pin_date", "c_info_state", "c_conversation_jid", "c_sync", "c_last_message_date_in_chat", "c_last_message_in_chat"};
    private Context context;
    private MessagesDao messagesDao;
    private GroupMembersDao groupMembersDao;
    private GroupDao pinnglemeGroupDao;

    /**
     * Only creates the helper DAOs. No database is opened here; each method gets its own handle
     * when it runs.
     */
    public ConversationDAO(Context context) {
        this.context = context;
        this.pinnglemeGroupDao = new GroupDao(context);
        this.messagesDao = new MessagesDao(context);
        this.groupMembersDao = new GroupMembersDao(context);
    }

    /**
     * Returns the stored conversation for the jid, or creates, inserts and returns a new one. It
     * returns null only when no readable database or cursor is available, or when an exception is
     * thrown before an object exists. isSync and isGroupChat matter only on the creation path: an
     * existing row keeps its stored sync flag and group link. Example: the first call for a new
     * jid with isGroupChat true makes the group row and then the conversation row. A second call
     * for that jid finds the row and returns it, filled from the joins.
     */
    public LordedexMeConversation createAndGet(String conversationJid, boolean isGroupChat, boolean isSync) {
        LordedexMeConversation conversation = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            if (db == null) return conversation;
            // Left joins keep the conversation row even when it has no private, group or
            // last-message partner. If more than one row matches the jid, moveToFirst takes the
            // one whose last message is newest.
            cursor = db.rawQuery("SELECT * FROM t_conversation LEFT OUTER JOIN private_conversation ON c_conversation_jid = private_conversation_sid LEFT OUTER JOIN t_group ON c_group_id = g_group_id LEFT OUTER JOIN message ON c_last_message_in_chat = msgId WHERE c_conversation_jid = ? ORDER BY c_last_message_date_in_chat DESC ", new String[]{conversationJid});
            if (cursor == null) return conversation;

            if (cursor.moveToFirst()) {
                conversation = new LordedexMeConversation(cursor);
                // The private record is read from the same joined row. Its name and number replace
                // the conversation's only when they are non-null, so a conversation with no
                // private_conversation row keeps what its own constructor set.
                LordedexMePrivateConversation conv = new LordedexMePrivateConversation(cursor);
                if (conv.getDisplayName() != null) {
                    conversation.setDisplayName(conv.getDisplayName());
                }
                if(conv.getChatWith() != null){
                    conversation.setDisplayNumber(conv.getChatWith());
                }
            } else {
                // Creation path: the background starts as an empty string and the sync flag comes
                // from the caller.
                conversation = new LordedexMeConversation();
                conversation.setConversationJid(conversationJid);
                conversation.setBackgroundPath("");
                conversation.setSync(isSync);
                // The system conversation is marked by exact equality of the jid with the
                // constant. It gets the SYSTEM_MESSAGE type, the current time in milliseconds as
                // its update date, and is never flagged as a channel.
                if (conversationJid.equals(LordedexMeConstants.LORDEDEX_SYSTEM_CONVERSATION_NAME)) {
                    conversation.setType(ObjTypesEnum.SYSTEM_MESSAGE);
                    conversation.setLastUpdateDate(System.currentTimeMillis());
                    conversation.setChannel(false);
                }
                // Runs for every newly created conversation, group or not, and before the row is
                // written.
                LordedexMeMessagingService.getInstance().downloadGroupChatAvatars(conversation);
                // insert stores the row id from SQLiteDatabase.insert on the object, or -1 if that
                // insert failed. The returned object is the same one either way.
                insert(conversation, isGroupChat);
            }
            // The finally block still closes the cursor after this early return.
            return conversation;
        } catch (Exception ex) {
            LordedexMeLog.e(TAG, ex.getMessage());
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }
        // Reached only after a logged exception. It returns whatever was built by then: null, or a
        // new object that may not have been stored.
        return conversation;
    }

    /**
     * Same lookup as createAndGet, but it also makes sure a private_conversation row exists for
     * the jid, and it always inserts as a non-group conversation. On the existing-row path the
     * display name and number are not copied from the joined private row. On the creation path
     * they are copied from the privateConversation argument. The sync flag is left at the default
     * of a new LordedexMeConversation.
     */
    public LordedexMeConversation createAndGetPrivate(String conversationJid, LordedexMePrivateConversation privateConversation) {
        LordedexMeConversation conversation = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            if (db == null) return conversation;
            cursor = db.rawQuery("SELECT * FROM t_conversation LEFT OUTER JOIN private_conversation ON c_conversation_jid = private_conversation_sid LEFT OUTER JOIN message ON c_last_message_in_chat = msgId WHERE c_conversation_jid = ? ORDER BY c_last_message_date_in_chat DESC ", new String[]{conversationJid});
            if (cursor == null) return conversation;

            if (cursor.moveToFirst()) {
                conversation = new LordedexMeConversation(cursor);
                LordedexMePrivateConversation conv = new LordedexMePrivateConversation(cursor);
                // A null sid means the left join found no private_conversation row for this jid,
                // so the caller's record is stored now. Later joins by private_conversation_sid
                // can then find it.
                if(conv.getSid() == null){
                    insertPrivateConv(privateConversation);
                }
            } else {
                conversation = new LordedexMeConversation();
                // The private row is written before the conversation row. Each insert stands
                // alone, so one can succeed while the other fails.
                insertPrivateConv(privateConversation);
                conversation.setConversationJid(conversationJid);
                conversation.setBackgroundPath("");
                if (conversationJid.equals(LordedexMeConstants.LORDEDEX_SYSTEM_CONVERSATION_NAME)) {
                    conversation.setType(ObjTypesEnum.SYSTEM_MESSAGE);
                    conversation.setLastUpdateDate(System.currentTimeMillis());
                    conversation.setChannel(false);
                }
                // Null fields in the caller's record leave the new conversation's display name and
                // number unset here.
                if (privateConversation.getDisplayName() != null) {
                    conversation.setDisplayName(privateConversation.getDisplayName());
                }
                if(privateConversation.getChatWith() != null){
                    conversation.setDisplayNumber(privateConversation.getChatWith());
                }
                insert(conversation, false);
            }
            return conversation;
        } catch (Exception ex) {
            LordedexMeLog.e(TAG, ex.getMessage());
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return conversation;
    }

    /**
     * Puts only the non-null fields, so any column left out takes the table's default. The row id
     * returned by SQLiteDatabase.insert is not used, and a failed insert is visible only in what
     * that call itself reports or logs.
     */
    public void insertPrivateConv(LordedexMePrivateConversation conv) {
        ContentValues values = new ContentValues();
        if(conv.getSid() != null){
            values.put("private_conversation_sid", conv.getSid());
        }
         if(conv.getPid() != null){
             values.put("channel_pid", conv.getPid());
         }
        if(conv.getChatWith() != null){
            values.put("message_from_number", conv.getChatWith());
        }
        if(conv.getDisplayName() != null){
            values.put("channel_display_name", conv.getDisplayName());
        }
        try {
            SQLiteDatabase db = GetDBHelper.getWritableDb(context);
            if(db == null) return;
            db.insert("private_conversation", null, values);
        } catch (Exception ex) {
            LordedexMeLog.e(TAG, ex.getMessage());
        }
    }

    /**
     * Variant for a database handle passed in by the caller. It returns null when that handle is
     * null, when the query gives no cursor, or on an exception. An existing row gets its group
     * object from pinnglemeGroupDao. A missing row is created and inserted into rightDB through
     * insertOldMessages.
     */
    public LordedexMeConversation createAndGetOldMessages(String jid, boolean isGroupChat, SQLiteDatabase rightDB) {

        LordedexMeConversation conversation = null;
        Cursor cursor = null;
        if (rightDB == null)
            return conversation;
        try {
            // Gives the selection "(c_conversation_jid = ?)", with the jid bound as its only
            // argument.
            String whereClause = "(" + "c_conversation_jid" + " = ?" + ")";
            cursor = rightDB.query("t_conversation", conversationColumns, whereClause, new String[]{jid}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    conversation = new LordedexMeConversation(cursor);
                    // This query has no t_group join, so the group must be fetched on its own and
                    // only when the row names a group id.
                    if (conversation.getGroupId() != null) {
                        conversation.setLordedexMeGroup(pinnglemeGroupDao.getLordedexMeGroupById(conversation.getGroupId()));
                    }
                } else {
                    conversation = new LordedexMeConversation();

                    conversation.setConversationJid(jid);
                    conversation.setBackgroundPath("");
                    // Sets the system-conversation flags on the new object before it is stored.
                    // The insert writes no type column, so these flags live only on the object.
                    checkIsSystemConversation(conversation);
                    insertOldMessages(conversation, isGroupChat, rightDB);
                }
            }
        } catch (Exception ex) {
            LordedexMeLog.e(TAG, ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return conversation;
    }

    /**
     * Synchronized on this DAO instance, so concurrent inserts through the same instance run one
     * at a time. Separate instances are not serialized against each other. For a group chat the
     * group is created or fetched by jid first, so the row gets a c_group_id. If that step throws,
     * the exception is logged and no conversation row is written.
     */
    public synchronized void insert(LordedexMeConversation conversation, boolean isGroupChat) {
        if (conversation == null) {
            return;
        }
        try {
            SQLiteDatabase db = GetDBHelper.getWritableDb(context);
            if (db == null) return;
            if (isGroupChat) {
                conversation.setLordedexMeGroup(pinnglemeGroupDao.createAndGet(conversation.getConversationJid()));
                conversation.setGroupId(conversation.getLordedexMeGroup().getFiledId());
            }
            // The pin flag and pin date are not among these values, so a new row starts with the
            // table defaults for them.
            ContentValues values = insertConversationTable(conversation);

            // The returned row id, or -1 on failure, becomes the conversation's id. update,
            // updateConversationPinned and updateOldMessages match on that id through
            // c_conversation_id.
            long filId = db.insert("t_conversation", null, values);
            conversation.setConversationFildId(filId);
            LordedexMeLog.i("DB_INSERT_ID", "CONVERSATION_INSERT_ID" + filId);
        } catch (Exception ex) {
            LordedexMeLog.e(TAG, ex.getMessage());
        }
    }

    /**
     * Same steps as insert, but the row goes into rightDb. There is no null check on rightDb here;
     * a null handle throws, and the exception is caught and logged.
     */
    public synchronized void insertOldMessages(LordedexMeConversation conversation, boolean isGroupChat, SQLiteDatabase rightDb) {
        if (conversation == null) {
            return;
        }
        try {
            if (isGroupChat) {
                conversation.setLordedexMeGroup(pinnglemeGroupDao.createAndGet(conversation.getConversationJid()));
                conversation.setGroupId(conversation.getLordedexMeGroup().getFiledId());
            }
            ContentValues values = insertConversationTable(conversation);

            long filId = rightDb.insert("t_conversation", null, values);
            conversation.setConversationFildId(filId);

            LordedexMeLog.i("DB_INSERT_ID", "CONVERSATION_INSERT_ID" + filId);
        } catch (Exception ex) {
            LordedexMeLog.e(TAG, ex.getMessage());
        }
    }

    /**
     * Shared by both insert paths. Sync and deleted are turned into 1 or 0 by hand. c_info_state
     * is put as a Boolean, which Android's SQLite binding also stores as 1 or 0. No id column is
     * written, so the database assigns it.
     */
    private ContentValues insertConversationTable(LordedexMeConversation conversation) {
        ContentValues values = new ContentValues();
        values.put("c_incomplete_text", conversation.getIncompleteText());
        values.put("c_background", conversation.getBackgroundPath());
        values.put("c_last_message_id", conversation.getLastMessageId());
        values.put("c_last_update_date", conversation.getLastUpdateDate());
        values.put("c_group_id", conversation.getGroupId());
        values.put("c_info_state", conversation.isInfo());
        values.put("c_conversation_jid", conversation.getConversationJid());
        values.put("c_sync", conversation.isSync() ? 1 : 0);
        values.put("c_is_deleted", conversation.isdeleted() ? 1 : 0);
        values.put("c_last_message_in_chat", conversation.getLastMsgId());
        values.put("c_last_message_date_in_chat", conversation.getLastMsgDate());
        return values;
    }

    /**
     * Writes every stored field of the conversation to the row with its id, then may replace the
     * last-message pair with the newest message from messagesDao. It returns true once the update
     * statement has run, whether or not any row matched; it returns false for a null conversation,
     * a missing database, or an exception.
     */
    public boolean update(LordedexMeConversation conversation) {
        if (conversation == null) {
            return false;
        }

        try {
            SQLiteDatabase db = GetDBHelper.getWritableDb(context);
            if (db == null) return false;
            ContentValues values = new ContentValues();
            values.put("c_incomplete_text", conversation.getIncompleteText());
            values.put("c_background", conversation.getBackgroundPath());
            values.put("c_last_message_id", conversation.getLastMessageId());
            values.put("c_last_update_date", conversation.getLastUpdateDate());
            values.put("c_group_id", conversation.getGroupId());
            values.put("c_info_state", conversation.isInfo());
            values.put("c_conversation_jid", conversation.getConversationJid());
            values.put("c_conv_pinned", conversation.isPinned());
            values.put("c_conv_pin_date", conversation.getPinnedDate());
            values.put("c_sync", conversation.isSync() ? 1 : 0);
            values.put("c_is_deleted", conversation.isdeleted() ? 1 : 0);
            values.put("c_last_message_in_chat", conversation.getLastMsgId());
            values.put("c_last_message_date_in_chat", conversation.getLastMsgDate());

            // The newest message is compared with the date held on the object, not with the stored
            // one. Example: object date 1000 and newest message time 1500 store that message's id
            // and 1500. A newest time of 900 keeps 1000. An object date of 0 always takes the
            // newest message.
            LordedexMeMessage message = messagesDao.getLastMessage(conversation.getConversationJid());
            if(conversation.getLastMsgDate() == 0 || message.getTime() > conversation.getLastMsgDate()){
                values.put("c_last_message_in_chat", message.getMsgId());
                values.put("c_last_message_date_in_chat", message.getTime());
            }
            // The id is joined into the WHERE text in quotes, for example c_conversation_id='42'.
            // An id of -1 from a failed insert matches no row, so nothing changes and the method
            // still returns true.
            db.update("t_conversation", values, "c_conversation_id" + "=" + "'" + conversation.getConversationFildId() + "'", null);
            return true;
        } catch (Exception ex) {
            LordedexMeLog.e(TAG, ex.getMessage());
        }
        return false;
    }

    /**
     * Writes only the two last-message columns. The filter is the jid rather than the row id, so
     * every row with that jid gets the same values.
     */
    public void updateConvLastMsg(LordedexMeConversation conversation) {
        try {
            SQLiteDatabase db = GetDBHelper.getWritableDb(context);
            if (db == null) return;
            ContentValues values = new ContentValues();
            values.put("c_last_message_in_chat", conversation.getLastMsgId());
            values.put("c_last_message_date_in_chat", conversation.getLastMsgDate());
            db.update("t_conversation", values, "c_conversation_jid" + "=?", new String[]{conversation.getConversationJid()});
        } catch (Exception ex) {
            LordedexMeLog.e(TAG, ex.getMessage());
        }
    }

    /**
     * Same write with explicit values. updateAllConversationsByLastMsgId calls it with a null
     * message id when a conversation has no messages.
     */
    public void updateConvLastMsg(String conv_sid, String last_msg_sid, long date) {
        try {
            SQLiteDatabase db = GetDBHelper.getWritableDb(context);
            if (db == null) return;
            ContentValues values = new ContentValues();
            values.put("c_last_message_in_chat", last_msg_sid);
            values.put("c_last_message_date_in_chat", date);
            db.update("t_conversation", values, "c_conversation_jid" + "=?", new String[]{conv_sid});
        } catch (Exception ex) {
            LordedexMeLog.e(TAG, ex.getMessage());
        }
    }

    /**
     * Stores the unsent draft text for one row id. A null text stores NULL. It returns true
     * whether or not the id matched a row.
     */
    public boolean updateIncompleteText(long id, String text) {
        try {
            SQLiteDatabase db = GetDBHelper.getWritableDb(context);
            if (db == null) return false;
            ContentValues values = new ContentValues();
            values.put("c_incomplete_text", text);
            db.update("t_conversation", values, "c_conversation_id" + "=" + "'" + id + "'", null);
            return true;
        } catch (Exception ex) {
            LordedexMeLog.e(TAG, ex.getMessage());
        }
        return false;
    }

    /**
     * Changes the object first: it sets the pin flag and stamps the pin date with the current
     * time, on unpin too. The object keeps these values even when the database write fails or is
     * skipped. The flag is stored as 1 or 0.
     */
    public boolean updateConversationPinned(LordedexMeConversation conversation, boolean isPinned) {
        if (conversation == null) {
            return false;
        }
        conversation.setPinned(isPinned);
        conversation.setPinnedDate(System.currentTimeMillis());
        try {
            SQLiteDatabase db = GetDBHelper.getWritableDb(context);
            if (db == null) return false;
            ContentValues values = new ContentValues();
            values.put("c_conv_pinned", isPinned?1:0);
            values.put("c_conv_pin_date", conversation.getPinnedDate());
            db.update("t_conversation", values, "c_conversation_id" + "=" + "'" + conversation.getConversationFildId() + "'", null);
            return true;
        } catch (Exception ex) {
            LordedexMeLog.e(TAG, ex.getMessage());
        }
        return false;
    }

    /**
     * Writes to the caller's handle. Compared with update, it leaves c_info_state, c_is_deleted
     * and the pin columns alone, and it does not look at the newest message. A null conversation
     * or handle throws inside the try, and the exception is caught and logged.
     */
    public void updateOldMessages(LordedexMeConversation conversation, SQLiteDatabase rightDb) {

        try {

            ContentValues values = new ContentValues();
            values.put("c_incomplete_text", conversation.getIncompleteText());
            values.put("c_background", conversation.getBackgroundPath());
            values.put("c_last_message_id", conversation.getLastMessageId());
            values.put("c_last_update_date", conversation.getLastUpdateDate());
            values.put("c_group_id", conversation.getGroupId());
            values.put("c_conversation_jid", conversation.getConversationJid());
            values.put("c_sync", conversation.isSync() ? 1 : 0);
            values.put("c_last_message_in_chat", conversation.getLastMsgId());
            values.put("c_last_message_date_in_chat", conversation.getLastMsgDate());
            rightDb.update("t_conversation", values, "c_conversation_id" + "=" + "'" + conversation.getConversationFildId() + "'", null);
            return;
        } catch (Exception ex) {
            LordedexMeLog.e(TAG, ex.getMessage());
        }

    }

    /**
     * Deletes one t_conversation row by its c_conversation_id, given as a string. No message rows
     * are touched here. A null or empty id returns without touching the database.
     */
    public void deleteMessage(String id) {
        if (id == null || id.equals("")) {
            return;
        }
        try {
            SQLiteDatabase db = GetDBHelper.getWritableDb(context);
            if (db != null) {
                db.delete("t_conversation", "c_conversation_id" + " = ?", new String[]{id});
            }
        } catch (Exception ex) {
            LordedexMeLog.e(TAG, ex.getMessage());
        }
    }

    /**
     * Removes every row of t_conversation. Private, group, message and mute rows are left in
     * place.
     */
    public void deleteAllConversations() {
        try {
            SQLiteDatabase db = GetDBHelper.getWritableDb(context);
            if (db != null) {
                db.delete("t_conversation", null, null);
            }
        } catch (Exception ex) {
            LordedexMeLog.e(TAG, ex.getMessage());
        }
    }

    /**
     * Main conversation list. It holds one entry per jid, leaves out every jid that starts with
     * "pid", and puts the newest last-message date first. Each row's conversation, message and
     * private record are read from the same cursor position. The unread count comes from the
     * stored c_unread_msg_count column, which updateConvUnreads keeps, not from counting messages.
     */
    public List<LordedexMeConversation> getAllConversationsNew() {

        List<LordedexMeConversation> conversations = new ArrayList<LordedexMeConversation>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            if (db == null) return conversations;
            String ownPhoneNumber = LordedexMeEngineUtils.getZipCode();
            // The mute join matches by prefix: a mute_item_strid of "gid12" matches the jids
            // "gid12" and "gid123". GROUP BY then folds the extra rows into one per jid. SQLite
            // takes the values of non-grouped columns from one row of each group.
            String query = "SELECT t_conversation.*, t_group.*, message.*, mute_items.*, private_conversation.* " +
                    " FROM t_conversation " +
                    "LEFT OUTER JOIN private_conversation " +
                    "ON c_conversation_jid = private_conversation_sid " +
                    "LEFT OUTER JOIN t_group " +
                    "ON c_group_id = g_group_id " +
                    "LEFT OUTER JOIN message " +
                    "ON c_last_message_in_chat = message.msgId " +
                    "LEFT OUTER JOIN mute_items " +
                    "ON c_conversation_jid like mute_item_strid || '%'  " +
                    "WHERE c_conversation_jid NOT LIKE  'pid%'  " +
                    "GROUP BY c_conversation_jid " +
                    "ORDER BY c_last_message_date_in_chat DESC";
            cursor = db.rawQuery(query, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        LordedexMeConversation conversation = new LordedexMeConversation(cursor, true);
                        LordedexMeMessage message = new LordedexMeMessage(cursor, true);
                        LordedexMePrivateConversation priv = new LordedexMePrivateConversation(cursor);
                        conversation.setUnreadSmsCount(cursor.getInt(cursor.getColumnIndex("c_unread_msg_count")));
                        conversation.setLordedexMeMessages(message);
                        // The last-message id is taken from the joined message row, so it replaces
                        // any value the conversation constructor read.
                        conversation.setLastMessageId(message.getId());
                        conversation.setCurrentMute(new Mute(cursor, true));
                        checkIsSystemConversation(conversation);

                        if (conversation.isGroup()) {
                            checkAndDownloadGroupAvatar(conversation);
                        }

                        // A non-null group means the conversation constructor found group data in
                        // this row, and so picks which helper fills the display fields.
                        if (conversation.getLordedexMeGroup() != null) {
                            completeLordedexMeConversationForGroupChat(conversation, ownPhoneNumber, message);
                        } else {
                            completeLordedexMeConversationForSingleChat(conversation, ownPhoneNumber, message);
                        }
                        // Applied after the helper, so a stored private name or number wins over
                        // the text the helper derives from the jid.
                        if (priv.getDisplayName() != null) {
                            conversation.setDisplayName(priv.getDisplayName());
                        }
                        if (priv.getChatWith() != null) {
                            conversation.setDisplayNumber(priv.getChatWith());
                        }
                        conversations.add(conversation);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception ex) {
            LordedexMeLog.e(TAG, ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return conversations;
    }

    /**
     * Looks up conversations whose contact name contains the key. The chain runs from conversation
     * jid to numbers.e164number, then from contact_id to extId in contacts. Jids starting with
     * "pid" or "gid" are left out. The key is wrapped in % for a substring match, so % or _ inside
     * it act as wildcards. SQLite's default LIKE ignores case for ASCII letters. A null name never
     * matches.
     */
    public List<LordedexMeConversation> getAllConversationsSearchByName(String key) {
        List<LordedexMeConversation> conversationList = new ArrayList<LordedexMeConversation>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            if (db == null) return conversationList;
            String ownPhoneNumber = LordedexMeEngineUtils.getZipCode();
            String selectQuery = "SELECT ";
            selectQuery += "t_conversation.c_group_id" + ", ";
            selectQuery += "t_conversation.c_conversation_jid" + ", ";
            selectQuery += "t_conversation.c_sync" + ", ";

            selectQuery += "message.message_msg" + ", ";
            selectQuery += "message.date" + ", ";
            selectQuery += "message.msgId" + ", ";
            selectQuery += "message.type" + ", ";

            selectQuery += "c_unread_msg_count";

            selectQuery += " FROM ";
            selectQuery += "t_conversation";

            selectQuery += " LEFT JOIN ";
            selectQuery += "numbers";
            selectQuery += " ON ";
            selectQuery += "c_conversation_jid";
            selectQuery += " = ";
            selectQuery += "e164number";

            selectQuery += " LEFT OUTER JOIN ";
            selectQuery += "message";
            selectQuery += " ON ";
            selectQuery += "c_last_message_in_chat";
            selectQuery += " = ";
            selectQuery += "message.msgId";

            selectQuery += " left JOIN contacts ";
            selectQuery += "ON ";
            selectQuery += "contact_id";
            selectQuery += " = ";
            selectQuery += "extId";

            selectQuery += " WHERE ";
            selectQuery += "c_conversation_jid";
            selectQuery += " NOT LIKE  " + "'pid" + "%" + "'";
            selectQuery += " AND ";
            selectQuery += "c_conversation_jid";
            selectQuery += " NOT LIKE  " + "'gid" + "%" + "'";

            // With no GROUP BY, a jid linked to several number or contact rows can appear more
            // than once in the result.
            selectQuery += " and name like ?";

            selectQuery += " ORDER BY ";
            selectQuery += "c_last_message_date_in_chat";
            selectQuery += " DESC";

            cursor = db.rawQuery(selectQuery, new String[]{"%" + key + "%"});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        LordedexMeConversation conversation = new LordedexMeConversation(cursor, true);
                        LordedexMeMessage message = new LordedexMeMessage(cursor, true);
                        conversation.setLastMessageId(message.getId());
                        conversation.setLordedexMeMessages(message);
                        checkIsSystemConversation(conversation);

                        conversation.setUnreadSmsCount(cursor.getInt(cursor.getColumnIndex("c_unread_msg_count")));
                        if (conversation.getLordedexMeGroup() != null) {
                            // A null message is passed, so the helper sets no display date for
                            // search results.
                            completeLordedexMeConversationForGroupChat(conversation, ownPhoneNumber, null);
                        } else {
                            completeLordedexMeConversationForSingleChat(conversation, ownPhoneNumber, null);
                        }
                        // Rows whose jid reads as null are dropped from the result.
                        if (conversation.getConversationJid() != null) {
                            conversationList.add(conversation);
                        }
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception ex) {
            LordedexMeLog.e(TAG, ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return conversationList;
    }

    /**
     * Searches group names: isGroup true covers jids starting with "gid", and false covers jids
     * starting with "pid". Both branches build the same FROM and JOIN text; only the WHERE prefix
     * differs. The g_name filter keeps only rows that have a t_group partner. Example: isGroup
     * false with key "news" returns pid jids whose group name contains "news", each flagged as a
     * channel and not as a group.
     */
    public List<LordedexMeConversation> getAllGroupsConvSearchByName(String key, boolean isGroup) {
        List<LordedexMeConversation> conversationList = new ArrayList<LordedexMeConversation>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            if (db == null) return conversationList;
            String ownPhoneNumber = LordedexMeEngineUtils.getZipCode();
            String selectQuery = "SELECT ";
            selectQuery += "t_conversation.c_group_id" + ", ";
            selectQuery += "t_conversation.c_conversation_jid" + ", ";
            selectQuery += "t_conversation.c_sync" + ", ";
            selectQuery += "message.message_msg" + ", ";
            selectQuery += "message.date" + ", ";
            selectQuery += "message.msgId" + ", ";
            selectQuery += "message.type" + ", ";

            selectQuery += "t_group.g_name" + ", ";
            selectQuery += "t_group.g_uid" + ", ";
            selectQuery += "t_group.g_group_id" + ", ";

            selectQuery += "t_group.g_group_id" + ", ";

            selectQuery += "c_unread_msg_count";
            if (isGroup) {
                selectQuery += " FROM ";
                selectQuery += "t_conversation";

                selectQuery += " left JOIN ";
                selectQuery += "t_group";
                selectQuery += " ON ";
                selectQuery += "c_group_id";
                selectQuery += " = ";
                selectQuery += "g_group_id";

            } else {
                selectQuery += " FROM ";
                selectQuery += "t_conversation";

                selectQuery += " left JOIN ";
                selectQuery += "t_group";
                selectQuery += " ON ";
                selectQuery += "c_group_id";
                selectQuery += " = ";
                selectQuery += "g_group_id";
            }
            selectQuery += " LEFT OUTER JOIN ";
            selectQuery += "message";
            selectQuery += " ON ";
            selectQuery += "c_last_message_in_chat";
            selectQuery += " = ";
            selectQuery += "message.msgId";
            if (isGroup) {
                selectQuery += " WHERE ";
                selectQuery += "c_conversation_jid";
                selectQuery += " LIKE  " + " 'gid%'";
            } else {
                selectQuery += " WHERE ";
                selectQuery += "c_conversation_jid";
                selectQuery += " LIKE  " + " 'pid%'";
            }
            selectQuery += " AND ";
            selectQuery += "g_name" + " like ?";
            selectQuery += " GROUP BY ";
            selectQuery += "c_conversation_jid";

            selectQuery += " ORDER BY ";
            selectQuery += "c_last_message_date_in_chat";
            selectQuery += " DESC";

            cursor = db.rawQuery(selectQuery, new String[]{"%" + key + "%"});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        LordedexMeConversation conversation = new LordedexMeConversation(cursor, true);
                        LordedexMeMessage message = new LordedexMeMessage(cursor, true);
                        conversation.setLastMessageId(message.getId());
                        conversation.setLordedexMeMessages(message);
                        if (conversation.getLordedexMeGroup() != null) {
                            completeLordedexMeConversationForGroupChat(conversation, ownPhoneNumber, null);
                        } else {
                            completeLordedexMeConversationForSingleChat(conversation, ownPhoneNumber, null);
                        }

                        // The unread count comes from the stored column, as in the main list.
                        conversation.setUnreadSmsCount(cursor.getInt(cursor.getColumnIndex("c_unread_msg_count")));
                        // Set after the helper, so these flags come from the argument and replace
                        // the channel flag the group helper derived from the base type.
                        conversation.setGroup(isGroup);
                        conversation.setChannel(!isGroup);
                        conversationList.add(conversation);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception ex) {
            LordedexMeLog.e(TAG, ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return conversationList;
    }

    /**
     * Paged form of the main list with the same joins and filters. Example: limit 20 with offset
     * 40 returns the third page of twenty. Limit and offset are bound as string arguments. Unlike
     * getAllConversationsNew, it uses the single-argument cursor constructors. It also fills in
     * missing private_conversation rows as it goes.
     */
    public List<LordedexMeConversation> getAllConversationsWithOffset(int limit, int offset) {
        List<LordedexMeConversation> conversations = new ArrayList<LordedexMeConversation>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            if (db == null) return conversations;
            String ownPhoneNumber = LordedexMeEngineUtils.getZipCode();
            String query = "SELECT t_conversation.*, t_group.*, message.*, mute_items.*, private_conversation.* " +
                    " FROM t_conversation " +
                    "LEFT OUTER JOIN private_conversation " +
                    "ON c_conversation_jid = private_conversation_sid " +
                    "LEFT OUTER JOIN t_group " +
                    "ON c_group_id = g_group_id " +
                    "LEFT OUTER JOIN message " +
                    "ON c_last_message_in_chat = message.msgId " +
                    "LEFT OUTER JOIN mute_items " +
                    "ON c_conversation_jid like mute_item_strid || '%'  " +
                    "WHERE c_conversation_jid NOT LIKE  'pid%'  " +
                    "GROUP BY c_conversation_jid " +
                    "ORDER BY c_last_message_date_in_chat DESC LIMIT ?  OFFSET ? ";
            cursor = db.rawQuery(query, new String[]{String.valueOf(limit), String.valueOf(offset)});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        LordedexMeConversation conversation = new LordedexMeConversation(cursor);
                        LordedexMeMessage message = new LordedexMeMessage(cursor);
                        LordedexMePrivateConversation priv = new LordedexMePrivateConversation(cursor);
                        conversation.setUnreadSmsCount(cursor.getInt(cursor.getColumnIndex("c_unread_msg_count")));
                        conversation.setLordedexMeMessages(message);
                        conversation.setLastMessageId(message.getId());

                        if (conversation.isGroup()) {
                            checkAndDownloadGroupAvatar(conversation);
                        }
                        conversation.setCurrentMute(new Mute(cursor));
                        checkIsSystemConversation(conversation);
                        if (conversation.getLordedexMeGroup() != null) {
                            completeLordedexMeConversationForGroupChat(conversation, ownPhoneNumber, message);
                        } else {
                            completeLordedexMeConversationForSingleChat(conversation, ownPhoneNumber, message);
                        }

                        // A private jid with no joined private row gets one built from its sid and
                        // stored, so later joins for that jid find it. The freshly built record
                        // then supplies the display name and number below.
                        if (LordedexMeEngineUtils.isPrivateConversation(conversation.getConversationJid())
                                && priv.getSid() == null) {
                            priv = getPrivateConversationData(conversation.getConversationJid());
                            insertPrivateConv(priv);
                        }
                            if (priv.getDisplayName() != null) {
                                conversation.setDisplayName(priv.getDisplayName());
                            }
                            if (priv.getChatWith() != null) {
                                conversation.setDisplayNumber(priv.getChatWith());
                            }
                        conversations.add(conversation);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception ex) {
            LordedexMeLog.e(TAG, ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return conversations;
    }

    /**
     * The pid must be derived first, because the channel name is looked up by it in t_group. The
     * number comes straight from the sid, and all four values go into a new record that is not
     * stored here.
     */
    private LordedexMePrivateConversation getPrivateConversationData(String sid) {
        String pid = LordedexMeEngineUtils.getPidFromSid(sid);
        String displayNumber = LordedexMeEngineUtils.getE164NumberFromSid(sid);
        String channelName = getChannelNameByPid(pid);
        return new LordedexMePrivateConversation(sid, pid, displayNumber, channelName);
    }

    /**
     * Recomputes the last message of every conversation from the message table and writes it back
     * through updateConvLastMsg. The scalar subquery gives the msgId of the first row of that
     * chat's messages in descending date order. A conversation with no messages gets null columns
     * from the left join. This method has no try block, so a database error reaches the caller.
     * The local named count holds the message date.
     */
    public void updateAllConversationsByLastMsgId() {
        SQLiteDatabase db = GetDBHelper.getReadableDb(context);
        if (db == null) return;
        String query = "SELECT t_conversation.c_conversation_jid, message.msgId, message.date, message.message_msg " +
                " FROM t_conversation " +
                " LEFT OUTER JOIN message " +
                "ON msgId = " +
                " (SELECT message.msgId FROM message WHERE chatWith = c_conversation_jid ORDER BY message.date DESC) " +
                " ORDER BY message.date DESC;";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String chat = cursor.getString(cursor.getColumnIndex("c_conversation_jid"));
                int dateColumnIndex = cursor.getColumnIndex("date");
                int msgIdColumnIndex = cursor.getColumnIndex("msgId");
                long count = cursor.getLong(dateColumnIndex);
                String msgId = cursor.getString(msgIdColumnIndex);
                updateConvLastMsg(chat, msgId, count);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Reads every row with no joins. For each one it asks LordedexMeStorageService for the last
     * message, copies its id and time onto the object, and writes them back with
     * updateConvLastMsg. The write happens even when no message is found, and then it stores the
     * values read from the row. The returned objects get no display fields, mute or group members.
     */
    public List<LordedexMeConversation> getAllConversations() {
        List<LordedexMeConversation> conversations = new ArrayList<LordedexMeConversation>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            if (db == null) return conversations;
            String ownPhoneNumber = LordedexMeEngineUtils.getZipCode();
            String selectQuery = "SELECT * FROM t_conversation";
            cursor = db.rawQuery(selectQuery, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    LordedexMeConversation conversation = new LordedexMeConversation(cursor, false);

                    LordedexMeMessage message = LordedexMeStorageService.getInstance().getLastMessage(conversation.getConversationJid());
                    if (message != null) {
                        conversation.setLastMsgId(message.getMsgId());
                        conversation.setLastMsgDate(message.getTime());
                    }
                    updateConvLastMsg(conversation);
                    conversations.add(conversation);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            LordedexMeLog.e(TAG, ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return conversations;
    }

    /**
     * Group list for jids starting with "gid". The extra join of message as unreadcount gives one
     * row per message in the chat, and sum(isUnread) over them is the unread count. Example: a
     * chat with three messages, two of them unread, gets sum_unread 2. Only rows with a group
     * object are added. The unread count set after the add still reaches the listed object,
     * because the list holds the same reference.
     */
    public List<LordedexMeConversation> getGroupConversations() {
        List<LordedexMeConversation> conversations = new ArrayList<LordedexMeConversation>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            if (db == null) return conversations;
            String ownPhoneNumber = LordedexMeEngineUtils.getZipCode();
            String query = "SELECT t_conversation.*, t_group.*, message.*, mute_items.* , sum(unreadcount.isUnread) as sum_unread" +
                    " FROM t_conversation " +
                    "LEFT OUTER JOIN t_group " +
                    "ON c_group_id = g_group_id " +
                    "LEFT OUTER JOIN message " +
                    "ON c_last_message_in_chat = message.msgId " +
                    "LEFT OUTER JOIN message as unreadcount " +
                    "ON c_conversation_jid = unreadcount.chatWith  " +
                    "LEFT OUTER JOIN mute_items " +
                    "ON c_conversation_jid like mute_item_strid || '%'  " +
                    "WHERE c_conversation_jid LIKE  'gid%'  " +
                    "GROUP BY c_conversation_jid " +
                    "ORDER BY c_last_message_date_in_chat DESC ";
            cursor = db.rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    LordedexMeConversation conversation = new LordedexMeConversation(cursor);
                    LordedexMeMessage message = new LordedexMeMessage(cursor);
                    conversation.setCurrentMute(new Mute(cursor));
                    conversation.setLordedexMeMessages(message);
                    if (conversation.getLordedexMeGroup() != null) {
                        conversation.getLordedexMeGroup().setAllMembers(groupMembersDao.getGroupMembersById(conversation.getGroupId()));
                        completeLordedexMeConversationForGroupChat(conversation, ownPhoneNumber, message);
                        conversations.add(conversation);
                    }
                    if (conversation.isGroup()) {
                        checkAndDownloadGroupAvatar(conversation);
                    }
                    conversation.setUnreadSmsCount(cursor.getInt(cursor.getColumnIndex("sum_unread")));
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            LordedexMeLog.e(TAG, ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return conversations;
    }

    /**
     * Returns g_name for the group whose g_uid equals the pid. If several rows match, the last one
     * read wins. It returns null when no row matches or no database is available. Errors are
     * logged at info level through android.util.Log, not LordedexMeLog.
     */
    public String getChannelNameByPid(String pid) {
        SQLiteDatabase db = GetDBHelper.getReadableDb(context);
        if (db == null) return null;
        String name = null;
        Cursor cursor = null;
        try {
            String query = "SELECT g_name FROM t_group WHERE g_uid = ?; ";
            cursor = db.rawQuery(query, new String[]{pid});

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int groupNameColumnIndex = cursor.getColumnIndex("g_name");
                    if (groupNameColumnIndex > -1) {
                        name = cursor.getString(groupNameColumnIndex);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            Log.i(TAG, ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return name;
    }

    /**
     * Channel list for jids starting with "pid". It needs a non-empty group name and either no
     * subscription row or a channel_role other than 0. An offset of -1 turns paging off; any other
     * offset adds " LIMIT 20 OFFSET " and that number, so offset 40 returns rows 41 to 60. Info
     * conversations and rows without a group are skipped. A row whose last message cannot be read
     * is still listed.
     */
    public List<LordedexMeConversation> getChannelConversations(int offset) {
        List<LordedexMeConversation> channles = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            String limit = "";
            if (offset == -1) {
                limit = "";
            } else {
                limit = " LIMIT 20 OFFSET " + offset;
            }
            if (db == null) return channles;
            String ownPhoneNumber = LordedexMeEngineUtils.getZipCode();
            String query = "SELECT t_conversation.*, t_group.*, message.*, mute_items.* FROM t_conversation " +
                    "LEFT OUTER JOIN t_group " +
                    "ON c_group_id = g_group_id " +
                    "LEFT OUTER JOIN message " +
                    "ON c_last_message_in_chat = message.msgId " +
                    "LEFT JOIN channels_subscriptions  " +
                    "ON c_conversation_jid =  channel_jid " +
                    "LEFT OUTER JOIN mute_items " +
                    "ON c_conversation_jid like mute_item_strid || '%'  " +
                    "WHERE c_conversation_jid LIKE  " + "'pid%' " +
                    "AND g_name != ''  AND " +
                    "(channel_role != 0 OR channel_role IS NULL) " +

                    "GROUP BY c_conversation_jid " +
                    "ORDER BY c_last_message_date_in_chat DESC " + limit;
            cursor = db.rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    LordedexMeConversation conversation = new LordedexMeConversation(cursor);
                    if (conversation.isInfo()) {
                        // In a do-while loop, continue jumps to the moveToNext condition, so a
                        // skipped row still moves the cursor on.
                        continue;
                    }

                    LordedexMeMessage message = null;
                    try {
                        message = new LordedexMeMessage(cursor);
                    } catch (Exception ex) {
                        // Channels without a readable last message are still listed
                    }
                    conversation.setCurrentMute(new Mute(cursor));
                    if (message != null) {
                        conversation.setLordedexMeMessages(message);
                    }
                    if (conversation.getLordedexMeGroup() != null) {
                        completeLordedexMeConversationForGroupChat(conversation, ownPhoneNumber, message);
                        // The unread count comes from the stored column and is set only for rows
                        // that have a group.
                        conversation.setUnreadSmsCount(cursor.getInt(cursor.getColumnIndex("c_unread_msg_count")));
                    } else {
                        continue;
                    }
                    checkAndDownloadGroupAvatar(conversation);

                    if ((conversation.getLordedexMeGroup().getFiledName() != null) && (!conversation.getLordedexMeGroup().getFiledName().equals(""))) {
                        channles.add(conversation);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            LordedexMeLog.e(TAG, ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return channles;
    }

    /**
     * Matches any jid that ends with "sid/" followed by convId, using a leading % wildcard. If
     * several rows match, each is built, but only the last one read is returned. Its unread count
     * comes from messagesDao rather than the stored column.
     */
    public LordedexMeConversation getPrivateConversation(String convId) {
        LordedexMeConversation conversation = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            if (db == null) return conversation;
            String ownPhoneNumber = LordedexMeEngineUtils.getZipCode();
            String query = "SELECT * FROM t_conversation " +
                    "LEFT OUTER JOIN t_group " +
                    "ON c_group_id = g_group_id " +
                    "LEFT OUTER JOIN message " +
                    "ON c_last_message_in_chat = msgId " +
                    "WHERE " +
                    "c_conversation_jid  LIKE ?";

            cursor = db.rawQuery(query, new String[]{"%sid/" + convId});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    conversation = new LordedexMeConversation(cursor);
                    LordedexMeMessage message = new LordedexMeMessage(cursor);
                    conversation.setLordedexMeMessages(message);
                    if (conversation.getLordedexMeGroup() != null) {
                        conversation.getLordedexMeGroup().setAllMembers(groupMembersDao.getGroupMembersById(conversation.getGroupId()));
                        completeLordedexMeConversationForGroupChat(conversation, ownPhoneNumber, message);
                    } else {
                        completeLordedexMeConversationForSingleChat(conversation, ownPhoneNumber, message);
                    }
                    conversation.setUnreadSmsCount(messagesDao.getUnreadMessagesCount(conversation.getConversationJid()));
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            LordedexMeLog.e(TAG, ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return conversation;
    }

    /**
     * Lists conversations whose c_info_state is stored as 1. A row is kept only when its jid
     * contains "pid" anywhere and it has a group object, which also gets its members loaded.
     */
    public List<LordedexMeConversation> getInfoChannelConversations() {
        List<LordedexMeConversation> channles = new ArrayList<LordedexMeConversation>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            if (db == null) return channles;
            String ownPhoneNumber = LordedexMeEngineUtils.getZipCode();
            String query = "SELECT * FROM t_conversation " +
                    "LEFT OUTER JOIN t_group " +
                    "ON c_group_id = g_group_id " +
                    "LEFT OUTER JOIN message " +
                    "ON c_last_message_in_chat = msgId " +
                    "LEFT OUTER JOIN mute_items " +
                    "ON c_conversation_jid like mute_item_strid || '%'  " +
                    "WHERE c_info_state ='1' " +
                    "ORDER BY c_last_message_date_in_chat DESC ";

            cursor = db.rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    LordedexMeConversation conversation = new LordedexMeConversation(cursor);
                    LordedexMeMessage message = new LordedexMeMessage(cursor);
                    conversation.setCurrentMute(new Mute(cursor));
                    conversation.setLordedexMeMessages(message);
                    if (conversation.getConversationJid().contains("pid") && conversation.getLordedexMeGroup() != null) {
                        conversation.getLordedexMeGroup().setAllMembers(groupMembersDao.getGroupMembersById(conversation.getGroupId()));
                        completeLordedexMeConversationForGroupChat(conversation, ownPhoneNumber, message);
                        channles.add(conversation);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            LordedexMeLog.e(TAG, ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return channles;
    }

    /**
     * Builds the display fields from the jid alone. A number part containing "15555550100" is
     * shown as "Lordedex" and flagged as a system message. A part that parses as a long gets a "+"
     * prefix, so "37499123456" becomes "+37499123456". Anything else is shown as is. Name and
     * number receive the same string.
     */
    private void completeLordedexMeConversationForSingleChat(LordedexMeConversation conversation, String ownPhoneNumber, LordedexMeMessage message) {
        String displayName = LordedexMeEngineUtils.getNumberFromJid(conversation.getConversationJid());
        if (displayName.contains("15555550100")) {
            conversation.setSystemMessage(true);
            displayName = "Lordedex";
        } else if (LordedexMeStringUtils.parseLong(displayName, -1) != -1) {
            displayName = "+" + displayName;
        }

        long id = LordedexMeStringUtils.parseLong(displayName, -1);
        int isDigit = id < -1L ? -1 : id == -1L ? 0 : 1;

        conversation.setDisplayName(displayName);
        conversation.setDisplayNumber(displayName);

        // The display date is set only when there is a message with a non-null time, so search
        // results passing null keep whatever date they had.
        if (message != null && message.getTime() != null) {
            conversation.setDisplayDate(new Date(message.getTime()));
        }
        conversation.setComplete(true);
    }

    /**
     * Requires conversation.getLordedexMeGroup() to be non-null. The display name becomes the
     * group's name, the display number becomes the jid-derived string, and the contact ext id
     * becomes -1.
     */
    private void completeLordedexMeConversationForGroupChat(LordedexMeConversation conversation, String ownPhoneNumber, LordedexMeMessage message) {

        String displayName = LordedexMeEngineUtils.getNumberFromJid(conversation.getConversationJid());
        if (displayName.contains("15555550100")) {
            conversation.setSystemMessage(true);
            displayName = "Lordedex";
        } else if (LordedexMeStringUtils.parseLong(displayName, -1) != -1) {
            displayName = "+" + displayName;
        }
        // The channel flag follows the group's base type compared with the PUBLIC_CHANEL ordinal.
        // Every other base type clears it.
        if (conversation.getLordedexMeGroup().getBaseType() == LordedexMeGroup.GroupBaseType.PUBLIC_CHANEL.getOrdinal()) {
            conversation.setChannel(true);
        } else {
            conversation.setChannel(false);
        }
        String name = conversation.getLordedexMeGroup().getFiledName();
        long id = LordedexMeStringUtils.parseLong(displayName, -1);
        int isDigit = id == -1L ? 0 : 1;
        String nameToSet = isDigit == 0 ? name : name;

        conversation.setContactExtId(-1L);
        conversation.setDisplayName(nameToSet);
        conversation.setDisplayNumber(displayName);

        if (message != null && message.getTime() != null) {
            conversation.setDisplayDate(new Date(message.getTime()));
        }
        conversation.setComplete(true);
    }

    /**
     * The inner joins keep only conversations that have both a t_group row and an existing
     * last-message row. No jid filter is applied. The single-chat branch runs only if the
     * conversation constructor leaves the group null for a row that joined a group.
     */
    public List<LordedexMeConversation> getAllGroupConversations() {
        List<LordedexMeConversation> conversations = new ArrayList<LordedexMeConversation>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            if (db == null) return conversations;
            String ownPhoneNumber = LordedexMeEngineUtils.getZipCode();
            String query = "SELECT * FROM t_conversation " +
                    "INNER JOIN t_group " +
                    "ON c_group_id = g_group_id " +
                    "INNER JOIN message " +
                    "ON c_last_message_in_chat = msgId " +
                    "ORDER BY c_last_message_date_in_chat DESC";
            cursor = db.rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    LordedexMeConversation conversation = new LordedexMeConversation(cursor);
                    LordedexMeMessage message = new LordedexMeMessage(cursor);
                    conversation.setLordedexMeMessages(message);
                    if (conversation.getLordedexMeGroup() != null) {
                        conversation.getLordedexMeGroup().setAllMembers(groupMembersDao.getGroupMembersById(conversation.getGroupId()));
                        completeLordedexMeConversationForGroupChat(conversation, ownPhoneNumber, message);
                    } else {
                        completeLordedexMeConversationForSingleChat(conversation, ownPhoneNumber, message);
                    }
                    conversations.add(conversation);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            LordedexMeLog.e(TAG, ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return conversations;
    }

    /**
     * Deletes every row carrying this jid, which covers duplicates too. A null or empty jid
     * returns without touching the database.
     */
    public void deleteLordedexMeConversation(String conversationJid) {
        if (conversationJid == null || conversationJid.equals("")) {
            return;
        }
        try {
            SQLiteDatabase db = GetDBHelper.getWritableDb(context);
            if (db != null) {
                db.delete("t_conversation", "c_conversation_jid" + " = ?", new String[]{conversationJid});
            }
        } catch (Exception ex) {
            LordedexMeLog.e(TAG, ex.getMessage());
        }
    }

    /**
     * There is no ORDER BY, so the loop builds each joined row and returns the last one the cursor
     * gives, in whatever order SQLite scans. The inner join on message drops conversations with no
     * stored last message. Members are loaded for every row with a group.
     */
    public LordedexMeConversation getLastItem() {
        Cursor cursor = null;
        LordedexMeConversation conversation = null;
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            if (db == null) return conversation;
            String ownPhoneNumber = LordedexMeEngineUtils.getZipCode();
            String selectQuery = "SELECT * FROM t_conversation " +
                    "LEFT OUTER JOIN t_group " +
                    "ON c_group_id = g_group_id " +
                    "INNER JOIN message " +
                    "ON c_last_message_in_chat = msgId";
            cursor = db.rawQuery(selectQuery, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    conversation = new LordedexMeConversation(cursor);
                    if (conversation.getLordedexMeGroup() != null) {
                        conversation.getLordedexMeGroup().setAllMembers(groupMembersDao.getGroupMembersById(conversation.getGroupId()));
                    }
                    LordedexMeMessage message = new LordedexMeMessage(cursor);
                    conversation.setLordedexMeMessages(message);
                    // The display name comes from the message's chat value, not from the
                    // conversation jid, using the same "+" and system-number rules as the
                    // single-chat helper.
                    String displayName = LordedexMeEngineUtils.getNumberFromJid((message.getChat()));
                    if (displayName.contains("15555550100")) {
                        displayName = "Lordedex";
                        conversation.setSystemMessage(true);
                    } else if (LordedexMeStringUtils.parseLong(displayName, -1) != -1) {
                        displayName = "+" + displayName;
                    }
                    long id = LordedexMeStringUtils.parseLong(displayName, -1);
                    int isDigit = id < -1L ? -1 : id == -1L ? 0 : 1;
                    conversation.setDisplayName(displayName);
                    conversation.setDisplayNumber(displayName);
                    conversation.setDisplayDate(new Date(message.getTime()));
                    checkIsSystemConversation(conversation);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            LordedexMeLog.e(TAG, ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return conversation;
    }

    /**
     * True when one or more rows carry the jid. It returns false when there are none, when no
     * database or cursor is available, or after a logged exception.
     */
    public boolean isHaveThisConversation(String jid) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            if (db == null) return false;
            String query = "SELECT * FROM t_conversation WHERE c_conversation_jid = ?";
            cursor = db.rawQuery(query, new String[]{jid});
            if (cursor != null) {
                return cursor.getCount() != 0;
            }
        } catch (Exception ex) {
            LordedexMeLog.e(TAG, ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Full detail for one jid with private, group, mute and last-message joins. The mute prefix
     * match can give several rows; each is built and the last one is returned, so its mute comes
     * from the last matching mute row. Private name and number are applied after the helper, so
     * they win.
     */
    public LordedexMeConversation getConversationByChat(String conversationJid) {
        LordedexMeConversation conversation = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            if (db == null) return conversation;
            String ownPhoneNumber = LordedexMeEngineUtils.getZipCode();
            String query = "SELECT * FROM t_conversation " +
                    "LEFT OUTER JOIN private_conversation " +
                    "ON c_conversation_jid = private_conversation_sid " +
                    "LEFT OUTER JOIN t_group " +
                    "ON c_group_id = g_group_id " +
                    "LEFT OUTER JOIN mute_items " +
                    "ON c_conversation_jid like mute_item_strid || '%'  " +
                    "LEFT OUTER JOIN message " +
                    "ON c_last_message_in_chat = msgId " +
                    "WHERE " +
                    "c_conversation_jid = ?";
            cursor = db.rawQuery(query, new String[]{conversationJid});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    conversation = new LordedexMeConversation(cursor);
                    LordedexMeMessage message = new LordedexMeMessage(cursor);
                    LordedexMePrivateConversation privateConversation = new LordedexMePrivateConversation(cursor);
                    conversation.setLordedexMeMessages(message);
                    conversation.setLastMessageId(message.getId());

                    checkIsSystemConversation(conversation);
                    conversation.setCurrentMute(new Mute(cursor));
                    if (conversation.getLordedexMeGroup() != null) {
                        conversation.getLordedexMeGroup().setAllMembers(groupMembersDao.getGroupMembersById(conversation.getGroupId()));
                        completeLordedexMeConversationForGroupChat(conversation, ownPhoneNumber, message);
                    } else {
                        completeLordedexMeConversationForSingleChat(conversation, ownPhoneNumber, message);
                    }

                    if (privateConversation.getDisplayName() != null) {
                        conversation.setDisplayName(privateConversation.getDisplayName());
                    }

                    if (privateConversation.getChatWith() != null) {
                        conversation.setDisplayNumber(privateConversation.getChatWith());
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            LordedexMeLog.e(TAG, ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return conversation;
    }

    /**
     * The id is joined directly into the SQL text. A null Long becomes "c_conversation_id =null",
     * which matches no row, so the method returns null. The unread count comes from messagesDao.
     */
    public LordedexMeConversation getSingleConversationById(Long id) {
        LordedexMeConversation conversation = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            if (db == null) return conversation;
            String ownPhoneNumber = LordedexMeEngineUtils.getZipCode();
            String query = "SELECT * FROM t_conversation " +
                    "LEFT OUTER JOIN t_group " +
                    "ON c_group_id = g_group_id " +
                    "LEFT OUTER JOIN mute_items " +
                    "ON c_conversation_jid like mute_item_strid || '%'  " +
                    "LEFT OUTER JOIN message " +
                    "ON c_last_message_in_chat = msgId " +
                    "WHERE " +
                    "c_conversation_id =" + id;
            cursor = db.rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    conversation = new LordedexMeConversation(cursor);
                    LordedexMeMessage message = new LordedexMeMessage(cursor);
                    conversation.setUnreadSmsCount(messagesDao.getUnreadMessagesCount(conversation.getConversationJid()));
                    conversation.setLordedexMeMessages(message);
                    conversation.setLastMessageId(message.getId());
                    checkIsSystemConversation(conversation);
                    conversation.setCurrentMute(new Mute(cursor));
                    if (conversation.getLordedexMeGroup() != null) {
                        conversation.getLordedexMeGroup().setAllMembers(groupMembersDao.getGroupMembersById(conversation.getGroupId()));
                        completeLordedexMeConversationForGroupChat(conversation, ownPhoneNumber, message);
                    } else {
                        completeLordedexMeConversationForSingleChat(conversation, ownPhoneNumber, message);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            LordedexMeLog.e(TAG, ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return conversation;
    }

    /**
     * Same work as the group list, but over all jids and on the caller's handle. Unread counts are
     * summed from the self-joined message rows rather than read from the stored column.
     */
    public List<LordedexMeConversation> getAllConversations(SQLiteDatabase rightDb) {
        List<LordedexMeConversation> conversations = new ArrayList<LordedexMeConversation>();
        Cursor cursor = null;
        try {
            if (rightDb == null) return conversations;
            String ownPhoneNumber = LordedexMeEngineUtils.getZipCode();
            String query = "SELECT " +
                    "t_conversation.*, " +
                    "t_group.*, " +
                    "message.*, " +
                    "mute_items.* " +
                    " , " + "sum(" + "unreadcount" + "." + "isUnread" + ") as sum_unread" +
                    " FROM t_conversation " +
                    "LEFT OUTER JOIN t_group " +
                    "ON c_group_id = g_group_id " +
                    "LEFT OUTER JOIN message " +
                    "ON c_last_message_in_chat = message.msgId " +
                    "LEFT OUTER JOIN message as unreadcount" + " " +
                    "ON c_conversation_jid = " + "unreadcount" + "." + "chatWith" + "  " +
                    "LEFT OUTER JOIN mute_items " +
                    "ON c_conversation_jid like mute_item_strid || '%'  " +
                    "GROUP BY c_conversation_jid " +
                    "ORDER BY c_last_message_date_in_chat DESC ";
            cursor = rightDb.rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    LordedexMeConversation conversation = new LordedexMeConversation(cursor);
                    LordedexMeMessage message = new LordedexMeMessage(cursor);
                    conversation.setUnreadSmsCount(cursor.getInt(cursor.getColumnIndex("sum_unread")));
                    conversation.setLordedexMeMessages(message);
                    conversation.setLastMessageId(message.getId());

                    checkIsSystemConversation(conversation);

                    conversation.setCurrentMute(new Mute(cursor));
                    // Sets the same message again; it has no further effect.
                    conversation.setLordedexMeMessages(message);

                    if (conversation.getLordedexMeGroup() != null) {
                        conversation.getLordedexMeGroup().setAllMembers(groupMembersDao.getGroupMembersById(conversation.getGroupId()));
                        completeLordedexMeConversationForGroupChat(conversation, ownPhoneNumber, message);
                    } else {
                        completeLordedexMeConversationForSingleChat(conversation, ownPhoneNumber, message);
                    }
                    conversations.add(conversation);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            LordedexMeLog.e(TAG, ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return conversations;
    }

    /**
     * Same rule as update, on the caller's handle. It does not write c_info_state or c_is_deleted.
     * The newest message is still looked up through messagesDao, and it replaces the stored pair
     * when the object's date is 0 or older.
     */
    public boolean update(LordedexMeConversation conversation, SQLiteDatabase rightDb) {
        if (conversation == null) return false;
        if (rightDb == null) return false;
        try {
            ContentValues values = new ContentValues();
            values.put("c_incomplete_text", conversation.getIncompleteText());
            values.put("c_background", conversation.getBackgroundPath());
            values.put("c_last_message_id", conversation.getLastMessageId());
            values.put("c_last_update_date", conversation.getLastUpdateDate());
            values.put("c_group_id", conversation.getGroupId());
            values.put("c_conversation_jid", conversation.getConversationJid());
            values.put("c_conv_pinned", conversation.isPinned());
            values.put("c_conv_pin_date", conversation.getPinnedDate());
            values.put("c_sync", conversation.isSync() ? 1 : 0);
            values.put("c_last_message_in_chat", conversation.getLastMsgId());
            values.put("c_last_message_date_in_chat", conversation.getLastMsgDate());

            LordedexMeMessage message = messagesDao.getLastMessage(conversation.getConversationJid());
            if(conversation.getLastMsgDate() == 0 || message.getTime() > conversation.getLastMsgDate()){
                values.put("c_last_message_in_chat", message.getMsgId());
                values.put("c_last_message_date_in_chat", message.getTime());
            }
            rightDb.update("t_conversation", values, "c_conversation_id" + "=" + "'" + conversation.getConversationFildId() + "'", null);
            return true;
        } catch (Exception ex) {
            LordedexMeLog.e(TAG, ex.getMessage());
        }
        return false;
    }

    /**
     * Returns the row ids stored for one jid, lowest first. An empty list means there is no row,
     * or an error was logged. More than one id means the jid has several rows.
     */
    public List<Long> getConversationsByJid(String conversationJid, SQLiteDatabase rightDb) {
        List<Long> longIds = new ArrayList<Long>();
        Cursor cursor = null;
        try {
            if (rightDb == null) return longIds;
            String ownPhoneNumber = LordedexMeEngineUtils.getZipCode();
            String selectQuery = "SELECT * FROM t_conversation " +
                    "WHERE c_conversation_jid = ? " +
                    "ORDER BY c_conversation_id ASC ";
            cursor = rightDb.rawQuery(selectQuery, new String[]{conversationJid});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    long longId = cursor.getLong(cursor.getColumnIndex("c_conversation_id"));
                    longIds.add(longId);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            LordedexMeLog.e(TAG, ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return longIds;
    }

    /**
     * Matches the whole jid exactly against the system constant and sets the type and flags so it
     * reads as neither channel nor group. The same object is returned so the call can sit inside
     * an expression. A null jid throws, which each calling method's catch logs.
     */
    private LordedexMeConversation checkIsSystemConversation(LordedexMeConversation conversation) {
        if (conversation.getConversationJid().equals(LordedexMeConstants.LORDEDEX_SYSTEM_CONVERSATION_NAME)) {
            conversation.setType(ObjTypesEnum.SYSTEM_MESSAGE);
            conversation.setChannel(false);
            conversation.setGroup(false);
            conversation.setSystemMessage(true);
        }
        return conversation;
    }

    /**
     * Sums isUnread per jid over the joined messages and writes only positive sums through
     * updateConvUnreads. A jid whose sum is zero or null keeps whatever count it had stored.
     * Example: a jid with two unread messages gets updateConvUnreads(jid, 2). Exceptions here
     * close the cursor without being logged.
     */
    public void updateUnreadsInConversations(){
        Cursor cursor = null;
        try {
            final SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            if (db == null) return;
            String query = " SELECT * FROM " +
                    "(SELECT t_conversation.c_conversation_jid, SUM(isUnread) as sum_unread FROM t_conversation " +
                    "LEFT JOIN message ON c_conversation_jid = chatWith " +
                    "GROUP BY c_conversation_jid) as unreads " +
                    "WHERE unreads.sum_unread > 0 ORDER BY sum_unread DESC";

            cursor = db.rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int chatColumnIndex = cursor.getColumnIndex("c_conversation_jid");
                    int sumUnreadColumnIndex = cursor.getColumnIndex("sum_unread");
                    String chat = cursor.getString(chatColumnIndex);
                    int count = cursor.getInt(sumUnreadColumnIndex);
                    updateConvUnreads(chat, count);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Stores the count on every row with the jid. The main list, the paged list, the search
     * methods and the channel list read it back from c_unread_msg_count.
     */
    public void updateConvUnreads(String jid, int unreads_count){
        try {
            SQLiteDatabase db = GetDBHelper.getWritableDb(context);
            if (db == null) return;
            ContentValues values = new ContentValues();
            values.put("c_unread_msg_count", unreads_count);
            db.update("t_conversation", values, "c_conversation_jid" + "=?", new String[]{jid});
        } catch (Exception ex) {
            LordedexMeLog.e(TAG, ex.getMessage());
        }
    }

    private void checkAndDownloadGroupAvatar(LordedexMeConversation conversation) {

    }
}
