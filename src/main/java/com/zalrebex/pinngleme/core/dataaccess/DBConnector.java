/*
 * Keeps the per-user SQLite database. It names the file after the registered user id, builds the
 * full schema on first open and carries an older file forward step by step to schema version 56.
 * getDbConnector hands out one cached static instance, first moving a legacy shared file to the
 * per-user name. close, clearDbConnector, or a lookup that finds no registered user drop that
 * instance. onCreate and onUpgrade build tables through the same private create methods, and most
 * upgrade steps check isTableExists or isFieldExist first. Several steps pass the open db handle
 * to the engine's storage and configuration services to move rows and reset flags.
 */
package com.zalrebex.pinngleme.core.dataaccess;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.LordedexMeEngine;
import com.zalrebex.pinngleme.core.model.contact.Profile;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeConversation;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeStorageService;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeFileUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * As a SQLiteOpenHelper subclass, onCreate or onUpgrade runs from the first getWritableDatabase or
 * getReadableDatabase call, inside a transaction. An exception thrown there rolls the schema back
 * and leaves the stored version where it was, so the same steps run again on the next open.
 */
public class DBConnector extends SQLiteOpenHelper {
    private static final String TAG = DBConnector.class.getSimpleName();
    private boolean oldDBExist = false;

    /**
     * The file is the registered user id plus ".db", so each user gets a separate database.
     * Raising the version number 56 here makes every existing file pass through onUpgrade with its
     * old version on next open.
     */
    public DBConnector(Context context) {
        super(context, LordedexMeEngineUtils.getCurrentRegisteredUserId("pinngleme") + ".db", null, 56);
    }

    /**
     * Returns the shared helper and builds it on first use. It returns null when no user is
     * registered, so every caller has to handle a null result.
     */
    public static DBConnector getDbConnector(Context context) {
        // The id lookup is given "pinngleme" and its result is compared with that same text. A
        // match is treated as no registered user, and the cached helper is dropped so a later user
        // gets a new helper with their own file name.
        if (LordedexMeEngineUtils.getCurrentRegisteredUserId("pinngleme").equals("pinngleme")) {
            dbConnector = null;
            return null;
        }
        if (dbConnector == null) {
            LordedexMeEngine.getInstance().getConfigurationService().getString("IDENTITY_USERNAME.com.beint.lordedex.core.c.b", "");
            // Both paths point into the package's databases folder. The old file is the single
            // shared pinngleme.db, and the new one carries the same per-user name the constructor
            // passes to the helper.
            File newDbFile = new File("/data/data/" + context.getPackageName() + "/databases/" + LordedexMeEngineUtils.getCurrentRegisteredUserId("pinngleme") + ".db");
            File oldDbFile = new File("/data/data/" + context.getPackageName() + "/databases/pinngleme.db");

            // move the legacy shared database file to the per-user name
            if (oldDbFile.exists()) {
                LordedexMeLog.i(TAG, "!!!!!App.db exist " + oldDbFile.exists());
                // The legacy file is moved only when no per-user file exists yet, so a database
                // already under the user's name is never overwritten. The move happens before the
                // helper is built, so the helper opens the moved file instead of creating an empty
                // one.
                if (!newDbFile.exists()) {
                    LordedexMeLog.e(TAG, "!!!!!newDbFile.getName " + newDbFile.getName());
                    LordedexMeLog.i(TAG, "!!!!!App.db exist " + newDbFile.exists());
                    oldDbFile.renameTo(newDbFile);
                }
            }

            if (!LordedexMeEngineUtils.getCurrentRegisteredUserId("pinngleme").equals("pinngleme")) {
                // Building the helper opens nothing. The file is opened, and created or upgraded,
                // on the first get...Database call.
                dbConnector = new DBConnector(context);
            } else {
                dbConnector = new DBConnector(context);
            }
        }
        return dbConnector;
    }

    /**
     * dbName must be the file name the constructor uses, the user id plus ".db". Returns what
     * Context.deleteDatabase reports, and false if it throws. The cached static helper is not
     * touched, so clearDbConnector or close is needed before getDbConnector builds a helper for a
     * new file.
     */
    public static boolean deleteUserDatabase(Context context, String dbName) {
        boolean result = false;
        try {
            result = context.deleteDatabase(dbName);
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    /**
     * Drops the cached reference without closing the helper's open database, whereas close() does
     * both. The next getDbConnector builds a new helper and checks the legacy file again.
     */
    public static void clearDbConnector() {
        dbConnector = null;
    }

    /**
     * onCreate creates this table, and upgrade step 47 creates it only when it is absent, because
     * a second plain CREATE TABLE would throw.
     */
    private void createChannelSubscriptionsTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE channels_subscriptions (" +
                "id INTEGER PRIMARY KEY, " +
                "channel_jid TEXT, " +
                "channel_role TEXT);");
    }

    /**
     * Keeps the legacy message layout, one row per msgId because of the UNIQUE constraint.
     * Creating it here means a fresh file has the same zibil_conversations table that step 21
     * leaves on upgraded files.
     */
    private void createOldConversationsTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE zibil_conversations (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "msgId TEXT," +
                "date INT," +
                "chatWith TEXT," +
                "msgFrom TEXT," +
                "msgTo TEXT," +
                "message TEXT," +
                "extra TEXT," +
                "info TEXT," +
                "type INT," +
                "file_size INT," +
                "file_duration INT," +
                "isUnread INT," +
                "status INT," +
                "isIncoming INT," +
                "isGroup INT," +
                "isDelivered INT," +
                "seen INT," +
                "seenDelivered INT, " +
                "UNIQUE (msgId) " +
                ");");
    }

    /**
     * onCreate creates this table, and the last upgrade block creates it only when it is missing.
     */
    private void createTransactionTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE purchases (" +
                "purchase_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "is_pending INT, " +
                "developer_payload TEXT, " +
                "google_purchase_token TEXT, " +
                "purchase_sku TEXT);");
    }

    /**
     * One row per private conversation sid, which is the text primary key. Step 52 adds it to
     * older files when absent.
     */
    private void createPrivateConvTable(SQLiteDatabase db){
        db.execSQL("CREATE TABLE private_conversation (" +
                "private_conversation_sid TEXT PRIMARY KEY, " +
                "message_from_number TEXT, " +
                "channel_pid TEXT, " +
                "channel_display_name TEXT);");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE settings (" +
                "key TEXT PRIMARY KEY, " +
                "value TEXT" +
                ");");

        createOldConversationsTable(db);

        //channel  table
        createChannelSubscriptionsTable(db);

        createRecentTable(db);

        createNumbersTable(db);

        createContactsTable(db);

        // Step 6 of onUpgrade builds the same contacts(extId) index for files created before it
        // existed.
        db.execSQL("CREATE INDEX indexextId ON contacts(extId);");

        createStickerMarketTables(db);
        createBlockedNumbersTable(db);
        createUserProfileTable(db);

        // message is created before the relID check further down, which needs the table to be
        // present.
        createMessagesTable(db);
        createConversationTable(db);
        createGroupTable(db);
        createGroupMembersTable(db);
        createMessageLinkTable(db);
        createMuteTable(db);
        createLikesTable(db);
        creatSynchronizationTable(db);

        createPrivateConvTable(db);

        //transaction table
        createTransactionTable(db);

        // createMessagesTable has no relID column, so on a fresh file this check is false and the
        // column is added here. isFieldExist can see the columns even though the new table has no
        // rows, because SQLite reports column names for an empty result.
        if (!isFieldExist(db, "message", "relID")) {
            String query = "ALTER TABLE message ADD COLUMN relID TEXT";
            db.execSQL(query);
        }

        // t_msg_status is created last. Step 26 adds it for older files without checking, because
        // those files have never had it.
        createMessageStatusTable(db);

        LordedexMeLog.i(TAG, "Tables created");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LordedexMeLog.i(TAG, "Upgrade sqlite to newVersion=" + newVersion);
        String query = "";
        // Step 4 adds the three name parts to contacts without an existence check and clears the
        // SYNC_DONE flag in configuration.
        if (oldVersion < 4) {
            LordedexMeEngine.getInstance().getConfigurationService().putBoolean(LordedexMeConstants.SYNC_DONE, false, true);

            query = "ALTER TABLE contacts ADD COLUMN name_prefix TEXT";
            db.execSQL(query);

            query = "ALTER TABLE contacts ADD COLUMN name_suffix TEXT";
            db.execSQL(query);

            query = "ALTER TABLE contacts ADD COLUMN name_middle TEXT";
            db.execSQL(query);

            LordedexMeLog.i(TAG, "Upgrade sqlite to version 4");
        }

        // Step 5 changes no schema. It only clears the SYNC_DONE flag again.
        if (oldVersion < 5) {
            LordedexMeEngine.getInstance().getConfigurationService().putBoolean(LordedexMeConstants.SYNC_DONE, false, true);
            LordedexMeLog.i(TAG, "Upgrade sqlite to version 5");
        }

        // Step 6 adds the extId index that onCreate also builds. It runs only for files below 6,
        // which never had it.
        if (oldVersion < 6) {
            query = "CREATE INDEX indexextId ON contacts(extId);";
            db.execSQL(query);
            LordedexMeLog.i(TAG, "Upgrade sqlite to version 6");
        }

        if (oldVersion < 7) {
            // The custom background file moves to a per-user name. The new name is whatever
            // getCurrentRegisteredUserId returns for the "customBackground" default, plus ".jpg".
            File att = new File(LordedexMeStorageService.BACKGROUNDS_DIR + "customBackground.jpg");
            if (att.exists()) {
                String newContactBackgroundImage = LordedexMeEngineUtils.getCurrentRegisteredUserId("customBackground")
                        + ".jpg";
                File newFile = new File(LordedexMeStorageService.BACKGROUNDS_DIR + newContactBackgroundImage);
                att.renameTo(newFile);
            }

            // The background path and online-status flag are copied from configuration into
            // settings through the storage service. The following insertSetting calls write
            // directly through this db handle.
            String defaultBackgroundName = LordedexMeEngine.getInstance().getConfigurationService().getString("DEFAULT_BACKGROUND_PATH", "bg01.jpg");
            LordedexMeEngine.getInstance().getStorageService().setSettings("DEFAULT_BACKGROUND_PATH", defaultBackgroundName);
            LordedexMeEngine.getInstance().getStorageService().setSettings("SHOW_ONLINE_STATUS",
                    String.valueOf(LordedexMeEngine.getInstance().getConfigurationService().getBoolean("SHOW_ONLINE_STATUS", true)));
            // insertSetting leaves an existing key unchanged, because the settings key is the
            // primary key and a duplicate insert fails without changing the row.
            insertSetting(LordedexMeConstants.SWITCH_TO_LEFT, String.valueOf(LordedexMeEngine
                    .getInstance().getConfigurationService().getBoolean(LordedexMeConstants.SWITCH_TO_LEFT, false)), db);
            insertSetting(LordedexMeConstants.QUICK_CHAT_ENABLE, String.valueOf(LordedexMeEngine
                    .getInstance().getConfigurationService().getBoolean(LordedexMeConstants.QUICK_CHAT_ENABLE, false)), db);
            insertSetting("SHOW_TYPING", String.valueOf(LordedexMeEngine
                    .getInstance().getConfigurationService().getBoolean("SHOW_TYPING", true)), db);
            insertSetting("SHOW_ONLINE_STATUS", String.valueOf(LordedexMeEngine
                    .getInstance().getConfigurationService().getBoolean("SHOW_ONLINE_STATUS", true)), db);

            // SYNC_DONE is stored as true if configuration already says so, or if the storage
            // service finds at least one contact. For example, a false flag with 3 stored contacts
            // is written as "true", while a false flag with no contacts stays "false".
            boolean isSyncDone = LordedexMeEngine.getInstance().getConfigurationService().getBoolean(LordedexMeConstants.SYNC_DONE, false);
            if (!isSyncDone) {
                if (LordedexMeEngine.getInstance().getStorageService().getLordedexMeContactsList().size() > 0) {
                    isSyncDone = true;
                } else {
                    isSyncDone = false;
                }
            }
            insertSetting(LordedexMeConstants.SYNC_DONE, String.valueOf(isSyncDone), db);
        }
        // Before step 21 the messages are kept in conversations, which step 21 renames to
        // zibil_conversations and copies into message, seen and file_duration columns included.
        String messageTable = isTableExists(db, "message") ? "message" : "conversations";
        // Step 11 adds the two seen columns to whichever table holds messages. New columns start
        // as NULL on every row, so updateConversationSeen then sets both to 1 on every existing
        // row.
        if(oldVersion < 11 && isTableExists(db, messageTable)){
            query = "ALTER TABLE " + messageTable + " ADD COLUMN seen INT";
            db.execSQL(query);

            query = "ALTER TABLE " + messageTable + " ADD COLUMN seenDelivered INT";
            db.execSQL(query);

            updateConversationSeen(db, messageTable);
        }
        // Step 12 creates the sticker tables with plain CREATE TABLE and remaps old sticker names
        // in message.info to numeric ids. It also writes SYNC_DONE as "false" into settings and
        // adds the pinngleme flag column to contacts.
        if(oldVersion < 12){
            createStickerMarketTables(db);
            updateOldStickerValues(db);
            insertSetting(LordedexMeConstants.SYNC_DONE, String.valueOf(false), db);
            query = "ALTER TABLE contacts ADD COLUMN pinngleme INT";
            db.execSQL(query);
        }
        if(oldVersion < 13){
            LordedexMeEngine.getInstance().getConfigurationService().putBoolean(LordedexMeConstants.SYNC_DONE, false, true);
        }
        // Step 14 adds file_duration to the same message table chosen above, and skips it when
        // that table is missing.
        if(oldVersion < 14 && isTableExists(db, messageTable)){
            query = "ALTER TABLE " + messageTable + " ADD COLUMN file_duration INT";
            db.execSQL(query);
        }
        // The blocked_numbers table created here already has gsm_blocked, which is why step 41
        // checks for that column before adding it.
        if(oldVersion < 15){
            createBlockedNumbersTable(db);
        }
        // Step 16 writes bg03.jpg as the default background setting and stores null under a host
        // key in configuration. Step 17 stores the same null for files that were already at 16.
        if(oldVersion < 16){
            LordedexMeEngine.getInstance().getStorageService().setSettings("DEFAULT_BACKGROUND_PATH", "bg03.jpg");
            LordedexMeEngine.getInstance().getConfigurationService().putString("RTMP_HOST_v330.com.beint.lordedex.core.c.b", null, true);
        }
        if(oldVersion < 17){
            LordedexMeEngine.getInstance().getConfigurationService().putString("RTMP_HOST_v330.com.beint.lordedex.core.c.b", null, true);
        }
        LordedexMeLog.e(TAG, "PROF_ILE oldVersion = " + oldVersion);
        // Step 18 creates user_profile and adds contact_pp_uri to contacts. It then clears
        // SYNC_DONE and asks the background service to load backgrounds for the bucket
        // destination.
        if(oldVersion < 18){
            LordedexMeLog.e(TAG, "PROF_ILE createUserProfileTable()");
            createUserProfileTable(db);
            query = "ALTER TABLE contacts ADD COLUMN contact_pp_uri TEXT";
            db.execSQL(query);
            LordedexMeEngine.getInstance().getConfigurationService().putBoolean(LordedexMeConstants.SYNC_DONE, false, true);
            LordedexMeEngine.getInstance().getLordedexMeBackgroundService().loadBackgroundByScreenDestination(LordedexMeFileUtils.getBackgroundsBucketDestination());

        }
        // Step 19 reloads backgrounds and removes one entry from a shared preferences file. commit
        // writes the change before the upgrade continues.
        if(oldVersion < 19){
            LordedexMeEngine.getInstance().getLordedexMeBackgroundService().loadBackgroundByScreenDestination(LordedexMeFileUtils.getBackgroundsBucketDestination());

            LordedexMeApplication.getContext().getSharedPreferences(LordedexMeConstants.HASH_MAP_FROM_PREFERANCE, Context.MODE_PRIVATE).edit()
                    .remove(LordedexMeConstants.HASH_MAP_IN_PREFERANCE).commit();

        }
        if(oldVersion < 20){
            // The column check lets the step run on a recents table that already has call_traffic.
            // Rows added later get -1 by default.
            if (!isFieldExist(db, "recents", "call_traffic")) {
                query = "ALTER TABLE recents ADD COLUMN call_traffic INT DEFAULT -1";
                db.execSQL(query);
            }
        }
        // Step 21 moves to the conversation, group and message tables. The old conversations table
        // is renamed first, so message can then be created and filled without a name clash.
        if(oldVersion < 21){
            if(isTableExists(db, "conversations")){
                db.execSQL("ALTER TABLE conversations RENAME TO zibil_conversations;");
            }
            if(!isTableExists(db, "t_conversation")){
                createConversationTable(db);
            }
            if(!isTableExists(db, "t_group")){
                createGroupTable(db);
            }
            if(!isTableExists(db, "t_chat_members")){
                createGroupMembersTable(db);
            }
            // History is copied only when message is created in this same step, so running the
            // step again cannot copy the old rows twice. Each old row is added through the storage
            // service using this db handle.
            if(!isTableExists(db, "message")){
                createMessagesTable(db);
                List<LordedexMeMessage> list = LordedexMeEngine.getInstance().getStorageService().getOldConversationHistoryList(db);
                for (LordedexMeMessage it : list) {
                    LordedexMeEngine.getInstance().getStorageService().addConversationFromOldTable(it, db);
                }
            }
            // Only the rows are removed. The table itself stays, which matches the empty
            // zibil_conversations that onCreate creates.
            if(isTableExists(db, "zibil_conversations")){
                db.delete("zibil_conversations", null, null);
            }
            if(!isTableExists(db, "table_links")){
                createMessageLinkTable(db);
            }
            if(!isTableExists(db, "mute_items")){
                createMuteTable(db);
            }
            // call_id is added, filled from id, and then given a unique index. id is the integer
            // primary key, so the copied values are all distinct and the unique index can be
            // built.
            if (!isFieldExist(db, "recents", "call_id")) {
                query = "ALTER TABLE recents ADD COLUMN call_id TEXT";
                db.execSQL(query);
            }
            if (isFieldExist(db, "recents", "call_id")){
                db.execSQL("UPDATE recents SET call_id=id");
            }
            if (isFieldExist(db, "recents", "call_id")){
                db.execSQL("CREATE UNIQUE INDEX call_id_idx ON recents(call_id)");
            }
        }
        if(oldVersion < 22){
            // Step 22 adds the same columns and defaults the create methods already have, each one
            // only when missing.
            if(!isFieldExist(db, "message", "msg_file_transfer_id")){
                db.execSQL("ALTER TABLE message ADD COLUMN msg_file_transfer_id INT DEFAULT -1");
            }
            if(!isFieldExist(db, "bucket", "is_for_info")){
                db.execSQL("ALTER TABLE bucket ADD COLUMN is_for_info INT DEFAULT 0");
            }
            if(!isFieldExist(db, "bucket", "is_sticker_seen")){
                db.execSQL("ALTER TABLE bucket ADD COLUMN is_sticker_seen INT DEFAULT 1");
            }
        }
        if(oldVersion < 23){
            // Step 23 calls clearApplicationData on the application before it adds the group
            // profile columns and the conversation info state.
            LordedexMeApplication.getInstance().clearApplicationData();
            
            if (!isFieldExist(db, "t_group", "g_location")) {
                db.execSQL("ALTER TABLE t_group ADD COLUMN g_location TEXT");
            }
            if (!isFieldExist(db, "t_group", "g_description")) {
                db.execSQL("ALTER TABLE t_group ADD COLUMN g_description TEXT");
            }
            if (!isFieldExist(db, "t_group", "g_website")) {
                db.execSQL("ALTER TABLE t_group ADD COLUMN g_website TEXT");
            }
            if (!isFieldExist(db, "t_group", "g_base_type")) {
                db.execSQL("ALTER TABLE t_group ADD COLUMN g_base_type INT");
            }
            if (!isFieldExist(db, "t_group", "g_followers")) {
                db.execSQL("ALTER TABLE t_group ADD COLUMN g_followers INT");
            }
            if (!isFieldExist(db, "t_conversation", "c_info_state")) {
                db.execSQL("ALTER TABLE t_conversation ADD COLUMN c_info_state INT");
            }
        }
        if(oldVersion < 24){
            // Step 24 adds the likes table and relID to message, plus the channel name and jid to
            // recents. Each is guarded, because fresh files from onCreate already have some of
            // them.
            if(!isTableExists(db, "t_likes")){
                createLikesTable(db);
            }
            if (!isFieldExist(db, "message", "relID")) {
                db.execSQL("ALTER TABLE message ADD COLUMN relID TEXT");
            }

            if (!isFieldExist(db, "recents", "channel_name")) {
                query = "ALTER TABLE recents ADD COLUMN channel_name TEXT";
                db.execSQL(query);
            }

            if (!isFieldExist(db, "recents", "channel_jid")) {
                query = "ALTER TABLE recents ADD COLUMN channel_jid TEXT";
                db.execSQL(query);
            }
        }
        if(oldVersion < 26){
            LordedexMeEngine.getInstance().getConfigurationService().putString("IDENTITY_PASSWORD.com.beint.lordedex.core.c.b", "YOUR_IDENTITY_PASSWORD", true);
            // Step 26 sets c_incomplete_text to an empty string on every conversation row, because
            // no where clause is given.
            ContentValues cv = new ContentValues();
            cv.put("c_incomplete_text", "");
            db.update("t_conversation", cv, null, null);
            // t_msg_status is created without a check, because no earlier step or schema version
            // made it.
            createMessageStatusTable(db);
            if (!isFieldExist(db, "t_conversation", "c_conv_pinned")) {
                db.execSQL("ALTER TABLE t_conversation ADD COLUMN c_conv_pinned INT DEFAULT 0");
            }
            if (!isFieldExist(db, "t_conversation", "c_conv_pin_date")) {
                db.execSQL("ALTER TABLE t_conversation ADD COLUMN c_conv_pin_date BIGINT DEFAULT 0");
            }
            if (!isFieldExist(db, "message", "message_edit")) {
                db.execSQL("ALTER TABLE message ADD COLUMN message_edit INT DEFAULT 0");
            }
            LordedexMeEngine.getInstance().getConfigurationService().putString("RTMP_HOST_v330.com.beint.lordedex.core.c.b", null, true);
            if (!isFieldExist(db, "t_group", "g_imghash")) {
                db.execSQL("ALTER TABLE t_group ADD COLUMN g_imghash TEXT");
            }
            if (!isFieldExist(db, "t_likes", "t_old_state")) {
                db.execSQL("ALTER TABLE t_likes ADD COLUMN t_old_state TEXT");
            }
            // The conversion has to come first: two conversations only share a jid once one of
            // them has been rewritten from user@host form to a plain number.
            // deleteDublicatedConversation then looks for those pairs.
            List<LordedexMeConversation> dublicateConvs = convertConversationFromJidToNumber(db);
            deleteDublicatedConversation(db, dublicateConvs);
        }
        if(oldVersion < 27){
            // Step 27 only clears the SYNC_DONE flag in configuration.
            LordedexMeEngine.getInstance().getConfigurationService().putBoolean(LordedexMeConstants.SYNC_DONE, false, true);
        }
        if (oldVersion < 28){
            // Steps 28 to 30 each add one column when it is missing: the conference jid and end
            // status to recents, and the reply target id to message.
            if (!isFieldExist(db, "recents", "conf_call_jid")) {
                query = "ALTER TABLE recents ADD COLUMN conf_call_jid TEXT";
                db.execSQL(query);
            }
        }
        if (oldVersion < 29){
            if (!isFieldExist(db, "recents", "conf_call_end_status")) {
                query = "ALTER TABLE recents ADD COLUMN conf_call_end_status INT";
                db.execSQL(query);
            }
        }
        if (oldVersion < 30){
            if (!isFieldExist(db, "message", "reply_message_id")) {
                query = "ALTER TABLE message ADD COLUMN reply_message_id TEXT";
                db.execSQL(query);
            }
        }
        // This block uses <= 38 and sits above the "< 37" block, so a file at 36 gets the
        // Synchronization table and c_sync before numbers and contacts are rebuilt. The table uses
        // CREATE TABLE IF NOT EXISTS, so running it again does nothing.
        if (oldVersion <= 38){
            creatSynchronizationTable(db);
            if (!isFieldExist(db, "t_conversation", "c_sync")) {
                db.execSQL("ALTER TABLE t_conversation ADD COLUMN c_sync INT");
            }
        }
        if (oldVersion < 37){
            // Step 37 rebuilds numbers with its primary key. The copy uses SELECT * by position,
            // so numbers_old must have exactly these seven columns in this order. An old is_zangi
            // value in sixth place lands in is_pinngleme.
            if(isTableExists(db, "numbers")){
                db.execSQL("ALTER TABLE numbers RENAME TO " + "numbers_old" + ";");
                db.execSQL("CREATE TABLE numbers (" +
                        "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "display_number TEXT, " +
                        "e164number TEXT, " +
                        "label TEXT, " +
                        "contact_id INT, " +
                        "is_pinngleme INT, " +
                        "is_favorite INT" +
                        ");");

                db.execSQL("insert into numbers " +
                        "SELECT * FROM numbers_old;");
                db.execSQL("drop table " + "numbers_old" + ";");
            }

            // CREATE TABLE AS SELECT keeps only the thirteen listed columns and no constraints.
            // Whichever flag column the old file has is copied into pinngleme, and contacts_old is
            // dropped only when it is present.
            if(isTableExists(db, "contacts")){
                // Older files name the flag column either zangi or lordedex. The copy renames
                // whichever one exists to pinngleme.
                if(isFieldExist(db, "contacts", "zangi")){
                    db.execSQL("ALTER TABLE contacts RENAME TO contacts_old;");
                    db.execSQL("create table contacts as select " +
                            "id , extId , name , " +
                            "firstName , lastName , name_prefix , name_suffix , name_middle , modifyDate , " +
                            "status , " +
                            "contact_pp_uri , " +
                            "zangi as pinngleme , " +
                            "version " +
                            "FROM contacts_old;");
                } else {
                    db.execSQL("ALTER TABLE contacts RENAME TO contacts_old;");
                    db.execSQL("create table contacts as select " +
                            "id , extId , name , " +
                            "firstName , lastName , name_prefix , name_suffix , name_middle , modifyDate , " +
                            "status , " +
                            "contact_pp_uri , " +
                            "lordedex as pinngleme , " +
                            "version " +
                            "FROM contacts_old;");
                }

                if(isTableExists(db, "contacts_old")){
                    db.execSQL("drop table contacts_old;");
                }

            }
        }
        // Step 41 runs only when blocked_numbers exists. The table made by step 15 or by onCreate
        // already has gsm_blocked, which the field check detects.
        if(oldVersion < 41 && isTableExists(db, "blocked_numbers")){
            if (!isFieldExist(db, "blocked_numbers", "gsm_blocked")) {
                query = "ALTER TABLE blocked_numbers ADD COLUMN gsm_blocked INTEGER";
                db.execSQL(query);
            }
        }
        if(oldVersion < 42){
            // Step 42 removes extra user_profile rows that duplicate the current user's name and
            // photo hash under another id.
            delteInvalidRows(db);
        }
        if(oldVersion < 43){
            if(!isFieldExist(db, "message", "storage_place")){
                db.execSQL("ALTER TABLE message ADD COLUMN storage_place INT DEFAULT 0");
            }
        }
        if(oldVersion < 45){
            // Step 45 only asks the storage service to remove files. It makes no schema change.
            LordedexMeEngine.getInstance().getStorageService().removeUnneadedFiles();
        }
        if(oldVersion < 46){
            // Steps 46 to 50 each add one conversation or message column when it is missing. The
            // defaults match the create methods where those set one.
            if(!isFieldExist(db, "t_conversation", "c_is_deleted")){
                db.execSQL("ALTER TABLE t_conversation ADD COLUMN c_is_deleted INT DEFAULT 0");
            }
        }
        if (oldVersion < 47) {
            LordedexMeLog.i(TAG, "Upgrade sqlite to new table=" + newVersion);
            if (!isTableExists(db, "channels_subscriptions")) {
                createChannelSubscriptionsTable(db);
            }
        }
        if (oldVersion < 48){
            if (!isFieldExist(db, "t_conversation", "c_last_message_in_chat")) {
                db.execSQL("ALTER TABLE t_conversation ADD COLUMN c_last_message_in_chat TEXT");
            }
            if (!isFieldExist(db, "t_conversation", "c_last_message_date_in_chat")) {
                db.execSQL("ALTER TABLE t_conversation ADD COLUMN c_last_message_date_in_chat INT DEFAULT 0");
            }
        }
        if (oldVersion < 49){
            if (!isFieldExist(db, "t_conversation", "c_unread_msg_count")) {
                db.execSQL("ALTER TABLE t_conversation ADD COLUMN c_unread_msg_count INT DEFAULT 0");
            }
        }
        if (oldVersion < 50){
            if(!isFieldExist(db, "message", "system_file_preview_base64")){
                db.execSQL("ALTER TABLE message ADD COLUMN system_file_preview_base64 TEXT");
            }
        }
        if (oldVersion < 52) {
            // Step 52 creates private_conversation only when it is absent. onCreate already makes
            // it on fresh files.
            if(!isTableExists(db, "private_conversation")){
                createPrivateConvTable(db);
            }
        }
        if (oldVersion < 53) {
            // The create method already has photo_hash_value, so this guard skips step 53 on files
            // whose user_profile came from step 18 with that column.
            if(!isFieldExist(db, "user_profile", "photo_hash_value")){
                db.execSQL("ALTER TABLE user_profile ADD COLUMN photo_hash_value TEXT");
            }
        }
        // onUpgrade only runs for versions below 56, so the <= 55 and <= 56 blocks run on every
        // upgrade. Their checks let them repeat without error.
        if (oldVersion <= 54) {
            if(!isFieldExist(db, "message", "message_origin_file_path")){
                db.execSQL("ALTER TABLE message ADD COLUMN message_origin_file_path TEXT");
            }
        }
        if (oldVersion <= 55) {
            if(!isFieldExist(db, "message", "message_preview_url_local")){
                db.execSQL("ALTER TABLE message ADD COLUMN message_preview_url_local TEXT");
            }
            if(!isFieldExist(db, "message", "message_preview_url_remote")){
                db.execSQL("ALTER TABLE message ADD COLUMN message_preview_url_remote TEXT");
            }
            if(!isFieldExist(db, "message", "message_preview_url_status")){
                db.execSQL("ALTER TABLE message ADD COLUMN message_preview_url_status INT");
            }
        }
        if (oldVersion <= 56) {
            if(!isTableExists(db, "purchases")){
                createTransactionTable(db);
            }
        }
    }

    /**
     * Reads the profile row for the user the database file is named after. Returns null when db is
     * null, no row matches, or reading fails.
     */
    private Profile getCurrentProfile(SQLiteDatabase db){
        if (db == null) {
            return null;
        }
        String[] columns = new String[]{ "id", "first_name", "last_name", "photo_hash"};
        String path = db.getPath();
        // the database file is named after the current user's number
        String currentNumber = path.substring(path.lastIndexOf('/'));
        // replaceFirst takes a regular expression, so "." matches any character. With a
        // digits-only name, the only match is the trailing ".db". For example, "/37400111222.db"
        // becomes "/37400111222", and the next line gives "37400111222".
        currentNumber = currentNumber.replaceFirst(".db", "");
        currentNumber = currentNumber.replaceFirst("/", "");
        // The number is put in quotes as text. user_profile.id has INTEGER affinity, so SQLite
        // converts '37400111222' to an integer before comparing, and the row still matches.
        String whereStatement = "(id = '" + currentNumber + "')";
        Cursor cursor = db.query("user_profile", columns, whereStatement, null, null, null, null);
        if (db == null) {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            return null;
        }

        try {
            // Only the first matching row is used. The finally block closes the cursor on both the
            // return path and the exception path, and any exception is logged and ends in null.
            if (cursor.moveToFirst()) {
                int idColumnIndex = cursor.getColumnIndex("id");
                int firstNameColumnIndex = cursor.getColumnIndex("first_name");
                int lastNameColumnIndex = cursor.getColumnIndex("last_name");
                int hashColColumnIndex = cursor.getColumnIndex("photo_hash");

                String id = cursor.getString(idColumnIndex);
                String firstName = cursor.getString(firstNameColumnIndex);
                String lastName = cursor.getString(lastNameColumnIndex);
                String hash = cursor.getString(hashColColumnIndex);

                Profile profile = new Profile(id);
                profile.setFirstName(firstName);
                profile.setLastName(lastName);
                profile.setImg(hash);
                return profile;
            } else {
                return null;
            }
        } catch (Exception e) {
            LordedexMeLog.e(TAG,   e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Deletes every user_profile row whose first name, last name and photo hash all match the
     * current profile but whose id is different. The current user's own row is kept. Without a
     * current profile, it does nothing.
     */
    private void delteInvalidRows(SQLiteDatabase db){
        Profile currentProfile = getCurrentProfile(db);
        if (currentProfile == null) {
            return;
        }
        String[] columns = new String[]{ "id", "first_name", "last_name", "photo_hash"};
        String whereStatement = "(first_name = ? AND last_name = ? AND photo_hash = ?)";
        // String.valueOf turns a null field into the text "null". That value matches only rows
        // storing the literal text "null", never SQL NULL, so a profile with a null name or hash
        // finds no duplicates.
        String[] whereArgs = new String[]{ String.valueOf(currentProfile.getFirstName()),
                String.valueOf(currentProfile.getLastName()), String.valueOf(currentProfile.getImg())};
        Cursor cursor = db.query("user_profile", columns, whereStatement, whereArgs, null, null, null);

        try {
            if (cursor.moveToFirst()) {
                do{
                    int idColumnIndex = cursor.getColumnIndex("id");
                    String id = cursor.getString(idColumnIndex);
                    // The current user's row matches its own filter, so it is skipped by comparing
                    // ids. Every other id in the result is deleted by its primary key.
                    if(!id.equals(currentProfile.getNumber())){
                        db.delete("user_profile", "id = ?", new String[]{ id });
                    }
                }while(cursor.moveToNext());
            }
        } catch (Exception e) {
            LordedexMeLog.e(TAG,   e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * A separate entry point that reads the stored version itself. For versions below 37 it
     * rebuilds numbers and contacts, renaming is_zangi and lordedex to the pinngleme names. The
     * rebuilt tables have no primary keys, because they are made with CREATE TABLE ... AS SELECT.
     */
    public void upgrdeDB(SQLiteDatabase db){
        // getVersion returns the stored schema version. After the helper has opened and upgraded
        // the file it reads 56, so this method only changes a file that is still below 37.
        int updatedVersion = db.getVersion();
        if (updatedVersion < 37){
            if(isTableExists(db, "numbers")){
                db.execSQL("ALTER TABLE numbers RENAME TO numbers_old;");
                db.execSQL("create table numbers as " +
                        "SELECT id , display_number , e164number , label , contact_id , is_zangi as is_pinngleme , is_favorite FROM numbers_old;");
                db.execSQL("drop table numbers_old;");
            }

            if(isTableExists(db, "contacts")){
                db.execSQL("ALTER TABLE contacts RENAME TO contacts_old;");
                // Unlike step 37 in onUpgrade, this copy always reads a lordedex column. A
                // contacts table that has only zangi makes the statement throw.
                db.execSQL("create table contacts as select " +
                        "id , extId , name , " +
                        "firstName , lastName , name_prefix , name_suffix , name_middle , modifyDate , " +
                        "status , " +
                        "contact_pp_uri , " +
                        "lordedex as pinngleme , " +
                        "version " +
                        "FROM contacts_old;");
                if(isTableExists(db, "contacts_old")){
                    db.execSQL("drop table contacts_old;");
                }
            }
        }
    }

    /**
     * Runs a one-row select and checks whether the result names the column. The column names are
     * known even when the table is empty. A missing table throws, which is logged and reported as
     * false, the same as a missing column.
     */
    public boolean isFieldExist(SQLiteDatabase db, String tableName, String fieldName) {
        boolean isExist = false;
        Cursor res = null;
        try {
            // The table name is put straight into the SQL, so it must be a plain table name.
            res = db.rawQuery("SELECT * from " + tableName + " limit 1", null);
            int index = res.getColumnIndex(fieldName);
            if (index != -1) {
                isExist = true;
            }
        } catch (Exception e) {
            LordedexMeLog.e(TAG, "isFieldExist() e = " + e.toString());
        } finally {
            if (res != null) {
                res.close();
            }
        }
        LordedexMeLog.i(TAG, "tableName = " + tableName + " fieldName = " + fieldName + " isFieldExist()  = " + isExist);
        return isExist;
    }

    /**
     * Only a query that succeeds counts as the table existing. SQLite throws when the table is
     * missing, and that exception is caught, logged and reported as false.
     */
    public boolean isTableExists(SQLiteDatabase db , String tableName){
        boolean isExist = false;
        try {
            Cursor res = db.rawQuery("SELECT * from " + tableName + " limit 1" , null);
            if (res != null){
                isExist = true;
            }
            if (res != null){
                res.close();
            }
        } catch (Exception e) {
            LordedexMeLog.e(TAG, "isTableExists() e = " + e.toString());
        }
        LordedexMeLog.i(TAG, "tableName = " + tableName + " isTableExists()  = " + isExist);
        return isExist;
    }

    /**
     * SQLiteDatabase.insert returns -1 on a constraint failure instead of throwing. An existing
     * key therefore keeps its old value, and the catch only covers other errors.
     */
    public void insertSetting(String key, String value, SQLiteDatabase db) {
        LordedexMeLog.e(TAG, "!!!!!Insert setting key=" + key + " value" + value);
        try {
            ContentValues v = new ContentValues();
            v.put("key", key);
            v.put("value", value);
            db.insert("settings", null, v);
        } catch (Exception ce) {
            LordedexMeLog.e(TAG, "!!!!!Can't insert settings");
            LordedexMeLog.e(TAG, ce.getMessage());
        }
    }

    /**
     * Drops every user table on the writable database, rebuilds the schema with onCreate and
     * closes the handle. The stored version is not changed, so the next open does not run
     * onUpgrade.
     */
    public void dropAllTables() {
        SQLiteDatabase db = getWritableDatabase();

        // These four drops have no IF EXISTS, so each table must be present. A missing one throws
        // before the rest are dropped.
        String query = "DROP TABLE message;";
        db.execSQL(query);

        query = "DROP TABLE recents;";
        db.execSQL(query);

        query = "DROP TABLE numbers;";
        db.execSQL(query);

        query = "DROP TABLE contacts;";
        db.execSQL(query);

        List<String> tables = new ArrayList<String>();
        // The remaining tables are read from sqlite_master. android_metadata and sqlite_sequence
        // are left out because the platform and SQLite maintain them. Dropping a table also
        // removes its indexes.
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT IN ('android_metadata', 'sqlite_sequence')", null);
        try {
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        for (String table : tables) {
            db.execSQL("DROP TABLE IF EXISTS " + table + ";");
        }

        // onCreate runs on the same handle outside the helper's own transaction. Its CREATE TABLE
        // statements succeed only because every table was dropped just before.
        onCreate(db);
        db.close();
    }

    /**
     * Sets seen and seenDelivered to 1 on every row of the given table, which is message or the
     * older conversations table. Any failure is logged and the upgrade continues.
     */
    public void updateConversationSeen(SQLiteDatabase db, String table) {
        LordedexMeLog.e(TAG, "!!!!!Update conversation table for seen functionality");
        try {
            ContentValues v = new ContentValues();
            v.put("seen", 1);
            v.put("seenDelivered", 1);
            db.update(table, v, null, null);
        } catch (Exception ce) {
            LordedexMeLog.e(TAG, "!!!!!Can't update conversation");
            LordedexMeLog.e(TAG, ce.getMessage());
        }
    }

    /**
     * Rewrites message.info values from sticker names to numeric ids, one UPDATE per name. For
     * example, a row whose info is 'yes' becomes '1000_1000'. A failure on one name is logged with
     * that name, and the remaining names are still processed.
     */
    public void updateOldStickerValues(SQLiteDatabase db) {
        LordedexMeLog.e(TAG, "!!!!!Update old stickers to new numeric values");

        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put("yes", "1000_1000");
        map.put("pinngleme", "1000_1001");
        map.put("no", "1000_1002");
        map.put("sheep", "1000_1019");
        map.put("worm_apple", "1000_1008");
        map.put("scul", "1000_1024");
        map.put("cat", "1000_1023");
        map.put("cactoos", "1000_1003");
        map.put("iceman", "1000_1017");
        map.put("ok", "1000_1004");
        map.put("hahaha", "1000_1030");
        map.put("wtf", "1000_1015");
        map.put("wow", "1000_1005");
        map.put("great", "1000_1018");
        map.put("of", "1000_1010");
        map.put("crash", "1000_1033");
        map.put("hello", "1000_1012");
        map.put("bye", "1000_1014");
        map.put("thanku", "1000_1013");
        map.put("callme", "1000_1011");
        map.put("beer", "1000_1027");
        map.put("lips", "1000_1034");
        map.put("hearts", "1000_1009");
        map.put("box", "1000_1026");
        map.put("flower_stik", "1000_1016");
        map.put("clock", "1000_1029");
        map.put("cup", "1000_1028");

        // The TreeMap iterates the names alphabetically. No new value is also one of the names, so
        // the order cannot change the result.
        for (String key : map.navigableKeySet()) {
            try {
                String value = map.get(key);
                // The names are fixed literals with no quote characters, so putting them straight
                // into the where clause gives a valid filter.
                String where = "info='" + key + "'";
                ContentValues v = new ContentValues();
                v.put("info", value);
                db.update("message", v, where, null);
            } catch (Exception ce) {
                LordedexMeLog.e(TAG, "!!!!!Can't update conversation func_updateOldStickerValues");
                LordedexMeLog.e(TAG, key);
            }
        }
    }

    /**
     * Builds bucket, bucket_images, bucket_box and box_images with plain CREATE TABLE, so calling
     * this on a file that already has bucket throws. bucket already has the two columns step 22
     * adds.
     */
    private void createStickerMarketTables(SQLiteDatabase db) {
        String bucket = "CREATE TABLE bucket (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "key INT, " +
                "title TEXT, " +
                "path TEXT, " +
                "downloaded INT , " +
                "fake INT, " +
                "show INT, " +
                "sort_id INT, " +
                "is_sticker_seen INT DEFAULT 1, " +
                "is_for_info INT DEFAULT 0" +
                ");";
        db.execSQL(bucket);

        String bucketImages = "CREATE TABLE bucket_images (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "bucket_id INT, " +
                "title TEXT, " +
                "path TEXT " +
                ");";
        db.execSQL(bucketImages);

        String bucketBox = "CREATE TABLE bucket_box (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "bucket_id INT, " +
                "row_count INT, " +
                "column_count INT " +
                ");";
        db.execSQL(bucketBox);

        String boxImages = "CREATE TABLE box_images (box_id INT, " +
                "image_id INT, " +
                "x_count INT, " +
                "y_count INT, " +
                "x_position INT, " +
                "y_position INT, " +
                "file_path TEXT " +
                ");";
        db.execSQL(boxImages);
    }

    /**
     * Includes gsm_blocked from the start, which the step 41 check relies on.
     */
    private void createBlockedNumbersTable(SQLiteDatabase db) {
        String bucket = "CREATE TABLE blocked_numbers (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "number TEXT, " +
                "ext_field TEXT, " +
                "gsm_blocked INT " +
                ");";
        db.execSQL(bucket);
    }

    /**
     * id is the integer primary key and holds the user's number. getCurrentProfile reads it back
     * through the database file name.
     */
    private void createUserProfileTable(SQLiteDatabase db) {
        LordedexMeLog.i(TAG, "PROF_ILE createUserProfileTable()");
        String query = "CREATE TABLE user_profile (id INTEGER PRIMARY KEY , " +
                "first_name TEXT, " +
                "last_name TEXT, " +
                "photo_hash TEXT, " +
                "profile_state INT, " +
                "cont_extid INT, " +
                "photo_hash_value TEXT " +
                ");";
        db.execSQL(query);
    }

    /**
     * No key or unique constraint, so nothing stops two link rows for the same message.
     */
    private void createMessageLinkTable(SQLiteDatabase db){
        LordedexMeLog.i(TAG, "createMessageLinkTable()");
        String query = "CREATE TABLE table_links (" +
                "table_links_msg_id TEXT , " +
                "table_links_conv_jid TEXT , " +
                "table_links_uri TEXT, " +
                "table_links_uri_status INT DEFAULT 0 , " +
                "table_links_title TEXT, " +
                "table_links_description TEXT, " +
                "table_links_image_name TEXT " +
                ");";
        db.execSQL(query);
    }

    private void createMessageStatusTable(SQLiteDatabase db) {
        LordedexMeLog.i(TAG, "createMessageStatusTable()");
        String query = "CREATE TABLE t_msg_status (" +
                "t_msg_status_conv_jid TEXT," +
                "t_msg_status_msg_id TEXT," +
                "t_msg_status_msg_status INT," +
                "t_msg_status_time INT," +
                "t_msg_status_user_id TEXT " +
                ");";
        db.execSQL(query);
    }

    /**
     * msgId is unique, so a second insert with the same msgId fails. relID is not listed here, and
     * onCreate adds it right after this table is built.
     */
    private void createMessagesTable(SQLiteDatabase db) {
        String query = "CREATE TABLE message (" +
                "message_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "msgId TEXT," +
                "date INT," +
                "chatWith TEXT," +
                "msgFrom TEXT," +
                "msgTo TEXT," +
                "message_msg TEXT," +
                "extra TEXT," +
                "info TEXT," +
                "type INT," +
                "message_edit INT DEFAULT 0," +
                "file_size INT," +
                "file_duration INT," +
                "isUnread INT," +
                "status INT," +
                "isIncoming INT," +
                "isGroup INT," +
                "isDelivered INT," +
                "seen INT," +
                "seenDelivered INT, " +
                "conv_id BIGINT, " +
                "reply_message_id TEXT, " +
                "msg_file_transfer_id INT DEFAULT -1, " +
                "storage_place INT, " +
                "system_file_preview_base64 TEXT, " +
                "message_origin_file_path TEXT, " +
                "message_preview_url_local TEXT, " +
                "message_preview_url_remote TEXT, " +
                "message_preview_url_status INT, " +
                "UNIQUE (msgId) " +
                ");";
        db.execSQL(query);
    }

    /**
     * t_likes_id is a plain integer column, not a key. Uniqueness is enforced only on msgId.
     */
    private void createLikesTable(SQLiteDatabase db){
        String query = "CREATE TABLE t_likes (" +
                "t_likes_id INTEGER ," +
                "msgId TEXT," +
                "channelId TEXT," +
                "likes TEXT," +
                "dislikes TEXT," +
                "t_state TEXT," +
                "t_old_state TEXT," +
                "s_state INT," +
                "UNIQUE (msgId) " +
                ");";
        db.execSQL(query);
    }

    /**
     * This is the only create method that uses IF NOT EXISTS, which lets the <= 38 upgrade block
     * call it on files that already have the table.
     */
    private void creatSynchronizationTable(SQLiteDatabase db) {
        String query = "CREATE TABLE IF NOT EXISTS Synchronization (" +
                "syncId INTEGER ," +
                "request TEXT," +
                "type TEXT," +
                "UNIQUE (syncId) " +
                ");";
        db.execSQL(query);
    }

    /**
     * Already has every column later steps add to t_conversation, so their field checks skip on
     * fresh files.
     */
    private void createConversationTable(SQLiteDatabase db) {
        String query = "CREATE TABLE t_conversation (" +
                "c_conversation_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "c_background TEXT, " +
                "c_incomplete_text TEXT, " +
                "c_unread_msg_count INT DEFAULT 0, " +
                "c_last_message_id BIGINT," +
                "c_last_update_date BIGINT," +
                "c_conversation_jid TEXT," +
                "c_conv_pinned INT DEFAULT 0," +
                "c_conv_pin_date BIGINT," +
                "c_info_state INT," +
                "c_group_id BIGINT," +
                "c_sync INT, " +
                "c_is_deleted INT ," +
                "c_last_message_in_chat TEXT, " +
                "c_last_message_date_in_chat INT DEFAULT 0" +
                "); ";
        db.execSQL(query);
    }

    private void createGroupMembersTable(SQLiteDatabase db) {
        String query = "CREATE TABLE t_chat_members (" +
                "m_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "m_chatjid TEXT, " +
                "m_member_group_id BIGINT, " +
                "m_member_chat_uid TEXT," +
                "m_memberrole INT," +
                "m_memberjid TEXT" +
                ");";
        db.execSQL(query);
    }

    private void createGroupTable(SQLiteDatabase db) {
        String query = "CREATE TABLE t_group (" +
                "g_group_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "g_name TEXT, " +
                "g_uid TEXT, " +
                "g_state INT, " +
                "g_status TEXT, " +
                "g_members TEXT, " +
                "g_avatar TEXT, " +
                "g_type INT, " +
                "g_location TEXT, " +
                "g_description TEXT, " +
                "g_website TEXT, " +
                "g_base_type INT, " +
                "g_followers INT, " +
                "g_imghash TEXT" +
                ");";
        db.execSQL(query);
    }

    private void createContactsTable(SQLiteDatabase db) {
        // No primary key on id. Step 37 rebuilds this table with the same column list from an
        // older copy.
        String query = "CREATE TABLE contacts (" +
                "id INT, " +
                "extId INT, " +
                "name TEXT, " +
                "firstName TEXT, " +
                "lastName TEXT, " +
                "name_prefix TEXT, " +
                "name_suffix TEXT, " +
                "name_middle TEXT, " +
                "modifyDate INT ," +
                "status INT, " +
                "contact_pp_uri TEXT, " +
                "pinngleme INT, " +
                "version INT" +
                ");";
        db.execSQL(query);
    }

    private void createNumbersTable(SQLiteDatabase db) {
        String query = "CREATE TABLE numbers (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "display_number TEXT, " +
                "e164number TEXT, " +
                "label TEXT, " +
                "contact_id INT, " +
                "is_pinngleme INT, " +
                "is_favorite INT" +
                ");";
        db.execSQL(query);
    }

    private void createRecentTable(SQLiteDatabase db) {
        // call_id is declared UNIQUE here, matching the unique index step 21 builds on older
        // files.
        String query = "CREATE TABLE recents (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "status INT, " +
                "startTime BIGINT, " +
                "endTime BIGINT, " +
                "e164number TEXT, " +
                "number TEXT, " +
                "call_traffic INT DEFAULT -1, " +
                "call_id TEXT UNIQUE, " +
                "channel_jid TEXT, " +
                "conf_call_jid TEXT, " +
                "conf_call_end_status INT DEFAULT 0, " +
                "channel_name TEXT" +
                ");";
        db.execSQL(query);
    }

    private void createMuteTable(SQLiteDatabase db) {
        // mute_item_strid is unique, so each muted item can appear only once.
        String query = "CREATE TABLE mute_items (" +
                "mute_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "mute_item_strid TEXT UNIQUE, " +
                "mute_item_convid INT, " +
                "mute_item_znumid INT, " +
                "mute_type INT, " +
                "mute_time INT, " +
                "mute_delta INT" +
                ");";
        db.execSQL(query);
    }

    @Override
    public synchronized void close() {
        super.close();
        dbConnector = null;
    }

    /**
     * For each conversation from updateConvTable whose jid contains '@', it rewrites the messages
     * and the conversation to the number from getNumberFromJid and saves them through the storage
     * service. It returns the conversations it changed. An exception stops the loop, but the
     * conversations already changed are still returned.
     */
    private List<LordedexMeConversation> convertConversationFromJidToNumber(SQLiteDatabase db) {
        List<LordedexMeConversation> convs = new ArrayList<LordedexMeConversation>();
        try {
            List<LordedexMeConversation> list = LordedexMeEngine.getInstance().getStorageService().updateConvTable(db);
            for (LordedexMeConversation zc : list) {
                LordedexMeLog.i(" uuuuuuuu ", " pinngleme conversation = " + zc.getDisplayNumber());
                String jid = zc.getConversationJid();
                // A jid without '@' is taken to be a number already. It is left untouched and not
                // added to the result.
                if (jid.contains("@")) {
                    List<LordedexMeMessage> msgList = LordedexMeEngine.getInstance().getStorageService().getMessagesByConvId(
                            zc.getConversationFildId(), db);
                    String phone = LordedexMeEngineUtils.getNumberFromJid(jid);
                    for (LordedexMeMessage msg : msgList) {
                        LordedexMeLog.i(" uuuuuuuu ", " pinngleme message = " + msg.getMsg());
                        // Both directions get the number as their chat. Incoming messages also get
                        // it as sender and outgoing ones as recipient, so the local side of each
                        // message is left as it was.
                        if (msg.isIncoming()) {
                            msg.setChat(phone);
                            msg.setFrom(phone);
                        } else {
                            msg.setChat(phone);
                            msg.setTo(phone);
                        }
                        LordedexMeEngine.getInstance().getStorageService().updateMessage(msg, db);
                    }

                    zc.setConversationJid(phone);
                    LordedexMeEngine.getInstance().getStorageService().updateConversation(zc, db);
                    convs.add(zc);
                }
            }
        } catch (Exception e) {
            LordedexMeLog.e(TAG,   e.getMessage());
            LordedexMeLog.e(TAG, e.toString());
        }
        return convs;
    }

    /**
     * For each converted conversation, it looks up every conversation with the same jid. If there
     * are more than one, it deletes a single t_conversation row whose id is taken from the first
     * entry returned. Each listed conversation removes at most one row, and any exception stops
     * the loop.
     */
    private void deleteDublicatedConversation(SQLiteDatabase db, List<LordedexMeConversation> list) {
        try {
            for (LordedexMeConversation zc : list) {
                List<?> dublicateConvs = LordedexMeEngine.getInstance().getStorageService().getConversationsByJid(zc.getConversationJid(), db);
                if (dublicateConvs.size() > 1) {
                    LordedexMeLog.i(" uuuuuuuu ", " dublicateConvs.size = " + dublicateConvs.size() + " zc = " + zc.getDisplayNumber());
                    String query = "c_conversation_id = '" + dublicateConvs.get(0) + "'";
                    db.delete("t_conversation", query, null);
                }
            }
        } catch (Exception e) {
            LordedexMeLog.e(TAG,   e.getMessage() );
        }
    }

    /**
     * Shared helper handed out by getDbConnector. close, clearDbConnector, and a getDbConnector
     * call with no registered user reset it to null.
     */
    private static DBConnector dbConnector;
}
