/*
 * Builds the Room Migration steps that upgrade the app's SQLite schema one version at a time, and
 * hands them to Room in order through getMigrations. Most steps run plain execSQL statements: they
 * add columns, indexes or tables, rebuild the channels table, or empty channel data. The steps
 * that add a column that may already be present first check with columnNotExist, so running them
 * does not fail on a duplicate column. Steps 41→42 and 42→43 share the two view lists built when
 * the factory is constructed; execAllRequest runs all the drops and then all the creates. The
 * injected DataClientApi provider is used only in step 40→41, and the NotificationManagerCompat
 * only in step 41→42.
 */
package me.lordedex.core.utils.data.models.db

import android.database.Cursor
import androidx.core.app.NotificationManagerCompat
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import logging.Logger
import me.lordedex.core.utils.data.ChannelCategory2
import me.lordedex.core.utils.data.DataClientApi
import me.lordedex.core.utils.data.models.db.util.ChannelMessagesMigrationHelper
import javax.inject.Provider

/**
 * Builds the Room Migration steps that take the database from version 1 to 43, one version per
 * step.
 */
class LordedexDatabaseMigrationsFactory(
    private val dataClientApi: Provider<DataClientApi>,
    private val notificationManager: NotificationManagerCompat
) {

    /**
     * One DROP VIEW IF EXISTS per view in createViewsRequests. IF EXISTS lets the drop pass on a
     * database that does not have the view yet. A view added to createViewsRequests needs a
     * matching entry here, because its CREATE VIEW has no IF NOT EXISTS and would throw on the
     * next run of execAllRequest.
     */
    private val dropViewsRequests = listOf(
        dropViewRequest("ConversationPagingView"),
        dropViewRequest("ConversationView"),
        dropViewRequest("ContactView"),
        dropViewRequest("RecentCallsView"),
        dropViewRequest("MessageView"),
    )

    /**
     * Five CREATE VIEW statements that read only tables, never other views, so their creation
     * order does not matter. In ConversationView, ContactView and RecentCallsView, search_name
     * uses the phone-book name first, then first/last name, then nickname, uppercased;
     * revert_search_name swaps the order. Example: empty phone-book names, firstName 'ann',
     * lastName 'lee' give 'ANN LEE' and 'LEE ANN'. In RecentCallsView, MAX(call.time) with GROUP
     * BY makes SQLite take the other bare call columns from the latest call in each group. In
     * MessageView, gifs are joined on the replied-to msgId when msgIdToReply is set and non-empty,
     * and on the message's own msgId otherwise.
     */
    private val createViewsRequests = listOf(
        createViewRequest(
            "ConversationPagingView",
            "SELECT\n" +
                    "                *,\n" +
                    "                CASE WHEN groups.groupId NOT NULL THEN 1 ELSE 0 END as is_group,\n" +
                    "                CASE WHEN groups.groupId NOT NULL THEN groups.avatarFileId ELSE profiles.avatarFileId END as fileId\n" +
                    "            FROM conversations\n" +
                    "                LEFT JOIN profiles ON profiles.idProfile = conversations.conv_jid\n" +
                    "                LEFT JOIN groups ON groups.groupId = conversations.conv_jid"
        ),
        createViewRequest(
            "ConversationView",
            "SELECT\n" +
                    "                0 as is_group,\n" +
                    "                conversations.conv_jid as conv_jid,\n" +
                    "                conversations.lastMessageText as lastMessageText,\n" +
                    "                conversations.lastMessageType as lastMessageType,\n" +
                    "                conversations.lastMessageId as lastMessageId,\n" +
                    "                conversations.unreadCount as unreadCount,\n" +
                    "                conversations.isPinned as isPinned,\n" +
                    "                conversations.lastUpdateDate as lastUpdateDate,\n" +
                    "                conversations.`from` as `from`,\n" +
                    "                conversations.draftMessage as draftMessage,\n" +
                    "                profiles.idProfile as idProfileOrGroup,\n" +
                    "                profiles.firstName as firstNameOrTitle,\n" +
                    "                profiles.lastName as lastNameOrDescription,\n" +
                    "                profiles.phoneBookFirstName as phoneBookFirstName,\n" +
                    "                profiles.phoneBookLastName as phoneBookLastName,\n" +
                    "                profiles.nickname as nickname,\n" +
                    "                profiles.avatarPath as avatarPath,\n" +
                    "                profiles.avatarFileId as fileId,\n" +
                    "                UPPER(CASE\n" +
                    "                    WHEN phoneBookFirstName != '' OR phoneBookLastName != ''\n" +
                    "                        THEN TRIM(phoneBookFirstName || ' ' || phoneBookLastName)\n" +
                    "                    WHEN firstName != '' OR lastName != ''\n" +
                    "                        THEN TRIM(firstName || ' ' || lastName)\n" +
                    "                    ELSE nickname\n" +
                    "                END) as search_name,\n" +
                    "                UPPER(CASE\n" +
                    "                    WHEN phoneBookFirstName != '' OR phoneBookLastName != ''\n" +
                    "                        THEN TRIM(phoneBookLastName || ' ' || phoneBookFirstName)\n" +
                    "                    WHEN firstName != '' OR lastName != ''\n" +
                    "                        THEN TRIM(lastName || ' ' || firstName)\n" +
                    "                    ELSE nickname\n" +
                    "                END) as revert_search_name\n" +
                    "            FROM profiles\n" +
                    "                LEFT JOIN conversations ON profiles.uid = conversations.conv_jid\n" +
                    "\n" +
                    "            UNION ALL\n" +
                    "\n" +
                    "            SELECT\n" +
                    "                1 as is_group,\n" +
                    "                conversations.conv_jid as conv_jid,\n" +
                    "                conversations.lastMessageText as lastMessageText,\n" +
                    "                conversations.lastMessageType as lastMessageType,\n" +
                    "                conversations.lastMessageId as lastMessageId,\n" +
                    "                conversations.unreadCount as unreadCount,\n" +
                    "                conversations.isPinned as isPinned,\n" +
                    "                conversations.lastUpdateDate as lastUpdateDate,\n" +
                    "                conversations.`from` as `from`,\n" +
                    "                conversations.draftMessage as draftMessage,\n" +
                    "                groups.groupId as idProfileOrGroup,\n" +
                    "                groups.title as firstNameOrTitle,\n" +
                    "                groups.description as lastNameOrDescription,\n" +
                    "                '' as phoneBookFirstName,\n" +
                    "                '' as phoneBookLastName,\n" +
                    "                '' as nickname,\n" +
                    "                groups.avatarLocal as avatarPath,\n" +
                    "                groups.avatarFileId as fileId,\n" +
                    "                UPPER(TRIM( IFNULL(title, '') || ' ' || IFNULL(description, '') )) as search_name,\n" +
                    "                UPPER(TRIM( IFNULL(description, '') || ' ' || IFNULL(title, '') )) as revert_search_name\n" +
                    "            FROM groups\n" +
                    "                LEFT JOIN conversations ON groups.groupId = conversations.conv_jid \n" +
                    "            WHERE groups.isDeleted = 0  \n" +
                    "                "
        ),
        createViewRequest(
            "ContactView",
            "SELECT\n" +
                    "                *,\n" +
                    "                UPPER(CASE\n" +
                    "                    WHEN phoneBookFirstName != '' OR phoneBookLastName != ''\n" +
                    "                        THEN TRIM(phoneBookFirstName || ' ' || phoneBookLastName)\n" +
                    "                    WHEN firstName != '' OR lastName != ''\n" +
                    "                        THEN TRIM(firstName || ' ' || lastName)\n" +
                    "                    ELSE nickname\n" +
                    "                END) as search_name,\n" +
                    "                UPPER(CASE\n" +
                    "                    WHEN phoneBookFirstName != '' OR phoneBookLastName != ''\n" +
                    "                        THEN TRIM(phoneBookLastName || ' ' || phoneBookFirstName)\n" +
                    "                    WHEN firstName != '' OR lastName != ''\n" +
                    "                        THEN TRIM(lastName || ' ' || firstName)\n" +
                    "                    ELSE nickname\n" +
                    "                END) as revert_search_name\n" +
                    "            FROM profiles"
        ),
        createViewRequest(
            "RecentCallsView",
            "SELECT\n" +
                    "            call.call_id as call_id,\n" +
                    "            call.status as status,\n" +
                    "            MAX(call.time) as time,\n" +
                    "            call.start_time as start_time,\n" +
                    "            call.end_time as end_time,\n" +
                    "            call.is_incoming as is_incoming,\n" +
                    "            call.is_group_call as is_group_call,\n" +
                    "            call.is_voip as is_voip,\n" +
                    "            profiles.idProfile as idProfileOrGroup,\n" +
                    "            profiles.firstName as firstNameOrTitle,\n" +
                    "            profiles.lastName as lastNameOrDescription,\n" +
                    "            profiles.phoneBookFirstName as phoneBookFirstName,\n" +
                    "            profiles.phoneBookLastName as phoneBookLastName,\n" +
                    "            profiles.nickname as nickname,\n" +
                    "            profiles.avatarPath as avatarPath,\n" +
                    "            profiles.avatarFileId as fileId,\n" +
                    "            UPPER(CASE\n" +
                    "                WHEN phoneBookFirstName != '' OR phoneBookLastName != ''\n" +
                    "                    THEN TRIM(phoneBookFirstName || ' ' || phoneBookLastName)\n" +
                    "                WHEN firstName != '' OR lastName != ''\n" +
                    "                        THEN TRIM(firstName || ' ' || lastName)\n" +
                    "                ELSE nickname\n" +
                    "            END) as search_name,\n" +
                    "            UPPER(CASE\n" +
                    "                WHEN phoneBookFirstName != '' OR phoneBookLastName != ''\n" +
                    "                    THEN TRIM(phoneBookLastName || ' ' || phoneBookFirstName)\n" +
                    "                WHEN firstName != '' OR lastName != ''\n" +
                    "                    THEN TRIM(lastName || ' ' || firstName)\n" +
                    "                ELSE nickname\n" +
                    "            END) as revert_search_name,\n" +
                    "            profiles.isLordedex as isLordedex,\n" +
                    "            0 as isDeleted\n" +
                    "            FROM profiles\n" +
                    "            LEFT JOIN calls as call ON profiles.idProfile = call.e164number\n" +
                    "            GROUP BY profiles.idProfile\n" +
                    "\n" +
                    "            UNION ALL\n" +
                    "\n" +
                    "            SELECT\n" +
                    "            call.call_id as call_id,\n" +
                    "            call.status as status,\n" +
                    "            MAX(call.time) as time,\n" +
                    "            call.start_time as start_time,\n" +
                    "            call.end_time as end_time,\n" +
                    "            call.is_incoming as is_incoming,\n" +
                    "            call.is_group_call as is_group_call,\n" +
                    "            call.is_voip as is_voip,\n" +
                    "            groups.groupId as idProfileOrGroup,\n" +
                    "            groups.title as firstNameOrTitle,\n" +
                    "            '' as lastNameOrDescription,\n" +
                    "            '' as phoneBookFirstName,\n" +
                    "            '' as phoneBookLastName,\n" +
                    "            '' as nickname,\n" +
                    "            groups.avatarLocal as avatarPath,\n" +
                    "            groups.avatarFileId as fileId,\n" +
                    "            UPPER(TRIM( IFNULL(title, '') || ' ' || IFNULL(description, '') )) as search_name,\n" +
                    "            UPPER(TRIM( IFNULL(description, '') || ' ' || IFNULL(title, '') )) as revert_search_name,\n" +
                    "            1 as isLordedex,\n" +
                    "            IFNULL(groups.isDeleted, 1) as isDeleted\n" +
                    "            FROM calls as call\n" +
                    "            INNER JOIN groups ON groups.groupId = call.e164number\n" +
                    "            GROUP BY call.e164number\n" +
                    "        "
        ),
        createViewRequest(
            "MessageView",
            "SELECT\n" +
                    "                messages.*,\n" +
                    "\n" +
                    "                messages_source.msgId as source_id,\n" +
                    "                messages_source.type as source_type,\n" +
                    "                messages_source.msg_from as source_msg_from,\n" +
                    "                messages_source.message_text as source_message_text,\n" +
                    "                messages_source.msg_info as source_msg_info,\n" +
                    "\n" +
                    "                files_source.fileLocalPath as source_file_local_path,\n" +
                    "                files_source.previewBase64 as source_file_base_64,\n" +
                    "                files_source.fileId as source_file_id,\n" +
                    "\n" +
                    "                files.fileId as file_id,\n" +
                    "                files.fileType as file_type,\n" +
                    "                files.fileName as file_name,\n" +
                    "                files.fileSize as file_size,\n" +
                    "                files.fileLocalPath as file_local_path,\n" +
                    "                files.fileRemotePath as file_remote_path,\n" +
                    "                files.isDownloaded as file_is_downloaded,\n" +
                    "                \n" +
                    "                gifs.id as gif_id,\n" +
                    "                gifs.url as gif_url,\n" +
                    "                gifs.preview as gif_preview,\n" +
                    "                gifs.width as gif_width,\n" +
                    "                gifs.height as gif_height\n" +
                    "\n" +
                    "            FROM messages\n" +
                    "                LEFT JOIN messages as messages_source ON messages.msgIdToReply = messages_source.msgId\n" +
                    "                LEFT JOIN files as files_source ON files_source.msgId = messages_source.msgId\n" +
                    "                LEFT JOIN files ON files.msgId = messages.msgId\n" +
                    "                LEFT JOIN gifs ON gifs.msgId =CASE WHEN messages.msgIdToReply IS NULL OR messages.msgIdToReply == '' THEN messages.msgId ELSE messages.msgIdToReply END\n" +
                    "                "
        )
    )

    /**
     * Only logs, so a version-1 database is marked as version 2 with its tables unchanged. The
     * same holds for each later step whose body is just the log call.
     */
    private val MIGRATION_1_2: Migration = object : Migration(1, 2) {
        override fun migrate(database: SupportSQLiteDatabase) {
            Logger.d("MIGRATION_1_2")
        }
    }

    private val MIGRATION_2_3: Migration = object : Migration(2, 3) {
        override fun migrate(database: SupportSQLiteDatabase) {
            Logger.d("MIGRATION_2_3")
        }
    }

    private val MIGRATION_3_4: Migration = object : Migration(3, 4) {
        override fun migrate(database: SupportSQLiteDatabase) {
            Logger.d("MIGRATION_3_4")
        }
    }

    private val MIGRATION_4_5: Migration = object : Migration(4, 5) {
        override fun migrate(database: SupportSQLiteDatabase) {
            Logger.d("MIGRATION_4_5")

            // SQLite accepts ADD COLUMN with NOT NULL only when there is a non-null DEFAULT, so
            // existing channel rows get unreadCount 0.
            database.execSQL("ALTER TABLE channels ADD COLUMN `unreadCount` INTEGER DEFAULT 0 NOT NULL")
        }
    }

    private val MIGRATION_5_6: Migration = object : Migration(5, 6) {
        override fun migrate(database: SupportSQLiteDatabase) {
            Logger.d("MIGRATION_5_6")

            // Existing channels get fromTop 0. The column is copied into the rebuilt channels
            // table in step 39→40.
            database.execSQL("ALTER TABLE channels ADD COLUMN `fromTop` INTEGER DEFAULT 0 NOT NULL")
        }
    }

    private val MIGRATION_6_7: Migration = object : Migration(6, 7) {
        override fun migrate(database: SupportSQLiteDatabase) {
            Logger.d("MIGRATION_6_7")

            database.execSQL("ALTER TABLE messages ADD COLUMN `serverDelivered` INTEGER DEFAULT 0 NOT NULL")
        }
    }

    private val MIGRATION_7_8: Migration = object : Migration(7, 8) {
        override fun migrate(database: SupportSQLiteDatabase) {
            Logger.d("MIGRATION_7_8")

            database.execSQL("ALTER TABLE channels ADD COLUMN `isPinned` INTEGER DEFAULT 0 NOT NULL")
        }
    }

    private val MIGRATION_8_9: Migration = object : Migration(8, 9) {
        override fun migrate(database: SupportSQLiteDatabase) {
            Logger.d("MIGRATION_8_9")

            // Created here as muteTS. Step 39→40 reads it as muteTs, which works because SQLite
            // matches column names without regard to case.
            database.execSQL("ALTER TABLE channels ADD COLUMN `muteTS` INTEGER DEFAULT 0 NOT NULL")
            database.execSQL("ALTER TABLE channels ADD COLUMN `muteValue` INTEGER DEFAULT 0 NOT NULL")
        }
    }

    private val MIGRATION_9_10: Migration = object : Migration(9, 10) {
        override fun migrate(database: SupportSQLiteDatabase) {
            Logger.d("MIGRATION_9_10")
            // No NOT NULL here, so existing profiles keep NULL until a value is written.
            database.execSQL("ALTER TABLE profiles ADD COLUMN `avatarFileId` TEXT DEFAULT NULL")
        }
    }

    private val MIGRATION_10_11: Migration = object : Migration(10, 11) {
        override fun migrate(database: SupportSQLiteDatabase) {
            Logger.d("MIGRATION_10_11")

            // isEdited goes into both messages and channels_messages. channels_messages lasts only
            // until step 20→21 drops it.
            database.execSQL("ALTER TABLE messages ADD COLUMN `isEdited` INTEGER DEFAULT 0 NOT NULL")
            database.execSQL("ALTER TABLE channels_messages ADD COLUMN `isEdited` INTEGER DEFAULT 0 NOT NULL")

            // Step 17→18 adds this same column again, but only after checking that it is absent.
            // That way a database that did not get it here still ends up with it.
            database.execSQL("ALTER TABLE calls ADD COLUMN `is_group_call` INTEGER DEFAULT 0 NOT NULL")
        }
    }

    private val MIGRATION_11_12: Migration = object : Migration(11, 12) {
        override fun migrate(database: SupportSQLiteDatabase) {
            Logger.d("MIGRATION_11_12")
        }
    }

    private val MIGRATION_12_13: Migration = object : Migration(12, 13) {
        override fun migrate(database: SupportSQLiteDatabase) {
            Logger.d("MIGRATION_12_13")
        }
    }

    private val MIGRATION_13_14: Migration = object : Migration(13, 14) {
        override fun migrate(database: SupportSQLiteDatabase) {
            Logger.d("MIGRATION_13_14")
        }
    }

    private val MIGRATION_14_15: Migration = object : Migration(14, 15) {
        override fun migrate(database: SupportSQLiteDatabase) {
            Logger.d("MIGRATION_14_15")
            // Existing categories get priority -1 rather than 0.
            database.execSQL("ALTER TABLE categories ADD COLUMN `priority` INTEGER DEFAULT -1 NOT NULL")
        }
    }

    private val MIGRATION_15_16: Migration = object : Migration(15, 16) {
        override fun migrate(database: SupportSQLiteDatabase) {
            Logger.d("MIGRATION_15_16")
        }
    }

    private val MIGRATION_16_17: Migration = object : Migration(16, 17) {
        override fun migrate(database: SupportSQLiteDatabase) {
            Logger.d("MIGRATION_16_17")

            // IF EXISTS lets these drops pass whether or not the old msgId indexes were ever
            // created.
            database.execSQL("DROP INDEX IF EXISTS index_messages_msgId")
            database.execSQL("DROP INDEX IF EXISTS index_channels_messages_msgId")
            // These CREATE INDEX statements have no IF NOT EXISTS, so they need both indexes to be
            // absent at version 16, or the step throws.
            database.execSQL("CREATE INDEX index_files_msgId ON files(msgId)")
            database.execSQL("CREATE INDEX index_messages_chat_with ON messages(chat_with)")
        }
    }

    private val MIGRATION_17_18: Migration = object : Migration(17, 18) {
        override fun migrate(database: SupportSQLiteDatabase) {
            Logger.d("MIGRATION_17_18")

            // SQLite rejects ADD COLUMN for a name already present, and version 10→11 has already
            // added is_group_call. The check lets this step pass on databases with or without the
            // column.
            if (columnNotExist(database, "calls", "is_group_call")) {
                database.execSQL("ALTER TABLE calls ADD COLUMN `is_group_call` INTEGER DEFAULT 0 NOT NULL")
            }
        }
    }

    private val MIGRATION_18_19: Migration = object : Migration(18, 19) {
        override fun migrate(database: SupportSQLiteDatabase) {
            Logger.d("MIGRATION_18_19")

            // The composite key (type, source_id) allows one sync row per pair. message_id is the
            // only nullable column.
            database.execSQL("CREATE TABLE IF NOT EXISTS `last_sync_data` (`type` INTEGER NOT NULL, `source_id` TEXT NOT NULL, `message_id` TEXT, `sync_ts` INTEGER NOT NULL, PRIMARY KEY(`type`, `source_id`))")
        }
    }

    private val MIGRATION_19_20: Migration = object : Migration(19, 20) {
        override fun migrate(database: SupportSQLiteDatabase) {
            Logger.d("MIGRATION_19_20")

            // IF EXISTS keeps this step from failing when purchases was never created.
            database.execSQL("DROP TABLE IF EXISTS `purchases`")
        }
    }

    private val MIGRATION_20_21: Migration = object : Migration(20, 21) {
        override fun migrate(database: SupportSQLiteDatabase) {
            Logger.d("MIGRATION_20_21")

            // The four counter columns are added to messages before the helper runs, so the helper
            // sees the table in its new shape.
            database.execSQL("ALTER TABLE messages ADD COLUMN  `likeState` INTEGER DEFAULT 0 NOT NULL")
            database.execSQL("ALTER TABLE messages ADD COLUMN  `likes` BIGINT DEFAULT 0 NOT NULL")
            database.execSQL("ALTER TABLE messages ADD COLUMN  `dislikes` BIGINT DEFAULT 0 NOT NULL")
            database.execSQL("ALTER TABLE messages ADD COLUMN  `views` BIGINT DEFAULT 0 NOT NULL")
            // channels_messages is dropped only after the helper has run on the same database
            // handle. Moving the drop before it would take the table away while the helper runs.
            ChannelMessagesMigrationHelper(database).doWork()
            database.execSQL("DROP TABLE IF EXISTS channels_messages")
        }
    }

    private val MIGRATION_21_22: Migration = object : Migration(21, 22) {
        override fun migrate(database: SupportSQLiteDatabase) {
            Logger.d("MIGRATION_21_22")

            // The same existence-check pattern as step 17→18: the column is added only when a
            // SELECT * over sticker_packs does not show it.
            if (columnNotExist(database, "sticker_packs", "countOfStickers")) {
                database.execSQL("ALTER TABLE sticker_packs ADD COLUMN `countOfStickers` INTEGER DEFAULT 0 NOT NULL")
            }
        }
    }

    private val MIGRATION_22_23: Migration = object : Migration(22, 23) {
        override fun migrate(database: SupportSQLiteDatabase) {
            Logger.d("MIGRATION_22_23")

            // Existing groups get isDeleted 0. ConversationView keeps only groups with isDeleted =
            // 0, so existing groups stay visible there.
            if (columnNotExist(database, "groups", "isDeleted")) {
                database.execSQL("ALTER TABLE groups ADD COLUMN `isDeleted` INTEGER  DEFAULT 0 NOT NULL")
            }
        }
    }

    private val MIGRATION_23_24: Migration = object : Migration(23, 24) {
        override fun migrate(database: SupportSQLiteDatabase) {
            Logger.d("MIGRATION_23_24")

            // Nullable with a NULL default, so existing conversations keep NULL in sourceMsgInfo.
            if (columnNotExist(database, "conversations", "sourceMsgInfo")) {
                database.execSQL("ALTER TABLE conversations ADD COLUMN `sourceMsgInfo` TEXT DEFAULT NULL")
            }
        }
    }

    private val MIGRATION_24_25: Migration = object : Migration(24, 25) {
        override fun migrate(database: SupportSQLiteDatabase) {
            Logger.d("MIGRATION_24_25")

            if (columnNotExist(database, "messages", "isDeleted")) {
                database.execSQL("ALTER TABLE messages ADD COLUMN `isDeleted` INTEGER DEFAULT 0 NOT NULL")
            }
        }
    }

    private val MIGRATION_25_26: Migration = object : Migration(25, 26) {
        override fun migrate(database: SupportSQLiteDatabase) {
            Logger.d("MIGRATION_25_26")
        }
    }

    private val MIGRATION_26_27: Migration = object : Migration(26, 27) {
        override fun migrate(database: SupportSQLiteDatabase) {
            Logger.d("MIGRATION_26_27")

            // numbers has a foreign key to profiles, so it is dropped before profiles and created
            // again only after the new profiles table exists.
            database.execSQL("DROP TABLE IF EXISTS numbers")

            // Dropping profiles throws away every stored profile row; this step copies none of
            // them over.
            database.execSQL("DROP TABLE IF EXISTS profiles")

            // id becomes an autoincrement key, and idProfile is kept as a separate text column
            // with its own unique index.
            database.execSQL("CREATE TABLE IF NOT EXISTS `profiles` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `idProfile` TEXT NOT NULL, `uid` TEXT, `isLordedex` INTEGER NOT NULL, `firstName` TEXT NOT NULL, `lastName` TEXT NOT NULL, `nickname` TEXT NOT NULL, `phoneBookId` INTEGER, `phoneBookFirstName` TEXT NOT NULL, `phoneBookLastName` TEXT NOT NULL, `avatarPath` TEXT, `avatarFileId` TEXT, `isStranger` INTEGER NOT NULL, `lastOnlineTS` INTEGER NOT NULL, `isTyping` INTEGER NOT NULL)")
            database.execSQL("CREATE INDEX IF NOT EXISTS `index_profiles_uid` ON `profiles` (`uid`)")
            database.execSQL("CREATE INDEX IF NOT EXISTS `index_profiles_phoneBookId` ON `profiles` (`phoneBookId`)")
            // The unique index makes any insert of a second row with the same idProfile fail.
            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_profiles_idProfile` ON `profiles` (`idProfile`)")

            // ON DELETE CASCADE removes a profile's numbers rows when that profile row is deleted,
            // and ON UPDATE CASCADE follows changes to profiles.id.
            database.execSQL("CREATE TABLE IF NOT EXISTS `numbers` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `numberE164` TEXT NOT NULL, `profileId` INTEGER NOT NULL, FOREIGN KEY(`profileId`) REFERENCES `profiles`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )")
            database.execSQL("CREATE INDEX IF NOT EXISTS `index_numbers_numberE164` ON `numbers` (`numberE164`)")
            database.execSQL("CREATE INDEX IF NOT EXISTS `index_numbers_profileId` ON `numbers` (`profileId`)")
        }
    }

    private val MIGRATION_27_28: Migration = object : Migration(27, 28) {
        override fun migrate(database: SupportSQLiteDatabase) {
            Logger.d("MIGRATION_27_28")
        }
    }

    private val MIGRATION_28_29: Migration = object : Migration(28, 29) {
        override fun migrate(database: SupportSQLiteDatabase) {
            Logger.d("MIGRATION_28_29")

            // Existing profiles get isBlocked 0.
            database.execSQL("ALTER TABLE profiles ADD COLUMN `isBlocked` INTEGER DEFAULT 0 NOT NULL")
        }
    }

    private val MIGRATION_29_30: Migration = object : Migration(29, 30) {
        override fun migrate(database: SupportSQLiteDatabase) {
            Logger.d("MIGRATION_29_30")
        }
    }

    private val MIGRATION_30_31: Migration = object : Migration(30, 31) {
        override fun migrate(database: SupportSQLiteDatabase) {
            Logger.d("MIGRATION_30_31")
        }
    }

    private val MIGRATION_31_32: Migration = object : Migration(31, 32) {
        override fun migrate(database: SupportSQLiteDatabase) {
            Logger.d("MIGRATION_31_32")

            // draftMessage is selected by ConversationView, so it must exist before step 41→42
            // creates that view.
            if (columnNotExist(database, "conversations", "draftMessage")) {
                database.execSQL("ALTER TABLE conversations ADD COLUMN `draftMessage` TEXT DEFAULT NULL")
            }
        }
    }

    private val MIGRATION_32_33: Migration = object : Migration(32, 33) {
        override fun migrate(database: SupportSQLiteDatabase) {
            Logger.d("MIGRATION_32_33")

            // The key (id, msgId) lets the same gif id be stored once per message. MessageView
            // joins gifs on msgId.
            database.execSQL("CREATE TABLE IF NOT EXISTS `gifs` (`id` TEXT NOT NULL, `msgId` TEXT NOT NULL, `next` TEXT, `created` REAL, `url` TEXT NOT NULL, `preview` TEXT NOT NULL, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, `size` INTEGER , PRIMARY KEY(`id`, `msgId`))")
        }
    }

    private val MIGRATION_33_34: Migration = object : Migration(33, 34) {
        override fun migrate(database: SupportSQLiteDatabase) {
            Logger.d("MIGRATION_32_33")

            // Guarded the same way as the conversations column in step 31→32. Step 39→40 copies
            // channels.draftMessage into the rebuilt table.
            if (columnNotExist(database, "channels", "draftMessage")) {
                database.execSQL("ALTER TABLE channels ADD COLUMN `draftMessage` TEXT DEFAULT NULL")
            }
        }
    }

    private val MIGRATION_34_35: Migration = object : Migration(34, 35) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // The label is built from the Migration's own startVersion and endVersion, here giving
            // "MIGRATION_34_35".
            Logger.d("MIGRATION_${this.startVersion}_${this.endVersion}")

            // tag is the primary key, so a second row with the same tag is rejected.
            database.execSQL("CREATE TABLE IF NOT EXISTS `gif_category` (`tag` TEXT PRIMARY KEY NOT NULL, `name` TEXT NOT NULL)")
        }
    }

    private val MIGRATION_35_36: Migration = object : Migration(35, 36) {
        override fun migrate(database: SupportSQLiteDatabase) {
            Logger.d("MIGRATION_${this.startVersion}_${this.endVersion}")

            // is_voip is selected by RecentCallsView, so it has to exist before the views are
            // created in step 41→42.
            if (columnNotExist(database, "calls", "is_voip")) {
                database.execSQL("ALTER TABLE calls ADD COLUMN `is_voip` INTEGER DEFAULT 0 NOT NULL")
            }
        }
    }

    private val MIGRATION_36_37: Migration = object : Migration(36, 37) {
        override fun migrate(database: SupportSQLiteDatabase) {
            Logger.d("MIGRATION_${this.startVersion}_${this.endVersion}")

            // Existing profiles get isInMyContactList 0.
            if (columnNotExist(database, "profiles", "isInMyContactList")) {
                database.execSQL("ALTER TABLE profiles ADD COLUMN `isInMyContactList` INTEGER DEFAULT 0 NOT NULL")
            }
        }
    }

    private val MIGRATION_37_38: Migration = object : Migration(37, 38) {
        override fun migrate(database: SupportSQLiteDatabase) {
            Logger.d("MIGRATION_${this.startVersion}_${this.endVersion}")
        }
    }

    private val MIGRATION_38_39: Migration = object : Migration(38, 39) {
        override fun migrate(database: SupportSQLiteDatabase) {
            Logger.d("MIGRATION_${this.startVersion}_${this.endVersion}")
        }
    }

    private val MIGRATION_39_40: Migration = object : Migration(39, 40) {
        override fun migrate(database: SupportSQLiteDatabase) {
            Logger.d("MIGRATION_${this.startVersion}_${this.endVersion}")
            // subcategoryId is NOT NULL with no default, which ADD COLUMN cannot add. The table is
            // therefore rebuilt: a new table is created, filled, and swapped in. There is no IF
            // NOT EXISTS, so channels_new must not exist before this step.
            database.execSQL("CREATE TABLE `channels_new` (`channelId` TEXT NOT NULL, `name` TEXT NOT NULL, `category` INTEGER NOT NULL, `subcategoryId` INTEGER NOT NULL, `description` TEXT NOT NULL, `channelPublicLink` TEXT, `channelPrivateLink` TEXT, `subscribersCount` INTEGER NOT NULL, `isOwner` INTEGER NOT NULL, `lastUpdatedTS` INTEGER NOT NULL, `icon` TEXT, `fileIdUrl` TEXT, `isMember` INTEGER NOT NULL, `isAdmin` INTEGER NOT NULL, `isMine` INTEGER NOT NULL, `isPinned` INTEGER NOT NULL, `muteTs` INTEGER NOT NULL DEFAULT 0, `muteValue` INTEGER NOT NULL DEFAULT 0, `callToOwnerEnabled` INTEGER NOT NULL, `chatWithOwnerEnabled` INTEGER NOT NULL, `unreadCount` INTEGER NOT NULL DEFAULT 0, `fromTop` INTEGER NOT NULL DEFAULT 0, `draftMessage` TEXT, PRIMARY KEY(`channelId`))")

            // The INSERT and SELECT lists match by position: the leading -1 fills subcategoryId,
            // so every copied channel starts with subcategoryId -1. The other columns are copied
            // unchanged.
            database.execSQL(
                "INSERT INTO channels_new (subcategoryId, channelId, name, category, description, channelPublicLink, channelPrivateLink, subscribersCount, isOwner, lastUpdatedTS, icon, fileIdUrl, isMember, isAdmin, isMine, isPinned, muteTs, muteValue, callToOwnerEnabled, chatWithOwnerEnabled, unreadCount, fromTop, draftMessage)\n" +
                        "SELECT -1, channelId, name, category, description, channelPublicLink, channelPrivateLink, subscribersCount, isOwner, lastUpdatedTS, icon, fileIdUrl, isMember, isAdmin, isMine, isPinned, muteTs, muteValue, callToOwnerEnabled, chatWithOwnerEnabled, unreadCount, fromTop, draftMessage FROM channels"
            )

            // The old table is renamed before the new one takes the name channels. A direct rename
            // would clash with the table that already has that name.
            database.execSQL("ALTER TABLE `channels` RENAME TO `channels_old`")
            database.execSQL("ALTER TABLE `channels_new` RENAME TO `channels`")
            // Only after the swap is the old data dropped. Rows not copied by the INSERT above are
            // lost here.
            database.execSQL("DROP TABLE IF EXISTS `channels_old`")
        }
    }

    private val MIGRATION_40_41: Migration = object : Migration(40, 41) {
        override fun migrate(database: SupportSQLiteDatabase) {
            Logger.d("MIGRATION_${this.startVersion}_${this.endVersion}")
            // Provider.get() is called only when this step runs, so a DataClientApi instance is
            // obtained only on an upgrade from version 40. resetLastSync gets 0L before the
            // channel tables are emptied.
            dataClientApi.get().resetLastSync(0L)

            // Every row in channels and categories is deleted; the tables and their columns stay
            // in place.
            database.execSQL("DELETE FROM channels")
            database.execSQL("DELETE FROM categories")
        }
    }

    private val MIGRATION_41_42: Migration = object : Migration(41, 42) {
        override fun migrate(database: SupportSQLiteDatabase) {
            Logger.d("MIGRATION_${this.startVersion}_${this.endVersion}")
            // At version 41 the views may not exist yet. Because execAllRequest drops with IF
            // EXISTS before it creates, this works whether or not they exist.
            execAllRequest(database)

            // Removes every notification channel whose id is not declared in ChannelCategory2
            notificationManager.deleteUnlistedNotificationChannels(ChannelCategory2.values().map { it.channelId })
        }
    }

    private val MIGRATION_42_43: Migration = object : Migration(42, 43) {
        override fun migrate(database: SupportSQLiteDatabase) {
            Logger.d("MIGRATION_${this.startVersion}_${this.endVersion}")
            // RecentCallsView now takes each number's latest call (MAX(time)) and keeps a row for
            // each profile without calls, so the views are dropped and created again from
            // createViewsRequests.
            execAllRequest(database)
        }
    }

    // Checks the columns of the table's result set for the given column name
    private fun columnNotExist(database: SupportSQLiteDatabase, tableName: String, columnName: String): Boolean {
        // SELECT * gives a cursor whose column names come from the table definition, so the check
        // works on an empty table too. The table must exist, or the query throws.
        val c: Cursor = database.query("Select * from $tableName")
        // getColumnIndex returns -1 for a name the cursor does not have, which makes the result
        // true.
        val result = c.getColumnIndex(columnName) == -1
        // The cursor is closed before the result is returned, so each check leaves no open cursor
        // behind.
        c.close()

        return result
    }

    /**
     * createViewRequest("ContactView", "SELECT ...") gives "CREATE VIEW `ContactView` AS SELECT
     * ...". There is no IF NOT EXISTS, so the view must have been dropped first.
     */
    private fun createViewRequest(viewName: String, viewRequest: String) =
        "CREATE VIEW `$viewName` AS $viewRequest"

    /**
     * dropViewRequest("MessageView") gives "DROP VIEW IF EXISTS MessageView", without backticks.
     */
    private fun dropViewRequest(viewName: String): String = "DROP VIEW IF EXISTS $viewName"

    /**
     * All drops finish before any create starts. Running a create first would fail whenever its
     * view already exists.
     */
    private fun execAllRequest(database: SupportSQLiteDatabase) {
        dropViewsRequests.forEach {
            database.execSQL(it)
        }
        createViewsRequests.forEach {
            database.execSQL(it)
        }
    }

    /**
     * Every version from 1 to 42 needs a step out of it here. Otherwise databases at that version
     * have no path to 43.
     */
    fun getMigrations() = arrayOf(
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
        MIGRATION_28_29,
        MIGRATION_29_30,
        MIGRATION_30_31,
        MIGRATION_31_32,
        MIGRATION_32_33,
        MIGRATION_33_34,
        MIGRATION_34_35,
        MIGRATION_35_36,
        MIGRATION_36_37,
        MIGRATION_37_38,
        MIGRATION_38_39,
        MIGRATION_39_40,
        MIGRATION_40_41,
        MIGRATION_41_42,
        MIGRATION_42_43,
    )
}
