/*
 * Upgrades the app's Room database from schema version 1 to 29 through a chain of Migration
 * objects, one per version step, which getMigrations returns together. Each step runs raw SQL on
 * the SupportSQLiteDatabase that Room passes in: it adds columns, creates or drops tables and
 * indexes, or rebuilds a fixed set of views. Five steps first call columnNotExist, so an ALTER
 * TABLE is skipped when the column is already there. The two view steps share statement lists
 * built once in the object, and each of them drops all five views before recreating any.
 */
package me.lordedex.core_utils.data.models.db

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import me.lordedex.core.utils.data.models.db.util.ChannelMessagesMigrationHelper

/**
 * As an object, the Migration instances and the view statement lists are built once, and every
 * call to getMigrations reuses them.
 */
object LordedexMigrationHelper {
    /**
     * This step and the ones for 2→3 and 3→4 change no schema. They exist so Room finds a
     * migration for every single-version step instead of finding no upgrade path.
     */
    private val MIGRATION_1_2: Migration = object : Migration(1, 2) {
        public override fun migrate(database: SupportSQLiteDatabase) {
            q.a.a.a("MIGRATION_1_2")
        }
    }

    private val MIGRATION_2_3: Migration = object : Migration(2, 3) {
        public override fun migrate(database: SupportSQLiteDatabase) {
            q.a.a.a("MIGRATION_2_3")
        }
    }

    private val MIGRATION_3_4: Migration = object : Migration(3, 4) {
        public override fun migrate(database: SupportSQLiteDatabase) {
            q.a.a.a("MIGRATION_3_4")
        }
    }

    private val MIGRATION_4_5: Migration = object : Migration(4, 5) {
        public override fun migrate(database: SupportSQLiteDatabase) {
            q.a.a.a("MIGRATION_4_5")

            // SQLite only accepts ADD COLUMN with NOT NULL when a non-null default is given, so
            // every existing channel row gets unreadCount 0.
            run { database.execSQL("ALTER TABLE channels ADD COLUMN `unreadCount` INTEGER DEFAULT 0 NOT NULL") }
        }
    }

    private val MIGRATION_5_6: Migration = object : Migration(5, 6) {
        public override fun migrate(database: SupportSQLiteDatabase) {
            q.a.a.a("MIGRATION_5_6")

            // Existing channel rows get fromTop 0 from the default.
            run { database.execSQL("ALTER TABLE channels ADD COLUMN `fromTop` INTEGER DEFAULT 0 NOT NULL") }
        }
    }

    private val MIGRATION_6_7: Migration = object : Migration(6, 7) {
        public override fun migrate(database: SupportSQLiteDatabase) {
            q.a.a.a("MIGRATION_6_7")

            // Existing messages get serverDelivered 0.
            run { database.execSQL("ALTER TABLE messages ADD COLUMN `serverDelivered` INTEGER DEFAULT 0 NOT NULL") }
        }
    }

    private val MIGRATION_7_8: Migration = object : Migration(7, 8) {
        public override fun migrate(database: SupportSQLiteDatabase) {
            q.a.a.a("MIGRATION_7_8")

            // Existing channels get isPinned 0.
            run { database.execSQL("ALTER TABLE channels ADD COLUMN `isPinned` INTEGER DEFAULT 0 NOT NULL") }
        }
    }

    private val MIGRATION_8_9: Migration = object : Migration(8, 9) {
        public override fun migrate(database: SupportSQLiteDatabase) {
            q.a.a.a("MIGRATION_8_9")

            // SQLite's ALTER TABLE adds one column per statement, so muteTS and muteValue need two
            // separate calls. Both start at 0 on existing rows.
            database.execSQL("ALTER TABLE channels ADD COLUMN `muteTS` INTEGER DEFAULT 0 NOT NULL")
            run { database.execSQL("ALTER TABLE channels ADD COLUMN `muteValue` INTEGER DEFAULT 0 NOT NULL") }
        }
    }

    private val MIGRATION_9_10: Migration = object : Migration(9, 10) {
        public override fun migrate(database: SupportSQLiteDatabase) {
            q.a.a.a("MIGRATION_9_10")

            // Nullable with a NULL default, so existing profiles get no file id until one is
            // written.
            run { database.execSQL("ALTER TABLE profiles ADD COLUMN `avatarFileId` TEXT DEFAULT NULL") }
        }
    }

    private val MIGRATION_10_11: Migration = object : Migration(10, 11) {
        public override fun migrate(database: SupportSQLiteDatabase) {
            q.a.a.a("MIGRATION_10_11")

            // isEdited goes on both message tables so edits can be recorded in either. Existing
            // rows start at 0.
            database.execSQL("ALTER TABLE messages ADD COLUMN `isEdited` INTEGER DEFAULT 0 NOT NULL")
            database.execSQL("ALTER TABLE channels_messages ADD COLUMN `isEdited` INTEGER DEFAULT 0 NOT NULL")

            // The calls column added here is also the one step 17→18 checks for before adding it
            // again.
            run { database.execSQL("ALTER TABLE calls ADD COLUMN `is_group_call` INTEGER DEFAULT 0 NOT NULL") }


        }
    }


    /**
     * The no-op steps 11→12, 12→13, 13→14, 15→16 and 25→26 only advance the version number.
     */
    private val MIGRATION_11_12: Migration = object : Migration(11, 12) {
        public override fun migrate(database: SupportSQLiteDatabase) {
            q.a.a.a("MIGRATION_11_12")
        }
    }

    private val MIGRATION_12_13: Migration = object : Migration(12, 13) {
        public override fun migrate(database: SupportSQLiteDatabase) {
            q.a.a.a("MIGRATION_12_13")
        }
    }


    private val MIGRATION_13_14: Migration = object : Migration(13, 14) {
        public override fun migrate(database: SupportSQLiteDatabase) {
            q.a.a.a("MIGRATION_13_14")
        }
    }

    private val MIGRATION_14_15: Migration = object : Migration(14, 15) {
        public override fun migrate(database: SupportSQLiteDatabase) {
            q.a.a.a("MIGRATION_14_15")

            // Existing categories get priority -1 from the default, not 0.
            database.execSQL("ALTER TABLE categories ADD COLUMN `priority` INTEGER DEFAULT -1 NOT NULL")
        }
    }

    private val MIGRATION_15_16: Migration = object : Migration(15, 16) {
        public override fun migrate(database: SupportSQLiteDatabase) {
            q.a.a.a("MIGRATION_15_16")
        }
    }

    private val MIGRATION_16_17: Migration = object : Migration(16, 17) {
        public override fun migrate(database: SupportSQLiteDatabase) {
            q.a.a.a("MIGRATION_16_17")

            // IF EXISTS lets the drop succeed even when the index was never created.
            database.execSQL("DROP INDEX IF EXISTS index_messages_msgId")
            database.execSQL("DROP INDEX IF EXISTS index_channels_messages_msgId")
            // These CREATE INDEX statements have no IF NOT EXISTS, so the step fails if either
            // index already exists. New indexes speed lookups of files by msgId and messages by
            // chat_with.
            database.execSQL("CREATE INDEX index_files_msgId ON files(msgId)")
            database.execSQL("CREATE INDEX index_messages_chat_with ON messages(chat_with)")
        }
    }


    private val MIGRATION_17_18: Migration = object : Migration(17, 18) {
        public override fun migrate(database: SupportSQLiteDatabase) {
            q.a.a.a("MIGRATION_17_18")

            // ALTER TABLE fails with a duplicate column error if the column is present. The check
            // lets this step run both on databases that already got is_group_call from step 10→11
            // and on ones that lack it.
            if (columnNotExist(database, "calls", "is_group_call")) {
                database.execSQL("ALTER TABLE calls ADD COLUMN `is_group_call` INTEGER DEFAULT 0 NOT NULL")
            }
        }
    }

    private val MIGRATION_18_19: Migration = object : Migration(18, 19) {
        public override fun migrate(database: SupportSQLiteDatabase) {
            q.a.a.a("MIGRATION_18_19")

            // The composite primary key allows one row per (type, source_id) pair. message_id is
            // the only nullable column.
            database.execSQL(
                "CREATE TABLE IF NOT EXISTS `last_sync_data` (`type` INTEGER NOT NULL, `source_id` TEXT NOT NULL, `message_id` TEXT, `sync_ts` INTEGER NOT NULL, PRIMARY KEY(`type`, `source_id`))"
            )
        }
    }

    private val MIGRATION_19_20: Migration = object : Migration(19, 20) {
        public override fun migrate(database: SupportSQLiteDatabase) {
            q.a.a.a("MIGRATION_19_20")

            // Dropping the table also discards every row it held. IF EXISTS makes the step succeed
            // when the table is absent.
            database.execSQL("DROP TABLE IF EXISTS `purchases`")
        }
    }

    private val MIGRATION_20_21: Migration = object : Migration(20, 21) {
        public override fun migrate(database: SupportSQLiteDatabase) {
            q.a.a.a("MIGRATION_20_21")

            // The double space before the column name is harmless to SQLite. BIGINT gets INTEGER
            // affinity because its name contains INT.
            database.execSQL("ALTER TABLE messages ADD COLUMN  `likeState` INTEGER DEFAULT 0 NOT NULL")
            database.execSQL("ALTER TABLE messages ADD COLUMN  `likes` BIGINT DEFAULT 0 NOT NULL")
            database.execSQL("ALTER TABLE messages ADD COLUMN  `dislikes` BIGINT DEFAULT 0 NOT NULL")
            database.execSQL("ALTER TABLE messages ADD COLUMN  `views` BIGINT DEFAULT 0 NOT NULL")
            // The helper runs after the four new message columns exist and while channels_messages
            // still exists. Keep the drop below it so the helper still receives the database with
            // that table in place.
            val helper = ChannelMessagesMigrationHelper(database)
            helper.doWork()
            database.execSQL("DROP TABLE IF EXISTS channels_messages")
        }
    }

    private val MIGRATION_21_22: Migration = object : Migration(21, 22) {
        public override fun migrate(database: SupportSQLiteDatabase) {
            q.a.a.a("MIGRATION_21_22")

            // The guard skips the ALTER when countOfStickers is already present. A missing
            // sticker_packs table makes columnNotExist throw and the migration fail.
            if (columnNotExist(database, "sticker_packs", "countOfStickers")) {
                database.execSQL("ALTER TABLE sticker_packs ADD COLUMN `countOfStickers` INTEGER DEFAULT 0 NOT NULL")
            }
        }
    }

    private val MIGRATION_22_23: Migration = object : Migration(22, 23) {
        public override fun migrate(database: SupportSQLiteDatabase) {
            q.a.a.a("MIGRATION_22_23")

            // groups gets isDeleted 0 on every existing row. RecentCallsView later reads this
            // column.
            if (columnNotExist(database, "groups", "isDeleted")) {
                database.execSQL("ALTER TABLE groups ADD COLUMN `isDeleted` INTEGER  DEFAULT 0 NOT NULL")
            }
        }
    }


    private val MIGRATION_23_24: Migration = object : Migration(23, 24) {
        public override fun migrate(database: SupportSQLiteDatabase) {
            q.a.a.a("MIGRATION_23_24")

            // sourceMsgInfo is nullable text with no value for existing conversations.
            if (columnNotExist(database, "conversations", "sourceMsgInfo")) {
                database.execSQL("ALTER TABLE conversations ADD COLUMN `sourceMsgInfo` TEXT DEFAULT NULL")
            }
        }
    }


    private val MIGRATION_24_25: Migration = object : Migration(24, 25) {
        public override fun migrate(database: SupportSQLiteDatabase) {
            q.a.a.a("MIGRATION_24_25")

            // messages gets the same kind of isDeleted flag that groups received in step 22→23.
            if (columnNotExist(database, "messages", "isDeleted")) {
                database.execSQL("ALTER TABLE messages ADD COLUMN `isDeleted` INTEGER DEFAULT 0 NOT NULL")
            }
        }
    }

    private val MIGRATION_25_26: Migration = object : Migration(25, 26) {
        public override fun migrate(database: SupportSQLiteDatabase) {
            q.a.a.a("MIGRATION_25_26")
        }
    }

    private val MIGRATION_26_27: Migration = object : Migration(26, 27) {
        public override fun migrate(database: SupportSQLiteDatabase) {
            q.a.a.a("MIGRATION_26_27")

            // numbers is dropped before profiles because numbers holds a foreign key into
            // profiles. All existing rows in both tables are lost, and both tables are rebuilt
            // empty.
            database.execSQL("DROP TABLE IF EXISTS numbers")
            database.execSQL("DROP TABLE IF EXISTS profiles")

            // The profiles table is recreated with its full column set in one statement, replacing
            // the columns added step by step earlier. id is autoincrementing, and idProfile is
            // required.
            database.execSQL(
                "CREATE TABLE IF NOT EXISTS `profiles` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `idProfile` TEXT NOT NULL, `uid` TEXT, `isLordedex` INTEGER NOT NULL, `firstName` TEXT NOT NULL, `lastName` TEXT NOT NULL, `nickname` TEXT NOT NULL, `phoneBookId` INTEGER, `phoneBookFirstName` TEXT NOT NULL, `phoneBookLastName` TEXT NOT NULL, `avatarPath` TEXT, `avatarFileId` TEXT, `isStranger` INTEGER NOT NULL, `lastOnlineTS` INTEGER NOT NULL, `isTyping` INTEGER NOT NULL)"
            )
            database.execSQL("CREATE INDEX IF NOT EXISTS `index_profiles_uid` ON `profiles` (`uid`)")
            database.execSQL("CREATE INDEX IF NOT EXISTS `index_profiles_phoneBookId` ON `profiles` (`phoneBookId`)")
            // The unique index rejects a second profile with the same idProfile. The other two
            // indexes only speed lookups by uid and phoneBookId.
            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_profiles_idProfile` ON `profiles` (`idProfile`)")


            // ON DELETE CASCADE removes a profile's numbers when the profile row is deleted, and
            // ON UPDATE CASCADE follows changes to profiles.id. Both apply only while SQLite
            // foreign key enforcement is on.
            database.execSQL(
                "CREATE TABLE IF NOT EXISTS `numbers` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `numberE164` TEXT NOT NULL, `profileId` INTEGER NOT NULL, FOREIGN KEY(`profileId`) REFERENCES `profiles`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )"
            )
            database.execSQL("CREATE INDEX IF NOT EXISTS `index_numbers_numberE164` ON `numbers` (`numberE164`)")
            database.execSQL("CREATE INDEX IF NOT EXISTS `index_numbers_profileId` ON `numbers` (`profileId`)")
        }
    }

    /**
     * For example, dropViewRequest("MessageView") yields "DROP VIEW IF EXISTS MessageView", which
     * succeeds whether or not the view exists.
     */
    private val dropViewRequest: (String) -> String = {viewName -> "DROP VIEW IF EXISTS $viewName" }
    /**
     * createViewRequest("ContactView", "SELECT ...") yields "CREATE VIEW `ContactView` AS SELECT
     * ...". Without IF NOT EXISTS it fails if the view exists, so the matching drop must run
     * first.
     */
    private val createViewRequest: (String, String) -> String = {viewName, viewRequest -> "CREATE VIEW `$viewName` AS $viewRequest"}

    // Views are dropped and recreated whenever their underlying tables change
    private val dropViewsRequests: List<String> = arrayOf(
        dropViewRequest("ConversationPagingView"),
        dropViewRequest("ConversationView"),
        dropViewRequest("ContactView"),
        dropViewRequest("RecentCallsView"),
        dropViewRequest("MessageView")
    ).asList()

    /**
     * Room compares the resulting schema with its view definitions after migrating, so these SQL
     * strings must stay in step with the view entities. In ConversationView, ContactView and
     * RecentCallsView, search_name prefers phone book names, then first and last name, then
     * nickname. For phone book first name "a" and last name "b", search_name is "A B" and
     * revert_search_name is "B A". If both phone book names are empty and firstName is "c" with an
     * empty lastName, TRIM gives "C" for both. In the group rows, IFNULL turns a missing title or
     * description into an empty string before concatenation.
     */
    private val createViewsRequests: List<String> = arrayOf(
        createViewRequest(
            "ConversationPagingView",
            "SELECT\n                *,\n                CASE WHEN groups.groupId NOT NULL THEN 1 ELSE 0 END as is_group,\n                CASE WHEN groups.groupId NOT NULL THEN groups.avatarFileId ELSE profiles.avatarFileId END as fileId\n            FROM conversations\n                LEFT JOIN profiles ON profiles.idProfile = conversations.conv_jid\n                LEFT JOIN groups ON groups.groupId = conversations.conv_jid"
        ),
        createViewRequest(
            "ConversationView",
            "SELECT\n                0 as is_group,\n                conversations.conv_jid as conv_jid,\n                conversations.lastMessageText as lastMessageText,\n                conversations.lastMessageType as lastMessageType,\n                conversations.lastMessageId as lastMessageId,\n                conversations.unreadCount as unreadCount,\n                conversations.isPinned as isPinned,\n                conversations.lastUpdateDate as lastUpdateDate,\n                conversations.`from` as `from`,\n                profiles.idProfile as idProfileOrGroup,\n                profiles.firstName as firstNameOrTitle,\n                profiles.lastName as lastNameOrDescription,\n                profiles.phoneBookFirstName as phoneBookFirstName,\n                profiles.phoneBookLastName as phoneBookLastName,\n                profiles.nickname as nickname,\n                profiles.avatarPath as avatarPath,\n                profiles.avatarFileId as fileId,\n                UPPER(CASE\n                    WHEN phoneBookFirstName != '' OR phoneBookLastName != ''\n                        THEN TRIM(phoneBookFirstName || ' ' || phoneBookLastName)\n                    WHEN firstName != '' OR lastName != ''\n                        THEN TRIM(firstName || ' ' || lastName)\n                    ELSE nickname\n                END) as search_name,\n                UPPER(CASE\n                    WHEN phoneBookFirstName != '' OR phoneBookLastName != ''\n                        THEN TRIM(phoneBookLastName || ' ' || phoneBookFirstName)\n                    WHEN firstName != '' OR lastName != ''\n                        THEN TRIM(lastName || ' ' || firstName)\n                    ELSE nickname\n                END) as revert_search_name\n            FROM profiles\n                LEFT JOIN conversations ON profiles.uid = conversations.conv_jid\n\n            UNION ALL\n\n            SELECT\n                1 as is_group,\n                conversations.conv_jid as conv_jid,\n                conversations.lastMessageText as lastMessageText,\n                conversations.lastMessageType as lastMessageType,\n                conversations.lastMessageId as lastMessageId,\n                conversations.unreadCount as unreadCount,\n                conversations.isPinned as isPinned,\n                conversations.lastUpdateDate as lastUpdateDate,\n                conversations.`from` as `from`,\n                groups.groupId as idProfileOrGroup,\n                groups.title as firstNameOrTitle,\n                groups.description as lastNameOrDescription,\n                '' as phoneBookFirstName,\n                '' as phoneBookLastName,\n                '' as nickname,\n                groups.avatarLocal as avatarPath,\n                groups.avatarFileId as fileId,\n                UPPER(TRIM( IFNULL(title, '') || ' ' || IFNULL(description, '') )) as search_name,\n                UPPER(TRIM( IFNULL(description, '') || ' ' || IFNULL(title, '') )) as revert_search_name\n            FROM groups\n                LEFT JOIN conversations ON groups.groupId = conversations.conv_jid\n                "
        ),
        createViewRequest(
            "ContactView",
            "SELECT\n                *,\n                UPPER(CASE\n                    WHEN phoneBookFirstName != '' OR phoneBookLastName != ''\n                        THEN TRIM(phoneBookFirstName || ' ' || phoneBookLastName)\n                    WHEN firstName != '' OR lastName != ''\n                        THEN TRIM(firstName || ' ' || lastName)\n                    ELSE nickname\n                END) as search_name,\n                UPPER(CASE\n                    WHEN phoneBookFirstName != '' OR phoneBookLastName != ''\n                        THEN TRIM(phoneBookLastName || ' ' || phoneBookFirstName)\n                    WHEN firstName != '' OR lastName != ''\n                        THEN TRIM(lastName || ' ' || firstName)\n                    ELSE nickname\n                END) as revert_search_name\n            FROM profiles"
        ),
        createViewRequest(
            "RecentCallsView",
            "SELECT\n            call.call_id as call_id,\n            call.status as status,\n            call.time as time,\n            call.start_time as start_time,\n            call.end_time as end_time,\n            call.is_incoming as is_incoming,\n            call.is_group_call as is_group_call,\n            profiles.idProfile as idProfileOrGroup,\n            profiles.firstName as firstNameOrTitle,\n            profiles.lastName as lastNameOrDescription,\n            profiles.phoneBookFirstName as phoneBookFirstName,\n            profiles.phoneBookLastName as phoneBookLastName,\n            profiles.nickname as nickname,\n            profiles.avatarPath as avatarPath,\n            profiles.avatarFileId as fileId,\n            UPPER(CASE\n                WHEN phoneBookFirstName != '' OR phoneBookLastName != ''\n                    THEN TRIM(phoneBookFirstName || ' ' || phoneBookLastName)\n                WHEN firstName != '' OR lastName != ''\n                        THEN TRIM(firstName || ' ' || lastName)\n                ELSE nickname\n            END) as search_name,\n            UPPER(CASE\n                WHEN phoneBookFirstName != '' OR phoneBookLastName != ''\n                    THEN TRIM(phoneBookLastName || ' ' || phoneBookFirstName)\n                WHEN firstName != '' OR lastName != ''\n                    THEN TRIM(lastName || ' ' || firstName)\n                ELSE nickname\n            END) as revert_search_name,\n            profiles.isLordedex as isLordedex,\n            0 as isDeleted\n            FROM profiles\n            LEFT JOIN calls as call ON profiles.idProfile = call.e164number\n            GROUP BY call.e164number\n\n            UNION ALL\n\n            SELECT\n            call.call_id as call_id,\n            call.status as status,\n            call.time as time,\n            call.start_time as start_time,\n            call.end_time as end_time,\n            call.is_incoming as is_incoming,\n            call.is_group_call as is_group_call,\n            groups.groupId as idProfileOrGroup,\n            groups.title as firstNameOrTitle,\n            '' as lastNameOrDescription,\n            '' as phoneBookFirstName,\n            '' as phoneBookLastName,\n            '' as nickname,\n            groups.avatarLocal as avatarPath,\n            groups.avatarFileId as fileId,\n            UPPER(TRIM( IFNULL(title, '') || ' ' || IFNULL(description, '') )) as search_name,\n            UPPER(TRIM( IFNULL(description, '') || ' ' || IFNULL(title, '') )) as revert_search_name,\n            1 as isLordedex,\n            IFNULL(groups.isDeleted, 1) as isDeleted\n            FROM calls as call\n            INNER JOIN groups ON groups.groupId = call.e164number\n            GROUP BY call.e164number\n        "
        ),
        createViewRequest(
            "MessageView",
            "SELECT\n                messages.*,\n\n                messages_source.msgId as source_id,\n                messages_source.type as source_type,\n                messages_source.msg_from as source_msg_from,\n                messages_source.message_text as source_message_text,\n                messages_source.msg_info as source_msg_info,\n\n                files_source.fileLocalPath as source_file_local_path,\n                files_source.previewBase64 as source_file_base_64,\n                files_source.fileId as source_file_id,\n\n                files.fileId as file_id,\n                files.fileType as file_type,\n                files.fileName as file_name,\n                files.fileSize as file_size,\n                files.fileLocalPath as file_local_path,\n                files.fileRemotePath as file_remote_path,\n                files.isDownloaded as file_is_downloaded\n\n            FROM messages\n                LEFT JOIN messages as messages_source ON messages.msgIdToReply = messages_source.msgId\n                LEFT JOIN files as files_source ON files_source.msgId = messages_source.msgId\n                LEFT JOIN files ON files.msgId = messages.msgId"
        )
    ).asList()

    /**
     * The list order keeps every drop ahead of every create, so no CREATE VIEW meets an existing
     * view of the same name.
     */
    private val MIGRATION_27_28: Migration = object : Migration(27, 28) {
        public override fun migrate(database: SupportSQLiteDatabase) {
            q.a.a.a("MIGRATION_27_28")
            dropViewsRequests.forEach { database.execSQL(it) }
            createViewsRequests.forEach { database.execSQL(it) }
        }
    }

    /**
     * The new profiles column is added first, so the rebuilt views, several of which select
     * profiles columns, are created against the changed table.
     */
    private val MIGRATION_28_29: Migration = object : Migration(28, 29) {
        public override fun migrate(database: SupportSQLiteDatabase) {
            q.a.a.a("MIGRATION_28_29")

            // Existing profiles get isBlocked 0 from the default.
            database.execSQL("ALTER TABLE profiles ADD COLUMN `isBlocked` INTEGER DEFAULT 0 NOT NULL")

            dropViewsRequests.forEach { database.execSQL(it) }
            createViewsRequests.forEach { database.execSQL(it) }
        }
    }

    // Checks the table's column set, so a migration can skip an already existing column
    private fun columnNotExist(db: SupportSQLiteDatabase, tableName: String?, columnName: String?): Boolean {
        // The query selects the whole table, but only the cursor's column names are used. A table
        // name that does not exist makes the query throw instead of returning true.
        val c = db.query("Select * from $tableName")
        // getColumnIndex returns -1 when no column has that name. For example, on a calls table
        // that already has is_group_call, idx is 0 or more, the function returns false, and the
        // caller skips its ALTER TABLE.
        val idx = c.getColumnIndex(columnName)
        // The cursor is closed before returning, so no open query is left behind while the
        // migration runs its next statement.
        c.close()
        return idx == -1
    }




    /**
     * Each call builds a new array over the same Migration objects. Room chains them by start and
     * end version to go from any stored version up to 29, so removing one step breaks upgrades
     * from every version before it.
     */
    fun getMigrations(): Array<Migration> {
        return arrayOf<Migration>(
            MIGRATION_1_2,
            MIGRATION_2_3,
            MIGRATION_3_4,
            MIGRATION_4_5,
            MIGRATION_5_6,
            MIGRATION_6_7,
            MIGRATION_7_8,
            MIGRATION_8_9,
            MIGRATION_9_10,
            MIGRATION_10_11,
            MIGRATION_11_12,
            MIGRATION_12_13,
            MIGRATION_13_14,
            MIGRATION_14_15,
            MIGRATION_15_16,
            MIGRATION_16_17,
            MIGRATION_17_18,
            MIGRATION_18_19,
            MIGRATION_19_20,
            MIGRATION_20_21,
            MIGRATION_21_22,
            MIGRATION_22_23,
            MIGRATION_23_24,
            MIGRATION_24_25,
            MIGRATION_25_26,
            MIGRATION_26_27,
            MIGRATION_27_28,
            MIGRATION_28_29
        )
    }
}
