/*
 * Defines the concrete database behind LordedexDB. It hands out one lazily built DAO
 * implementation per DAO type, and it supplies the SQL that builds fifteen tables and five views.
 * It checks an opened file against that same layout, records which tables each view reads, and
 * empties every table on request. All ten DAO getters share this object's monitor and cache their
 * result in volatile fields, so repeated calls to one getter on one database object return the
 * same DAO. The schema is spelled out separately in createAllTables, dropAllTables,
 * onValidateSchema, createInvalidationTracker and clearAllTables, so any schema edit must be
 * mirrored in each of them.
 */
package me.lordedex.core_utils.data.models.db;

import android.os.Build;

import androidx.room.i_2;
import androidx.room.o_2;
import androidx.room.y.g_2;
import androidx.room.y.h_2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import me.lordedex.core_utils.data.models.db.dao.CallsDao;
import me.lordedex.core_utils.data.models.db.dao.CallsDao_Impl;
import me.lordedex.core_utils.data.models.db.dao.ChannelsDAO;
import me.lordedex.core_utils.data.models.db.dao.ChannelsDAO_Impl;
import me.lordedex.core_utils.data.models.db.dao.ConversationDAO;
import me.lordedex.core_utils.data.models.db.dao.ConversationDAO_Impl;
import me.lordedex.core_utils.data.models.db.dao.FileDAO;
import me.lordedex.core_utils.data.models.db.dao.FileDAO_Impl;
import me.lordedex.core_utils.data.models.db.dao.GroupDAO;
import me.lordedex.core_utils.data.models.db.dao.GroupDAO_Impl;
import me.lordedex.core_utils.data.models.db.dao.MessageDAO;
import me.lordedex.core_utils.data.models.db.dao.MessageDAO_Impl;
import me.lordedex.core_utils.data.models.db.dao.ProfileDAO;
import me.lordedex.core_utils.data.models.db.dao.ProfileDAO_Impl;
import me.lordedex.core_utils.data.models.db.dao.SearchDAO;
import me.lordedex.core_utils.data.models.db.dao.SearchDAO_Impl;
import me.lordedex.core_utils.data.models.db.dao.StickersDAO;
import me.lordedex.core_utils.data.models.db.dao.StickersDAO_Impl;
import me.lordedex.core_utils.data.models.db.dao.SyncDAO;
import me.lordedex.core_utils.data.models.db.dao.SyncDAO_Impl;

/**
 * Overrides the ten DAO getters of LordedexDB and its open-helper, invalidation-tracker and
 * clear-all methods; being final, this wiring cannot be altered by a subclass.
 */
public final class LordedexDB_Impl extends LordedexDB {
  /**
   * Each DAO field starts null and is assigned at most once, inside the synchronized block of its
   * getter. It is volatile so the unlocked first read in the getter sees a fully constructed
   * object once another thread has published it.
   */
  private volatile ConversationDAO _conversationDAO;

  private volatile ProfileDAO _profileDAO;

  private volatile MessageDAO _messageDAO;

  private volatile GroupDAO _groupDAO;

  private volatile SyncDAO _syncDAO;

  private volatile ChannelsDAO _channelsDAO;

  private volatile FileDAO _fileDAO;

  private volatile CallsDao _callsDao;

  private volatile StickersDAO _stickersDAO;

  private volatile SearchDAO _searchDAO;

  /**
   * Double-checked lazy creation: the first call builds a ConversationDAO_Impl bound to this
   * database, and later calls return that same object. Example: two threads call at once and both
   * read null. One takes the lock and builds the DAO; the other then takes the lock, finds the
   * field set and returns it, so only one instance is ever built.
   */
  @Override
  public ConversationDAO conversationDAO() {
    // Fast path with no locking once the DAO exists; an unsynchronized read like this is only
    // reliable because the field is volatile.
    if (_conversationDAO != null) {
      return _conversationDAO;
    } else {
      // The monitor is this database object, which every DAO getter here also locks, so first-time
      // creation of different DAOs is serialized too.
      synchronized(this) {
        // Checked again under the lock because another thread may have assigned the field between
        // the unlocked read and acquiring the monitor; skipping this would let a second instance
        // overwrite the first.
        if(_conversationDAO == null) {
          _conversationDAO = new ConversationDAO_Impl(this);
        }
        // Returned while still holding the lock, so the caller receives exactly the instance this
        // thread saw or stored.
        return _conversationDAO;
      }
    }
  }

  /**
   * Same double-checked pattern as conversationDAO; the ProfileDAO_Impl receives this database
   * object and is reused for the life of this instance.
   */
  @Override
  public ProfileDAO profileDAO() {
    if (_profileDAO != null) {
      return _profileDAO;
    } else {
      synchronized(this) {
        if(_profileDAO == null) {
          _profileDAO = new ProfileDAO_Impl(this);
        }
        return _profileDAO;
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

  /**
   * Same lazy pattern; note the getter and types are spelled CallsDao rather than the DAO suffix
   * used by the other nine.
   */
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

  /**
   * Last of the ten cached getters. Like the others it cannot return null: whenever the field is
   * null inside the lock, it is assigned before the return.
   */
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

  /**
   * Builds the open callback that carries every schema step for this database, then obtains a
   * helper from the configuration's factory with that callback attached. The callback's hooks
   * receive the database handle as a parameter, and only onOpen stores it, in mDatabase.
   */
  @Override
  protected f.v.a.c createOpenHelper(androidx.room.c configuration) {
    // The first of the two strings that close this constructor call is the same text
    // createAllTables writes into room_master_table. If the schema identity changes, both copies
    // must change together.
    final o_2 _openCallback = new o_2(configuration, new o_2.a(29) {
      // Creates every table, index and view on a fresh file. CREATE TABLE and CREATE INDEX use IF
      // NOT EXISTS, so rerunning them leaves existing objects alone. The CREATE VIEW statements
      // carry no such guard, and in SQLite they raise an error if the view is already present.
      // Every column type, NOT NULL flag, key and index here is repeated field by field in
      // onValidateSchema.
      @Override
      public void createAllTables(f.v.a.b _db) {
        // One row per conversation, keyed by conv_jid. The views compare conv_jid with
        // profiles.idProfile, profiles.uid and groups.groupId, so a conv_jid value is matched
        // against both profile and group ids.
        _db.D("CREATE TABLE IF NOT EXISTS `conversations` (`from` TEXT, `to` TEXT, `chatWithProfileId` TEXT, `conv_jid` TEXT NOT NULL, `type` INTEGER NOT NULL, `incompleteText` TEXT, `unreadCount` INTEGER NOT NULL, `lastMessageId` TEXT, `lastMessageText` TEXT, `lastMessageType` INTEGER NOT NULL, `lastUpdateDate` INTEGER NOT NULL, `isDeleted` INTEGER NOT NULL, `muteTS` INTEGER NOT NULL, `muteValue` INTEGER NOT NULL, `isPinned` INTEGER NOT NULL, `sourceMsgInfo` TEXT, PRIMARY KEY(`conv_jid`))");
        // This unique index covers the same single column as the primary key. onValidateSchema
        // lists it by this name among the expected indices, so removing it here alone changes what
        // validation compares.
        _db.D("CREATE UNIQUE INDEX IF NOT EXISTS `index_conversations_conv_jid` ON `conversations` (`conv_jid`)");
        // id is an AUTOINCREMENT integer and the only column another table's foreign key points at
        // (numbers.profileId); the views join on the text idProfile or uid instead. The name
        // columns used by the search expressions are NOT NULL, so those expressions test against
        // '' and need no IFNULL.
        _db.D("CREATE TABLE IF NOT EXISTS `profiles` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `idProfile` TEXT NOT NULL, `uid` TEXT, `isLordedex` INTEGER NOT NULL, `firstName` TEXT NOT NULL, `lastName` TEXT NOT NULL, `nickname` TEXT NOT NULL, `phoneBookId` INTEGER, `phoneBookFirstName` TEXT NOT NULL, `phoneBookLastName` TEXT NOT NULL, `avatarPath` TEXT, `avatarFileId` TEXT, `isStranger` INTEGER NOT NULL, `lastOnlineTS` INTEGER NOT NULL, `isTyping` INTEGER NOT NULL, `isBlocked` INTEGER NOT NULL)");
        _db.D("CREATE INDEX IF NOT EXISTS `index_profiles_uid` ON `profiles` (`uid`)");
        // phoneBookId is nullable and indexed without uniqueness, so several profiles may share
        // one phone-book id or have none.
        _db.D("CREATE INDEX IF NOT EXISTS `index_profiles_phoneBookId` ON `profiles` (`phoneBookId`)");
        // idProfile is unique, so a conversation matches at most one profile in
        // ConversationPagingView, and each call row pairs with at most one profile in
        // RecentCallsView.
        _db.D("CREATE UNIQUE INDEX IF NOT EXISTS `index_profiles_idProfile` ON `profiles` (`idProfile`)");
        // Keyed by the text msgId. msgIdToReply names another row's msgId and is what MessageView
        // joins on. No foreign key backs it, so a row may name a message that is not stored.
        _db.D("CREATE TABLE IF NOT EXISTS `messages` (`tsDelivery` INTEGER NOT NULL, `tsPreparing` INTEGER NOT NULL, `sourcePreparing` TEXT NOT NULL, `progressPreparing` INTEGER NOT NULL, `chat_with` TEXT NOT NULL, `msg_from` TEXT NOT NULL, `msg_to` TEXT NOT NULL, `msgId` TEXT NOT NULL, `date` INTEGER NOT NULL, `message_text` TEXT, `msg_info` TEXT, `extra` TEXT, `type` INTEGER NOT NULL, `is_incoming` INTEGER NOT NULL, `statusDelivery` INTEGER NOT NULL, `statusPreparing` INTEGER NOT NULL, `link_preview_url` TEXT NOT NULL, `isGroup` INTEGER NOT NULL, `msgIdToRemove` TEXT, `msgIdToReply` TEXT, `notified` INTEGER NOT NULL, `serverDelivered` INTEGER NOT NULL, `isEdited` INTEGER NOT NULL, `isDeleted` INTEGER NOT NULL, `likeState` INTEGER NOT NULL, `likes` INTEGER NOT NULL, `dislikes` INTEGER NOT NULL, `views` INTEGER NOT NULL, PRIMARY KEY(`msgId`))");
        // Non-unique index on chat_with; many messages share one chat_with value.
        _db.D("CREATE INDEX IF NOT EXISTS `index_messages_chat_with` ON `messages` (`chat_with`)");
        // The only table with a foreign key: profileId follows profiles.id. With ON UPDATE and ON
        // DELETE CASCADE, changing or deleting a profile's id changes or removes its numbers.
        // SQLite applies this only while foreign keys are enabled, which onOpen does on each open.
        _db.D("CREATE TABLE IF NOT EXISTS `numbers` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `numberE164` TEXT NOT NULL, `profileId` INTEGER NOT NULL, FOREIGN KEY(`profileId`) REFERENCES `profiles`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        _db.D("CREATE INDEX IF NOT EXISTS `index_numbers_numberE164` ON `numbers` (`numberE164`)");
        // Indexing the child column lets SQLite find a profile's numbers without a full scan, both
        // for the cascade and for lookups by profile.
        _db.D("CREATE INDEX IF NOT EXISTS `index_numbers_profileId` ON `numbers` (`profileId`)");
        // groupId is the key the views compare with conversations.conv_jid and calls.e164number.
        // conversationId is a separate NOT NULL column that no view here joins on.
        _db.D("CREATE TABLE IF NOT EXISTS `groups` (`baseType` TEXT, `membersCount` INTEGER NOT NULL, `adminsCount` INTEGER NOT NULL, `isDeleted` INTEGER NOT NULL, `groupId` TEXT NOT NULL, `type` INTEGER NOT NULL, `title` TEXT, `description` TEXT, `link` TEXT, `privateUrl` TEXT, `publicUrl` TEXT, `avatarFileId` TEXT, `avatarLocal` TEXT, `conversationId` TEXT NOT NULL, PRIMARY KEY(`groupId`))");
        // The composite key (idProfile, idGroup) allows one row per profile per group, each with
        // its own role; no foreign key ties either column to profiles or groups.
        _db.D("CREATE TABLE IF NOT EXISTS `group_members` (`role` INTEGER NOT NULL, `idProfile` TEXT NOT NULL, `idGroup` TEXT NOT NULL, PRIMARY KEY(`idProfile`, `idGroup`))");
        // type is the whole key, so at most one state and timestamp row exists per integer type
        // value.
        _db.D("CREATE TABLE IF NOT EXISTS `sync_events` (`type` INTEGER NOT NULL, `state` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`type`))");
        // Keyed by integer syncId; here type is TEXT, unlike the INTEGER type of sync_events.
        _db.D("CREATE TABLE IF NOT EXISTS `sync_messages` (`syncId` INTEGER NOT NULL, `request` TEXT, `type` TEXT NOT NULL, PRIMARY KEY(`syncId`))");
        // parentId is nullable and carries no constraint, so any integer, or null for a top-level
        // entry, is accepted.
        _db.D("CREATE TABLE IF NOT EXISTS `categories` (`categoryId` INTEGER NOT NULL, `parentId` INTEGER, `name` TEXT NOT NULL, `priority` INTEGER NOT NULL, PRIMARY KEY(`categoryId`))");
        // The only table with DEFAULT clauses: muteTS, muteValue, unreadCount and fromTop become 0
        // when an INSERT omits them. onValidateSchema passes the same "0" defaults for exactly
        // these four columns.
        _db.D("CREATE TABLE IF NOT EXISTS `channels` (`icon` TEXT, `category` INTEGER NOT NULL, `description` TEXT NOT NULL, `fileIdUrl` TEXT, `channelPublicLink` TEXT, `channelPrivateLink` TEXT, `subscribersCount` INTEGER NOT NULL, `isMember` INTEGER NOT NULL, `isAdmin` INTEGER NOT NULL, `isOwner` INTEGER NOT NULL, `isMine` INTEGER NOT NULL, `isPinned` INTEGER NOT NULL, `muteTS` INTEGER NOT NULL DEFAULT 0, `muteValue` INTEGER NOT NULL DEFAULT 0, `lastUpdatedTS` INTEGER NOT NULL, `callToOwnerEnabled` INTEGER NOT NULL, `chatWithOwnerEnabled` INTEGER NOT NULL, `unreadCount` INTEGER NOT NULL DEFAULT 0, `fromTop` INTEGER NOT NULL DEFAULT 0, `channelId` TEXT NOT NULL, `name` TEXT NOT NULL, PRIMARY KEY(`channelId`))");
        // The composite key (fileId, msgId) lets one fileId appear under several messages and one
        // message hold several files. This is why MessageView can return more than one row per
        // message.
        _db.D("CREATE TABLE IF NOT EXISTS `files` (`fileId` TEXT NOT NULL, `fileType` TEXT NOT NULL, `fileName` TEXT NOT NULL, `fileSize` INTEGER NOT NULL, `msgId` TEXT NOT NULL, `ownerFileId` TEXT NOT NULL, `fileRemotePath` TEXT, `fileLocalPath` TEXT, `previewBase64` TEXT, `isDownloaded` INTEGER NOT NULL, `chatWith` TEXT NOT NULL, `msgType` INTEGER NOT NULL, `tsCreation` INTEGER NOT NULL, `canBeRemoved` INTEGER NOT NULL, PRIMARY KEY(`fileId`, `msgId`))");
        // msgId is the second key column, so the primary-key index cannot serve lookups by msgId
        // alone; this separate index covers them and the MessageView joins.
        _db.D("CREATE INDEX IF NOT EXISTS `index_files_msgId` ON `files` (`msgId`)");
        // Keyed by call_id. e164number is the column RecentCallsView compares with
        // profiles.idProfile and groups.groupId, and it has no index of its own.
        _db.D("CREATE TABLE IF NOT EXISTS `calls` (`call_id` TEXT NOT NULL, `status` INTEGER NOT NULL, `time` INTEGER NOT NULL, `start_time` INTEGER NOT NULL, `end_time` INTEGER NOT NULL, `e164number` TEXT NOT NULL, `is_incoming` INTEGER NOT NULL, `is_finished` INTEGER NOT NULL, `is_video_call` INTEGER NOT NULL, `is_sending_video` INTEGER NOT NULL, `is_on_hold` INTEGER NOT NULL, `is_prepared` INTEGER NOT NULL, `is_minimized` INTEGER NOT NULL, `is_group_call` INTEGER NOT NULL, PRIMARY KEY(`call_id`))");
        // Keyed by remoteId, with avatar, banner and icon NOT NULL, while the descriptive text
        // columns may be null.
        _db.D("CREATE TABLE IF NOT EXISTS `sticker_packs` (`localAvatar` TEXT, `isMine` INTEGER NOT NULL, `remoteId` TEXT NOT NULL, `copyright` TEXT, `description` TEXT, `linkName` TEXT, `name` TEXT, `price` TEXT, `avatar` TEXT NOT NULL, `banner` TEXT NOT NULL, `icon` TEXT NOT NULL, `countOfStickers` INTEGER NOT NULL, PRIMARY KEY(`remoteId`))");
        // stickers has its own remoteId key, separate from sticker_packs.remoteId; no constraint
        // links the two tables.
        _db.D("CREATE TABLE IF NOT EXISTS `stickers` (`emoji` TEXT, `oldId` TEXT, `pngFileId` TEXT, `pngThumb` TEXT, `thumb` TEXT, `fileId` TEXT NOT NULL, `remoteId` TEXT NOT NULL, `packageId` TEXT NOT NULL, PRIMARY KEY(`remoteId`))");
        // The composite key (type, source_id) gives one row per type per source; message_id may be
        // null while sync_ts is always set.
        _db.D("CREATE TABLE IF NOT EXISTS `last_sync_data` (`type` INTEGER NOT NULL, `source_id` TEXT NOT NULL, `message_id` TEXT, `sync_ts` INTEGER NOT NULL, PRIMARY KEY(`type`, `source_id`))");
        // One row per conversation, because the LEFT JOINs keep conversations that match neither a
        // profile nor a group. Example: a conv_jid equal to a groupId gives is_group 1 and the
        // group's avatarFileId as fileId. One matching only a profile gives 0 and the profile's
        // avatarFileId, and one matching neither gives 0 and null. SELECT * also carries every
        // column of all three tables, so names such as type, isDeleted and avatarFileId appear
        // more than once.
        _db.D("CREATE VIEW `ConversationPagingView` AS SELECT\n                *,\n                CASE WHEN groups.groupId NOT NULL THEN 1 ELSE 0 END as is_group,\n                CASE WHEN groups.groupId NOT NULL THEN groups.avatarFileId ELSE profiles.avatarFileId END as fileId\n            FROM conversations\n                LEFT JOIN profiles ON profiles.idProfile = conversations.conv_jid\n                LEFT JOIN groups ON groups.groupId = conversations.conv_jid");
        // A profile branch (is_group 0) is combined with a group branch (is_group 1). Each starts
        // from its own table, matching conversations on profiles.uid or groupId, so every profile
        // and every group yields exactly one row, with null conversation columns when nothing
        // matches. search_name prefers phone-book names, then first and last name, then nickname;
        // revert_search_name swaps the order. Example: firstName 'john' and lastName 'doe' with
        // empty phone-book names gives 'JOHN DOE' and 'DOE JOHN'. Groups wrap title and
        // description in IFNULL, since these are nullable and NULL || ' ' would be NULL.
        _db.D("CREATE VIEW `ConversationView` AS SELECT\n                0 as is_group,\n                conversations.conv_jid as conv_jid,\n                conversations.lastMessageText as lastMessageText,\n                conversations.lastMessageType as lastMessageType,\n                conversations.lastMessageId as lastMessageId,\n                conversations.unreadCount as unreadCount,\n                conversations.isPinned as isPinned,\n                conversations.lastUpdateDate as lastUpdateDate,\n                conversations.`from` as `from`,\n                profiles.idProfile as idProfileOrGroup,\n                profiles.firstName as firstNameOrTitle,\n                profiles.lastName as lastNameOrDescription,\n                profiles.phoneBookFirstName as phoneBookFirstName,\n                profiles.phoneBookLastName as phoneBookLastName,\n                profiles.nickname as nickname,\n                profiles.avatarPath as avatarPath,\n                profiles.avatarFileId as fileId,\n                UPPER(CASE\n                    WHEN phoneBookFirstName != '' OR phoneBookLastName != ''\n                        THEN TRIM(phoneBookFirstName || ' ' || phoneBookLastName)\n                    WHEN firstName != '' OR lastName != ''\n                        THEN TRIM(firstName || ' ' || lastName)\n                    ELSE nickname\n                END) as search_name,\n                UPPER(CASE\n                    WHEN phoneBookFirstName != '' OR phoneBookLastName != ''\n                        THEN TRIM(phoneBookLastName || ' ' || phoneBookFirstName)\n                    WHEN firstName != '' OR lastName != ''\n                        THEN TRIM(lastName || ' ' || firstName)\n                    ELSE nickname\n                END) as revert_search_name\n            FROM profiles\n                LEFT JOIN conversations ON profiles.uid = conversations.conv_jid\n\n            UNION ALL\n\n            SELECT\n                1 as is_group,\n                conversations.conv_jid as conv_jid,\n                conversations.lastMessageText as lastMessageText,\n                conversations.lastMessageType as lastMessageType,\n                conversations.lastMessageId as lastMessageId,\n                conversations.unreadCount as unreadCount,\n                conversations.isPinned as isPinned,\n                conversations.lastUpdateDate as lastUpdateDate,\n                conversations.`from` as `from`,\n                groups.groupId as idProfileOrGroup,\n                groups.title as firstNameOrTitle,\n                groups.description as lastNameOrDescription,\n                '' as phoneBookFirstName,\n                '' as phoneBookLastName,\n                '' as nickname,\n                groups.avatarLocal as avatarPath,\n                groups.avatarFileId as fileId,\n                UPPER(TRIM( IFNULL(title, '') || ' ' || IFNULL(description, '') )) as search_name,\n                UPPER(TRIM( IFNULL(description, '') || ' ' || IFNULL(title, '') )) as revert_search_name\n            FROM groups\n                LEFT JOIN conversations ON groups.groupId = conversations.conv_jid");
        // Every profile with all its columns plus the search columns used in ConversationView's
        // profile branch. There is no join, so there is one row per profile. TRIM drops the
        // separator when one half is empty: firstName '' and lastName 'Doe' gives TRIM(' Doe') =
        // 'DOE' for both columns. A profile whose four name fields are all '' falls through to
        // nickname, so 'zed' gives 'ZED'.
        _db.D("CREATE VIEW `ContactView` AS SELECT\n                *,\n                UPPER(CASE\n                    WHEN phoneBookFirstName != '' OR phoneBookLastName != ''\n                        THEN TRIM(phoneBookFirstName || ' ' || phoneBookLastName)\n                    WHEN firstName != '' OR lastName != ''\n                        THEN TRIM(firstName || ' ' || lastName)\n                    ELSE nickname\n                END) as search_name,\n                UPPER(CASE\n                    WHEN phoneBookFirstName != '' OR phoneBookLastName != ''\n                        THEN TRIM(phoneBookLastName || ' ' || phoneBookFirstName)\n                    WHEN firstName != '' OR lastName != ''\n                        THEN TRIM(lastName || ' ' || firstName)\n                    ELSE nickname\n                END) as revert_search_name\n            FROM profiles");
        // The first branch starts from profiles, LEFT JOINs calls where idProfile equals
        // e164number, and groups by e164number with no aggregate. Each number therefore yields one
        // row whose call columns come from one of its calls, chosen by SQLite. Profiles with no
        // calls all have a null e164number, so they fall into a single group and produce one row
        // between them. The second branch keeps only calls whose e164number equals a groupId.
        // Group rows report isLordedex 1, and profile rows report isDeleted 0.
        _db.D("CREATE VIEW `RecentCallsView` AS SELECT\n            call.call_id as call_id,\n            call.status as status,\n            call.time as time,\n            call.start_time as start_time,\n            call.end_time as end_time,\n            call.is_incoming as is_incoming,\n            call.is_group_call as is_group_call,\n            profiles.idProfile as idProfileOrGroup,\n            profiles.firstName as firstNameOrTitle,\n            profiles.lastName as lastNameOrDescription,\n            profiles.phoneBookFirstName as phoneBookFirstName,\n            profiles.phoneBookLastName as phoneBookLastName,\n            profiles.nickname as nickname,\n            profiles.avatarPath as avatarPath,\n            profiles.avatarFileId as fileId,\n            UPPER(CASE\n                WHEN phoneBookFirstName != '' OR phoneBookLastName != ''\n                    THEN TRIM(phoneBookFirstName || ' ' || phoneBookLastName)\n                WHEN firstName != '' OR lastName != ''\n                        THEN TRIM(firstName || ' ' || lastName)\n                ELSE nickname\n            END) as search_name,\n            UPPER(CASE\n                WHEN phoneBookFirstName != '' OR phoneBookLastName != ''\n                    THEN TRIM(phoneBookLastName || ' ' || phoneBookFirstName)\n                WHEN firstName != '' OR lastName != ''\n                    THEN TRIM(lastName || ' ' || firstName)\n                ELSE nickname\n            END) as revert_search_name,\n            profiles.isLordedex as isLordedex,\n            0 as isDeleted\n            FROM profiles\n            LEFT JOIN calls as call ON profiles.idProfile = call.e164number\n            GROUP BY call.e164number\n\n            UNION ALL\n\n            SELECT\n            call.call_id as call_id,\n            call.status as status,\n            call.time as time,\n            call.start_time as start_time,\n            call.end_time as end_time,\n            call.is_incoming as is_incoming,\n            call.is_group_call as is_group_call,\n            groups.groupId as idProfileOrGroup,\n            groups.title as firstNameOrTitle,\n            '' as lastNameOrDescription,\n            '' as phoneBookFirstName,\n            '' as phoneBookLastName,\n            '' as nickname,\n            groups.avatarLocal as avatarPath,\n            groups.avatarFileId as fileId,\n            UPPER(TRIM( IFNULL(title, '') || ' ' || IFNULL(description, '') )) as search_name,\n            UPPER(TRIM( IFNULL(description, '') || ' ' || IFNULL(title, '') )) as revert_search_name,\n            1 as isLordedex,\n            IFNULL(groups.isDeleted, 1) as isDeleted\n            FROM calls as call\n            INNER JOIN groups ON groups.groupId = call.e164number\n            GROUP BY call.e164number");
        // Each message is joined to the message its msgIdToReply names and to the files rows of
        // both; missing targets leave those columns null. The files key is (fileId, msgId), so one
        // message can match several file rows and the joins multiply. A message with 2 files
        // replying to one with 3 files yields 2 × 3 = 6 rows. The source_ and file_ aliases follow
        // the 28 columns of messages.*.
        _db.D("CREATE VIEW `MessageView` AS SELECT\n                messages.*,\n\n                messages_source.msgId as source_id,\n                messages_source.type as source_type,\n                messages_source.msg_from as source_msg_from,\n                messages_source.message_text as source_message_text,\n                messages_source.msg_info as source_msg_info,\n\n                files_source.fileLocalPath as source_file_local_path,\n                files_source.previewBase64 as source_file_base_64,\n                files_source.fileId as source_file_id,\n\n                files.fileId as file_id,\n                files.fileType as file_type,\n                files.fileName as file_name,\n                files.fileSize as file_size,\n                files.fileLocalPath as file_local_path,\n                files.fileRemotePath as file_remote_path,\n                files.isDownloaded as file_is_downloaded\n\n            FROM messages\n                LEFT JOIN messages as messages_source ON messages.msgIdToReply = messages_source.msgId\n                LEFT JOIN files as files_source ON files_source.msgId = messages_source.msgId\n                LEFT JOIN files ON files.msgId = messages.msgId");
        // Bookkeeping table outside the entity set; none of dropAllTables, clearAllTables or
        // createInvalidationTracker name it.
        _db.D("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id keeps a single row, so rerunning this overwrites the
        // stored hash instead of adding a second row.
        _db.D("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd0106f27239afa649701725682fdfd66')");
      }

      // Drops the fifteen tables and then the five views, each with IF EXISTS so a partly built
      // file does not stop the sweep. It then passes the handle to each registered callback's b in
      // list order. room_master_table is not dropped here.
      @Override
      public void dropAllTables(f.v.a.b _db) {
        _db.D("DROP TABLE IF EXISTS `conversations`");
        _db.D("DROP TABLE IF EXISTS `profiles`");
        _db.D("DROP TABLE IF EXISTS `messages`");
        _db.D("DROP TABLE IF EXISTS `numbers`");
        _db.D("DROP TABLE IF EXISTS `groups`");
        _db.D("DROP TABLE IF EXISTS `group_members`");
        _db.D("DROP TABLE IF EXISTS `sync_events`");
        _db.D("DROP TABLE IF EXISTS `sync_messages`");
        _db.D("DROP TABLE IF EXISTS `categories`");
        _db.D("DROP TABLE IF EXISTS `channels`");
        _db.D("DROP TABLE IF EXISTS `files`");
        _db.D("DROP TABLE IF EXISTS `calls`");
        _db.D("DROP TABLE IF EXISTS `sticker_packs`");
        _db.D("DROP TABLE IF EXISTS `stickers`");
        _db.D("DROP TABLE IF EXISTS `last_sync_data`");
        _db.D("DROP VIEW IF EXISTS `ConversationPagingView`");
        _db.D("DROP VIEW IF EXISTS `ConversationView`");
        _db.D("DROP VIEW IF EXISTS `ContactView`");
        _db.D("DROP VIEW IF EXISTS `RecentCallsView`");
        _db.D("DROP VIEW IF EXISTS `MessageView`");
        // With no callback list the method ends after the SQL; otherwise the list size is read
        // once before the loop starts.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).b(_db);
          }
        }
      }

      // Does no SQL itself; it only forwards the handle to each registered callback's a, in list
      // order, and does nothing when mCallbacks is null.
      @Override
      protected void onCreate(f.v.a.b _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).a(_db);
          }
        }
      }

      // Order matters here. The handle is stored first, foreign keys are enabled next, then
      // internalInitInvalidationTracker runs, and only after these do the registered callbacks' c
      // see the handle. Callbacks therefore run with foreign-key enforcement already on.
      @Override
      public void onOpen(f.v.a.b _db) {
        mDatabase = _db;
        // SQLite leaves foreign-key enforcement off on every new connection, so it is switched on
        // at each open. Without it, the CASCADE rules on numbers would not act.
        _db.D("PRAGMA foreign_keys = ON");
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).c(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(f.v.a.b _db) {
        androidx.room.y.c.a(_db);
      }

      @Override
      public void onPostMigrate(f.v.a.b _db) {
      }

      // Checks the opened file table by table, then view by view, in a fixed order. At the first
      // mismatch it returns an o_2.b with false and a message naming the table, its entity class
      // and the Expected and Found descriptions. Only when all fifteen tables and five views match
      // does it return true with no message. Each table check builds a column map, a foreign-key
      // set and an index set, wraps them with the table name, and compares the result by equals
      // with g_2.a(_db, name).
      @Override
      protected o_2.b onValidateSchema(f.v.a.b _db) {
        // Column arguments mirror the CREATE TABLE text. The third is true exactly where the
        // column is NOT NULL, and the fourth is its place in the primary key, 0 for non-key
        // columns. The fifth is the DEFAULT text, or null. Example: conv_jid is TEXT NOT NULL and
        // the sole key column, giving true and 1; from is nullable TEXT, giving false and 0.
        final HashMap<String, g_2.a> _columnsConversations = new HashMap<String, g_2.a>(16);
        _columnsConversations.put("from", new g_2.a("from", "TEXT", false, 0, null, 1));
        _columnsConversations.put("to", new g_2.a("to", "TEXT", false, 0, null, 1));
        _columnsConversations.put("chatWithProfileId", new g_2.a("chatWithProfileId", "TEXT", false, 0, null, 1));
        _columnsConversations.put("conv_jid", new g_2.a("conv_jid", "TEXT", true, 1, null, 1));
        _columnsConversations.put("type", new g_2.a("type", "INTEGER", true, 0, null, 1));
        _columnsConversations.put("incompleteText", new g_2.a("incompleteText", "TEXT", false, 0, null, 1));
        _columnsConversations.put("unreadCount", new g_2.a("unreadCount", "INTEGER", true, 0, null, 1));
        _columnsConversations.put("lastMessageId", new g_2.a("lastMessageId", "TEXT", false, 0, null, 1));
        _columnsConversations.put("lastMessageText", new g_2.a("lastMessageText", "TEXT", false, 0, null, 1));
        _columnsConversations.put("lastMessageType", new g_2.a("lastMessageType", "INTEGER", true, 0, null, 1));
        _columnsConversations.put("lastUpdateDate", new g_2.a("lastUpdateDate", "INTEGER", true, 0, null, 1));
        _columnsConversations.put("isDeleted", new g_2.a("isDeleted", "INTEGER", true, 0, null, 1));
        _columnsConversations.put("muteTS", new g_2.a("muteTS", "INTEGER", true, 0, null, 1));
        _columnsConversations.put("muteValue", new g_2.a("muteValue", "INTEGER", true, 0, null, 1));
        _columnsConversations.put("isPinned", new g_2.a("isPinned", "INTEGER", true, 0, null, 1));
        _columnsConversations.put("sourceMsgInfo", new g_2.a("sourceMsgInfo", "TEXT", false, 0, null, 1));
        // conversations declares no foreign keys, so the expected set stays empty.
        final HashSet<g_2.b> _foreignKeysConversations = new HashSet<g_2.b>(0);
        final HashSet<g_2.d> _indicesConversations = new HashSet<g_2.d>(1);
        // The true second argument marks this index unique, matching CREATE UNIQUE INDEX in
        // createAllTables.
        _indicesConversations.add(new g_2.d("index_conversations_conv_jid", true, Arrays.asList("conv_jid")));
        final g_2 _infoConversations = new g_2("conversations", _columnsConversations, _foreignKeysConversations, _indicesConversations);
        final g_2 _existingConversations = g_2.a(_db, "conversations");
        // The first differing table ends validation, and later tables are not examined, so one run
        // reports at most one mismatch.
        if (! _infoConversations.equals(_existingConversations)) {
          return new o_2.b(false, "conversations(me.lordedex.core_utils.data.models.db.conversations.ConversationEntity).\n"
                  + " Expected:\n" + _infoConversations + "\n"
                  + " Found:\n" + _existingConversations);
        }
        final HashMap<String, g_2.a> _columnsProfiles = new HashMap<String, g_2.a>(16);
        // id is NOT NULL and key position 1, matching INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL;
        // AUTOINCREMENT has no argument of its own here.
        _columnsProfiles.put("id", new g_2.a("id", "INTEGER", true, 1, null, 1));
        _columnsProfiles.put("idProfile", new g_2.a("idProfile", "TEXT", true, 0, null, 1));
        _columnsProfiles.put("uid", new g_2.a("uid", "TEXT", false, 0, null, 1));
        _columnsProfiles.put("isLordedex", new g_2.a("isLordedex", "INTEGER", true, 0, null, 1));
        _columnsProfiles.put("firstName", new g_2.a("firstName", "TEXT", true, 0, null, 1));
        _columnsProfiles.put("lastName", new g_2.a("lastName", "TEXT", true, 0, null, 1));
        _columnsProfiles.put("nickname", new g_2.a("nickname", "TEXT", true, 0, null, 1));
        _columnsProfiles.put("phoneBookId", new g_2.a("phoneBookId", "INTEGER", false, 0, null, 1));
        _columnsProfiles.put("phoneBookFirstName", new g_2.a("phoneBookFirstName", "TEXT", true, 0, null, 1));
        _columnsProfiles.put("phoneBookLastName", new g_2.a("phoneBookLastName", "TEXT", true, 0, null, 1));
        _columnsProfiles.put("avatarPath", new g_2.a("avatarPath", "TEXT", false, 0, null, 1));
        _columnsProfiles.put("avatarFileId", new g_2.a("avatarFileId", "TEXT", false, 0, null, 1));
        _columnsProfiles.put("isStranger", new g_2.a("isStranger", "INTEGER", true, 0, null, 1));
        _columnsProfiles.put("lastOnlineTS", new g_2.a("lastOnlineTS", "INTEGER", true, 0, null, 1));
        _columnsProfiles.put("isTyping", new g_2.a("isTyping", "INTEGER", true, 0, null, 1));
        _columnsProfiles.put("isBlocked", new g_2.a("isBlocked", "INTEGER", true, 0, null, 1));
        final HashSet<g_2.b> _foreignKeysProfiles = new HashSet<g_2.b>(0);
        // Three expected indices: uid and phoneBookId are plain (false), and idProfile is unique
        // (true), matching the two CREATE INDEX statements and one CREATE UNIQUE INDEX.
        final HashSet<g_2.d> _indicesProfiles = new HashSet<g_2.d>(3);
        _indicesProfiles.add(new g_2.d("index_profiles_uid", false, Arrays.asList("uid")));
        _indicesProfiles.add(new g_2.d("index_profiles_phoneBookId", false, Arrays.asList("phoneBookId")));
        _indicesProfiles.add(new g_2.d("index_profiles_idProfile", true, Arrays.asList("idProfile")));
        final g_2 _infoProfiles = new g_2("profiles", _columnsProfiles, _foreignKeysProfiles, _indicesProfiles);
        final g_2 _existingProfiles = g_2.a(_db, "profiles");
        if (! _infoProfiles.equals(_existingProfiles)) {
          return new o_2.b(false, "profiles(me.lordedex.core_utils.data.models.db.profile.ProfileEntity).\n"
                  + " Expected:\n" + _infoProfiles + "\n"
                  + " Found:\n" + _existingProfiles);
        }
        // Twenty-eight entries, one per messages column; msgId is the only one with key position
        // 1.
        final HashMap<String, g_2.a> _columnsMessages = new HashMap<String, g_2.a>(28);
        _columnsMessages.put("tsDelivery", new g_2.a("tsDelivery", "INTEGER", true, 0, null, 1));
        _columnsMessages.put("tsPreparing", new g_2.a("tsPreparing", "INTEGER", true, 0, null, 1));
        _columnsMessages.put("sourcePreparing", new g_2.a("sourcePreparing", "TEXT", true, 0, null, 1));
        _columnsMessages.put("progressPreparing", new g_2.a("progressPreparing", "INTEGER", true, 0, null, 1));
        _columnsMessages.put("chat_with", new g_2.a("chat_with", "TEXT", true, 0, null, 1));
        _columnsMessages.put("msg_from", new g_2.a("msg_from", "TEXT", true, 0, null, 1));
        _columnsMessages.put("msg_to", new g_2.a("msg_to", "TEXT", true, 0, null, 1));
        _columnsMessages.put("msgId", new g_2.a("msgId", "TEXT", true, 1, null, 1));
        _columnsMessages.put("date", new g_2.a("date", "INTEGER", true, 0, null, 1));
        _columnsMessages.put("message_text", new g_2.a("message_text", "TEXT", false, 0, null, 1));
        _columnsMessages.put("msg_info", new g_2.a("msg_info", "TEXT", false, 0, null, 1));
        _columnsMessages.put("extra", new g_2.a("extra", "TEXT", false, 0, null, 1));
        _columnsMessages.put("type", new g_2.a("type", "INTEGER", true, 0, null, 1));
        _columnsMessages.put("is_incoming", new g_2.a("is_incoming", "INTEGER", true, 0, null, 1));
        _columnsMessages.put("statusDelivery", new g_2.a("statusDelivery", "INTEGER", true, 0, null, 1));
        _columnsMessages.put("statusPreparing", new g_2.a("statusPreparing", "INTEGER", true, 0, null, 1));
        _columnsMessages.put("link_preview_url", new g_2.a("link_preview_url", "TEXT", true, 0, null, 1));
        _columnsMessages.put("isGroup", new g_2.a("isGroup", "INTEGER", true, 0, null, 1));
        _columnsMessages.put("msgIdToRemove", new g_2.a("msgIdToRemove", "TEXT", false, 0, null, 1));
        _columnsMessages.put("msgIdToReply", new g_2.a("msgIdToReply", "TEXT", false, 0, null, 1));
        _columnsMessages.put("notified", new g_2.a("notified", "INTEGER", true, 0, null, 1));
        _columnsMessages.put("serverDelivered", new g_2.a("serverDelivered", "INTEGER", true, 0, null, 1));
        _columnsMessages.put("isEdited", new g_2.a("isEdited", "INTEGER", true, 0, null, 1));
        _columnsMessages.put("isDeleted", new g_2.a("isDeleted", "INTEGER", true, 0, null, 1));
        _columnsMessages.put("likeState", new g_2.a("likeState", "INTEGER", true, 0, null, 1));
        _columnsMessages.put("likes", new g_2.a("likes", "INTEGER", true, 0, null, 1));
        _columnsMessages.put("dislikes", new g_2.a("dislikes", "INTEGER", true, 0, null, 1));
        _columnsMessages.put("views", new g_2.a("views", "INTEGER", true, 0, null, 1));
        final HashSet<g_2.b> _foreignKeysMessages = new HashSet<g_2.b>(0);
        final HashSet<g_2.d> _indicesMessages = new HashSet<g_2.d>(1);
        _indicesMessages.add(new g_2.d("index_messages_chat_with", false, Arrays.asList("chat_with")));
        final g_2 _infoMessages = new g_2("messages", _columnsMessages, _foreignKeysMessages, _indicesMessages);
        final g_2 _existingMessages = g_2.a(_db, "messages");
        if (! _infoMessages.equals(_existingMessages)) {
          return new o_2.b(false, "messages(me.lordedex.core_utils.data.models.db.message.MessageEntity).\n"
                  + " Expected:\n" + _infoMessages + "\n"
                  + " Found:\n" + _existingMessages);
        }
        final HashMap<String, g_2.a> _columnsNumbers = new HashMap<String, g_2.a>(3);
        _columnsNumbers.put("id", new g_2.a("id", "INTEGER", true, 1, null, 1));
        _columnsNumbers.put("numberE164", new g_2.a("numberE164", "TEXT", true, 0, null, 1));
        _columnsNumbers.put("profileId", new g_2.a("profileId", "INTEGER", true, 0, null, 1));
        final HashSet<g_2.b> _foreignKeysNumbers = new HashSet<g_2.b>(1);
        // Mirrors the FOREIGN KEY clause: parent table profiles, both action arguments CASCADE,
        // child column profileId and parent column id. A change to either action in
        // createAllTables must be reflected here.
        _foreignKeysNumbers.add(new g_2.b("profiles", "CASCADE", "CASCADE", Arrays.asList("profileId"), Arrays.asList("id")));
        final HashSet<g_2.d> _indicesNumbers = new HashSet<g_2.d>(2);
        _indicesNumbers.add(new g_2.d("index_numbers_numberE164", false, Arrays.asList("numberE164")));
        // Both numbers indices are non-unique, so many numbers may share one E.164 value or one
        // profile.
        _indicesNumbers.add(new g_2.d("index_numbers_profileId", false, Arrays.asList("profileId")));
        final g_2 _infoNumbers = new g_2("numbers", _columnsNumbers, _foreignKeysNumbers, _indicesNumbers);
        final g_2 _existingNumbers = g_2.a(_db, "numbers");
        if (! _infoNumbers.equals(_existingNumbers)) {
          return new o_2.b(false, "numbers(me.lordedex.core_utils.data.models.db.profile.NumberEntity).\n"
                  + " Expected:\n" + _infoNumbers + "\n"
                  + " Found:\n" + _existingNumbers);
        }
        final HashMap<String, g_2.a> _columnsGroups = new HashMap<String, g_2.a>(14);
        _columnsGroups.put("baseType", new g_2.a("baseType", "TEXT", false, 0, null, 1));
        _columnsGroups.put("membersCount", new g_2.a("membersCount", "INTEGER", true, 0, null, 1));
        _columnsGroups.put("adminsCount", new g_2.a("adminsCount", "INTEGER", true, 0, null, 1));
        _columnsGroups.put("isDeleted", new g_2.a("isDeleted", "INTEGER", true, 0, null, 1));
        _columnsGroups.put("groupId", new g_2.a("groupId", "TEXT", true, 1, null, 1));
        _columnsGroups.put("type", new g_2.a("type", "INTEGER", true, 0, null, 1));
        _columnsGroups.put("title", new g_2.a("title", "TEXT", false, 0, null, 1));
        _columnsGroups.put("description", new g_2.a("description", "TEXT", false, 0, null, 1));
        _columnsGroups.put("link", new g_2.a("link", "TEXT", false, 0, null, 1));
        _columnsGroups.put("privateUrl", new g_2.a("privateUrl", "TEXT", false, 0, null, 1));
        _columnsGroups.put("publicUrl", new g_2.a("publicUrl", "TEXT", false, 0, null, 1));
        _columnsGroups.put("avatarFileId", new g_2.a("avatarFileId", "TEXT", false, 0, null, 1));
        _columnsGroups.put("avatarLocal", new g_2.a("avatarLocal", "TEXT", false, 0, null, 1));
        _columnsGroups.put("conversationId", new g_2.a("conversationId", "TEXT", true, 0, null, 1));
        final HashSet<g_2.b> _foreignKeysGroups = new HashSet<g_2.b>(0);
        // groups has no index beyond its primary key, so the expected set is empty.
        final HashSet<g_2.d> _indicesGroups = new HashSet<g_2.d>(0);
        final g_2 _infoGroups = new g_2("groups", _columnsGroups, _foreignKeysGroups, _indicesGroups);
        final g_2 _existingGroups = g_2.a(_db, "groups");
        if (! _infoGroups.equals(_existingGroups)) {
          return new o_2.b(false, "groups(me.lordedex.core_utils.data.models.db.group.GroupEntity).\n"
                  + " Expected:\n" + _infoGroups + "\n"
                  + " Found:\n" + _existingGroups);
        }
        final HashMap<String, g_2.a> _columnsGroupMembers = new HashMap<String, g_2.a>(3);
        _columnsGroupMembers.put("role", new g_2.a("role", "INTEGER", true, 0, null, 1));
        _columnsGroupMembers.put("idProfile", new g_2.a("idProfile", "TEXT", true, 1, null, 1));
        // Key positions 1 and 2 follow the order of PRIMARY KEY(idProfile, idGroup); swapping them
        // in either place makes the two descriptions differ.
        _columnsGroupMembers.put("idGroup", new g_2.a("idGroup", "TEXT", true, 2, null, 1));
        final HashSet<g_2.b> _foreignKeysGroupMembers = new HashSet<g_2.b>(0);
        final HashSet<g_2.d> _indicesGroupMembers = new HashSet<g_2.d>(0);
        final g_2 _infoGroupMembers = new g_2("group_members", _columnsGroupMembers, _foreignKeysGroupMembers, _indicesGroupMembers);
        final g_2 _existingGroupMembers = g_2.a(_db, "group_members");
        if (! _infoGroupMembers.equals(_existingGroupMembers)) {
          return new o_2.b(false, "group_members(me.lordedex.core_utils.data.models.db.group.GroupMemberEntity).\n"
                  + " Expected:\n" + _infoGroupMembers + "\n"
                  + " Found:\n" + _existingGroupMembers);
        }
        final HashMap<String, g_2.a> _columnsSyncEvents = new HashMap<String, g_2.a>(3);
        // sync_events.type is INTEGER and the key, while sync_messages.type below is TEXT and not
        // a key; each entry must match its own table.
        _columnsSyncEvents.put("type", new g_2.a("type", "INTEGER", true, 1, null, 1));
        _columnsSyncEvents.put("state", new g_2.a("state", "INTEGER", true, 0, null, 1));
        _columnsSyncEvents.put("timestamp", new g_2.a("timestamp", "INTEGER", true, 0, null, 1));
        final HashSet<g_2.b> _foreignKeysSyncEvents = new HashSet<g_2.b>(0);
        final HashSet<g_2.d> _indicesSyncEvents = new HashSet<g_2.d>(0);
        final g_2 _infoSyncEvents = new g_2("sync_events", _columnsSyncEvents, _foreignKeysSyncEvents, _indicesSyncEvents);
        final g_2 _existingSyncEvents = g_2.a(_db, "sync_events");
        if (! _infoSyncEvents.equals(_existingSyncEvents)) {
          return new o_2.b(false, "sync_events(me.lordedex.core_utils.data.models.db.sync.SyncEventEntity).\n"
                  + " Expected:\n" + _infoSyncEvents + "\n"
                  + " Found:\n" + _existingSyncEvents);
        }
        final HashMap<String, g_2.a> _columnsSyncMessages = new HashMap<String, g_2.a>(3);
        _columnsSyncMessages.put("syncId", new g_2.a("syncId", "INTEGER", true, 1, null, 1));
        _columnsSyncMessages.put("request", new g_2.a("request", "TEXT", false, 0, null, 1));
        _columnsSyncMessages.put("type", new g_2.a("type", "TEXT", true, 0, null, 1));
        final HashSet<g_2.b> _foreignKeysSyncMessages = new HashSet<g_2.b>(0);
        final HashSet<g_2.d> _indicesSyncMessages = new HashSet<g_2.d>(0);
        final g_2 _infoSyncMessages = new g_2("sync_messages", _columnsSyncMessages, _foreignKeysSyncMessages, _indicesSyncMessages);
        final g_2 _existingSyncMessages = g_2.a(_db, "sync_messages");
        if (! _infoSyncMessages.equals(_existingSyncMessages)) {
          return new o_2.b(false, "sync_messages(me.lordedex.core_utils.data.models.db.sync.SyncMessageEntity).\n"
                  + " Expected:\n" + _infoSyncMessages + "\n"
                  + " Found:\n" + _existingSyncMessages);
        }
        final HashMap<String, g_2.a> _columnsCategories = new HashMap<String, g_2.a>(4);
        _columnsCategories.put("categoryId", new g_2.a("categoryId", "INTEGER", true, 1, null, 1));
        _columnsCategories.put("parentId", new g_2.a("parentId", "INTEGER", false, 0, null, 1));
        _columnsCategories.put("name", new g_2.a("name", "TEXT", true, 0, null, 1));
        _columnsCategories.put("priority", new g_2.a("priority", "INTEGER", true, 0, null, 1));
        final HashSet<g_2.b> _foreignKeysCategories = new HashSet<g_2.b>(0);
        final HashSet<g_2.d> _indicesCategories = new HashSet<g_2.d>(0);
        final g_2 _infoCategories = new g_2("categories", _columnsCategories, _foreignKeysCategories, _indicesCategories);
        final g_2 _existingCategories = g_2.a(_db, "categories");
        if (! _infoCategories.equals(_existingCategories)) {
          return new o_2.b(false, "categories(me.lordedex.core_utils.data.models.db.channels.CategoryEntity).\n"
                  + " Expected:\n" + _infoCategories + "\n"
                  + " Found:\n" + _existingCategories);
        }
        final HashMap<String, g_2.a> _columnsChannels = new HashMap<String, g_2.a>(21);
        _columnsChannels.put("icon", new g_2.a("icon", "TEXT", false, 0, null, 1));
        _columnsChannels.put("category", new g_2.a("category", "INTEGER", true, 0, null, 1));
        _columnsChannels.put("description", new g_2.a("description", "TEXT", true, 0, null, 1));
        _columnsChannels.put("fileIdUrl", new g_2.a("fileIdUrl", "TEXT", false, 0, null, 1));
        _columnsChannels.put("channelPublicLink", new g_2.a("channelPublicLink", "TEXT", false, 0, null, 1));
        _columnsChannels.put("channelPrivateLink", new g_2.a("channelPrivateLink", "TEXT", false, 0, null, 1));
        _columnsChannels.put("subscribersCount", new g_2.a("subscribersCount", "INTEGER", true, 0, null, 1));
        _columnsChannels.put("isMember", new g_2.a("isMember", "INTEGER", true, 0, null, 1));
        _columnsChannels.put("isAdmin", new g_2.a("isAdmin", "INTEGER", true, 0, null, 1));
        _columnsChannels.put("isOwner", new g_2.a("isOwner", "INTEGER", true, 0, null, 1));
        _columnsChannels.put("isMine", new g_2.a("isMine", "INTEGER", true, 0, null, 1));
        _columnsChannels.put("isPinned", new g_2.a("isPinned", "INTEGER", true, 0, null, 1));
        // The four channel columns declared DEFAULT 0 pass "0" as text in the fifth argument;
        // every other column in this file passes null there.
        _columnsChannels.put("muteTS", new g_2.a("muteTS", "INTEGER", true, 0, "0", 1));
        _columnsChannels.put("muteValue", new g_2.a("muteValue", "INTEGER", true, 0, "0", 1));
        _columnsChannels.put("lastUpdatedTS", new g_2.a("lastUpdatedTS", "INTEGER", true, 0, null, 1));
        _columnsChannels.put("callToOwnerEnabled", new g_2.a("callToOwnerEnabled", "INTEGER", true, 0, null, 1));
        _columnsChannels.put("chatWithOwnerEnabled", new g_2.a("chatWithOwnerEnabled", "INTEGER", true, 0, null, 1));
        _columnsChannels.put("unreadCount", new g_2.a("unreadCount", "INTEGER", true, 0, "0", 1));
        _columnsChannels.put("fromTop", new g_2.a("fromTop", "INTEGER", true, 0, "0", 1));
        _columnsChannels.put("channelId", new g_2.a("channelId", "TEXT", true, 1, null, 1));
        _columnsChannels.put("name", new g_2.a("name", "TEXT", true, 0, null, 1));
        final HashSet<g_2.b> _foreignKeysChannels = new HashSet<g_2.b>(0);
        final HashSet<g_2.d> _indicesChannels = new HashSet<g_2.d>(0);
        final g_2 _infoChannels = new g_2("channels", _columnsChannels, _foreignKeysChannels, _indicesChannels);
        final g_2 _existingChannels = g_2.a(_db, "channels");
        if (! _infoChannels.equals(_existingChannels)) {
          return new o_2.b(false, "channels(me.lordedex.core_utils.data.models.db.channels.ChannelEntity).\n"
                  + " Expected:\n" + _infoChannels + "\n"
                  + " Found:\n" + _existingChannels);
        }
        final HashMap<String, g_2.a> _columnsFiles = new HashMap<String, g_2.a>(14);
        // fileId and msgId carry key positions 1 and 2, the order of PRIMARY KEY(fileId, msgId).
        _columnsFiles.put("fileId", new g_2.a("fileId", "TEXT", true, 1, null, 1));
        _columnsFiles.put("fileType", new g_2.a("fileType", "TEXT", true, 0, null, 1));
        _columnsFiles.put("fileName", new g_2.a("fileName", "TEXT", true, 0, null, 1));
        _columnsFiles.put("fileSize", new g_2.a("fileSize", "INTEGER", true, 0, null, 1));
        _columnsFiles.put("msgId", new g_2.a("msgId", "TEXT", true, 2, null, 1));
        _columnsFiles.put("ownerFileId", new g_2.a("ownerFileId", "TEXT", true, 0, null, 1));
        _columnsFiles.put("fileRemotePath", new g_2.a("fileRemotePath", "TEXT", false, 0, null, 1));
        _columnsFiles.put("fileLocalPath", new g_2.a("fileLocalPath", "TEXT", false, 0, null, 1));
        _columnsFiles.put("previewBase64", new g_2.a("previewBase64", "TEXT", false, 0, null, 1));
        _columnsFiles.put("isDownloaded", new g_2.a("isDownloaded", "INTEGER", true, 0, null, 1));
        _columnsFiles.put("chatWith", new g_2.a("chatWith", "TEXT", true, 0, null, 1));
        _columnsFiles.put("msgType", new g_2.a("msgType", "INTEGER", true, 0, null, 1));
        _columnsFiles.put("tsCreation", new g_2.a("tsCreation", "INTEGER", true, 0, null, 1));
        _columnsFiles.put("canBeRemoved", new g_2.a("canBeRemoved", "INTEGER", true, 0, null, 1));
        final HashSet<g_2.b> _foreignKeysFiles = new HashSet<g_2.b>(0);
        final HashSet<g_2.d> _indicesFiles = new HashSet<g_2.d>(1);
        // Only msgId is indexed separately; fileId, being first in the key, needs no extra entry.
        _indicesFiles.add(new g_2.d("index_files_msgId", false, Arrays.asList("msgId")));
        final g_2 _infoFiles = new g_2("files", _columnsFiles, _foreignKeysFiles, _indicesFiles);
        final g_2 _existingFiles = g_2.a(_db, "files");
        if (! _infoFiles.equals(_existingFiles)) {
          return new o_2.b(false, "files(me.lordedex.core_utils.data.models.db.message.FileEntity).\n"
                  + " Expected:\n" + _infoFiles + "\n"
                  + " Found:\n" + _existingFiles);
        }
        final HashMap<String, g_2.a> _columnsCalls = new HashMap<String, g_2.a>(14);
        _columnsCalls.put("call_id", new g_2.a("call_id", "TEXT", true, 1, null, 1));
        _columnsCalls.put("status", new g_2.a("status", "INTEGER", true, 0, null, 1));
        _columnsCalls.put("time", new g_2.a("time", "INTEGER", true, 0, null, 1));
        _columnsCalls.put("start_time", new g_2.a("start_time", "INTEGER", true, 0, null, 1));
        _columnsCalls.put("end_time", new g_2.a("end_time", "INTEGER", true, 0, null, 1));
        // e164number is NOT NULL, so every call row can take part in the RecentCallsView joins.
        _columnsCalls.put("e164number", new g_2.a("e164number", "TEXT", true, 0, null, 1));
        _columnsCalls.put("is_incoming", new g_2.a("is_incoming", "INTEGER", true, 0, null, 1));
        _columnsCalls.put("is_finished", new g_2.a("is_finished", "INTEGER", true, 0, null, 1));
        _columnsCalls.put("is_video_call", new g_2.a("is_video_call", "INTEGER", true, 0, null, 1));
        _columnsCalls.put("is_sending_video", new g_2.a("is_sending_video", "INTEGER", true, 0, null, 1));
        _columnsCalls.put("is_on_hold", new g_2.a("is_on_hold", "INTEGER", true, 0, null, 1));
        _columnsCalls.put("is_prepared", new g_2.a("is_prepared", "INTEGER", true, 0, null, 1));
        _columnsCalls.put("is_minimized", new g_2.a("is_minimized", "INTEGER", true, 0, null, 1));
        _columnsCalls.put("is_group_call", new g_2.a("is_group_call", "INTEGER", true, 0, null, 1));
        final HashSet<g_2.b> _foreignKeysCalls = new HashSet<g_2.b>(0);
        final HashSet<g_2.d> _indicesCalls = new HashSet<g_2.d>(0);
        final g_2 _infoCalls = new g_2("calls", _columnsCalls, _foreignKeysCalls, _indicesCalls);
        final g_2 _existingCalls = g_2.a(_db, "calls");
        if (! _infoCalls.equals(_existingCalls)) {
          return new o_2.b(false, "calls(me.lordedex.core_utils.data.models.db.call.CallEntity).\n"
                  + " Expected:\n" + _infoCalls + "\n"
                  + " Found:\n" + _existingCalls);
        }
        final HashMap<String, g_2.a> _columnsStickerPacks = new HashMap<String, g_2.a>(12);
        _columnsStickerPacks.put("localAvatar", new g_2.a("localAvatar", "TEXT", false, 0, null, 1));
        _columnsStickerPacks.put("isMine", new g_2.a("isMine", "INTEGER", true, 0, null, 1));
        _columnsStickerPacks.put("remoteId", new g_2.a("remoteId", "TEXT", true, 1, null, 1));
        _columnsStickerPacks.put("copyright", new g_2.a("copyright", "TEXT", false, 0, null, 1));
        _columnsStickerPacks.put("description", new g_2.a("description", "TEXT", false, 0, null, 1));
        _columnsStickerPacks.put("linkName", new g_2.a("linkName", "TEXT", false, 0, null, 1));
        _columnsStickerPacks.put("name", new g_2.a("name", "TEXT", false, 0, null, 1));
        _columnsStickerPacks.put("price", new g_2.a("price", "TEXT", false, 0, null, 1));
        _columnsStickerPacks.put("avatar", new g_2.a("avatar", "TEXT", true, 0, null, 1));
        _columnsStickerPacks.put("banner", new g_2.a("banner", "TEXT", true, 0, null, 1));
        _columnsStickerPacks.put("icon", new g_2.a("icon", "TEXT", true, 0, null, 1));
        _columnsStickerPacks.put("countOfStickers", new g_2.a("countOfStickers", "INTEGER", true, 0, null, 1));
        final HashSet<g_2.b> _foreignKeysStickerPacks = new HashSet<g_2.b>(0);
        final HashSet<g_2.d> _indicesStickerPacks = new HashSet<g_2.d>(0);
        final g_2 _infoStickerPacks = new g_2("sticker_packs", _columnsStickerPacks, _foreignKeysStickerPacks, _indicesStickerPacks);
        final g_2 _existingStickerPacks = g_2.a(_db, "sticker_packs");
        if (! _infoStickerPacks.equals(_existingStickerPacks)) {
          return new o_2.b(false, "sticker_packs(me.lordedex.core_utils.data.models.db.stickers.StickerPackEntity).\n"
                  + " Expected:\n" + _infoStickerPacks + "\n"
                  + " Found:\n" + _existingStickerPacks);
        }
        final HashMap<String, g_2.a> _columnsStickers = new HashMap<String, g_2.a>(8);
        _columnsStickers.put("emoji", new g_2.a("emoji", "TEXT", false, 0, null, 1));
        _columnsStickers.put("oldId", new g_2.a("oldId", "TEXT", false, 0, null, 1));
        _columnsStickers.put("pngFileId", new g_2.a("pngFileId", "TEXT", false, 0, null, 1));
        _columnsStickers.put("pngThumb", new g_2.a("pngThumb", "TEXT", false, 0, null, 1));
        _columnsStickers.put("thumb", new g_2.a("thumb", "TEXT", false, 0, null, 1));
        _columnsStickers.put("fileId", new g_2.a("fileId", "TEXT", true, 0, null, 1));
        _columnsStickers.put("remoteId", new g_2.a("remoteId", "TEXT", true, 1, null, 1));
        _columnsStickers.put("packageId", new g_2.a("packageId", "TEXT", true, 0, null, 1));
        final HashSet<g_2.b> _foreignKeysStickers = new HashSet<g_2.b>(0);
        final HashSet<g_2.d> _indicesStickers = new HashSet<g_2.d>(0);
        final g_2 _infoStickers = new g_2("stickers", _columnsStickers, _foreignKeysStickers, _indicesStickers);
        final g_2 _existingStickers = g_2.a(_db, "stickers");
        if (! _infoStickers.equals(_existingStickers)) {
          return new o_2.b(false, "stickers(me.lordedex.core_utils.data.models.db.stickers.StickerEntity).\n"
                  + " Expected:\n" + _infoStickers + "\n"
                  + " Found:\n" + _existingStickers);
        }
        final HashMap<String, g_2.a> _columnsLastSyncData = new HashMap<String, g_2.a>(4);
        // type and source_id carry key positions 1 and 2, matching PRIMARY KEY(type, source_id).
        _columnsLastSyncData.put("type", new g_2.a("type", "INTEGER", true, 1, null, 1));
        _columnsLastSyncData.put("source_id", new g_2.a("source_id", "TEXT", true, 2, null, 1));
        _columnsLastSyncData.put("message_id", new g_2.a("message_id", "TEXT", false, 0, null, 1));
        _columnsLastSyncData.put("sync_ts", new g_2.a("sync_ts", "INTEGER", true, 0, null, 1));
        final HashSet<g_2.b> _foreignKeysLastSyncData = new HashSet<g_2.b>(0);
        final HashSet<g_2.d> _indicesLastSyncData = new HashSet<g_2.d>(0);
        final g_2 _infoLastSyncData = new g_2("last_sync_data", _columnsLastSyncData, _foreignKeysLastSyncData, _indicesLastSyncData);
        final g_2 _existingLastSyncData = g_2.a(_db, "last_sync_data");
        if (! _infoLastSyncData.equals(_existingLastSyncData)) {
          return new o_2.b(false, "last_sync_data(me.lordedex.core_utils.data.models.db.sync.LastSyncData).\n"
                  + " Expected:\n" + _infoLastSyncData + "\n"
                  + " Found:\n" + _existingLastSyncData);
        }
        // Views are checked by name and SQL text rather than by columns. This text is the same
        // string as the CREATE VIEW in createAllTables, so an edit to one belongs in the other.
        final h_2 _infoConversationPagingView = new h_2("ConversationPagingView", "CREATE VIEW `ConversationPagingView` AS SELECT\n                *,\n                CASE WHEN groups.groupId NOT NULL THEN 1 ELSE 0 END as is_group,\n                CASE WHEN groups.groupId NOT NULL THEN groups.avatarFileId ELSE profiles.avatarFileId END as fileId\n            FROM conversations\n                LEFT JOIN profiles ON profiles.idProfile = conversations.conv_jid\n                LEFT JOIN groups ON groups.groupId = conversations.conv_jid");
        final h_2 _existingConversationPagingView = h_2.a(_db, "ConversationPagingView");
        if (! _infoConversationPagingView.equals(_existingConversationPagingView)) {
          return new o_2.b(false, "ConversationPagingView(me.lordedex.core_utils.data.models.db.conversations.ConversationPagingView).\n"
                  + " Expected:\n" + _infoConversationPagingView + "\n"
                  + " Found:\n" + _existingConversationPagingView);
        }
        // The expected text must match the ConversationView statement in createAllTables verbatim,
        // including its line breaks and indentation.
        final h_2 _infoConversationView = new h_2("ConversationView", "CREATE VIEW `ConversationView` AS SELECT\n                0 as is_group,\n                conversations.conv_jid as conv_jid,\n                conversations.lastMessageText as lastMessageText,\n                conversations.lastMessageType as lastMessageType,\n                conversations.lastMessageId as lastMessageId,\n                conversations.unreadCount as unreadCount,\n                conversations.isPinned as isPinned,\n                conversations.lastUpdateDate as lastUpdateDate,\n                conversations.`from` as `from`,\n                profiles.idProfile as idProfileOrGroup,\n                profiles.firstName as firstNameOrTitle,\n                profiles.lastName as lastNameOrDescription,\n                profiles.phoneBookFirstName as phoneBookFirstName,\n                profiles.phoneBookLastName as phoneBookLastName,\n                profiles.nickname as nickname,\n                profiles.avatarPath as avatarPath,\n                profiles.avatarFileId as fileId,\n                UPPER(CASE\n                    WHEN phoneBookFirstName != '' OR phoneBookLastName != ''\n                        THEN TRIM(phoneBookFirstName || ' ' || phoneBookLastName)\n                    WHEN firstName != '' OR lastName != ''\n                        THEN TRIM(firstName || ' ' || lastName)\n                    ELSE nickname\n                END) as search_name,\n                UPPER(CASE\n                    WHEN phoneBookFirstName != '' OR phoneBookLastName != ''\n                        THEN TRIM(phoneBookLastName || ' ' || phoneBookFirstName)\n                    WHEN firstName != '' OR lastName != ''\n                        THEN TRIM(lastName || ' ' || firstName)\n                    ELSE nickname\n                END) as revert_search_name\n            FROM profiles\n                LEFT JOIN conversations ON profiles.uid = conversations.conv_jid\n\n            UNION ALL\n\n            SELECT\n                1 as is_group,\n                conversations.conv_jid as conv_jid,\n                conversations.lastMessageText as lastMessageText,\n                conversations.lastMessageType as lastMessageType,\n                conversations.lastMessageId as lastMessageId,\n                conversations.unreadCount as unreadCount,\n                conversations.isPinned as isPinned,\n                conversations.lastUpdateDate as lastUpdateDate,\n                conversations.`from` as `from`,\n                groups.groupId as idProfileOrGroup,\n                groups.title as firstNameOrTitle,\n                groups.description as lastNameOrDescription,\n                '' as phoneBookFirstName,\n                '' as phoneBookLastName,\n                '' as nickname,\n                groups.avatarLocal as avatarPath,\n                groups.avatarFileId as fileId,\n                UPPER(TRIM( IFNULL(title, '') || ' ' || IFNULL(description, '') )) as search_name,\n                UPPER(TRIM( IFNULL(description, '') || ' ' || IFNULL(title, '') )) as revert_search_name\n            FROM groups\n                LEFT JOIN conversations ON groups.groupId = conversations.conv_jid");
        final h_2 _existingConversationView = h_2.a(_db, "ConversationView");
        if (! _infoConversationView.equals(_existingConversationView)) {
          return new o_2.b(false, "ConversationView(me.lordedex.core_utils.data.models.db.user_search.ConversationView).\n"
                  + " Expected:\n" + _infoConversationView + "\n"
                  + " Found:\n" + _existingConversationView);
        }
        // Compared like the other views; the ContactView text here repeats the statement in
        // createAllTables.
        final h_2 _infoContactView = new h_2("ContactView", "CREATE VIEW `ContactView` AS SELECT\n                *,\n                UPPER(CASE\n                    WHEN phoneBookFirstName != '' OR phoneBookLastName != ''\n                        THEN TRIM(phoneBookFirstName || ' ' || phoneBookLastName)\n                    WHEN firstName != '' OR lastName != ''\n                        THEN TRIM(firstName || ' ' || lastName)\n                    ELSE nickname\n                END) as search_name,\n                UPPER(CASE\n                    WHEN phoneBookFirstName != '' OR phoneBookLastName != ''\n                        THEN TRIM(phoneBookLastName || ' ' || phoneBookFirstName)\n                    WHEN firstName != '' OR lastName != ''\n                        THEN TRIM(lastName || ' ' || firstName)\n                    ELSE nickname\n                END) as revert_search_name\n            FROM profiles");
        final h_2 _existingContactView = h_2.a(_db, "ContactView");
        if (! _infoContactView.equals(_existingContactView)) {
          return new o_2.b(false, "ContactView(me.lordedex.core_utils.data.models.db.user_search.ContactView).\n"
                  + " Expected:\n" + _infoContactView + "\n"
                  + " Found:\n" + _existingContactView);
        }
        // This string repeats the grouped RecentCallsView statement from createAllTables and must
        // stay identical to it.
        final h_2 _infoRecentCallsView = new h_2("RecentCallsView", "CREATE VIEW `RecentCallsView` AS SELECT\n            call.call_id as call_id,\n            call.status as status,\n            call.time as time,\n            call.start_time as start_time,\n            call.end_time as end_time,\n            call.is_incoming as is_incoming,\n            call.is_group_call as is_group_call,\n            profiles.idProfile as idProfileOrGroup,\n            profiles.firstName as firstNameOrTitle,\n            profiles.lastName as lastNameOrDescription,\n            profiles.phoneBookFirstName as phoneBookFirstName,\n            profiles.phoneBookLastName as phoneBookLastName,\n            profiles.nickname as nickname,\n            profiles.avatarPath as avatarPath,\n            profiles.avatarFileId as fileId,\n            UPPER(CASE\n                WHEN phoneBookFirstName != '' OR phoneBookLastName != ''\n                    THEN TRIM(phoneBookFirstName || ' ' || phoneBookLastName)\n                WHEN firstName != '' OR lastName != ''\n                        THEN TRIM(firstName || ' ' || lastName)\n                ELSE nickname\n            END) as search_name,\n            UPPER(CASE\n                WHEN phoneBookFirstName != '' OR phoneBookLastName != ''\n                    THEN TRIM(phoneBookLastName || ' ' || phoneBookFirstName)\n                WHEN firstName != '' OR lastName != ''\n                    THEN TRIM(lastName || ' ' || firstName)\n                ELSE nickname\n            END) as revert_search_name,\n            profiles.isLordedex as isLordedex,\n            0 as isDeleted\n            FROM profiles\n            LEFT JOIN calls as call ON profiles.idProfile = call.e164number\n            GROUP BY call.e164number\n\n            UNION ALL\n\n            SELECT\n            call.call_id as call_id,\n            call.status as status,\n            call.time as time,\n            call.start_time as start_time,\n            call.end_time as end_time,\n            call.is_incoming as is_incoming,\n            call.is_group_call as is_group_call,\n            groups.groupId as idProfileOrGroup,\n            groups.title as firstNameOrTitle,\n            '' as lastNameOrDescription,\n            '' as phoneBookFirstName,\n            '' as phoneBookLastName,\n            '' as nickname,\n            groups.avatarLocal as avatarPath,\n            groups.avatarFileId as fileId,\n            UPPER(TRIM( IFNULL(title, '') || ' ' || IFNULL(description, '') )) as search_name,\n            UPPER(TRIM( IFNULL(description, '') || ' ' || IFNULL(title, '') )) as revert_search_name,\n            1 as isLordedex,\n            IFNULL(groups.isDeleted, 1) as isDeleted\n            FROM calls as call\n            INNER JOIN groups ON groups.groupId = call.e164number\n            GROUP BY call.e164number");
        final h_2 _existingRecentCallsView = h_2.a(_db, "RecentCallsView");
        if (! _infoRecentCallsView.equals(_existingRecentCallsView)) {
          return new o_2.b(false, "RecentCallsView(me.lordedex.core_utils.data.models.db.user_search.RecentCallsView).\n"
                  + " Expected:\n" + _infoRecentCallsView + "\n"
                  + " Found:\n" + _existingRecentCallsView);
        }
        // MessageView is the last object checked; reaching the line below means every table and
        // view matched.
        final h_2 _infoMessageView = new h_2("MessageView", "CREATE VIEW `MessageView` AS SELECT\n                messages.*,\n\n                messages_source.msgId as source_id,\n                messages_source.type as source_type,\n                messages_source.msg_from as source_msg_from,\n                messages_source.message_text as source_message_text,\n                messages_source.msg_info as source_msg_info,\n\n                files_source.fileLocalPath as source_file_local_path,\n                files_source.previewBase64 as source_file_base_64,\n                files_source.fileId as source_file_id,\n\n                files.fileId as file_id,\n                files.fileType as file_type,\n                files.fileName as file_name,\n                files.fileSize as file_size,\n                files.fileLocalPath as file_local_path,\n                files.fileRemotePath as file_remote_path,\n                files.isDownloaded as file_is_downloaded\n\n            FROM messages\n                LEFT JOIN messages as messages_source ON messages.msgIdToReply = messages_source.msgId\n                LEFT JOIN files as files_source ON files_source.msgId = messages_source.msgId\n                LEFT JOIN files ON files.msgId = messages.msgId");
        final h_2 _existingMessageView = h_2.a(_db, "MessageView");
        if (! _infoMessageView.equals(_existingMessageView)) {
          return new o_2.b(false, "MessageView(me.lordedex.core_utils.data.models.db.message.MessageView).\n"
                  + " Expected:\n" + _infoMessageView + "\n"
                  + " Found:\n" + _existingMessageView);
        }
        // Success result: true with no message.
        return new o_2.b(true, null);
      }
    }, "d0106f27239afa649701725682fdfd66", "7405c69c40b414c4ceb93e6c4079de6c");
    // The callback built above is attached to a builder derived from the configuration, and the
    // helper produced from that builder by the configuration's factory is returned.
    final f.v.a.c.b.a _sqliteConfig = f.v.a.c.b.a(configuration.b);
    _sqliteConfig.c(configuration.c);
    _sqliteConfig.b(_openCallback);
    final f.v.a.c _helper = configuration.a.a(_sqliteConfig.a());
    return _helper;
  }

  /**
   * Tells the tracker which tables exist and which tables each view reads, so a change to a table
   * can be related to the views built on it.
   */
  @Override
  protected i_2 createInvalidationTracker() {
    // Stays empty; no table here is paired with another in this map.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    // Keys are view names in lower case, each mapped to the base tables its CREATE VIEW reads. A
    // view edit that joins another table needs that table added to its set.
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(5);
    HashSet<String> _tmp = new HashSet<String>(3);
    _tmp.add("conversations");
    _tmp.add("profiles");
    _tmp.add("groups");
    // ConversationPagingView reads conversations, profiles and groups, the three tables in its
    // FROM and LEFT JOINs.
    _viewTables.put("conversationpagingview", _tmp);
    HashSet<String> _tmp_1 = new HashSet<String>(3);
    _tmp_1.add("profiles");
    _tmp_1.add("conversations");
    _tmp_1.add("groups");
    _viewTables.put("conversationview", _tmp_1);
    HashSet<String> _tmp_2 = new HashSet<String>(1);
    _tmp_2.add("profiles");
    // ContactView reads profiles alone, so only writes to profiles relate to it.
    _viewTables.put("contactview", _tmp_2);
    HashSet<String> _tmp_3 = new HashSet<String>(3);
    _tmp_3.add("profiles");
    _tmp_3.add("calls");
    _tmp_3.add("groups");
    // RecentCallsView reads profiles, calls and groups across its two UNION branches.
    _viewTables.put("recentcallsview", _tmp_3);
    HashSet<String> _tmp_4 = new HashSet<String>(2);
    _tmp_4.add("messages");
    _tmp_4.add("files");
    // MessageView names messages and files once each, although its SQL joins each of them twice
    // under aliases.
    _viewTables.put("messageview", _tmp_4);
    // The fifteen tables in the same order as createAllTables and clearAllTables; views appear
    // only in the map above.
    return new i_2(this, _shadowTablesMap, _viewTables, "conversations","profiles","messages","numbers","groups","group_members","sync_events","sync_messages","categories","channels","files","calls","sticker_packs","stickers","last_sync_data");
  }

  /**
   * Deletes every row of every table in one transaction while keeping the schema. It then runs a
   * full WAL checkpoint and possibly VACUUM, so the emptied pages can be released from the file.
   */
  @Override
  public void clearAllTables() {
    // The inherited assertNotMainThread check runs before the writable handle is fetched.
    super.assertNotMainThread();
    final f.v.a.b _db = super.getOpenHelper().getWritableDatabase();
    // API 21 (LOLLIPOP) and later take the deferred path inside the transaction; older devices
    // switch enforcement off around it. Example: on SDK 19 this is false, so foreign_keys goes
    // FALSE before the transaction and back to TRUE in the finally block.
    final boolean _supportsDeferForeignKeys = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    try {
      if (!_supportsDeferForeignKeys) {
        _db.D("PRAGMA foreign_keys = FALSE");
      }
      super.beginTransaction();
      // defer_foreign_keys postpones foreign-key checks until commit and is switched off by SQLite
      // at each commit or rollback, so it must be set after the transaction begins.
      if (_supportsDeferForeignKeys) {
        _db.D("PRAGMA defer_foreign_keys = TRUE");
      }
      // Rows are removed table by table in the fixed list order. With checks deferred or disabled,
      // deleting profiles before numbers causes no mid-transaction error.
      _db.D("DELETE FROM `conversations`");
      _db.D("DELETE FROM `profiles`");
      _db.D("DELETE FROM `messages`");
      _db.D("DELETE FROM `numbers`");
      _db.D("DELETE FROM `groups`");
      _db.D("DELETE FROM `group_members`");
      _db.D("DELETE FROM `sync_events`");
      _db.D("DELETE FROM `sync_messages`");
      _db.D("DELETE FROM `categories`");
      _db.D("DELETE FROM `channels`");
      _db.D("DELETE FROM `files`");
      _db.D("DELETE FROM `calls`");
      _db.D("DELETE FROM `sticker_packs`");
      _db.D("DELETE FROM `stickers`");
      _db.D("DELETE FROM `last_sync_data`");
      // If any DELETE throws, this line is skipped, so the transaction ends without being marked
      // successful.
      super.setTransactionSuccessful();
    } finally {
      // In finally so the transaction is always ended, even when a DELETE fails.
      super.endTransaction();
      // Restores enforcement on the older path, matching the FALSE set before the transaction
      // began.
      if (!_supportsDeferForeignKeys) {
        _db.D("PRAGMA foreign_keys = TRUE");
      }
      // A FULL WAL checkpoint copies pending write-ahead-log content into the main database file;
      // the object the call returns is closed at once.
      _db.t0("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM rebuilds the file to reclaim the freed pages. SQLite rejects it inside an open
      // transaction, which is why it runs here, after endTransaction, and only when V0 on the
      // handle is false.
      if (!_db.V0()) {
        _db.D("VACUUM");
      }
    }
  }
}
