package me.lordedex.core.utils.data.models.db;

import android.os.Build;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;

import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.room.util.ViewInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.lordedex.core.utils.data.models.db.dao.CallsDao;
import me.lordedex.core.utils.data.models.db.dao.CallsDao_Impl;
import me.lordedex.core.utils.data.models.db.dao.ChannelsDAO;
import me.lordedex.core.utils.data.models.db.dao.ChannelsDAO_Impl;
import me.lordedex.core.utils.data.models.db.dao.ConversationDAO;
import me.lordedex.core.utils.data.models.db.dao.ConversationDAO_Impl;
import me.lordedex.core.utils.data.models.db.dao.FileDAO;
import me.lordedex.core.utils.data.models.db.dao.FileDAO_Impl;
import me.lordedex.core.utils.data.models.db.dao.GifDao;
import me.lordedex.core.utils.data.models.db.dao.GifDao_Impl;
import me.lordedex.core.utils.data.models.db.dao.GroupDAO;
import me.lordedex.core.utils.data.models.db.dao.GroupDAO_Impl;
import me.lordedex.core.utils.data.models.db.dao.MessageDAO;
import me.lordedex.core.utils.data.models.db.dao.MessageDAO_Impl;
import me.lordedex.core.utils.data.models.db.dao.ProfileDao;
import me.lordedex.core.utils.data.models.db.dao.ProfileDao_Impl;
import me.lordedex.core.utils.data.models.db.dao.SearchDAO;
import me.lordedex.core.utils.data.models.db.dao.SearchDAO_Impl;
import me.lordedex.core.utils.data.models.db.dao.StickersDAO;
import me.lordedex.core.utils.data.models.db.dao.StickersDAO_Impl;
import me.lordedex.core.utils.data.models.db.dao.SyncDAO;
import me.lordedex.core.utils.data.models.db.dao.SyncDAO_Impl;

/**
 * Room database with tables for conversations, profiles, messages, groups, sync state, channels,
 * files, calls, stickers and gifs. It creates and validates the schema at version 43, tracks table
 * changes for observers, clears all data on request and hands out one instance of each DAO.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class LordedexDB_Impl extends LordedexDB {
  // The DAO fields are volatile because their getters read them without holding a lock. Without
  // volatile, a thread could see the field set before the DAO it points to is fully built.
  private volatile ConversationDAO _conversationDAO;

  private volatile MessageDAO _messageDAO;

  private volatile ProfileDao _profileDao;

  private volatile GroupDAO _groupDAO;

  private volatile SyncDAO _syncDAO;

  private volatile ChannelsDAO _channelsDAO;

  private volatile FileDAO _fileDAO;

  private volatile CallsDao _callsDao;

  private volatile StickersDAO _stickersDAO;

  private volatile GifDao _gifDao;

  private volatile SearchDAO _searchDAO;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration config) {
    // 43 is the schema version. A file stored at another version goes through migration, and then
    // onValidateSchema checks it against the shape below.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(43) {
      // Builds the whole schema on a new file. Tables use IF NOT EXISTS but views do not, so this
      // fails on a file that already holds the views. The views come after the tables they select
      // from.
      @Override
      public void createAllTables(final SupportSQLiteDatabase db) {
        // `from` and `to` are quoted because both are SQL keywords, and the views quote `from` the
        // same way. conv_jid is the primary key and also has its own unique index, which
        // validation expects as well.
        db.execSQL("CREATE TABLE IF NOT EXISTS `conversations` (`conv_jid` TEXT NOT NULL, `type` INTEGER NOT NULL, `incompleteText` TEXT, `unreadCount` INTEGER NOT NULL, `lastMessageId` TEXT, `lastMessageText` TEXT, `lastMessageType` INTEGER NOT NULL, `lastUpdateDate` INTEGER NOT NULL, `isDeleted` INTEGER NOT NULL, `muteTS` INTEGER NOT NULL, `muteValue` INTEGER NOT NULL, `isPinned` INTEGER NOT NULL, `sourceMsgInfo` TEXT, `draftMessage` TEXT, `from` TEXT, `to` TEXT, `chatWithProfileId` TEXT, PRIMARY KEY(`conv_jid`))");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_conversations_conv_jid` ON `conversations` (`conv_jid`)");
        // id is an AUTOINCREMENT key, so SQLite never reuses the id of a deleted profile, and rows
        // in numbers point at this id.
        db.execSQL("CREATE TABLE IF NOT EXISTS `profiles` (`idProfile` TEXT NOT NULL, `uid` TEXT, `isLordedex` INTEGER NOT NULL, `firstName` TEXT NOT NULL, `lastName` TEXT NOT NULL, `nickname` TEXT NOT NULL, `phoneBookId` INTEGER, `phoneBookFirstName` TEXT NOT NULL, `phoneBookLastName` TEXT NOT NULL, `avatarPath` TEXT, `avatarFileId` TEXT, `isStranger` INTEGER NOT NULL, `lastOnlineTS` INTEGER NOT NULL, `isTyping` INTEGER NOT NULL, `isBlocked` INTEGER NOT NULL, `isInMyContactList` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_profiles_uid` ON `profiles` (`uid`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_profiles_phoneBookId` ON `profiles` (`phoneBookId`)");
        // idProfile must be unique even though the row key is the integer id, so a second profile
        // with the same idProfile is rejected. The views join on idProfile, and this keeps such a
        // join to at most one profile.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_profiles_idProfile` ON `profiles` (`idProfile`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `messages` (`msgId` TEXT NOT NULL, `date` INTEGER NOT NULL, `message_text` TEXT, `msg_info` TEXT, `extra` TEXT, `type` INTEGER NOT NULL, `is_incoming` INTEGER NOT NULL, `statusDelivery` INTEGER NOT NULL, `statusPreparing` INTEGER NOT NULL, `link_preview_url` TEXT NOT NULL, `isGroup` INTEGER NOT NULL, `msgIdToRemove` TEXT, `msgIdToReply` TEXT, `notified` INTEGER NOT NULL, `serverDelivered` INTEGER NOT NULL, `isEdited` INTEGER NOT NULL, `isDeleted` INTEGER NOT NULL, `likeState` INTEGER NOT NULL, `likes` INTEGER NOT NULL, `dislikes` INTEGER NOT NULL, `views` INTEGER NOT NULL, `tsDelivery` INTEGER NOT NULL, `tsPreparing` INTEGER NOT NULL, `sourcePreparing` TEXT NOT NULL, `progressPreparing` INTEGER NOT NULL, `chat_with` TEXT NOT NULL, `msg_from` TEXT NOT NULL, `msg_to` TEXT NOT NULL, PRIMARY KEY(`msgId`))");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_messages_chat_with` ON `messages` (`chat_with`)");
        // Each number belongs to one profile through profiles.id, the integer key, not through
        // idProfile. With foreign keys on, deleting a profile deletes its numbers, and changing
        // its id carries them along.
        db.execSQL("CREATE TABLE IF NOT EXISTS `numbers` (`numberE164` TEXT NOT NULL, `profileId` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, FOREIGN KEY(`profileId`) REFERENCES `profiles`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_numbers_numberE164` ON `numbers` (`numberE164`)");
        // With this index, the cascades from profiles find the matching rows in numbers without
        // scanning the whole table.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_numbers_profileId` ON `numbers` (`profileId`)");
        // Deletion is recorded in isDeleted and the row stays. ConversationView leaves out groups
        // whose isDeleted is not 0.
        db.execSQL("CREATE TABLE IF NOT EXISTS `groups` (`groupId` TEXT NOT NULL, `type` INTEGER NOT NULL, `title` TEXT, `description` TEXT, `link` TEXT, `privateUrl` TEXT, `publicUrl` TEXT, `avatarFileId` TEXT, `avatarLocal` TEXT, `conversationId` TEXT NOT NULL, `baseType` TEXT, `membersCount` INTEGER NOT NULL, `adminsCount` INTEGER NOT NULL, `isDeleted` INTEGER NOT NULL, PRIMARY KEY(`groupId`))");
        // No foreign key links these rows to groups or profiles, so deleting a group or profile
        // leaves its member rows in place.
        db.execSQL("CREATE TABLE IF NOT EXISTS `group_members` (`idProfile` TEXT NOT NULL, `idGroup` TEXT NOT NULL, `role` INTEGER NOT NULL, PRIMARY KEY(`idProfile`, `idGroup`))");
        // type alone is the key, so there is at most one row per sync type.
        db.execSQL("CREATE TABLE IF NOT EXISTS `sync_events` (`type` INTEGER NOT NULL, `state` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`type`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `sync_messages` (`syncId` INTEGER NOT NULL, `request` TEXT, `type` TEXT NOT NULL, PRIMARY KEY(`syncId`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `categories` (`categoryId` INTEGER NOT NULL, `parentId` INTEGER, `name` TEXT NOT NULL, `priority` INTEGER NOT NULL, PRIMARY KEY(`categoryId`))");
        // Rows inserted without muteTs, muteValue, unreadCount or fromTop get 0 in those columns.
        db.execSQL("CREATE TABLE IF NOT EXISTS `channels` (`channelId` TEXT NOT NULL, `name` TEXT NOT NULL, `category` INTEGER NOT NULL, `subcategoryId` INTEGER NOT NULL, `description` TEXT NOT NULL, `channelPublicLink` TEXT, `channelPrivateLink` TEXT, `subscribersCount` INTEGER NOT NULL, `isOwner` INTEGER NOT NULL, `lastUpdatedTS` INTEGER NOT NULL, `icon` TEXT, `fileIdUrl` TEXT, `isMember` INTEGER NOT NULL, `isAdmin` INTEGER NOT NULL, `isMine` INTEGER NOT NULL, `isPinned` INTEGER NOT NULL, `muteTs` INTEGER NOT NULL DEFAULT 0, `muteValue` INTEGER NOT NULL DEFAULT 0, `callToOwnerEnabled` INTEGER NOT NULL, `chatWithOwnerEnabled` INTEGER NOT NULL, `unreadCount` INTEGER NOT NULL DEFAULT 0, `fromTop` INTEGER NOT NULL DEFAULT 0, `draftMessage` TEXT, PRIMARY KEY(`channelId`))");
        // The key pairs fileId with msgId, so the same file can be stored once for each message
        // that carries it, and one message can have several files.
        db.execSQL("CREATE TABLE IF NOT EXISTS `files` (`fileId` TEXT NOT NULL, `fileType` TEXT NOT NULL, `fileName` TEXT NOT NULL, `fileSize` INTEGER NOT NULL, `msgId` TEXT NOT NULL, `ownerFileId` TEXT NOT NULL, `fileRemotePath` TEXT, `fileLocalPath` TEXT, `previewBase64` TEXT, `isDownloaded` INTEGER NOT NULL, `chatWith` TEXT NOT NULL, `msgType` INTEGER NOT NULL, `tsCreation` INTEGER NOT NULL, `canBeRemoved` INTEGER NOT NULL, PRIMARY KEY(`fileId`, `msgId`))");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_files_msgId` ON `files` (`msgId`)");
        // call_id is the only key. The views match e164number against idProfile or groupId.
        db.execSQL("CREATE TABLE IF NOT EXISTS `calls` (`call_id` TEXT NOT NULL, `status` INTEGER NOT NULL, `time` INTEGER NOT NULL, `start_time` INTEGER NOT NULL, `end_time` INTEGER NOT NULL, `e164number` TEXT NOT NULL, `is_incoming` INTEGER NOT NULL, `is_finished` INTEGER NOT NULL, `is_video_call` INTEGER NOT NULL, `is_sending_video` INTEGER NOT NULL, `is_on_hold` INTEGER NOT NULL, `is_prepared` INTEGER NOT NULL, `is_minimized` INTEGER NOT NULL, `is_group_call` INTEGER NOT NULL, `is_voip` INTEGER NOT NULL, PRIMARY KEY(`call_id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `sticker_packs` (`remoteId` TEXT NOT NULL, `copyright` TEXT, `description` TEXT, `linkName` TEXT, `name` TEXT, `price` TEXT, `avatar` TEXT NOT NULL, `banner` TEXT NOT NULL, `icon` TEXT NOT NULL, `countOfStickers` INTEGER NOT NULL, `localAvatar` TEXT, `isMine` INTEGER NOT NULL, PRIMARY KEY(`remoteId`))");
        // The key is remoteId, not fileId, so two stickers that share a fileId but differ in
        // remoteId are both kept.
        db.execSQL("CREATE TABLE IF NOT EXISTS `stickers` (`fileId` TEXT NOT NULL, `remoteId` TEXT NOT NULL, `packageId` TEXT NOT NULL, `emoji` TEXT, `oldId` TEXT, `pngFileId` TEXT, `pngThumb` TEXT, `thumb` TEXT, PRIMARY KEY(`remoteId`))");
        // There is one row for each pair of type and source_id.
        db.execSQL("CREATE TABLE IF NOT EXISTS `last_sync_data` (`type` INTEGER NOT NULL, `source_id` TEXT NOT NULL, `message_id` TEXT, `sync_ts` INTEGER NOT NULL, PRIMARY KEY(`type`, `source_id`))");
        // Like files, gifs are keyed by id and msgId together, so one gif can be stored under
        // several messages.
        db.execSQL("CREATE TABLE IF NOT EXISTS `gifs` (`id` TEXT NOT NULL, `msgId` TEXT NOT NULL, `next` TEXT, `created` REAL, `preview` TEXT NOT NULL, `url` TEXT NOT NULL, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, `size` INTEGER, PRIMARY KEY(`id`, `msgId`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `gif_category` (`tag` TEXT NOT NULL, `name` TEXT NOT NULL, PRIMARY KEY(`tag`))");
        // Returns every column of conversations, profiles and groups matched on conv_jid, plus two
        // derived columns. is_group is 1 when a group with that id exists and 0 otherwise. fileId
        // takes the group avatar for group rows and the profile avatar for the rest. For example,
        // conv_jid 'g1' with a group 'g1' whose avatarFileId is 'a7' gives is_group 1 and fileId
        // 'a7'. Because of SELECT *, a column added to any of the three tables also shows up here.
        db.execSQL("CREATE VIEW `ConversationPagingView` AS SELECT\n"
                + "                *,\n"
                + "                CASE WHEN groups.groupId NOT NULL THEN 1 ELSE 0 END as is_group,\n"
                + "                CASE WHEN groups.groupId NOT NULL THEN groups.avatarFileId ELSE profiles.avatarFileId END as fileId\n"
                + "            FROM conversations\n"
                + "                LEFT JOIN profiles ON profiles.idProfile = conversations.conv_jid\n"
                + "                LEFT JOIN groups ON groups.groupId = conversations.conv_jid");
        // One branch gives a row per profile and the other a row per group whose isDeleted is 0,
        // joined with UNION ALL, which keeps duplicates. Both branches must list the same columns
        // in the same order, which is why the group branch fills phoneBookFirstName,
        // phoneBookLastName and nickname with ''. Profiles join conversations on uid and groups on
        // groupId. Both joins are LEFT, so a profile or group without a conversation still
        // appears, with NULL conversation columns.
        db.execSQL("CREATE VIEW `ConversationView` AS SELECT\n"
                + "                0 as is_group,\n"
                + "                conversations.conv_jid as conv_jid,\n"
                + "                conversations.lastMessageText as lastMessageText,\n"
                + "                conversations.lastMessageType as lastMessageType,\n"
                + "                conversations.lastMessageId as lastMessageId,\n"
                + "                conversations.unreadCount as unreadCount,\n"
                + "                conversations.isPinned as isPinned,\n"
                + "                conversations.lastUpdateDate as lastUpdateDate,\n"
                + "                conversations.`from` as `from`,\n"
                + "                conversations.draftMessage as draftMessage,\n"
                + "                profiles.idProfile as idProfileOrGroup,\n"
                + "                profiles.firstName as firstNameOrTitle,\n"
                + "                profiles.lastName as lastNameOrDescription,\n"
                + "                profiles.phoneBookFirstName as phoneBookFirstName,\n"
                + "                profiles.phoneBookLastName as phoneBookLastName,\n"
                + "                profiles.nickname as nickname,\n"
                + "                profiles.avatarPath as avatarPath,\n"
                + "                profiles.avatarFileId as fileId,\n"
                + "                UPPER(CASE\n"
                + "                    WHEN phoneBookFirstName != '' OR phoneBookLastName != ''\n"
                + "                        THEN TRIM(phoneBookFirstName || ' ' || phoneBookLastName)\n"
                + "                    WHEN firstName != '' OR lastName != ''\n"
                + "                        THEN TRIM(firstName || ' ' || lastName)\n"
                + "                    ELSE nickname\n"
                + "                END) as search_name,\n"
                + "                UPPER(CASE\n"
                + "                    WHEN phoneBookFirstName != '' OR phoneBookLastName != ''\n"
                + "                        THEN TRIM(phoneBookLastName || ' ' || phoneBookFirstName)\n"
                + "                    WHEN firstName != '' OR lastName != ''\n"
                + "                        THEN TRIM(lastName || ' ' || firstName)\n"
                + "                    ELSE nickname\n"
                + "                END) as revert_search_name\n"
                + "            FROM profiles\n"
                + "                LEFT JOIN conversations ON profiles.uid = conversations.conv_jid\n"
                + "\n"
                + "            UNION ALL\n"
                + "\n"
                + "            SELECT\n"
                + "                1 as is_group,\n"
                + "                conversations.conv_jid as conv_jid,\n"
                + "                conversations.lastMessageText as lastMessageText,\n"
                + "                conversations.lastMessageType as lastMessageType,\n"
                + "                conversations.lastMessageId as lastMessageId,\n"
                + "                conversations.unreadCount as unreadCount,\n"
                + "                conversations.isPinned as isPinned,\n"
                + "                conversations.lastUpdateDate as lastUpdateDate,\n"
                + "                conversations.`from` as `from`,\n"
                + "                conversations.draftMessage as draftMessage,\n"
                + "                groups.groupId as idProfileOrGroup,\n"
                + "                groups.title as firstNameOrTitle,\n"
                + "                groups.description as lastNameOrDescription,\n"
                + "                '' as phoneBookFirstName,\n"
                + "                '' as phoneBookLastName,\n"
                + "                '' as nickname,\n"
                + "                groups.avatarLocal as avatarPath,\n"
                + "                groups.avatarFileId as fileId,\n"
                + "                UPPER(TRIM( IFNULL(title, '') || ' ' || IFNULL(description, '') )) as search_name,\n"
                + "                UPPER(TRIM( IFNULL(description, '') || ' ' || IFNULL(title, '') )) as revert_search_name\n"
                + "            FROM groups\n"
                + "                LEFT JOIN conversations ON groups.groupId = conversations.conv_jid \n"
                + "            WHERE groups.isDeleted = 0");
        // Returns every profile column plus two upper-case search keys. search_name prefers the
        // phone-book names, then firstName and lastName, then nickname, and revert_search_name is
        // the same with the two names swapped. For example, phone-book names 'Ann' and 'Lee' give
        // 'ANN LEE' and 'LEE ANN'. With both phone-book names empty, firstName 'Bo' and lastName
        // '' give 'BO' both ways, because TRIM drops the lone space. These name columns are NOT
        // NULL, so the != '' tests never meet NULL. The same expressions are repeated in
        // ConversationView and RecentCallsView.
        db.execSQL("CREATE VIEW `ContactView` AS SELECT\n"
                + "                *,\n"
                + "                UPPER(CASE\n"
                + "                    WHEN phoneBookFirstName != '' OR phoneBookLastName != ''\n"
                + "                        THEN TRIM(phoneBookFirstName || ' ' || phoneBookLastName)\n"
                + "                    WHEN firstName != '' OR lastName != ''\n"
                + "                        THEN TRIM(firstName || ' ' || lastName)\n"
                + "                    ELSE nickname\n"
                + "                END) as search_name,\n"
                + "                UPPER(CASE\n"
                + "                    WHEN phoneBookFirstName != '' OR phoneBookLastName != ''\n"
                + "                        THEN TRIM(phoneBookLastName || ' ' || phoneBookFirstName)\n"
                + "                    WHEN firstName != '' OR lastName != ''\n"
                + "                        THEN TRIM(lastName || ' ' || firstName)\n"
                + "                    ELSE nickname\n"
                + "                END) as revert_search_name\n"
                + "            FROM profiles");
        // Joins recent calls to profiles on idProfile in the first branch and to groups on groupId
        // in the second, so e164number may hold either kind of id. Only calls whose e164number is
        // a groupId reach the second branch, because its join is INNER. Profile rows carry
        // isDeleted 0, and group rows carry isLordedex 1 and '' for the profile-only name columns.
        // With MAX(time), SQLite takes the other call columns of a number's row from its latest
        // call. The profile branch groups by idProfile, so each profile without calls keeps a row of
        // its own, with NULL call columns. Both branches must list the same columns in the same
        // order for UNION ALL to line them up.
        db.execSQL("CREATE VIEW `RecentCallsView` AS SELECT\n"
                + "            call.call_id as call_id,\n"
                + "            call.status as status,\n"
                + "            MAX(call.time) as time,\n"
                + "            call.start_time as start_time,\n"
                + "            call.end_time as end_time,\n"
                + "            call.is_incoming as is_incoming,\n"
                + "            call.is_group_call as is_group_call,\n"
                + "            call.is_voip as is_voip,\n"
                + "            profiles.idProfile as idProfileOrGroup,\n"
                + "            profiles.firstName as firstNameOrTitle,\n"
                + "            profiles.lastName as lastNameOrDescription,\n"
                + "            profiles.phoneBookFirstName as phoneBookFirstName,\n"
                + "            profiles.phoneBookLastName as phoneBookLastName,\n"
                + "            profiles.nickname as nickname,\n"
                + "            profiles.avatarPath as avatarPath,\n"
                + "            profiles.avatarFileId as fileId,\n"
                + "            UPPER(CASE\n"
                + "                WHEN phoneBookFirstName != '' OR phoneBookLastName != ''\n"
                + "                    THEN TRIM(phoneBookFirstName || ' ' || phoneBookLastName)\n"
                + "                WHEN firstName != '' OR lastName != ''\n"
                + "                        THEN TRIM(firstName || ' ' || lastName)\n"
                + "                ELSE nickname\n"
                + "            END) as search_name,\n"
                + "            UPPER(CASE\n"
                + "                WHEN phoneBookFirstName != '' OR phoneBookLastName != ''\n"
                + "                    THEN TRIM(phoneBookLastName || ' ' || phoneBookFirstName)\n"
                + "                WHEN firstName != '' OR lastName != ''\n"
                + "                    THEN TRIM(lastName || ' ' || firstName)\n"
                + "                ELSE nickname\n"
                + "            END) as revert_search_name,\n"
                + "            profiles.isLordedex as isLordedex,\n"
                + "            0 as isDeleted\n"
                + "            FROM profiles\n"
                + "            LEFT JOIN calls as call ON profiles.idProfile = call.e164number\n"
                + "            GROUP BY profiles.idProfile\n"
                + "\n"
                + "            UNION ALL\n"
                + "\n"
                + "            SELECT\n"
                + "            call.call_id as call_id,\n"
                + "            call.status as status,\n"
                + "            MAX(call.time) as time,\n"
                + "            call.start_time as start_time,\n"
                + "            call.end_time as end_time,\n"
                + "            call.is_incoming as is_incoming,\n"
                + "            call.is_group_call as is_group_call,\n"
                + "            call.is_voip as is_voip,\n"
                + "            groups.groupId as idProfileOrGroup,\n"
                + "            groups.title as firstNameOrTitle,\n"
                + "            '' as lastNameOrDescription,\n"
                + "            '' as phoneBookFirstName,\n"
                + "            '' as phoneBookLastName,\n"
                + "            '' as nickname,\n"
                + "            groups.avatarLocal as avatarPath,\n"
                + "            groups.avatarFileId as fileId,\n"
                + "            UPPER(TRIM( IFNULL(title, '') || ' ' || IFNULL(description, '') )) as search_name,\n"
                + "            UPPER(TRIM( IFNULL(description, '') || ' ' || IFNULL(title, '') )) as revert_search_name,\n"
                + "            1 as isLordedex,\n"
                + "            IFNULL(groups.isDeleted, 1) as isDeleted\n"
                + "            FROM calls as call\n"
                + "            INNER JOIN groups ON groups.groupId = call.e164number\n"
                + "            GROUP BY call.e164number");
        // Gives each message together with the message it replies to (the source_* columns), that
        // message's file, its own file and a gif. The gif join uses msgIdToReply when it is set
        // and non-empty, and the message's own msgId otherwise. For example, a reply with
        // msgIdToReply 'm1' shows the gif stored under 'm1', while a message whose msgIdToReply is
        // NULL or '' shows its own gif. All joins are LEFT, so a message with no reply, file or
        // gif still appears, with NULL in those columns. A message with two files yields one row
        // per file.
        db.execSQL("CREATE VIEW `MessageView` AS SELECT\n"
                + "                messages.*,\n"
                + "\n"
                + "                messages_source.msgId as source_id,\n"
                + "                messages_source.type as source_type,\n"
                + "                messages_source.msg_from as source_msg_from,\n"
                + "                messages_source.message_text as source_message_text,\n"
                + "                messages_source.msg_info as source_msg_info,\n"
                + "\n"
                + "                files_source.fileLocalPath as source_file_local_path,\n"
                + "                files_source.previewBase64 as source_file_base_64,\n"
                + "                files_source.fileId as source_file_id,\n"
                + "\n"
                + "                files.fileId as file_id,\n"
                + "                files.fileType as file_type,\n"
                + "                files.fileName as file_name,\n"
                + "                files.fileSize as file_size,\n"
                + "                files.fileLocalPath as file_local_path,\n"
                + "                files.fileRemotePath as file_remote_path,\n"
                + "                files.isDownloaded as file_is_downloaded,\n"
                + "                \n"
                + "                gifs.id as gif_id,\n"
                + "                gifs.url as gif_url,\n"
                + "                gifs.preview as gif_preview,\n"
                + "                gifs.width as gif_width,\n"
                + "                gifs.height as gif_height\n"
                + "\n"
                + "            FROM messages\n"
                + "                LEFT JOIN messages as messages_source ON messages.msgIdToReply = messages_source.msgId\n"
                + "                LEFT JOIN files as files_source ON files_source.msgId = messages_source.msgId\n"
                + "                LEFT JOIN files ON files.msgId = messages.msgId\n"
                + "                LEFT JOIN gifs ON gifs.msgId =CASE WHEN messages.msgIdToReply IS NULL OR messages.msgIdToReply == '' THEN messages.msgId ELSE messages.msgIdToReply END");
        // INSERT OR REPLACE into a table keyed by id keeps a single row, however often this runs.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The hash written here must equal the first hash passed to RoomOpenHelper at the end of
        // createOpenHelper. Room compares the stored value with it on each open, and a mismatch
        // stops the database from opening, so a schema change has to update both places together.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '709965534d7f83906fc353f615764537')");
      }

      // Drops every table and view, then tells each callback that a destructive migration
      // happened, so all data is lost. Anything added to createAllTables needs a drop here too. A
      // leftover view makes its CREATE VIEW fail, and a leftover table keeps its old shape and
      // fails validation.
      @Override
      public void dropAllTables(final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `conversations`");
        db.execSQL("DROP TABLE IF EXISTS `profiles`");
        db.execSQL("DROP TABLE IF EXISTS `messages`");
        db.execSQL("DROP TABLE IF EXISTS `numbers`");
        db.execSQL("DROP TABLE IF EXISTS `groups`");
        db.execSQL("DROP TABLE IF EXISTS `group_members`");
        db.execSQL("DROP TABLE IF EXISTS `sync_events`");
        db.execSQL("DROP TABLE IF EXISTS `sync_messages`");
        db.execSQL("DROP TABLE IF EXISTS `categories`");
        db.execSQL("DROP TABLE IF EXISTS `channels`");
        db.execSQL("DROP TABLE IF EXISTS `files`");
        db.execSQL("DROP TABLE IF EXISTS `calls`");
        db.execSQL("DROP TABLE IF EXISTS `sticker_packs`");
        db.execSQL("DROP TABLE IF EXISTS `stickers`");
        db.execSQL("DROP TABLE IF EXISTS `last_sync_data`");
        db.execSQL("DROP TABLE IF EXISTS `gifs`");
        db.execSQL("DROP TABLE IF EXISTS `gif_category`");
        db.execSQL("DROP VIEW IF EXISTS `ConversationPagingView`");
        db.execSQL("DROP VIEW IF EXISTS `ConversationView`");
        db.execSQL("DROP VIEW IF EXISTS `ContactView`");
        db.execSQL("DROP VIEW IF EXISTS `RecentCallsView`");
        db.execSQL("DROP VIEW IF EXISTS `MessageView`");
        // mCallbacks may be null, so each loop over it is guarded.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      // Called after createAllTables on a new file, so the callbacks see the complete schema.
      @Override
      public void onCreate(final SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(final SupportSQLiteDatabase db) {
        // The connection is stored first, so the tracker set up next and the callbacks that follow
        // work against this open connection.
        mDatabase = db;
        // SQLite starts every connection with foreign-key enforcement off, so it is turned on
        // again on each open. Without it, deleting a profile or changing its id would not cascade
        // to its rows in numbers, and a number pointing at no profile would be accepted.
        db.execSQL("PRAGMA foreign_keys = ON");
        // Runs on every open because the tracker needs the current connection.
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      // Room's FTS content-sync triggers are removed before any migration step runs.
      @Override
      public void onPreMigrate(final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Checks every table and then every view against the shape expected here, and returns at the
      // first mismatch. The message names the table, its entity class, and the expected and found
      // descriptions. It runs after migrations, so a migration that leaves any column, index,
      // foreign key or view text different is caught here.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase db) {
        final HashMap<String, TableInfo.Column> _columnsConversations = new HashMap<String, TableInfo.Column>(17);
        // The arguments are name, declared type, not-null flag, position in the primary key (0
        // when not part of it), default value and origin. Each entry must agree with the CREATE
        // TABLE statement, or an existing database fails this check.
        _columnsConversations.put("conv_jid", new TableInfo.Column("conv_jid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConversations.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConversations.put("incompleteText", new TableInfo.Column("incompleteText", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConversations.put("unreadCount", new TableInfo.Column("unreadCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConversations.put("lastMessageId", new TableInfo.Column("lastMessageId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConversations.put("lastMessageText", new TableInfo.Column("lastMessageText", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConversations.put("lastMessageType", new TableInfo.Column("lastMessageType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConversations.put("lastUpdateDate", new TableInfo.Column("lastUpdateDate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConversations.put("isDeleted", new TableInfo.Column("isDeleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConversations.put("muteTS", new TableInfo.Column("muteTS", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConversations.put("muteValue", new TableInfo.Column("muteValue", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConversations.put("isPinned", new TableInfo.Column("isPinned", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConversations.put("sourceMsgInfo", new TableInfo.Column("sourceMsgInfo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConversations.put("draftMessage", new TableInfo.Column("draftMessage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConversations.put("from", new TableInfo.Column("from", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConversations.put("to", new TableInfo.Column("to", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConversations.put("chatWithProfileId", new TableInfo.Column("chatWithProfileId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysConversations = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesConversations = new HashSet<TableInfo.Index>(1);
        _indicesConversations.add(new TableInfo.Index("index_conversations_conv_jid", true, Arrays.asList("conv_jid")));
        final TableInfo _infoConversations = new TableInfo("conversations", _columnsConversations, _foreignKeysConversations, _indicesConversations);
        // TableInfo.read takes the live columns, foreign keys and indices from SQLite, and equals
        // compares all of them.
        final TableInfo _existingConversations = TableInfo.read(db, "conversations");
        // The message names the entity class, so the log shows which mapping no longer matches the
        // file.
        if (!_infoConversations.equals(_existingConversations)) {
          return new RoomOpenHelper.ValidationResult(false, "conversations(me.lordedex.core.utils.data.models.db.conversations.ConversationEntity).\n"
                  + " Expected:\n" + _infoConversations + "\n"
                  + " Found:\n" + _existingConversations);
        }
        final HashMap<String, TableInfo.Column> _columnsProfiles = new HashMap<String, TableInfo.Column>(17);
        _columnsProfiles.put("idProfile", new TableInfo.Column("idProfile", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfiles.put("uid", new TableInfo.Column("uid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfiles.put("isLordedex", new TableInfo.Column("isLordedex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfiles.put("firstName", new TableInfo.Column("firstName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfiles.put("lastName", new TableInfo.Column("lastName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfiles.put("nickname", new TableInfo.Column("nickname", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfiles.put("phoneBookId", new TableInfo.Column("phoneBookId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfiles.put("phoneBookFirstName", new TableInfo.Column("phoneBookFirstName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfiles.put("phoneBookLastName", new TableInfo.Column("phoneBookLastName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfiles.put("avatarPath", new TableInfo.Column("avatarPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfiles.put("avatarFileId", new TableInfo.Column("avatarFileId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfiles.put("isStranger", new TableInfo.Column("isStranger", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfiles.put("lastOnlineTS", new TableInfo.Column("lastOnlineTS", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfiles.put("isTyping", new TableInfo.Column("isTyping", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfiles.put("isBlocked", new TableInfo.Column("isBlocked", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfiles.put("isInMyContactList", new TableInfo.Column("isInMyContactList", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // id is the primary key through position 1 even though it is put last. The order of put
        // calls has no effect.
        _columnsProfiles.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProfiles = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProfiles = new HashSet<TableInfo.Index>(3);
        _indicesProfiles.add(new TableInfo.Index("index_profiles_uid", false, Arrays.asList("uid")));
        _indicesProfiles.add(new TableInfo.Index("index_profiles_phoneBookId", false, Arrays.asList("phoneBookId")));
        _indicesProfiles.add(new TableInfo.Index("index_profiles_idProfile", true, Arrays.asList("idProfile")));
        final TableInfo _infoProfiles = new TableInfo("profiles", _columnsProfiles, _foreignKeysProfiles, _indicesProfiles);
        final TableInfo _existingProfiles = TableInfo.read(db, "profiles");
        if (!_infoProfiles.equals(_existingProfiles)) {
          return new RoomOpenHelper.ValidationResult(false, "profiles(me.lordedex.core.utils.data.models.db.profile.ProfileEntity).\n"
                  + " Expected:\n" + _infoProfiles + "\n"
                  + " Found:\n" + _existingProfiles);
        }
        final HashMap<String, TableInfo.Column> _columnsMessages = new HashMap<String, TableInfo.Column>(28);
        _columnsMessages.put("msgId", new TableInfo.Column("msgId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("date", new TableInfo.Column("date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("message_text", new TableInfo.Column("message_text", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("msg_info", new TableInfo.Column("msg_info", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("extra", new TableInfo.Column("extra", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("is_incoming", new TableInfo.Column("is_incoming", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("statusDelivery", new TableInfo.Column("statusDelivery", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("statusPreparing", new TableInfo.Column("statusPreparing", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("link_preview_url", new TableInfo.Column("link_preview_url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("isGroup", new TableInfo.Column("isGroup", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("msgIdToRemove", new TableInfo.Column("msgIdToRemove", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("msgIdToReply", new TableInfo.Column("msgIdToReply", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("notified", new TableInfo.Column("notified", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("serverDelivered", new TableInfo.Column("serverDelivered", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("isEdited", new TableInfo.Column("isEdited", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("isDeleted", new TableInfo.Column("isDeleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("likeState", new TableInfo.Column("likeState", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("likes", new TableInfo.Column("likes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("dislikes", new TableInfo.Column("dislikes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("views", new TableInfo.Column("views", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("tsDelivery", new TableInfo.Column("tsDelivery", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("tsPreparing", new TableInfo.Column("tsPreparing", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("sourcePreparing", new TableInfo.Column("sourcePreparing", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("progressPreparing", new TableInfo.Column("progressPreparing", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("chat_with", new TableInfo.Column("chat_with", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("msg_from", new TableInfo.Column("msg_from", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("msg_to", new TableInfo.Column("msg_to", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMessages = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMessages = new HashSet<TableInfo.Index>(1);
        _indicesMessages.add(new TableInfo.Index("index_messages_chat_with", false, Arrays.asList("chat_with")));
        final TableInfo _infoMessages = new TableInfo("messages", _columnsMessages, _foreignKeysMessages, _indicesMessages);
        final TableInfo _existingMessages = TableInfo.read(db, "messages");
        if (!_infoMessages.equals(_existingMessages)) {
          return new RoomOpenHelper.ValidationResult(false, "messages(me.lordedex.core.utils.data.models.db.message.MessageEntity).\n"
                  + " Expected:\n" + _infoMessages + "\n"
                  + " Found:\n" + _existingMessages);
        }
        final HashMap<String, TableInfo.Column> _columnsNumbers = new HashMap<String, TableInfo.Column>(3);
        _columnsNumbers.put("numberE164", new TableInfo.Column("numberE164", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNumbers.put("profileId", new TableInfo.Column("profileId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNumbers.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNumbers = new HashSet<TableInfo.ForeignKey>(1);
        // The arguments are parent table, ON DELETE action, ON UPDATE action, child columns and
        // parent columns. They must match the REFERENCES clause in the numbers CREATE statement.
        _foreignKeysNumbers.add(new TableInfo.ForeignKey("profiles", "CASCADE", "CASCADE", Arrays.asList("profileId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesNumbers = new HashSet<TableInfo.Index>(2);
        _indicesNumbers.add(new TableInfo.Index("index_numbers_numberE164", false, Arrays.asList("numberE164")));
        _indicesNumbers.add(new TableInfo.Index("index_numbers_profileId", false, Arrays.asList("profileId")));
        final TableInfo _infoNumbers = new TableInfo("numbers", _columnsNumbers, _foreignKeysNumbers, _indicesNumbers);
        final TableInfo _existingNumbers = TableInfo.read(db, "numbers");
        if (!_infoNumbers.equals(_existingNumbers)) {
          return new RoomOpenHelper.ValidationResult(false, "numbers(me.lordedex.core.utils.data.models.db.profile.NumberEntity).\n"
                  + " Expected:\n" + _infoNumbers + "\n"
                  + " Found:\n" + _existingNumbers);
        }
        final HashMap<String, TableInfo.Column> _columnsGroups = new HashMap<String, TableInfo.Column>(14);
        _columnsGroups.put("groupId", new TableInfo.Column("groupId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroups.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroups.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroups.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroups.put("link", new TableInfo.Column("link", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroups.put("privateUrl", new TableInfo.Column("privateUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroups.put("publicUrl", new TableInfo.Column("publicUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroups.put("avatarFileId", new TableInfo.Column("avatarFileId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroups.put("avatarLocal", new TableInfo.Column("avatarLocal", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroups.put("conversationId", new TableInfo.Column("conversationId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroups.put("baseType", new TableInfo.Column("baseType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroups.put("membersCount", new TableInfo.Column("membersCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroups.put("adminsCount", new TableInfo.Column("adminsCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroups.put("isDeleted", new TableInfo.Column("isDeleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGroups = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGroups = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGroups = new TableInfo("groups", _columnsGroups, _foreignKeysGroups, _indicesGroups);
        final TableInfo _existingGroups = TableInfo.read(db, "groups");
        if (!_infoGroups.equals(_existingGroups)) {
          return new RoomOpenHelper.ValidationResult(false, "groups(me.lordedex.core.utils.data.models.db.group.GroupEntity).\n"
                  + " Expected:\n" + _infoGroups + "\n"
                  + " Found:\n" + _existingGroups);
        }
        final HashMap<String, TableInfo.Column> _columnsGroupMembers = new HashMap<String, TableInfo.Column>(3);
        // Positions 1 and 2 follow the order of PRIMARY KEY(`idProfile`, `idGroup`). Swapping them
        // here or in the CREATE statement makes the check fail, even though the same columns are
        // keyed.
        _columnsGroupMembers.put("idProfile", new TableInfo.Column("idProfile", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupMembers.put("idGroup", new TableInfo.Column("idGroup", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupMembers.put("role", new TableInfo.Column("role", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGroupMembers = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGroupMembers = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGroupMembers = new TableInfo("group_members", _columnsGroupMembers, _foreignKeysGroupMembers, _indicesGroupMembers);
        final TableInfo _existingGroupMembers = TableInfo.read(db, "group_members");
        if (!_infoGroupMembers.equals(_existingGroupMembers)) {
          return new RoomOpenHelper.ValidationResult(false, "group_members(me.lordedex.core.utils.data.models.db.group.GroupMemberEntity).\n"
                  + " Expected:\n" + _infoGroupMembers + "\n"
                  + " Found:\n" + _existingGroupMembers);
        }
        final HashMap<String, TableInfo.Column> _columnsSyncEvents = new HashMap<String, TableInfo.Column>(3);
        _columnsSyncEvents.put("type", new TableInfo.Column("type", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncEvents.put("state", new TableInfo.Column("state", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncEvents.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSyncEvents = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSyncEvents = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSyncEvents = new TableInfo("sync_events", _columnsSyncEvents, _foreignKeysSyncEvents, _indicesSyncEvents);
        final TableInfo _existingSyncEvents = TableInfo.read(db, "sync_events");
        if (!_infoSyncEvents.equals(_existingSyncEvents)) {
          return new RoomOpenHelper.ValidationResult(false, "sync_events(me.lordedex.core.utils.data.models.db.sync.SyncEventEntity).\n"
                  + " Expected:\n" + _infoSyncEvents + "\n"
                  + " Found:\n" + _existingSyncEvents);
        }
        final HashMap<String, TableInfo.Column> _columnsSyncMessages = new HashMap<String, TableInfo.Column>(3);
        _columnsSyncMessages.put("syncId", new TableInfo.Column("syncId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncMessages.put("request", new TableInfo.Column("request", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncMessages.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSyncMessages = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSyncMessages = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSyncMessages = new TableInfo("sync_messages", _columnsSyncMessages, _foreignKeysSyncMessages, _indicesSyncMessages);
        final TableInfo _existingSyncMessages = TableInfo.read(db, "sync_messages");
        if (!_infoSyncMessages.equals(_existingSyncMessages)) {
          return new RoomOpenHelper.ValidationResult(false, "sync_messages(me.lordedex.core.utils.data.models.db.sync.SyncMessageEntity).\n"
                  + " Expected:\n" + _infoSyncMessages + "\n"
                  + " Found:\n" + _existingSyncMessages);
        }
        final HashMap<String, TableInfo.Column> _columnsCategories = new HashMap<String, TableInfo.Column>(4);
        _columnsCategories.put("categoryId", new TableInfo.Column("categoryId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategories.put("parentId", new TableInfo.Column("parentId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategories.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategories.put("priority", new TableInfo.Column("priority", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCategories = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCategories = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCategories = new TableInfo("categories", _columnsCategories, _foreignKeysCategories, _indicesCategories);
        final TableInfo _existingCategories = TableInfo.read(db, "categories");
        if (!_infoCategories.equals(_existingCategories)) {
          return new RoomOpenHelper.ValidationResult(false, "categories(me.lordedex.core.utils.data.models.db.channels.CategoryEntity).\n"
                  + " Expected:\n" + _infoCategories + "\n"
                  + " Found:\n" + _existingCategories);
        }
        final HashMap<String, TableInfo.Column> _columnsChannels = new HashMap<String, TableInfo.Column>(23);
        _columnsChannels.put("channelId", new TableInfo.Column("channelId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChannels.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChannels.put("category", new TableInfo.Column("category", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChannels.put("subcategoryId", new TableInfo.Column("subcategoryId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChannels.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChannels.put("channelPublicLink", new TableInfo.Column("channelPublicLink", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChannels.put("channelPrivateLink", new TableInfo.Column("channelPrivateLink", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChannels.put("subscribersCount", new TableInfo.Column("subscribersCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChannels.put("isOwner", new TableInfo.Column("isOwner", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChannels.put("lastUpdatedTS", new TableInfo.Column("lastUpdatedTS", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChannels.put("icon", new TableInfo.Column("icon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChannels.put("fileIdUrl", new TableInfo.Column("fileIdUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChannels.put("isMember", new TableInfo.Column("isMember", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChannels.put("isAdmin", new TableInfo.Column("isAdmin", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChannels.put("isMine", new TableInfo.Column("isMine", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChannels.put("isPinned", new TableInfo.Column("isPinned", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The default "0" mirrors DEFAULT 0 in the channels CREATE statement, and the check
        // compares defaults as well. muteTs, muteValue, unreadCount and fromTop are the only
        // columns in this schema with a default.
        _columnsChannels.put("muteTs", new TableInfo.Column("muteTs", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsChannels.put("muteValue", new TableInfo.Column("muteValue", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsChannels.put("callToOwnerEnabled", new TableInfo.Column("callToOwnerEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChannels.put("chatWithOwnerEnabled", new TableInfo.Column("chatWithOwnerEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChannels.put("unreadCount", new TableInfo.Column("unreadCount", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsChannels.put("fromTop", new TableInfo.Column("fromTop", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsChannels.put("draftMessage", new TableInfo.Column("draftMessage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChannels = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChannels = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChannels = new TableInfo("channels", _columnsChannels, _foreignKeysChannels, _indicesChannels);
        final TableInfo _existingChannels = TableInfo.read(db, "channels");
        if (!_infoChannels.equals(_existingChannels)) {
          return new RoomOpenHelper.ValidationResult(false, "channels(me.lordedex.core.utils.data.models.db.channels.ChannelEntity).\n"
                  + " Expected:\n" + _infoChannels + "\n"
                  + " Found:\n" + _existingChannels);
        }
        final HashMap<String, TableInfo.Column> _columnsFiles = new HashMap<String, TableInfo.Column>(14);
        _columnsFiles.put("fileId", new TableInfo.Column("fileId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFiles.put("fileType", new TableInfo.Column("fileType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFiles.put("fileName", new TableInfo.Column("fileName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFiles.put("fileSize", new TableInfo.Column("fileSize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // msgId is the second key column after fileId, following PRIMARY KEY(`fileId`, `msgId`).
        _columnsFiles.put("msgId", new TableInfo.Column("msgId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFiles.put("ownerFileId", new TableInfo.Column("ownerFileId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFiles.put("fileRemotePath", new TableInfo.Column("fileRemotePath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFiles.put("fileLocalPath", new TableInfo.Column("fileLocalPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFiles.put("previewBase64", new TableInfo.Column("previewBase64", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFiles.put("isDownloaded", new TableInfo.Column("isDownloaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFiles.put("chatWith", new TableInfo.Column("chatWith", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFiles.put("msgType", new TableInfo.Column("msgType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFiles.put("tsCreation", new TableInfo.Column("tsCreation", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFiles.put("canBeRemoved", new TableInfo.Column("canBeRemoved", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFiles = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFiles = new HashSet<TableInfo.Index>(1);
        _indicesFiles.add(new TableInfo.Index("index_files_msgId", false, Arrays.asList("msgId")));
        final TableInfo _infoFiles = new TableInfo("files", _columnsFiles, _foreignKeysFiles, _indicesFiles);
        final TableInfo _existingFiles = TableInfo.read(db, "files");
        if (!_infoFiles.equals(_existingFiles)) {
          return new RoomOpenHelper.ValidationResult(false, "files(me.lordedex.core.utils.data.models.db.message.FileEntity).\n"
                  + " Expected:\n" + _infoFiles + "\n"
                  + " Found:\n" + _existingFiles);
        }
        final HashMap<String, TableInfo.Column> _columnsCalls = new HashMap<String, TableInfo.Column>(15);
        _columnsCalls.put("call_id", new TableInfo.Column("call_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalls.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalls.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalls.put("start_time", new TableInfo.Column("start_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalls.put("end_time", new TableInfo.Column("end_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalls.put("e164number", new TableInfo.Column("e164number", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalls.put("is_incoming", new TableInfo.Column("is_incoming", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalls.put("is_finished", new TableInfo.Column("is_finished", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalls.put("is_video_call", new TableInfo.Column("is_video_call", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalls.put("is_sending_video", new TableInfo.Column("is_sending_video", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalls.put("is_on_hold", new TableInfo.Column("is_on_hold", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalls.put("is_prepared", new TableInfo.Column("is_prepared", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalls.put("is_minimized", new TableInfo.Column("is_minimized", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalls.put("is_group_call", new TableInfo.Column("is_group_call", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalls.put("is_voip", new TableInfo.Column("is_voip", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCalls = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCalls = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCalls = new TableInfo("calls", _columnsCalls, _foreignKeysCalls, _indicesCalls);
        final TableInfo _existingCalls = TableInfo.read(db, "calls");
        if (!_infoCalls.equals(_existingCalls)) {
          return new RoomOpenHelper.ValidationResult(false, "calls(me.lordedex.core.utils.data.models.db.call.CallEntity).\n"
                  + " Expected:\n" + _infoCalls + "\n"
                  + " Found:\n" + _existingCalls);
        }
        final HashMap<String, TableInfo.Column> _columnsStickerPacks = new HashMap<String, TableInfo.Column>(12);
        _columnsStickerPacks.put("remoteId", new TableInfo.Column("remoteId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStickerPacks.put("copyright", new TableInfo.Column("copyright", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStickerPacks.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStickerPacks.put("linkName", new TableInfo.Column("linkName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStickerPacks.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStickerPacks.put("price", new TableInfo.Column("price", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStickerPacks.put("avatar", new TableInfo.Column("avatar", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStickerPacks.put("banner", new TableInfo.Column("banner", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStickerPacks.put("icon", new TableInfo.Column("icon", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStickerPacks.put("countOfStickers", new TableInfo.Column("countOfStickers", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStickerPacks.put("localAvatar", new TableInfo.Column("localAvatar", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStickerPacks.put("isMine", new TableInfo.Column("isMine", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStickerPacks = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStickerPacks = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStickerPacks = new TableInfo("sticker_packs", _columnsStickerPacks, _foreignKeysStickerPacks, _indicesStickerPacks);
        final TableInfo _existingStickerPacks = TableInfo.read(db, "sticker_packs");
        if (!_infoStickerPacks.equals(_existingStickerPacks)) {
          return new RoomOpenHelper.ValidationResult(false, "sticker_packs(me.lordedex.core.utils.data.models.db.stickers.StickerPackEntity).\n"
                  + " Expected:\n" + _infoStickerPacks + "\n"
                  + " Found:\n" + _existingStickerPacks);
        }
        final HashMap<String, TableInfo.Column> _columnsStickers = new HashMap<String, TableInfo.Column>(8);
        _columnsStickers.put("fileId", new TableInfo.Column("fileId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // remoteId holds key position 1 and fileId holds 0, matching PRIMARY KEY(`remoteId`).
        _columnsStickers.put("remoteId", new TableInfo.Column("remoteId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStickers.put("packageId", new TableInfo.Column("packageId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStickers.put("emoji", new TableInfo.Column("emoji", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStickers.put("oldId", new TableInfo.Column("oldId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStickers.put("pngFileId", new TableInfo.Column("pngFileId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStickers.put("pngThumb", new TableInfo.Column("pngThumb", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStickers.put("thumb", new TableInfo.Column("thumb", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStickers = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStickers = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStickers = new TableInfo("stickers", _columnsStickers, _foreignKeysStickers, _indicesStickers);
        final TableInfo _existingStickers = TableInfo.read(db, "stickers");
        if (!_infoStickers.equals(_existingStickers)) {
          return new RoomOpenHelper.ValidationResult(false, "stickers(me.lordedex.core.utils.data.models.db.stickers.StickerEntity).\n"
                  + " Expected:\n" + _infoStickers + "\n"
                  + " Found:\n" + _existingStickers);
        }
        final HashMap<String, TableInfo.Column> _columnsLastSyncData = new HashMap<String, TableInfo.Column>(4);
        _columnsLastSyncData.put("type", new TableInfo.Column("type", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // source_id is the second key column after type.
        _columnsLastSyncData.put("source_id", new TableInfo.Column("source_id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLastSyncData.put("message_id", new TableInfo.Column("message_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLastSyncData.put("sync_ts", new TableInfo.Column("sync_ts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLastSyncData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLastSyncData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLastSyncData = new TableInfo("last_sync_data", _columnsLastSyncData, _foreignKeysLastSyncData, _indicesLastSyncData);
        final TableInfo _existingLastSyncData = TableInfo.read(db, "last_sync_data");
        if (!_infoLastSyncData.equals(_existingLastSyncData)) {
          return new RoomOpenHelper.ValidationResult(false, "last_sync_data(me.lordedex.core.utils.data.models.db.sync.LastSyncData).\n"
                  + " Expected:\n" + _infoLastSyncData + "\n"
                  + " Found:\n" + _existingLastSyncData);
        }
        final HashMap<String, TableInfo.Column> _columnsGifs = new HashMap<String, TableInfo.Column>(9);
        _columnsGifs.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGifs.put("msgId", new TableInfo.Column("msgId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGifs.put("next", new TableInfo.Column("next", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // created is declared REAL and is nullable, and both must stay that way for the check to
        // pass.
        _columnsGifs.put("created", new TableInfo.Column("created", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGifs.put("preview", new TableInfo.Column("preview", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGifs.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGifs.put("width", new TableInfo.Column("width", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGifs.put("height", new TableInfo.Column("height", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGifs.put("size", new TableInfo.Column("size", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGifs = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGifs = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGifs = new TableInfo("gifs", _columnsGifs, _foreignKeysGifs, _indicesGifs);
        final TableInfo _existingGifs = TableInfo.read(db, "gifs");
        if (!_infoGifs.equals(_existingGifs)) {
          return new RoomOpenHelper.ValidationResult(false, "gifs(me.lordedex.core.utils.data.models.GifEntity).\n"
                  + " Expected:\n" + _infoGifs + "\n"
                  + " Found:\n" + _existingGifs);
        }
        final HashMap<String, TableInfo.Column> _columnsGifCategory = new HashMap<String, TableInfo.Column>(2);
        _columnsGifCategory.put("tag", new TableInfo.Column("tag", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGifCategory.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGifCategory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGifCategory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGifCategory = new TableInfo("gif_category", _columnsGifCategory, _foreignKeysGifCategory, _indicesGifCategory);
        final TableInfo _existingGifCategory = TableInfo.read(db, "gif_category");
        if (!_infoGifCategory.equals(_existingGifCategory)) {
          return new RoomOpenHelper.ValidationResult(false, "gif_category(me.lordedex.core.utils.data.models.GifCategoryEntity).\n"
                  + " Expected:\n" + _infoGifCategory + "\n"
                  + " Found:\n" + _existingGifCategory);
        }
        // This text must match, character for character, the CREATE VIEW statement run in
        // createAllTables. ViewInfo compares it with the statement SQLite keeps for the view, so a
        // changed space or line break in only one copy makes an existing database fail validation.
        final ViewInfo _infoConversationPagingView = new ViewInfo("ConversationPagingView", "CREATE VIEW `ConversationPagingView` AS SELECT\n"
                + "                *,\n"
                + "                CASE WHEN groups.groupId NOT NULL THEN 1 ELSE 0 END as is_group,\n"
                + "                CASE WHEN groups.groupId NOT NULL THEN groups.avatarFileId ELSE profiles.avatarFileId END as fileId\n"
                + "            FROM conversations\n"
                + "                LEFT JOIN profiles ON profiles.idProfile = conversations.conv_jid\n"
                + "                LEFT JOIN groups ON groups.groupId = conversations.conv_jid");
        // If the view is missing, the stored statement is absent and the comparison fails.
        final ViewInfo _existingConversationPagingView = ViewInfo.read(db, "ConversationPagingView");
        if (!_infoConversationPagingView.equals(_existingConversationPagingView)) {
          return new RoomOpenHelper.ValidationResult(false, "ConversationPagingView(me.lordedex.core.utils.data.models.db.conversations.ConversationPagingView).\n"
                  + " Expected:\n" + _infoConversationPagingView + "\n"
                  + " Found:\n" + _existingConversationPagingView);
        }
        final ViewInfo _infoConversationView = new ViewInfo("ConversationView", "CREATE VIEW `ConversationView` AS SELECT\n"
                + "                0 as is_group,\n"
                + "                conversations.conv_jid as conv_jid,\n"
                + "                conversations.lastMessageText as lastMessageText,\n"
                + "                conversations.lastMessageType as lastMessageType,\n"
                + "                conversations.lastMessageId as lastMessageId,\n"
                + "                conversations.unreadCount as unreadCount,\n"
                + "                conversations.isPinned as isPinned,\n"
                + "                conversations.lastUpdateDate as lastUpdateDate,\n"
                + "                conversations.`from` as `from`,\n"
                + "                conversations.draftMessage as draftMessage,\n"
                + "                profiles.idProfile as idProfileOrGroup,\n"
                + "                profiles.firstName as firstNameOrTitle,\n"
                + "                profiles.lastName as lastNameOrDescription,\n"
                + "                profiles.phoneBookFirstName as phoneBookFirstName,\n"
                + "                profiles.phoneBookLastName as phoneBookLastName,\n"
                + "                profiles.nickname as nickname,\n"
                + "                profiles.avatarPath as avatarPath,\n"
                + "                profiles.avatarFileId as fileId,\n"
                + "                UPPER(CASE\n"
                + "                    WHEN phoneBookFirstName != '' OR phoneBookLastName != ''\n"
                + "                        THEN TRIM(phoneBookFirstName || ' ' || phoneBookLastName)\n"
                + "                    WHEN firstName != '' OR lastName != ''\n"
                + "                        THEN TRIM(firstName || ' ' || lastName)\n"
                + "                    ELSE nickname\n"
                + "                END) as search_name,\n"
                + "                UPPER(CASE\n"
                + "                    WHEN phoneBookFirstName != '' OR phoneBookLastName != ''\n"
                + "                        THEN TRIM(phoneBookLastName || ' ' || phoneBookFirstName)\n"
                + "                    WHEN firstName != '' OR lastName != ''\n"
                + "                        THEN TRIM(lastName || ' ' || firstName)\n"
                + "                    ELSE nickname\n"
                + "                END) as revert_search_name\n"
                + "            FROM profiles\n"
                + "                LEFT JOIN conversations ON profiles.uid = conversations.conv_jid\n"
                + "\n"
                + "            UNION ALL\n"
                + "\n"
                + "            SELECT\n"
                + "                1 as is_group,\n"
                + "                conversations.conv_jid as conv_jid,\n"
                + "                conversations.lastMessageText as lastMessageText,\n"
                + "                conversations.lastMessageType as lastMessageType,\n"
                + "                conversations.lastMessageId as lastMessageId,\n"
                + "                conversations.unreadCount as unreadCount,\n"
                + "                conversations.isPinned as isPinned,\n"
                + "                conversations.lastUpdateDate as lastUpdateDate,\n"
                + "                conversations.`from` as `from`,\n"
                + "                conversations.draftMessage as draftMessage,\n"
                + "                groups.groupId as idProfileOrGroup,\n"
                + "                groups.title as firstNameOrTitle,\n"
                + "                groups.description as lastNameOrDescription,\n"
                + "                '' as phoneBookFirstName,\n"
                + "                '' as phoneBookLastName,\n"
                + "                '' as nickname,\n"
                + "                groups.avatarLocal as avatarPath,\n"
                + "                groups.avatarFileId as fileId,\n"
                + "                UPPER(TRIM( IFNULL(title, '') || ' ' || IFNULL(description, '') )) as search_name,\n"
                + "                UPPER(TRIM( IFNULL(description, '') || ' ' || IFNULL(title, '') )) as revert_search_name\n"
                + "            FROM groups\n"
                + "                LEFT JOIN conversations ON groups.groupId = conversations.conv_jid \n"
                + "            WHERE groups.isDeleted = 0");
        final ViewInfo _existingConversationView = ViewInfo.read(db, "ConversationView");
        if (!_infoConversationView.equals(_existingConversationView)) {
          return new RoomOpenHelper.ValidationResult(false, "ConversationView(me.lordedex.core.utils.data.models.db.user_search.ConversationView).\n"
                  + " Expected:\n" + _infoConversationView + "\n"
                  + " Found:\n" + _existingConversationView);
        }
        final ViewInfo _infoContactView = new ViewInfo("ContactView", "CREATE VIEW `ContactView` AS SELECT\n"
                + "                *,\n"
                + "                UPPER(CASE\n"
                + "                    WHEN phoneBookFirstName != '' OR phoneBookLastName != ''\n"
                + "                        THEN TRIM(phoneBookFirstName || ' ' || phoneBookLastName)\n"
                + "                    WHEN firstName != '' OR lastName != ''\n"
                + "                        THEN TRIM(firstName || ' ' || lastName)\n"
                + "                    ELSE nickname\n"
                + "                END) as search_name,\n"
                + "                UPPER(CASE\n"
                + "                    WHEN phoneBookFirstName != '' OR phoneBookLastName != ''\n"
                + "                        THEN TRIM(phoneBookLastName || ' ' || phoneBookFirstName)\n"
                + "                    WHEN firstName != '' OR lastName != ''\n"
                + "                        THEN TRIM(lastName || ' ' || firstName)\n"
                + "                    ELSE nickname\n"
                + "                END) as revert_search_name\n"
                + "            FROM profiles");
        final ViewInfo _existingContactView = ViewInfo.read(db, "ContactView");
        if (!_infoContactView.equals(_existingContactView)) {
          return new RoomOpenHelper.ValidationResult(false, "ContactView(me.lordedex.core.utils.data.models.db.user_search.ContactView).\n"
                  + " Expected:\n" + _infoContactView + "\n"
                  + " Found:\n" + _existingContactView);
        }
        // This text must also equal its CREATE VIEW in createAllTables, character for character.
        final ViewInfo _infoRecentCallsView = new ViewInfo("RecentCallsView", "CREATE VIEW `RecentCallsView` AS SELECT\n"
                + "            call.call_id as call_id,\n"
                + "            call.status as status,\n"
                + "            MAX(call.time) as time,\n"
                + "            call.start_time as start_time,\n"
                + "            call.end_time as end_time,\n"
                + "            call.is_incoming as is_incoming,\n"
                + "            call.is_group_call as is_group_call,\n"
                + "            call.is_voip as is_voip,\n"
                + "            profiles.idProfile as idProfileOrGroup,\n"
                + "            profiles.firstName as firstNameOrTitle,\n"
                + "            profiles.lastName as lastNameOrDescription,\n"
                + "            profiles.phoneBookFirstName as phoneBookFirstName,\n"
                + "            profiles.phoneBookLastName as phoneBookLastName,\n"
                + "            profiles.nickname as nickname,\n"
                + "            profiles.avatarPath as avatarPath,\n"
                + "            profiles.avatarFileId as fileId,\n"
                + "            UPPER(CASE\n"
                + "                WHEN phoneBookFirstName != '' OR phoneBookLastName != ''\n"
                + "                    THEN TRIM(phoneBookFirstName || ' ' || phoneBookLastName)\n"
                + "                WHEN firstName != '' OR lastName != ''\n"
                + "                        THEN TRIM(firstName || ' ' || lastName)\n"
                + "                ELSE nickname\n"
                + "            END) as search_name,\n"
                + "            UPPER(CASE\n"
                + "                WHEN phoneBookFirstName != '' OR phoneBookLastName != ''\n"
                + "                    THEN TRIM(phoneBookLastName || ' ' || phoneBookFirstName)\n"
                + "                WHEN firstName != '' OR lastName != ''\n"
                + "                    THEN TRIM(lastName || ' ' || firstName)\n"
                + "                ELSE nickname\n"
                + "            END) as revert_search_name,\n"
                + "            profiles.isLordedex as isLordedex,\n"
                + "            0 as isDeleted\n"
                + "            FROM profiles\n"
                + "            LEFT JOIN calls as call ON profiles.idProfile = call.e164number\n"
                + "            GROUP BY profiles.idProfile\n"
                + "\n"
                + "            UNION ALL\n"
                + "\n"
                + "            SELECT\n"
                + "            call.call_id as call_id,\n"
                + "            call.status as status,\n"
                + "            MAX(call.time) as time,\n"
                + "            call.start_time as start_time,\n"
                + "            call.end_time as end_time,\n"
                + "            call.is_incoming as is_incoming,\n"
                + "            call.is_group_call as is_group_call,\n"
                + "            call.is_voip as is_voip,\n"
                + "            groups.groupId as idProfileOrGroup,\n"
                + "            groups.title as firstNameOrTitle,\n"
                + "            '' as lastNameOrDescription,\n"
                + "            '' as phoneBookFirstName,\n"
                + "            '' as phoneBookLastName,\n"
                + "            '' as nickname,\n"
                + "            groups.avatarLocal as avatarPath,\n"
                + "            groups.avatarFileId as fileId,\n"
                + "            UPPER(TRIM( IFNULL(title, '') || ' ' || IFNULL(description, '') )) as search_name,\n"
                + "            UPPER(TRIM( IFNULL(description, '') || ' ' || IFNULL(title, '') )) as revert_search_name,\n"
                + "            1 as isLordedex,\n"
                + "            IFNULL(groups.isDeleted, 1) as isDeleted\n"
                + "            FROM calls as call\n"
                + "            INNER JOIN groups ON groups.groupId = call.e164number\n"
                + "            GROUP BY call.e164number");
        final ViewInfo _existingRecentCallsView = ViewInfo.read(db, "RecentCallsView");
        if (!_infoRecentCallsView.equals(_existingRecentCallsView)) {
          return new RoomOpenHelper.ValidationResult(false, "RecentCallsView(me.lordedex.core.utils.data.models.db.user_search.RecentCallsView).\n"
                  + " Expected:\n" + _infoRecentCallsView + "\n"
                  + " Found:\n" + _existingRecentCallsView);
        }
        // This text must also equal its CREATE VIEW in createAllTables, character for character.
        final ViewInfo _infoMessageView = new ViewInfo("MessageView", "CREATE VIEW `MessageView` AS SELECT\n"
                + "                messages.*,\n"
                + "\n"
                + "                messages_source.msgId as source_id,\n"
                + "                messages_source.type as source_type,\n"
                + "                messages_source.msg_from as source_msg_from,\n"
                + "                messages_source.message_text as source_message_text,\n"
                + "                messages_source.msg_info as source_msg_info,\n"
                + "\n"
                + "                files_source.fileLocalPath as source_file_local_path,\n"
                + "                files_source.previewBase64 as source_file_base_64,\n"
                + "                files_source.fileId as source_file_id,\n"
                + "\n"
                + "                files.fileId as file_id,\n"
                + "                files.fileType as file_type,\n"
                + "                files.fileName as file_name,\n"
                + "                files.fileSize as file_size,\n"
                + "                files.fileLocalPath as file_local_path,\n"
                + "                files.fileRemotePath as file_remote_path,\n"
                + "                files.isDownloaded as file_is_downloaded,\n"
                + "                \n"
                + "                gifs.id as gif_id,\n"
                + "                gifs.url as gif_url,\n"
                + "                gifs.preview as gif_preview,\n"
                + "                gifs.width as gif_width,\n"
                + "                gifs.height as gif_height\n"
                + "\n"
                + "            FROM messages\n"
                + "                LEFT JOIN messages as messages_source ON messages.msgIdToReply = messages_source.msgId\n"
                + "                LEFT JOIN files as files_source ON files_source.msgId = messages_source.msgId\n"
                + "                LEFT JOIN files ON files.msgId = messages.msgId\n"
                + "                LEFT JOIN gifs ON gifs.msgId =CASE WHEN messages.msgIdToReply IS NULL OR messages.msgIdToReply == '' THEN messages.msgId ELSE messages.msgIdToReply END");
        final ViewInfo _existingMessageView = ViewInfo.read(db, "MessageView");
        if (!_infoMessageView.equals(_existingMessageView)) {
          return new RoomOpenHelper.ValidationResult(false, "MessageView(me.lordedex.core.utils.data.models.db.message.MessageView).\n"
                  + " Expected:\n" + _infoMessageView + "\n"
                  + " Found:\n" + _existingMessageView);
        }
        // Reached only when every table and view matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      // Nothing runs after migrations here. The schema check happens in onValidateSchema.
      @Override
      public void onPostMigrate(final SupportSQLiteDatabase db) {
      }
    }, "709965534d7f83906fc353f615764537", "721f9a5f5779c8757ef45ca6faeb700f");
    // The helper gets this delegate as its callback, so its create, upgrade and open events reach
    // the methods above. The file name comes from the builder configuration.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openHelper).build();
    // The factory also comes from the builder configuration, so the SQLite implementation in use
    // is chosen there, not in this method.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // The empty list means no auto migrations exist. Only migrations added on the builder, or the
  // destructive path, can bring an older file to version 43.
  @Override
  public List<Migration> getAutoMigrations(
      final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return Arrays.asList();
  }

  // Empty because no auto migration needs a spec class.
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // Views are tracked through the tables they read, keyed by the view name in lower case.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS tables, so there are no shadow-table entries.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    // A query on a view is re-run when one of the tables in its set changes, so each set must name
    // every table its view reads. A table left out means observers of that view miss changes to
    // it. MessageView reads messages twice through the self-join but lists it once.
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(5);
    HashSet<String> _set14;
    _set14 = new HashSet<String>(3);
    _set14.add("conversations");
    _set14.add("profiles");
    _set14.add("groups");
    _viewTables.put("conversationpagingview", _set14);
    HashSet<String> _set15;
    _set15 = new HashSet<String>(3);
    _set15.add("profiles");
    _set15.add("conversations");
    _set15.add("groups");
    _viewTables.put("conversationview", _set15);
    HashSet<String> _set16;
    _set16 = new HashSet<String>(1);
    _set16.add("profiles");
    _viewTables.put("contactview", _set16);
    HashSet<String> _set17;
    _set17 = new HashSet<String>(3);
    _set17.add("profiles");
    _set17.add("calls");
    _set17.add("groups");
    _viewTables.put("recentcallsview", _set17);
    HashSet<String> _set18;
    _set18 = new HashSet<String>(3);
    _set18.add("messages");
    _set18.add("files");
    _set18.add("gifs");
    _viewTables.put("messageview", _set18);
    // Every entity table must be named here for its changes to be observed. Views are not listed,
    // because the map above covers them.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "conversations","profiles","messages","numbers","groups","group_members","sync_events","sync_messages","categories","channels","files","calls","sticker_packs","stickers","last_sync_data","gifs","gif_category");
  }

  // Empties every table in one transaction, then compacts the file. Room rejects this call on the
  // main thread unless main-thread queries were allowed on the builder.
  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // LOLLIPOP is treated as the first release whose SQLite supports defer_foreign_keys. Older
    // releases switch enforcement off for the duration instead.
    final boolean _supportsDeferForeignKeys = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    try {
      // SQLite ignores a change to foreign_keys inside a transaction, so on older releases
      // enforcement is turned off before beginTransaction, not after.
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      super.beginTransaction();
      if (_supportsDeferForeignKeys) {
        // With checks deferred, the order of the DELETE statements below does not matter. Profiles
        // may go before numbers, because the constraint is checked only at commit, when both
        // tables are empty. SQLite switches this setting off at the end of the transaction, so the
        // finally block does not reset it.
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      // Every entity table must be cleared here. Views hold no rows of their own and need nothing.
      _db.execSQL("DELETE FROM `conversations`");
      _db.execSQL("DELETE FROM `profiles`");
      _db.execSQL("DELETE FROM `messages`");
      _db.execSQL("DELETE FROM `numbers`");
      _db.execSQL("DELETE FROM `groups`");
      _db.execSQL("DELETE FROM `group_members`");
      _db.execSQL("DELETE FROM `sync_events`");
      _db.execSQL("DELETE FROM `sync_messages`");
      _db.execSQL("DELETE FROM `categories`");
      _db.execSQL("DELETE FROM `channels`");
      _db.execSQL("DELETE FROM `files`");
      _db.execSQL("DELETE FROM `calls`");
      _db.execSQL("DELETE FROM `sticker_packs`");
      _db.execSQL("DELETE FROM `stickers`");
      _db.execSQL("DELETE FROM `last_sync_data`");
      _db.execSQL("DELETE FROM `gifs`");
      _db.execSQL("DELETE FROM `gif_category`");
      // Without this call, the endTransaction in finally rolls back every delete.
      super.setTransactionSuccessful();
    } finally {
      // Runs on failure too, so the transaction is always closed before anything else in this
      // block.
      super.endTransaction();
      // Re-enabled only after the transaction has ended, for the same reason it was disabled
      // before the transaction began.
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      // A full WAL checkpoint moves the changes into the main database file before VACUUM compacts
      // it. The cursor is closed at once because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. When this call is nested in an outer transaction
      // that is still open, the compaction is skipped and only the deletes take effect.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // The DAO is created on first use and then shared. The volatile read outside the lock returns an
  // existing instance without locking, and the second check inside synchronized(this) stops two
  // threads from each building one. Every DAO getter below follows the same pattern.
  @Override
  public ConversationDAO conversationDAO() {
    if (_conversationDAO != null) {
      return _conversationDAO;
    } else {
      synchronized(this) {
        if(_conversationDAO == null) {
          _conversationDAO = new ConversationDAO_Impl(this);
        }
        return _conversationDAO;
      }
    }
  }

  @Override
  public MessageDAO messageDAO() {
    if (_messageDAO != null) {
      return _messageDAO;
    } else {
      synchronized(this) {
        if(_messageDAO == null) {
          _messageDAO = new MessageDAO_Impl(this);
        }
        return _messageDAO;
      }
    }
  }

  @Override
  public ProfileDao profileDAO() {
    if (_profileDao != null) {
      return _profileDao;
    } else {
      synchronized(this) {
        if(_profileDao == null) {
          _profileDao = new ProfileDao_Impl(this);
        }
        return _profileDao;
      }
    }
  }

  @Override
  public GroupDAO groupDAO() {
    if (_groupDAO != null) {
      return _groupDAO;
    } else {
      synchronized(this) {
        if(_groupDAO == null) {
          _groupDAO = new GroupDAO_Impl(this);
        }
        return _groupDAO;
      }
    }
  }

  @Override
  public SyncDAO syncDAO() {
    if (_syncDAO != null) {
      return _syncDAO;
    } else {
      synchronized(this) {
        if(_syncDAO == null) {
          _syncDAO = new SyncDAO_Impl(this);
        }
        return _syncDAO;
      }
    }
  }

  @Override
  public ChannelsDAO channelsDAO() {
    if (_channelsDAO != null) {
      return _channelsDAO;
    } else {
      synchronized(this) {
        if(_channelsDAO == null) {
          _channelsDAO = new ChannelsDAO_Impl(this);
        }
        return _channelsDAO;
      }
    }
  }

  @Override
  public FileDAO fileDAO() {
    if (_fileDAO != null) {
      return _fileDAO;
    } else {
      synchronized(this) {
        if(_fileDAO == null) {
          _fileDAO = new FileDAO_Impl(this);
        }
        return _fileDAO;
      }
    }
  }

  @Override
  public CallsDao callsDao() {
    if (_callsDao != null) {
      return _callsDao;
    } else {
      synchronized(this) {
        if(_callsDao == null) {
          _callsDao = new CallsDao_Impl(this);
        }
        return _callsDao;
      }
    }
  }

  @Override
  public StickersDAO stickersDAO() {
    if (_stickersDAO != null) {
      return _stickersDAO;
    } else {
      synchronized(this) {
        if(_stickersDAO == null) {
          _stickersDAO = new StickersDAO_Impl(this);
        }
        return _stickersDAO;
      }
    }
  }

  @Override
  public GifDao gifDao() {
    if (_gifDao != null) {
      return _gifDao;
    } else {
      synchronized(this) {
        if(_gifDao == null) {
          _gifDao = new GifDao_Impl(this);
        }
        return _gifDao;
      }
    }
  }

  @Override
  public SearchDAO searchDAO() {
    if (_searchDAO != null) {
      return _searchDAO;
    } else {
      synchronized(this) {
        if(_searchDAO == null) {
          _searchDAO = new SearchDAO_Impl(this);
        }
        return _searchDAO;
      }
    }
  }

  // Maps each DAO interface to the converter classes its implementation needs. Room checks these
  // against the converters supplied on the builder, and a missing one stops the database from
  // being built.
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ConversationDAO.class, ConversationDAO_Impl.getRequiredConverters());
    _typeConvertersMap.put(MessageDAO.class, MessageDAO_Impl.getRequiredConverters());
    _typeConvertersMap.put(ProfileDao.class, ProfileDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(GroupDAO.class, GroupDAO_Impl.getRequiredConverters());
    _typeConvertersMap.put(SyncDAO.class, SyncDAO_Impl.getRequiredConverters());
    _typeConvertersMap.put(ChannelsDAO.class, ChannelsDAO_Impl.getRequiredConverters());
    _typeConvertersMap.put(FileDAO.class, FileDAO_Impl.getRequiredConverters());
    _typeConvertersMap.put(StickersDAO.class, StickersDAO_Impl.getRequiredConverters());
    _typeConvertersMap.put(CallsDao.class, CallsDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SearchDAO.class, SearchDAO_Impl.getRequiredConverters());
    _typeConvertersMap.put(GifDao.class, GifDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }
}
