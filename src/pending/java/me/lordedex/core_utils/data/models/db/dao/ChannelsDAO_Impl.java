/*
 * Implements ChannelsDAO over a RoomDatabase for two tables, categories and channels, with a few
 * statements that also read the messages table to derive per-channel values. The constructor
 * builds the insert, update and single-statement write helpers once, and later calls reuse them.
 * Each write method binds its arguments and runs inside its own transaction; the shared statements
 * are handed back in a finally block. Reads come in three shapes: blocking queries on the calling
 * thread, suspend queries run through CoroutinesRoom, and LiveData queries that rerun whenever the
 * invalidation tracker reports a committed change to the watched table. Every method returning
 * ChannelEntity objects maps the same twenty-one columns, turning 0/1 integers back into booleans
 * and muteValue through Converters.
 */
package me.lordedex.core_utils.data.models.db.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;
import me.lordedex.core_utils.data.models.db.Converters;
import me.lordedex.core_utils.data.models.db.channels.CategoryEntity;
import me.lordedex.core_utils.data.models.db.channels.ChannelEntity;

/**
 * Every adapter, shared statement and query in this class is bound to the single RoomDatabase
 * passed to the constructor. One instance therefore serves exactly one database, and its helper
 * fields are created once and then only reused.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ChannelsDAO_Impl extends ChannelsDAO {
  // All work goes through this handle. Write methods open and close transactions on it directly,
  // which is why each first calls assertNotSuspendingTransaction: that check fails fast when the
  // call comes from a context that belongs to a suspending transaction on the same database.
  private final RoomDatabase __db;

  // Wraps the INSERT OR IGNORE statement for categories. Because of OR IGNORE, a category that
  // would break a primary-key or unique constraint is dropped silently instead of failing, so
  // inserting an existing category never changes the stored row.
  private final EntityInsertionAdapter<CategoryEntity> __insertionAdapterOfCategoryEntity;

  // Applies the same conflict rule to channels. Inserting a channel whose key is already stored
  // keeps the stored row, including its isPinned, unreadCount and fromTop values, and writes none
  // of the new values; updateReplace is the path that overwrites.
  private final EntityInsertionAdapter<ChannelEntity> __insertionAdapterOfChannelEntity;

  // Wraps the category UPDATE OR REPLACE keyed on categoryId. It only changes a row that already
  // exists; a category that is not stored yet is not created by it.
  private final EntityDeletionOrUpdateAdapter<CategoryEntity> __updateAdapterOfCategoryEntity;

  // Wraps the channel UPDATE OR REPLACE keyed on channelId. It rewrites all twenty-one columns of
  // the matching row from the entity, so every field is taken from the entity as it stands,
  // whatever the stored row held.
  private final EntityDeletionOrUpdateAdapter<ChannelEntity> __updateAdapterOfChannelEntity;

  // Shared statement behind setChannelFollowing. A SharedSQLiteStatement hands out its cached
  // compiled statement to one caller at a time and compiles a fresh one if the cached one is still
  // in use, so acquire and release must be paired; every caller below releases in a finally block.
  private final SharedSQLiteStatement __preparedStmtOfSetChannelFollowing;

  // Shared statement behind updateChannelAvatar; it writes only the icon column of one channel.
  private final SharedSQLiteStatement __preparedStmtOfUpdateChannelAvatar;

  // Shared statement behind updateUnreadCount; it recomputes unreadCount from the messages table
  // instead of taking a number from the caller.
  private final SharedSQLiteStatement __preparedStmtOfUpdateUnreadCount;

  // Shared statement behind clearStoredTopChannels; it takes no arguments and touches every
  // flagged row at once.
  private final SharedSQLiteStatement __preparedStmtOfClearStoredTopChannels;

  // Shared statement behind setChannelIsFromTop; it sets fromTop for one channel to the bound
  // value.
  private final SharedSQLiteStatement __preparedStmtOfSetChannelIsFromTop;

  // Shared statement behind removeChannel. This statement itself writes only the channels table.
  private final SharedSQLiteStatement __preparedStmtOfRemoveChannel;

  // Shared statement behind updateChannelLastUpdatedTS; it stores a timestamp supplied by the
  // caller.
  private final SharedSQLiteStatement __preparedStmtOfUpdateChannelLastUpdatedTS;

  // Shared statement behind updateLastMessage; it derives lastUpdatedTS from the newest message
  // date rather than from an argument.
  private final SharedSQLiteStatement __preparedStmtOfUpdateLastMessage;

  // Shared statement behind pinChannel; it flips isPinned instead of setting it, so the caller
  // never passes the new value.
  private final SharedSQLiteStatement __preparedStmtOfPinChannel;

  // Shared statement behind setChannelMuteValue; muteValue and muteTS are written by one
  // statement, so one call cannot leave one updated without the other.
  private final SharedSQLiteStatement __preparedStmtOfSetChannelMuteValue;

  // Shared statement behind updateChannelAvatarFileID; it writes only fileIdUrl and leaves icon as
  // it is.
  private final SharedSQLiteStatement __preparedStmtOfUpdateChannelAvatarFileID;

  // Shared statement behind clearUnreadCount; it sets the counter to zero without consulting the
  // messages table.
  private final SharedSQLiteStatement __preparedStmtOfClearUnreadCount;

  // One Converters instance serves every bind and read. fromMute turns an entity's mute value into
  // the integer stored in muteValue and toMute turns that integer back, so both directions must
  // stay in step for a channel's mute setting to survive a write and a read.
  private final Converters __converters = new Converters();

  // Only creates the helper objects: each one supplies its SQL through createQuery, and the
  // statements are compiled on first use, so construction itself runs nothing against the
  // database.
  public ChannelsDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Binds a CategoryEntity to the four-placeholder insert. The bind indices follow the column
    // list in createQuery, so reordering one side without the other would store values in the
    // wrong columns.
    this.__insertionAdapterOfCategoryEntity = new EntityInsertionAdapter<CategoryEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `categories` (`categoryId`,`parentId`,`name`,`priority`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CategoryEntity value) {
        // categoryId and priority are bound as numbers without a null check; only parentId and
        // name can become SQL NULL.
        stmt.bindLong(1, value.getCategoryId());
        // parentId is a boxed value. Binding NULL keeps a missing parent distinguishable from
        // parent 0 and avoids the NullPointerException that unboxing null for bindLong would
        // throw.
        if (value.getParentId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getParentId());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        stmt.bindLong(4, value.getPriority());
      }
    };
    // Binds a ChannelEntity to the twenty-one-placeholder insert. Placeholder n receives the n-th
    // column of the list in createQuery, so icon is 1, category 2, channelId 20 and name 21.
    this.__insertionAdapterOfChannelEntity = new EntityInsertionAdapter<ChannelEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `channels` (`icon`,`category`,`description`,`fileIdUrl`,`channelPublicLink`,`channelPrivateLink`,`subscribersCount`,`isMember`,`isAdmin`,`isOwner`,`isMine`,`isPinned`,`muteTS`,`muteValue`,`lastUpdatedTS`,`callToOwnerEnabled`,`chatWithOwnerEnabled`,`unreadCount`,`fromTop`,`channelId`,`name`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChannelEntity value) {
        // Nullable text columns are bound as SQL NULL when the entity holds null, instead of some
        // substitute value, so the stored row records the absence itself.
        if (value.getIcon() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getIcon());
        }
        stmt.bindLong(2, value.getCategory());
        if (value.getDescription() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDescription());
        }
        if (value.getFileIdUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFileIdUrl());
        }
        if (value.getChannelPublicLink() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getChannelPublicLink());
        }
        if (value.getChannelPrivateLink() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getChannelPrivateLink());
        }
        // category and subscribersCount go in as 64-bit integers, and the readers read both with
        // getLong, so the full long range round-trips.
        stmt.bindLong(7, value.getSubscribersCount());
        // SQLite has no boolean type, so each flag is stored as 1 or 0. The readers treat any
        // nonzero value as true.
        final int _tmpIsMember;
        _tmpIsMember = value.isMember() ? 1 : 0;
        stmt.bindLong(8, _tmpIsMember);
        final int _tmpIsAdmin;
        _tmpIsAdmin = value.isAdmin() ? 1 : 0;
        stmt.bindLong(9, _tmpIsAdmin);
        final int _tmpIsOwner;
        _tmpIsOwner = value.isOwner() ? 1 : 0;
        stmt.bindLong(10, _tmpIsOwner);
        final int _tmpIsMine;
        _tmpIsMine = value.isMine() ? 1 : 0;
        stmt.bindLong(11, _tmpIsMine);
        final int _tmpIsPinned;
        _tmpIsPinned = value.isPinned() ? 1 : 0;
        stmt.bindLong(12, _tmpIsPinned);
        stmt.bindLong(13, value.getMuteTS());
        // muteValue is stored as the integer produced by Converters.fromMute. The readers apply
        // toMute to the same column, so the two conversions define the on-disk form between them.
        stmt.bindLong(14, __converters.fromMute(value.getMuteValue()));
        stmt.bindLong(15, value.getLastUpdatedTS());
        final int _tmpCallToOwnerEnabled;
        _tmpCallToOwnerEnabled = value.getCallToOwnerEnabled() ? 1 : 0;
        stmt.bindLong(16, _tmpCallToOwnerEnabled);
        final int _tmpChatWithOwnerEnabled;
        _tmpChatWithOwnerEnabled = value.getChatWithOwnerEnabled() ? 1 : 0;
        stmt.bindLong(17, _tmpChatWithOwnerEnabled);
        // unreadCount is taken from the entity here, but updateUnreadCount and clearUnreadCount
        // overwrite it later without looking at any entity.
        stmt.bindLong(18, value.getUnreadCount());
        final int _tmpFromTop;
        _tmpFromTop = value.getFromTop() ? 1 : 0;
        stmt.bindLong(19, _tmpFromTop);
        // channelId is what every update, delete and lookup in this class matches on. For a null
        // id a NULL is bound; whether the table accepts that depends on its schema, and such a row
        // could not be found by the channelId = ? statements, since NULL never equals anything.
        if (value.getChannelId() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getChannelId());
        }
        if (value.getName() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getName());
        }
      }
    };
    // Binds one CategoryEntity in five places: indices 1 to 4 set the columns and index 5 feeds
    // the WHERE clause with the same categoryId. Example: an entity with categoryId 7 rewrites
    // only the row whose categoryId is 7; if no such row exists, zero rows change and nothing is
    // inserted.
    this.__updateAdapterOfCategoryEntity = new EntityDeletionOrUpdateAdapter<CategoryEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means that if the new values clash with a uniqueness constraint held by some
        // other row, SQLite deletes that other row instead of failing the update.
        return "UPDATE OR REPLACE `categories` SET `categoryId` = ?,`parentId` = ?,`name` = ?,`priority` = ? WHERE `categoryId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CategoryEntity value) {
        stmt.bindLong(1, value.getCategoryId());
        if (value.getParentId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getParentId());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        stmt.bindLong(4, value.getPriority());
        stmt.bindLong(5, value.getCategoryId());
      }
    };
    // Same shape for channels: twenty-one SET values in column-list order, followed by the
    // entity's channelId again at index 22 for the WHERE clause.
    this.__updateAdapterOfChannelEntity = new EntityDeletionOrUpdateAdapter<ChannelEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR REPLACE `channels` SET `icon` = ?,`category` = ?,`description` = ?,`fileIdUrl` = ?,`channelPublicLink` = ?,`channelPrivateLink` = ?,`subscribersCount` = ?,`isMember` = ?,`isAdmin` = ?,`isOwner` = ?,`isMine` = ?,`isPinned` = ?,`muteTS` = ?,`muteValue` = ?,`lastUpdatedTS` = ?,`callToOwnerEnabled` = ?,`chatWithOwnerEnabled` = ?,`unreadCount` = ?,`fromTop` = ?,`channelId` = ?,`name` = ? WHERE `channelId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChannelEntity value) {
        if (value.getIcon() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getIcon());
        }
        stmt.bindLong(2, value.getCategory());
        if (value.getDescription() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDescription());
        }
        if (value.getFileIdUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFileIdUrl());
        }
        if (value.getChannelPublicLink() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getChannelPublicLink());
        }
        if (value.getChannelPrivateLink() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getChannelPrivateLink());
        }
        stmt.bindLong(7, value.getSubscribersCount());
        final int _tmpIsMember;
        _tmpIsMember = value.isMember() ? 1 : 0;
        stmt.bindLong(8, _tmpIsMember);
        final int _tmpIsAdmin;
        _tmpIsAdmin = value.isAdmin() ? 1 : 0;
        stmt.bindLong(9, _tmpIsAdmin);
        final int _tmpIsOwner;
        _tmpIsOwner = value.isOwner() ? 1 : 0;
        stmt.bindLong(10, _tmpIsOwner);
        final int _tmpIsMine;
        _tmpIsMine = value.isMine() ? 1 : 0;
        stmt.bindLong(11, _tmpIsMine);
        final int _tmpIsPinned;
        _tmpIsPinned = value.isPinned() ? 1 : 0;
        stmt.bindLong(12, _tmpIsPinned);
        stmt.bindLong(13, value.getMuteTS());
        stmt.bindLong(14, __converters.fromMute(value.getMuteValue()));
        stmt.bindLong(15, value.getLastUpdatedTS());
        final int _tmpCallToOwnerEnabled;
        _tmpCallToOwnerEnabled = value.getCallToOwnerEnabled() ? 1 : 0;
        stmt.bindLong(16, _tmpCallToOwnerEnabled);
        final int _tmpChatWithOwnerEnabled;
        _tmpChatWithOwnerEnabled = value.getChatWithOwnerEnabled() ? 1 : 0;
        stmt.bindLong(17, _tmpChatWithOwnerEnabled);
        stmt.bindLong(18, value.getUnreadCount());
        final int _tmpFromTop;
        _tmpFromTop = value.getFromTop() ? 1 : 0;
        stmt.bindLong(19, _tmpFromTop);
        if (value.getChannelId() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getChannelId());
        }
        if (value.getName() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getName());
        }
        // The WHERE value comes from the entity itself, so updateReplace cannot change a channel's
        // id; the row matched and the id written are always the same value.
        if (value.getChannelId() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getChannelId());
        }
      }
    };
    // Each shared statement only supplies its SQL here; binding and execution happen in the
    // matching method, which fills the placeholders in the order they appear in the text.
    this.__preparedStmtOfSetChannelFollowing = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE channels SET isMember = ? WHERE channelId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateChannelAvatar = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE channels SET icon = ? WHERE channelId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateUnreadCount = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The subquery counts messages for the channel with is_incoming = 1 and statusDelivery
        // other than 2; the outer WHERE picks the channel row. Both placeholders receive the same
        // id. Example: five incoming messages, two of them with statusDelivery 2, give unreadCount
        // 3; no matching messages give 0, since count(*) always returns a number. The surrounding
        // newlines and spaces are ignored by SQLite.
        final String _query = "\n"
                + "        UPDATE channels SET\n"
                + "            unreadCount = (SELECT count(*) FROM messages WHERE chat_with = ? AND statusDelivery != 2 AND is_incoming = 1)\n"
                + "        WHERE channelId = ?\n"
                + "        ";
        return _query;
      }
    };
    this.__preparedStmtOfClearStoredTopChannels = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The WHERE fromTop = 1 restricts the write to rows that are currently flagged, so rows
        // already at 0 are not rewritten.
        final String _query = "UPDATE channels SET fromTop = 0 WHERE fromTop = 1";
        return _query;
      }
    };
    this.__preparedStmtOfSetChannelIsFromTop = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE channels SET fromTop = ? WHERE channelId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfRemoveChannel = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // An id that matches no row deletes nothing and raises no error.
        final String _query = "DELETE FROM channels WHERE channelId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateChannelLastUpdatedTS = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE channels SET lastUpdatedTS = ? WHERE channelId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateLastMessage = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The subquery takes the date of the newest message for the channel through ORDER BY date
        // DESC LIMIT 1, and both placeholders get the same id. Example: messages dated 100, 250
        // and 180 set lastUpdatedTS to 250. With no messages for the channel the subquery yields
        // NULL, and NULL is the value the UPDATE assigns.
        final String _query = "UPDATE channels SET lastUpdatedTS =\n"
                + "        (SELECT date FROM messages WHERE chat_with = ? ORDER BY date DESC LIMIT 1)\n"
                + "        WHERE channelId = ?\n"
                + "    ";
        return _query;
      }
    };
    this.__preparedStmtOfPinChannel = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // CASE makes this a toggle: a row with isPinned 0 becomes 1, and any other value becomes
        // 0. Example: 0 becomes 1, and a second call turns that 1 back into 0, restoring the
        // original state.
        final String _query = "UPDATE channels SET isPinned=CASE WHEN isPinned=0 THEN 1 ELSE 0 END WHERE channelId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetChannelMuteValue = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholder order is muteValue, muteTS, then the channel id; setChannelMuteValue binds
        // in this order, not in its own parameter order.
        final String _query = "UPDATE channels SET muteValue = ?, muteTS = ? WHERE channelId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateChannelAvatarFileID = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The extra space before WHERE has no effect; SQLite ignores it.
        final String _query = "UPDATE channels SET fileIdUrl = ?  WHERE channelId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClearUnreadCount = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No argument is needed for the value, only the channel id.
        final String _query = "UPDATE channels SET unreadCount = 0 WHERE channelId = ?";
        return _query;
      }
    };
  }

  // Inserts one category under its own transaction and returns the row id reported by the insert.
  // When OR IGNORE skips the row because of a conflict, the insert reports -1, which lets a caller
  // tell a new category from one already stored.
  @Override
  public long insertIgnore(final CategoryEntity category) {
    // Checked before the transaction opens, so a call from inside a suspending transaction fails
    // before any work is done.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfCategoryEntity.insertAndReturnId(category);
      // setTransactionSuccessful must follow the write and precede endTransaction. If
      // insertAndReturnId throws, this line is skipped and endTransaction in the finally block
      // rolls the transaction back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Channel counterpart of the method above: same transaction pattern and the same -1 result when
  // a channel with a clashing key is already stored, in which case the stored channel keeps all
  // its old values.
  @Override
  public long insertIgnore(final ChannelEntity channel) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfChannelEntity.insertAndReturnId(channel);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Inserts the whole list inside one transaction, so either every non-conflicting channel is
  // written or, if any insert throws, none are. Conflicting channels are skipped one by one by OR
  // IGNORE without aborting the rest. An empty list commits an empty transaction. No ids come
  // back, so a caller cannot tell which rows were skipped.
  @Override
  public void insertAllChannels(final List<ChannelEntity> channels) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insert on an Iterable binds and executes the same compiled statement once per element, in
      // list order.
      __insertionAdapterOfChannelEntity.insert(channels);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Rewrites an existing category matched by categoryId in one transaction.
  @Override
  public void updateReplace(final CategoryEntity categoryEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the entity and runs the UPDATE; the row count it returns is not used, so a
      // missing category passes silently.
      __updateAdapterOfCategoryEntity.handle(categoryEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Rewrites every column of the stored channel with the same channelId. Because the whole row is
  // replaced, values changed in the database after the entity was read, such as the unread count
  // or pin state, are overwritten with the entity's older copies.
  @Override
  public void updateReplace(final ChannelEntity channelEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfChannelEntity.handle(channelEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Writes isMember as 1 or 0 for one channel. Binding happens before the transaction starts, on
  // the statement this call acquired, and the statement is released only after endTransaction, so
  // no other caller can rebind it while it runs.
  @Override
  public void setChannelFollowing(final String channelId, final boolean isMember) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetChannelFollowing.acquire();
    // Index 1 is the flag and index 2 the channel id, matching the placeholder order of the SQL
    // rather than the parameter order of the method.
    int _argIndex = 1;
    final int _tmpIsMember;
    _tmpIsMember = isMember ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmpIsMember);
    _argIndex = 2;
    // A null id binds NULL; channelId = NULL is never true, so the update changes no row.
    if (channelId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, channelId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Releasing in the finally block returns the statement even when the update throws;
      // otherwise later callers would find it still in use and each compile a fresh copy.
      __preparedStmtOfSetChannelFollowing.release(_stmt);
    }
  }

  // Stores iconUrl into icon for one channel. A null iconUrl clears the column to NULL rather than
  // leaving it unchanged. Binding follows the SQL: iconUrl first, channelId second.
  @Override
  public void updateChannelAvatar(final String iconUrl, final String channelId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateChannelAvatar.acquire();
    int _argIndex = 1;
    if (iconUrl == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, iconUrl);
    }
    _argIndex = 2;
    if (channelId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, channelId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateChannelAvatar.release(_stmt);
    }
  }

  // Recomputes unreadCount for the channel whose id is userId, binding that one id to both
  // placeholders: once as chat_with inside the count and once as channelId in the outer WHERE. The
  // result is only right when the channel's messages carry the channel id in chat_with.
  @Override
  public void updateUnreadCount(final String userId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUnreadCount.acquire();
    int _argIndex = 1;
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    // The count and the update run in the same transaction, so the stored number reflects the
    // messages table as it stands at that moment.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateUnreadCount.release(_stmt);
    }
  }

  // Resets fromTop to 0 on every flagged channel. It does not delete those channels, and since the
  // SQL has no placeholders nothing is bound before execution.
  @Override
  public void clearStoredTopChannels() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearStoredTopChannels.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearStoredTopChannels.release(_stmt);
    }
  }

  // Sets fromTop to 1 or 0 for the channel with id userId. Calling clearStoredTopChannels and then
  // this method for several ids leaves exactly those ids flagged; since each call commits its own
  // transaction, LiveData observers of channels may be notified of the cleared state before the
  // new flags arrive.
  @Override
  public void setChannelIsFromTop(final String userId, final boolean isFromTop) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetChannelIsFromTop.acquire();
    int _argIndex = 1;
    final int _tmpIsFromTop;
    _tmpIsFromTop = isFromTop ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmpIsFromTop);
    _argIndex = 2;
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetChannelIsFromTop.release(_stmt);
    }
  }

  // Deletes the channel row whose channelId equals chatWithId. An unknown or null id deletes
  // nothing and raises no error.
  @Override
  public void removeChannel(final String chatWithId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveChannel.acquire();
    int _argIndex = 1;
    if (chatWithId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, chatWithId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemoveChannel.release(_stmt);
    }
  }

  // Writes a timestamp supplied by the caller, whereas updateLastMessage takes it from the
  // messages table; whichever runs last decides the value. Lists ordered by lastUpdatedTS DESC
  // move the channel accordingly. Example: setting 500 on a channel whose neighbours hold 300 and
  // 400 places it ahead of both among channels with the same pin state.
  @Override
  public void updateChannelLastUpdatedTS(final String userId, final long lastUpdatedTS) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateChannelLastUpdatedTS.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, lastUpdatedTS);
    _argIndex = 2;
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateChannelLastUpdatedTS.release(_stmt);
    }
  }

  // Copies the newest message date for the channel into lastUpdatedTS, binding userId both as
  // chat_with in the subquery and as channelId in the outer WHERE.
  @Override
  public void updateLastMessage(final String userId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLastMessage.acquire();
    int _argIndex = 1;
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateLastMessage.release(_stmt);
    }
  }

  // Toggles isPinned for one channel instead of setting a given value, so two calls leave the pin
  // state as it was, and a caller that wants a definite state has to know the current one first.
  @Override
  public void pinChannel(final String userId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfPinChannel.acquire();
    int _argIndex = 1;
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfPinChannel.release(_stmt);
    }
  }

  // muteValue is written as the raw int passed in, not through Converters.fromMute, so the caller
  // must pass the integer form that toMute reads back. muteTS is stored in the same statement.
  @Override
  public void setChannelMuteValue(final int muteValue, final String userId, final long muteTS) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetChannelMuteValue.acquire();
    int _argIndex = 1;
    // Binding runs muteValue, muteTS, then the id, following the SQL, while the Java parameters
    // come as muteValue, userId, muteTS.
    _stmt.bindLong(_argIndex, muteValue);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, muteTS);
    _argIndex = 3;
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetChannelMuteValue.release(_stmt);
    }
  }

  // Writes fileIdUrl for the channel chatWithId. The SQL takes fileIdUrl first and the id second,
  // the reverse of the parameter order, and the binding below follows the SQL.
  @Override
  public void updateChannelAvatarFileID(final String chatWithId, final String fileIdUrl) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateChannelAvatarFileID.acquire();
    int _argIndex = 1;
    if (fileIdUrl == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, fileIdUrl);
    }
    _argIndex = 2;
    if (chatWithId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, chatWithId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateChannelAvatarFileID.release(_stmt);
    }
  }

  // Sets unreadCount to 0 directly. A later updateUnreadCount recomputes the value from messages,
  // so the zero lasts only while no qualifying incoming messages are counted for the channel.
  @Override
  public void clearUnreadCount(final String chatWithId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearUnreadCount.acquire();
    int _argIndex = 1;
    if (chatWithId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, chatWithId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearUnreadCount.release(_stmt);
    }
  }

  // Suspending read of all categories. CoroutinesRoom.execute runs the Callable off the caller's
  // thread with inTransaction false and resumes the continuation with the list; the Object return
  // value is either that list or the coroutine suspension marker.
  @Override
  public Object getAllCategories(final Continuation<? super List<CategoryEntity>> continuation) {
    final String _sql = "SELECT * FROM categories ORDER BY categoryId ASC";
    // acquire takes a query object sized for zero arguments from Room's shared pool. It must be
    // released exactly once after its last use, which the finally block below does after the
    // single run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.execute(__db, false, new Callable<List<CategoryEntity>>() {
      @Override
      public List<CategoryEntity> call() throws Exception {
        // The false argument means the cursor is not copied, and null means no cancellation signal
        // is attached.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per run, so the mapping does not depend on
          // the order in which SELECT * returns columns; a missing column throws here instead of
          // reading the wrong data.
          final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryId");
          final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentId");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
          // getCount presizes the list. An empty table gives an empty list, never null.
          final List<CategoryEntity> _result = new ArrayList<CategoryEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final CategoryEntity _item;
            final long _tmpCategoryId;
            _tmpCategoryId = _cursor.getLong(_cursorIndexOfCategoryId);
            final Integer _tmpParentId;
            // parentId is checked for NULL first because Cursor.getInt on a NULL value is
            // implementation-defined; this keeps a missing parent as null instead of a number.
            if (_cursor.isNull(_cursorIndexOfParentId)) {
              _tmpParentId = null;
            } else {
              _tmpParentId = _cursor.getInt(_cursorIndexOfParentId);
            }
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final int _tmpPriority;
            _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
            _item = new CategoryEntity(_tmpCategoryId,_tmpParentId,_tmpName,_tmpPriority);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed before the query object goes back to the pool, and both happen
          // even when mapping throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Blocking read of every channel. No ORDER BY is given, so callers must not rely on any
  // particular order. Unlike the LiveData variant, it reads once and releases its query object
  // right away.
  @Override
  public List<ChannelEntity> getAllChannels() {
    final String _sql = "SELECT * FROM channels";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // This read checks for a suspending transaction like the writes do, since it runs on the
    // calling thread.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indices for all twenty-one columns are resolved before the loop, so the loop body only
      // does positional reads.
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfFileIdUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "fileIdUrl");
      final int _cursorIndexOfChannelPublicLink = CursorUtil.getColumnIndexOrThrow(_cursor, "channelPublicLink");
      final int _cursorIndexOfChannelPrivateLink = CursorUtil.getColumnIndexOrThrow(_cursor, "channelPrivateLink");
      final int _cursorIndexOfSubscribersCount = CursorUtil.getColumnIndexOrThrow(_cursor, "subscribersCount");
      final int _cursorIndexOfIsMember = CursorUtil.getColumnIndexOrThrow(_cursor, "isMember");
      final int _cursorIndexOfIsAdmin = CursorUtil.getColumnIndexOrThrow(_cursor, "isAdmin");
      final int _cursorIndexOfIsOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "isOwner");
      final int _cursorIndexOfIsMine = CursorUtil.getColumnIndexOrThrow(_cursor, "isMine");
      final int _cursorIndexOfIsPinned = CursorUtil.getColumnIndexOrThrow(_cursor, "isPinned");
      final int _cursorIndexOfMuteTS = CursorUtil.getColumnIndexOrThrow(_cursor, "muteTS");
      final int _cursorIndexOfMuteValue = CursorUtil.getColumnIndexOrThrow(_cursor, "muteValue");
      final int _cursorIndexOfLastUpdatedTS = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdatedTS");
      final int _cursorIndexOfCallToOwnerEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "callToOwnerEnabled");
      final int _cursorIndexOfChatWithOwnerEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "chatWithOwnerEnabled");
      final int _cursorIndexOfUnreadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unreadCount");
      final int _cursorIndexOfFromTop = CursorUtil.getColumnIndexOrThrow(_cursor, "fromTop");
      final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channelId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final List<ChannelEntity> _result = new ArrayList<ChannelEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChannelEntity _item;
        final String _tmpChannelId;
        // The entity is built from channelId and name through its constructor, and every other
        // column is applied with setters afterwards; a column added to the table but not to this
        // sequence would be left at the entity's default.
        _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item = new ChannelEntity(_tmpChannelId,_tmpName);
        final String _tmpIcon;
        // Text columns are read with getString and passed on as returned, with no isNull check,
        // unlike the boxed parentId of categories.
        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        _item.setIcon(_tmpIcon);
        final long _tmpCategory;
        _tmpCategory = _cursor.getLong(_cursorIndexOfCategory);
        _item.setCategory(_tmpCategory);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        _item.setDescription(_tmpDescription);
        final String _tmpFileIdUrl;
        _tmpFileIdUrl = _cursor.getString(_cursorIndexOfFileIdUrl);
        _item.setFileIdUrl(_tmpFileIdUrl);
        final String _tmpChannelPublicLink;
        _tmpChannelPublicLink = _cursor.getString(_cursorIndexOfChannelPublicLink);
        _item.setChannelPublicLink(_tmpChannelPublicLink);
        final String _tmpChannelPrivateLink;
        _tmpChannelPrivateLink = _cursor.getString(_cursorIndexOfChannelPrivateLink);
        _item.setChannelPrivateLink(_tmpChannelPrivateLink);
        final long _tmpSubscribersCount;
        _tmpSubscribersCount = _cursor.getLong(_cursorIndexOfSubscribersCount);
        _item.setSubscribersCount(_tmpSubscribersCount);
        final boolean _tmpIsMember;
        final int _tmpIsMemberInt;
        _tmpIsMemberInt = _cursor.getInt(_cursorIndexOfIsMember);
        // Any nonzero stored flag reads back as true. Example: a stored 2 gives true and 0 gives
        // false.
        _tmpIsMember = _tmpIsMemberInt != 0;
        _item.setMember(_tmpIsMember);
        final boolean _tmpIsAdmin;
        final int _tmpIsAdminInt;
        _tmpIsAdminInt = _cursor.getInt(_cursorIndexOfIsAdmin);
        _tmpIsAdmin = _tmpIsAdminInt != 0;
        _item.setAdmin(_tmpIsAdmin);
        final boolean _tmpIsOwner;
        final int _tmpIsOwnerInt;
        _tmpIsOwnerInt = _cursor.getInt(_cursorIndexOfIsOwner);
        _tmpIsOwner = _tmpIsOwnerInt != 0;
        _item.setOwner(_tmpIsOwner);
        final boolean _tmpIsMine;
        final int _tmpIsMineInt;
        _tmpIsMineInt = _cursor.getInt(_cursorIndexOfIsMine);
        _tmpIsMine = _tmpIsMineInt != 0;
        _item.setMine(_tmpIsMine);
        final boolean _tmpIsPinned;
        final int _tmpIsPinnedInt;
        _tmpIsPinnedInt = _cursor.getInt(_cursorIndexOfIsPinned);
        _tmpIsPinned = _tmpIsPinnedInt != 0;
        _item.setPinned(_tmpIsPinned);
        final long _tmpMuteTS;
        _tmpMuteTS = _cursor.getLong(_cursorIndexOfMuteTS);
        _item.setMuteTS(_tmpMuteTS);
        final int _tmpMuteValueInt;
        _tmpMuteValueInt = _cursor.getInt(_cursorIndexOfMuteValue);
        // The integer goes back to the entity's mute type through Converters.toMute, the inverse
        // of the fromMute used when binding.
        _item.setMuteValue(__converters.toMute(_tmpMuteValueInt));
        final long _tmpLastUpdatedTS;
        _tmpLastUpdatedTS = _cursor.getLong(_cursorIndexOfLastUpdatedTS);
        _item.setLastUpdatedTS(_tmpLastUpdatedTS);
        final boolean _tmpCallToOwnerEnabled;
        final int _tmpCallToOwnerEnabledInt;
        _tmpCallToOwnerEnabledInt = _cursor.getInt(_cursorIndexOfCallToOwnerEnabled);
        _tmpCallToOwnerEnabled = _tmpCallToOwnerEnabledInt != 0;
        _item.setCallToOwnerEnabled(_tmpCallToOwnerEnabled);
        final boolean _tmpChatWithOwnerEnabled;
        final int _tmpChatWithOwnerEnabledInt;
        _tmpChatWithOwnerEnabledInt = _cursor.getInt(_cursorIndexOfChatWithOwnerEnabled);
        _tmpChatWithOwnerEnabled = _tmpChatWithOwnerEnabledInt != 0;
        _item.setChatWithOwnerEnabled(_tmpChatWithOwnerEnabled);
        final int _tmpUnreadCount;
        _tmpUnreadCount = _cursor.getInt(_cursorIndexOfUnreadCount);
        _item.setUnreadCount(_tmpUnreadCount);
        final boolean _tmpFromTop;
        final int _tmpFromTopInt;
        _tmpFromTopInt = _cursor.getInt(_cursorIndexOfFromTop);
        _tmpFromTop = _tmpFromTopInt != 0;
        _item.setFromTop(_tmpFromTop);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // COUNT(*) always yields exactly one row, so for an empty table that row holds 0; the else
  // branch only covers a cursor with no row at all.
  @Override
  public int getCategoriesCount() {
    final String _sql = "SELECT COUNT(*) FROM categories";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the category whose categoryId matches, or null when none does. Only the first row is
  // read.
  @Override
  public CategoryEntity getCategoryById(final long categoryId) {
    final String _sql = "SELECT * FROM categories WHERE categoryId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, categoryId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryId");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
      final CategoryEntity _result;
      if (_cursor.moveToFirst()) {
        final long _tmpCategoryId;
        _tmpCategoryId = _cursor.getLong(_cursorIndexOfCategoryId);
        final Integer _tmpParentId;
        if (_cursor.isNull(_cursorIndexOfParentId)) {
          _tmpParentId = null;
        } else {
          _tmpParentId = _cursor.getInt(_cursorIndexOfParentId);
        }
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final int _tmpPriority;
        _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
        _result = new CategoryEntity(_tmpCategoryId,_tmpParentId,_tmpName,_tmpPriority);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Looks a category up by exact name with LIMIT 1. If several categories share the name, which
  // one comes back is up to SQLite, since there is no ORDER BY. A null name binds NULL, and
  // because name = NULL is never true, the result is null.
  @Override
  public CategoryEntity getCategoryByName(final String name) {
    final String _sql = "SELECT * FROM categories WHERE name = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryId");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
      final CategoryEntity _result;
      if (_cursor.moveToFirst()) {
        final long _tmpCategoryId;
        _tmpCategoryId = _cursor.getLong(_cursorIndexOfCategoryId);
        final Integer _tmpParentId;
        if (_cursor.isNull(_cursorIndexOfParentId)) {
          _tmpParentId = null;
        } else {
          _tmpParentId = _cursor.getInt(_cursorIndexOfParentId);
        }
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final int _tmpPriority;
        _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
        _result = new CategoryEntity(_tmpCategoryId,_tmpParentId,_tmpName,_tmpPriority);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Reads only the name column. A null result means either no category with that id or a stored
  // NULL name; this method cannot tell the two apart.
  @Override
  public String getCategoryNameById(final long categoryId) {
    final String _sql = "SELECT name FROM categories WHERE categoryId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, categoryId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final String _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getString(0);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // LiveData of all categories in no fixed order, unlike the ordered suspend variant. The
  // invalidation tracker watches the categories table and reruns call() after each committed
  // change to it while the LiveData is active, so observers receive a fresh list per change.
  @Override
  public LiveData<List<CategoryEntity>> getLDAllCategoriesInternal() {
    final String _sql = "SELECT * FROM categories";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"categories"}, false, new Callable<List<CategoryEntity>>() {
      @Override
      public List<CategoryEntity> call() throws Exception {
        // Each run opens and closes its own cursor but keeps the query object, because every rerun
        // reuses the same RoomSQLiteQuery.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryId");
          final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentId");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
          final List<CategoryEntity> _result = new ArrayList<CategoryEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final CategoryEntity _item;
            final long _tmpCategoryId;
            _tmpCategoryId = _cursor.getLong(_cursorIndexOfCategoryId);
            final Integer _tmpParentId;
            if (_cursor.isNull(_cursorIndexOfParentId)) {
              _tmpParentId = null;
            } else {
              _tmpParentId = _cursor.getInt(_cursorIndexOfParentId);
            }
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final int _tmpPriority;
            _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
            _item = new CategoryEntity(_tmpCategoryId,_tmpParentId,_tmpName,_tmpPriority);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The query object goes back to the pool only when this Callable is garbage collected, that
      // is once nothing references the LiveData and its Callable; releasing it after one run would
      // let another query reuse it while reruns still need it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // LiveData of every channel, rerun after each committed change to the channels table. All the
  // shared statements in this class, including updateUnreadCount, write channels, so each of them
  // triggers a rerun; a change to the messages table alone does not, because only channels is
  // watched.
  @Override
  public LiveData<List<ChannelEntity>> getLDAllChannelEntitiesInternal() {
    final String _sql = "SELECT * FROM channels";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"channels"}, false, new Callable<List<ChannelEntity>>() {
      @Override
      public List<ChannelEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfFileIdUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "fileIdUrl");
          final int _cursorIndexOfChannelPublicLink = CursorUtil.getColumnIndexOrThrow(_cursor, "channelPublicLink");
          final int _cursorIndexOfChannelPrivateLink = CursorUtil.getColumnIndexOrThrow(_cursor, "channelPrivateLink");
          final int _cursorIndexOfSubscribersCount = CursorUtil.getColumnIndexOrThrow(_cursor, "subscribersCount");
          final int _cursorIndexOfIsMember = CursorUtil.getColumnIndexOrThrow(_cursor, "isMember");
          final int _cursorIndexOfIsAdmin = CursorUtil.getColumnIndexOrThrow(_cursor, "isAdmin");
          final int _cursorIndexOfIsOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "isOwner");
          final int _cursorIndexOfIsMine = CursorUtil.getColumnIndexOrThrow(_cursor, "isMine");
          final int _cursorIndexOfIsPinned = CursorUtil.getColumnIndexOrThrow(_cursor, "isPinned");
          final int _cursorIndexOfMuteTS = CursorUtil.getColumnIndexOrThrow(_cursor, "muteTS");
          final int _cursorIndexOfMuteValue = CursorUtil.getColumnIndexOrThrow(_cursor, "muteValue");
          final int _cursorIndexOfLastUpdatedTS = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdatedTS");
          final int _cursorIndexOfCallToOwnerEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "callToOwnerEnabled");
          final int _cursorIndexOfChatWithOwnerEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "chatWithOwnerEnabled");
          final int _cursorIndexOfUnreadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unreadCount");
          final int _cursorIndexOfFromTop = CursorUtil.getColumnIndexOrThrow(_cursor, "fromTop");
          final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channelId");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final List<ChannelEntity> _result = new ArrayList<ChannelEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ChannelEntity _item;
            final String _tmpChannelId;
            _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item = new ChannelEntity(_tmpChannelId,_tmpName);
            final String _tmpIcon;
            _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
            _item.setIcon(_tmpIcon);
            final long _tmpCategory;
            _tmpCategory = _cursor.getLong(_cursorIndexOfCategory);
            _item.setCategory(_tmpCategory);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            _item.setDescription(_tmpDescription);
            final String _tmpFileIdUrl;
            _tmpFileIdUrl = _cursor.getString(_cursorIndexOfFileIdUrl);
            _item.setFileIdUrl(_tmpFileIdUrl);
            final String _tmpChannelPublicLink;
            _tmpChannelPublicLink = _cursor.getString(_cursorIndexOfChannelPublicLink);
            _item.setChannelPublicLink(_tmpChannelPublicLink);
            final String _tmpChannelPrivateLink;
            _tmpChannelPrivateLink = _cursor.getString(_cursorIndexOfChannelPrivateLink);
            _item.setChannelPrivateLink(_tmpChannelPrivateLink);
            final long _tmpSubscribersCount;
            _tmpSubscribersCount = _cursor.getLong(_cursorIndexOfSubscribersCount);
            _item.setSubscribersCount(_tmpSubscribersCount);
            final boolean _tmpIsMember;
            final int _tmpIsMemberInt;
            _tmpIsMemberInt = _cursor.getInt(_cursorIndexOfIsMember);
            _tmpIsMember = _tmpIsMemberInt != 0;
            _item.setMember(_tmpIsMember);
            final boolean _tmpIsAdmin;
            final int _tmpIsAdminInt;
            _tmpIsAdminInt = _cursor.getInt(_cursorIndexOfIsAdmin);
            _tmpIsAdmin = _tmpIsAdminInt != 0;
            _item.setAdmin(_tmpIsAdmin);
            final boolean _tmpIsOwner;
            final int _tmpIsOwnerInt;
            _tmpIsOwnerInt = _cursor.getInt(_cursorIndexOfIsOwner);
            _tmpIsOwner = _tmpIsOwnerInt != 0;
            _item.setOwner(_tmpIsOwner);
            final boolean _tmpIsMine;
            final int _tmpIsMineInt;
            _tmpIsMineInt = _cursor.getInt(_cursorIndexOfIsMine);
            _tmpIsMine = _tmpIsMineInt != 0;
            _item.setMine(_tmpIsMine);
            final boolean _tmpIsPinned;
            final int _tmpIsPinnedInt;
            _tmpIsPinnedInt = _cursor.getInt(_cursorIndexOfIsPinned);
            _tmpIsPinned = _tmpIsPinnedInt != 0;
            _item.setPinned(_tmpIsPinned);
            final long _tmpMuteTS;
            _tmpMuteTS = _cursor.getLong(_cursorIndexOfMuteTS);
            _item.setMuteTS(_tmpMuteTS);
            final int _tmpMuteValueInt;
            _tmpMuteValueInt = _cursor.getInt(_cursorIndexOfMuteValue);
            _item.setMuteValue(__converters.toMute(_tmpMuteValueInt));
            final long _tmpLastUpdatedTS;
            _tmpLastUpdatedTS = _cursor.getLong(_cursorIndexOfLastUpdatedTS);
            _item.setLastUpdatedTS(_tmpLastUpdatedTS);
            final boolean _tmpCallToOwnerEnabled;
            final int _tmpCallToOwnerEnabledInt;
            _tmpCallToOwnerEnabledInt = _cursor.getInt(_cursorIndexOfCallToOwnerEnabled);
            _tmpCallToOwnerEnabled = _tmpCallToOwnerEnabledInt != 0;
            _item.setCallToOwnerEnabled(_tmpCallToOwnerEnabled);
            final boolean _tmpChatWithOwnerEnabled;
            final int _tmpChatWithOwnerEnabledInt;
            _tmpChatWithOwnerEnabledInt = _cursor.getInt(_cursorIndexOfChatWithOwnerEnabled);
            _tmpChatWithOwnerEnabled = _tmpChatWithOwnerEnabledInt != 0;
            _item.setChatWithOwnerEnabled(_tmpChatWithOwnerEnabled);
            final int _tmpUnreadCount;
            _tmpUnreadCount = _cursor.getInt(_cursorIndexOfUnreadCount);
            _item.setUnreadCount(_tmpUnreadCount);
            final boolean _tmpFromTop;
            final int _tmpFromTopInt;
            _tmpFromTopInt = _cursor.getInt(_cursorIndexOfFromTop);
            _tmpFromTop = _tmpFromTopInt != 0;
            _item.setFromTop(_tmpFromTop);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Same deferred release as in the category LiveData: every rerun reuses the query object, so
      // it lives as long as this Callable.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // LiveData of channels whose isMember is exactly 1. The flags written by this class are only 0
  // or 1, so this set and the count of isMember = 0 rows together cover every channel written
  // here.
  @Override
  public LiveData<List<ChannelEntity>> getSubscribedChannelsInternal() {
    final String _sql = "SELECT * FROM channels WHERE isMember = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"channels"}, false, new Callable<List<ChannelEntity>>() {
      @Override
      public List<ChannelEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfFileIdUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "fileIdUrl");
          final int _cursorIndexOfChannelPublicLink = CursorUtil.getColumnIndexOrThrow(_cursor, "channelPublicLink");
          final int _cursorIndexOfChannelPrivateLink = CursorUtil.getColumnIndexOrThrow(_cursor, "channelPrivateLink");
          final int _cursorIndexOfSubscribersCount = CursorUtil.getColumnIndexOrThrow(_cursor, "subscribersCount");
          final int _cursorIndexOfIsMember = CursorUtil.getColumnIndexOrThrow(_cursor, "isMember");
          final int _cursorIndexOfIsAdmin = CursorUtil.getColumnIndexOrThrow(_cursor, "isAdmin");
          final int _cursorIndexOfIsOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "isOwner");
          final int _cursorIndexOfIsMine = CursorUtil.getColumnIndexOrThrow(_cursor, "isMine");
          final int _cursorIndexOfIsPinned = CursorUtil.getColumnIndexOrThrow(_cursor, "isPinned");
          final int _cursorIndexOfMuteTS = CursorUtil.getColumnIndexOrThrow(_cursor, "muteTS");
          final int _cursorIndexOfMuteValue = CursorUtil.getColumnIndexOrThrow(_cursor, "muteValue");
          final int _cursorIndexOfLastUpdatedTS = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdatedTS");
          final int _cursorIndexOfCallToOwnerEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "callToOwnerEnabled");
          final int _cursorIndexOfChatWithOwnerEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "chatWithOwnerEnabled");
          final int _cursorIndexOfUnreadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unreadCount");
          final int _cursorIndexOfFromTop = CursorUtil.getColumnIndexOrThrow(_cursor, "fromTop");
          final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channelId");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final List<ChannelEntity> _result = new ArrayList<ChannelEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ChannelEntity _item;
            final String _tmpChannelId;
            _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item = new ChannelEntity(_tmpChannelId,_tmpName);
            final String _tmpIcon;
            _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
            _item.setIcon(_tmpIcon);
            final long _tmpCategory;
            _tmpCategory = _cursor.getLong(_cursorIndexOfCategory);
            _item.setCategory(_tmpCategory);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            _item.setDescription(_tmpDescription);
            final String _tmpFileIdUrl;
            _tmpFileIdUrl = _cursor.getString(_cursorIndexOfFileIdUrl);
            _item.setFileIdUrl(_tmpFileIdUrl);
            final String _tmpChannelPublicLink;
            _tmpChannelPublicLink = _cursor.getString(_cursorIndexOfChannelPublicLink);
            _item.setChannelPublicLink(_tmpChannelPublicLink);
            final String _tmpChannelPrivateLink;
            _tmpChannelPrivateLink = _cursor.getString(_cursorIndexOfChannelPrivateLink);
            _item.setChannelPrivateLink(_tmpChannelPrivateLink);
            final long _tmpSubscribersCount;
            _tmpSubscribersCount = _cursor.getLong(_cursorIndexOfSubscribersCount);
            _item.setSubscribersCount(_tmpSubscribersCount);
            final boolean _tmpIsMember;
            final int _tmpIsMemberInt;
            _tmpIsMemberInt = _cursor.getInt(_cursorIndexOfIsMember);
            _tmpIsMember = _tmpIsMemberInt != 0;
            _item.setMember(_tmpIsMember);
            final boolean _tmpIsAdmin;
            final int _tmpIsAdminInt;
            _tmpIsAdminInt = _cursor.getInt(_cursorIndexOfIsAdmin);
            _tmpIsAdmin = _tmpIsAdminInt != 0;
            _item.setAdmin(_tmpIsAdmin);
            final boolean _tmpIsOwner;
            final int _tmpIsOwnerInt;
            _tmpIsOwnerInt = _cursor.getInt(_cursorIndexOfIsOwner);
            _tmpIsOwner = _tmpIsOwnerInt != 0;
            _item.setOwner(_tmpIsOwner);
            final boolean _tmpIsMine;
            final int _tmpIsMineInt;
            _tmpIsMineInt = _cursor.getInt(_cursorIndexOfIsMine);
            _tmpIsMine = _tmpIsMineInt != 0;
            _item.setMine(_tmpIsMine);
            final boolean _tmpIsPinned;
            final int _tmpIsPinnedInt;
            _tmpIsPinnedInt = _cursor.getInt(_cursorIndexOfIsPinned);
            _tmpIsPinned = _tmpIsPinnedInt != 0;
            _item.setPinned(_tmpIsPinned);
            final long _tmpMuteTS;
            _tmpMuteTS = _cursor.getLong(_cursorIndexOfMuteTS);
            _item.setMuteTS(_tmpMuteTS);
            final int _tmpMuteValueInt;
            _tmpMuteValueInt = _cursor.getInt(_cursorIndexOfMuteValue);
            _item.setMuteValue(__converters.toMute(_tmpMuteValueInt));
            final long _tmpLastUpdatedTS;
            _tmpLastUpdatedTS = _cursor.getLong(_cursorIndexOfLastUpdatedTS);
            _item.setLastUpdatedTS(_tmpLastUpdatedTS);
            final boolean _tmpCallToOwnerEnabled;
            final int _tmpCallToOwnerEnabledInt;
            _tmpCallToOwnerEnabledInt = _cursor.getInt(_cursorIndexOfCallToOwnerEnabled);
            _tmpCallToOwnerEnabled = _tmpCallToOwnerEnabledInt != 0;
            _item.setCallToOwnerEnabled(_tmpCallToOwnerEnabled);
            final boolean _tmpChatWithOwnerEnabled;
            final int _tmpChatWithOwnerEnabledInt;
            _tmpChatWithOwnerEnabledInt = _cursor.getInt(_cursorIndexOfChatWithOwnerEnabled);
            _tmpChatWithOwnerEnabled = _tmpChatWithOwnerEnabledInt != 0;
            _item.setChatWithOwnerEnabled(_tmpChatWithOwnerEnabled);
            final int _tmpUnreadCount;
            _tmpUnreadCount = _cursor.getInt(_cursorIndexOfUnreadCount);
            _item.setUnreadCount(_tmpUnreadCount);
            final boolean _tmpFromTop;
            final int _tmpFromTopInt;
            _tmpFromTopInt = _cursor.getInt(_cursorIndexOfFromTop);
            _tmpFromTop = _tmpFromTopInt != 0;
            _item.setFromTop(_tmpFromTop);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Blocking lookup of one channel by id. It returns null when no row matches or when channelId is
  // null, since the NULL comparison matches nothing.
  @Override
  public ChannelEntity getChannelEntityById(final String channelId) {
    final String _sql = "SELECT * FROM channels WHERE channelId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (channelId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, channelId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfFileIdUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "fileIdUrl");
      final int _cursorIndexOfChannelPublicLink = CursorUtil.getColumnIndexOrThrow(_cursor, "channelPublicLink");
      final int _cursorIndexOfChannelPrivateLink = CursorUtil.getColumnIndexOrThrow(_cursor, "channelPrivateLink");
      final int _cursorIndexOfSubscribersCount = CursorUtil.getColumnIndexOrThrow(_cursor, "subscribersCount");
      final int _cursorIndexOfIsMember = CursorUtil.getColumnIndexOrThrow(_cursor, "isMember");
      final int _cursorIndexOfIsAdmin = CursorUtil.getColumnIndexOrThrow(_cursor, "isAdmin");
      final int _cursorIndexOfIsOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "isOwner");
      final int _cursorIndexOfIsMine = CursorUtil.getColumnIndexOrThrow(_cursor, "isMine");
      final int _cursorIndexOfIsPinned = CursorUtil.getColumnIndexOrThrow(_cursor, "isPinned");
      final int _cursorIndexOfMuteTS = CursorUtil.getColumnIndexOrThrow(_cursor, "muteTS");
      final int _cursorIndexOfMuteValue = CursorUtil.getColumnIndexOrThrow(_cursor, "muteValue");
      final int _cursorIndexOfLastUpdatedTS = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdatedTS");
      final int _cursorIndexOfCallToOwnerEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "callToOwnerEnabled");
      final int _cursorIndexOfChatWithOwnerEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "chatWithOwnerEnabled");
      final int _cursorIndexOfUnreadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unreadCount");
      final int _cursorIndexOfFromTop = CursorUtil.getColumnIndexOrThrow(_cursor, "fromTop");
      final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channelId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final ChannelEntity _result;
      // Only the first row is mapped; moveToFirst returns false on an empty result, giving null.
      if (_cursor.moveToFirst()) {
        final String _tmpChannelId;
        _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result = new ChannelEntity(_tmpChannelId,_tmpName);
        final String _tmpIcon;
        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        _result.setIcon(_tmpIcon);
        final long _tmpCategory;
        _tmpCategory = _cursor.getLong(_cursorIndexOfCategory);
        _result.setCategory(_tmpCategory);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        _result.setDescription(_tmpDescription);
        final String _tmpFileIdUrl;
        _tmpFileIdUrl = _cursor.getString(_cursorIndexOfFileIdUrl);
        _result.setFileIdUrl(_tmpFileIdUrl);
        final String _tmpChannelPublicLink;
        _tmpChannelPublicLink = _cursor.getString(_cursorIndexOfChannelPublicLink);
        _result.setChannelPublicLink(_tmpChannelPublicLink);
        final String _tmpChannelPrivateLink;
        _tmpChannelPrivateLink = _cursor.getString(_cursorIndexOfChannelPrivateLink);
        _result.setChannelPrivateLink(_tmpChannelPrivateLink);
        final long _tmpSubscribersCount;
        _tmpSubscribersCount = _cursor.getLong(_cursorIndexOfSubscribersCount);
        _result.setSubscribersCount(_tmpSubscribersCount);
        final boolean _tmpIsMember;
        final int _tmpIsMemberInt;
        _tmpIsMemberInt = _cursor.getInt(_cursorIndexOfIsMember);
        _tmpIsMember = _tmpIsMemberInt != 0;
        _result.setMember(_tmpIsMember);
        final boolean _tmpIsAdmin;
        final int _tmpIsAdminInt;
        _tmpIsAdminInt = _cursor.getInt(_cursorIndexOfIsAdmin);
        _tmpIsAdmin = _tmpIsAdminInt != 0;
        _result.setAdmin(_tmpIsAdmin);
        final boolean _tmpIsOwner;
        final int _tmpIsOwnerInt;
        _tmpIsOwnerInt = _cursor.getInt(_cursorIndexOfIsOwner);
        _tmpIsOwner = _tmpIsOwnerInt != 0;
        _result.setOwner(_tmpIsOwner);
        final boolean _tmpIsMine;
        final int _tmpIsMineInt;
        _tmpIsMineInt = _cursor.getInt(_cursorIndexOfIsMine);
        _tmpIsMine = _tmpIsMineInt != 0;
        _result.setMine(_tmpIsMine);
        final boolean _tmpIsPinned;
        final int _tmpIsPinnedInt;
        _tmpIsPinnedInt = _cursor.getInt(_cursorIndexOfIsPinned);
        _tmpIsPinned = _tmpIsPinnedInt != 0;
        _result.setPinned(_tmpIsPinned);
        final long _tmpMuteTS;
        _tmpMuteTS = _cursor.getLong(_cursorIndexOfMuteTS);
        _result.setMuteTS(_tmpMuteTS);
        final int _tmpMuteValueInt;
        _tmpMuteValueInt = _cursor.getInt(_cursorIndexOfMuteValue);
        _result.setMuteValue(__converters.toMute(_tmpMuteValueInt));
        final long _tmpLastUpdatedTS;
        _tmpLastUpdatedTS = _cursor.getLong(_cursorIndexOfLastUpdatedTS);
        _result.setLastUpdatedTS(_tmpLastUpdatedTS);
        final boolean _tmpCallToOwnerEnabled;
        final int _tmpCallToOwnerEnabledInt;
        _tmpCallToOwnerEnabledInt = _cursor.getInt(_cursorIndexOfCallToOwnerEnabled);
        _tmpCallToOwnerEnabled = _tmpCallToOwnerEnabledInt != 0;
        _result.setCallToOwnerEnabled(_tmpCallToOwnerEnabled);
        final boolean _tmpChatWithOwnerEnabled;
        final int _tmpChatWithOwnerEnabledInt;
        _tmpChatWithOwnerEnabledInt = _cursor.getInt(_cursorIndexOfChatWithOwnerEnabled);
        _tmpChatWithOwnerEnabled = _tmpChatWithOwnerEnabledInt != 0;
        _result.setChatWithOwnerEnabled(_tmpChatWithOwnerEnabled);
        final int _tmpUnreadCount;
        _tmpUnreadCount = _cursor.getInt(_cursorIndexOfUnreadCount);
        _result.setUnreadCount(_tmpUnreadCount);
        final boolean _tmpFromTop;
        final int _tmpFromTopInt;
        _tmpFromTopInt = _cursor.getInt(_cursorIndexOfFromTop);
        _tmpFromTop = _tmpFromTopInt != 0;
        _result.setFromTop(_tmpFromTop);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Blocking read of all channels whose category column equals the given id, in no fixed order. An
  // unknown category gives an empty list; the value is compared within channels only and not
  // checked against the categories table.
  @Override
  public List<ChannelEntity> getChannelsByCategory(final long category) {
    final String _sql = "SELECT * FROM channels WHERE category = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, category);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfFileIdUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "fileIdUrl");
      final int _cursorIndexOfChannelPublicLink = CursorUtil.getColumnIndexOrThrow(_cursor, "channelPublicLink");
      final int _cursorIndexOfChannelPrivateLink = CursorUtil.getColumnIndexOrThrow(_cursor, "channelPrivateLink");
      final int _cursorIndexOfSubscribersCount = CursorUtil.getColumnIndexOrThrow(_cursor, "subscribersCount");
      final int _cursorIndexOfIsMember = CursorUtil.getColumnIndexOrThrow(_cursor, "isMember");
      final int _cursorIndexOfIsAdmin = CursorUtil.getColumnIndexOrThrow(_cursor, "isAdmin");
      final int _cursorIndexOfIsOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "isOwner");
      final int _cursorIndexOfIsMine = CursorUtil.getColumnIndexOrThrow(_cursor, "isMine");
      final int _cursorIndexOfIsPinned = CursorUtil.getColumnIndexOrThrow(_cursor, "isPinned");
      final int _cursorIndexOfMuteTS = CursorUtil.getColumnIndexOrThrow(_cursor, "muteTS");
      final int _cursorIndexOfMuteValue = CursorUtil.getColumnIndexOrThrow(_cursor, "muteValue");
      final int _cursorIndexOfLastUpdatedTS = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdatedTS");
      final int _cursorIndexOfCallToOwnerEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "callToOwnerEnabled");
      final int _cursorIndexOfChatWithOwnerEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "chatWithOwnerEnabled");
      final int _cursorIndexOfUnreadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unreadCount");
      final int _cursorIndexOfFromTop = CursorUtil.getColumnIndexOrThrow(_cursor, "fromTop");
      final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channelId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final List<ChannelEntity> _result = new ArrayList<ChannelEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChannelEntity _item;
        final String _tmpChannelId;
        _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item = new ChannelEntity(_tmpChannelId,_tmpName);
        final String _tmpIcon;
        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        _item.setIcon(_tmpIcon);
        final long _tmpCategory;
        _tmpCategory = _cursor.getLong(_cursorIndexOfCategory);
        _item.setCategory(_tmpCategory);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        _item.setDescription(_tmpDescription);
        final String _tmpFileIdUrl;
        _tmpFileIdUrl = _cursor.getString(_cursorIndexOfFileIdUrl);
        _item.setFileIdUrl(_tmpFileIdUrl);
        final String _tmpChannelPublicLink;
        _tmpChannelPublicLink = _cursor.getString(_cursorIndexOfChannelPublicLink);
        _item.setChannelPublicLink(_tmpChannelPublicLink);
        final String _tmpChannelPrivateLink;
        _tmpChannelPrivateLink = _cursor.getString(_cursorIndexOfChannelPrivateLink);
        _item.setChannelPrivateLink(_tmpChannelPrivateLink);
        final long _tmpSubscribersCount;
        _tmpSubscribersCount = _cursor.getLong(_cursorIndexOfSubscribersCount);
        _item.setSubscribersCount(_tmpSubscribersCount);
        final boolean _tmpIsMember;
        final int _tmpIsMemberInt;
        _tmpIsMemberInt = _cursor.getInt(_cursorIndexOfIsMember);
        _tmpIsMember = _tmpIsMemberInt != 0;
        _item.setMember(_tmpIsMember);
        final boolean _tmpIsAdmin;
        final int _tmpIsAdminInt;
        _tmpIsAdminInt = _cursor.getInt(_cursorIndexOfIsAdmin);
        _tmpIsAdmin = _tmpIsAdminInt != 0;
        _item.setAdmin(_tmpIsAdmin);
        final boolean _tmpIsOwner;
        final int _tmpIsOwnerInt;
        _tmpIsOwnerInt = _cursor.getInt(_cursorIndexOfIsOwner);
        _tmpIsOwner = _tmpIsOwnerInt != 0;
        _item.setOwner(_tmpIsOwner);
        final boolean _tmpIsMine;
        final int _tmpIsMineInt;
        _tmpIsMineInt = _cursor.getInt(_cursorIndexOfIsMine);
        _tmpIsMine = _tmpIsMineInt != 0;
        _item.setMine(_tmpIsMine);
        final boolean _tmpIsPinned;
        final int _tmpIsPinnedInt;
        _tmpIsPinnedInt = _cursor.getInt(_cursorIndexOfIsPinned);
        _tmpIsPinned = _tmpIsPinnedInt != 0;
        _item.setPinned(_tmpIsPinned);
        final long _tmpMuteTS;
        _tmpMuteTS = _cursor.getLong(_cursorIndexOfMuteTS);
        _item.setMuteTS(_tmpMuteTS);
        final int _tmpMuteValueInt;
        _tmpMuteValueInt = _cursor.getInt(_cursorIndexOfMuteValue);
        _item.setMuteValue(__converters.toMute(_tmpMuteValueInt));
        final long _tmpLastUpdatedTS;
        _tmpLastUpdatedTS = _cursor.getLong(_cursorIndexOfLastUpdatedTS);
        _item.setLastUpdatedTS(_tmpLastUpdatedTS);
        final boolean _tmpCallToOwnerEnabled;
        final int _tmpCallToOwnerEnabledInt;
        _tmpCallToOwnerEnabledInt = _cursor.getInt(_cursorIndexOfCallToOwnerEnabled);
        _tmpCallToOwnerEnabled = _tmpCallToOwnerEnabledInt != 0;
        _item.setCallToOwnerEnabled(_tmpCallToOwnerEnabled);
        final boolean _tmpChatWithOwnerEnabled;
        final int _tmpChatWithOwnerEnabledInt;
        _tmpChatWithOwnerEnabledInt = _cursor.getInt(_cursorIndexOfChatWithOwnerEnabled);
        _tmpChatWithOwnerEnabled = _tmpChatWithOwnerEnabledInt != 0;
        _item.setChatWithOwnerEnabled(_tmpChatWithOwnerEnabled);
        final int _tmpUnreadCount;
        _tmpUnreadCount = _cursor.getInt(_cursorIndexOfUnreadCount);
        _item.setUnreadCount(_tmpUnreadCount);
        final boolean _tmpFromTop;
        final int _tmpFromTopInt;
        _tmpFromTopInt = _cursor.getInt(_cursorIndexOfFromTop);
        _tmpFromTop = _tmpFromTopInt != 0;
        _item.setFromTop(_tmpFromTop);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Blocking search: a channel is returned when its name or description matches searchStr under
  // SQL LIKE and its isMember flag equals the given boolean. The same string fills both LIKE
  // placeholders. LIKE compares the whole value, so substring search needs % wildcards in
  // searchStr; example: %news% matches any name containing news, while news alone matches only
  // that exact text, ignoring ASCII case.
  @Override
  public List<ChannelEntity> getAllChannelsWithCriteria(final boolean isMember,
      final String searchStr) {
    // The parentheses keep the OR inside the text test; without them AND would bind tighter and
    // the isMember filter would apply only to the description match.
    final String _sql = "SELECT * FROM channels WHERE (name LIKE ? OR description LIKE ?) AND isMember = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // A null searchStr binds NULL, and LIKE NULL is never true, so the result is empty whatever
    // isMember is.
    if (searchStr == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, searchStr);
    }
    _argIndex = 2;
    if (searchStr == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, searchStr);
    }
    _argIndex = 3;
    final int _tmpIsMemberArg;
    _tmpIsMemberArg = isMember ? 1 : 0;
    _statement.bindLong(_argIndex, _tmpIsMemberArg);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfFileIdUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "fileIdUrl");
      final int _cursorIndexOfChannelPublicLink = CursorUtil.getColumnIndexOrThrow(_cursor, "channelPublicLink");
      final int _cursorIndexOfChannelPrivateLink = CursorUtil.getColumnIndexOrThrow(_cursor, "channelPrivateLink");
      final int _cursorIndexOfSubscribersCount = CursorUtil.getColumnIndexOrThrow(_cursor, "subscribersCount");
      final int _cursorIndexOfIsMember = CursorUtil.getColumnIndexOrThrow(_cursor, "isMember");
      final int _cursorIndexOfIsAdmin = CursorUtil.getColumnIndexOrThrow(_cursor, "isAdmin");
      final int _cursorIndexOfIsOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "isOwner");
      final int _cursorIndexOfIsMine = CursorUtil.getColumnIndexOrThrow(_cursor, "isMine");
      final int _cursorIndexOfIsPinned = CursorUtil.getColumnIndexOrThrow(_cursor, "isPinned");
      final int _cursorIndexOfMuteTS = CursorUtil.getColumnIndexOrThrow(_cursor, "muteTS");
      final int _cursorIndexOfMuteValue = CursorUtil.getColumnIndexOrThrow(_cursor, "muteValue");
      final int _cursorIndexOfLastUpdatedTS = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdatedTS");
      final int _cursorIndexOfCallToOwnerEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "callToOwnerEnabled");
      final int _cursorIndexOfChatWithOwnerEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "chatWithOwnerEnabled");
      final int _cursorIndexOfUnreadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unreadCount");
      final int _cursorIndexOfFromTop = CursorUtil.getColumnIndexOrThrow(_cursor, "fromTop");
      final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channelId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final List<ChannelEntity> _result = new ArrayList<ChannelEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChannelEntity _item;
        final String _tmpChannelId;
        _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item = new ChannelEntity(_tmpChannelId,_tmpName);
        final String _tmpIcon;
        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        _item.setIcon(_tmpIcon);
        final long _tmpCategory;
        _tmpCategory = _cursor.getLong(_cursorIndexOfCategory);
        _item.setCategory(_tmpCategory);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        _item.setDescription(_tmpDescription);
        final String _tmpFileIdUrl;
        _tmpFileIdUrl = _cursor.getString(_cursorIndexOfFileIdUrl);
        _item.setFileIdUrl(_tmpFileIdUrl);
        final String _tmpChannelPublicLink;
        _tmpChannelPublicLink = _cursor.getString(_cursorIndexOfChannelPublicLink);
        _item.setChannelPublicLink(_tmpChannelPublicLink);
        final String _tmpChannelPrivateLink;
        _tmpChannelPrivateLink = _cursor.getString(_cursorIndexOfChannelPrivateLink);
        _item.setChannelPrivateLink(_tmpChannelPrivateLink);
        final long _tmpSubscribersCount;
        _tmpSubscribersCount = _cursor.getLong(_cursorIndexOfSubscribersCount);
        _item.setSubscribersCount(_tmpSubscribersCount);
        final boolean _tmpIsMember;
        final int _tmpIsMemberInt;
        _tmpIsMemberInt = _cursor.getInt(_cursorIndexOfIsMember);
        _tmpIsMember = _tmpIsMemberInt != 0;
        _item.setMember(_tmpIsMember);
        final boolean _tmpIsAdmin;
        final int _tmpIsAdminInt;
        _tmpIsAdminInt = _cursor.getInt(_cursorIndexOfIsAdmin);
        _tmpIsAdmin = _tmpIsAdminInt != 0;
        _item.setAdmin(_tmpIsAdmin);
        final boolean _tmpIsOwner;
        final int _tmpIsOwnerInt;
        _tmpIsOwnerInt = _cursor.getInt(_cursorIndexOfIsOwner);
        _tmpIsOwner = _tmpIsOwnerInt != 0;
        _item.setOwner(_tmpIsOwner);
        final boolean _tmpIsMine;
        final int _tmpIsMineInt;
        _tmpIsMineInt = _cursor.getInt(_cursorIndexOfIsMine);
        _tmpIsMine = _tmpIsMineInt != 0;
        _item.setMine(_tmpIsMine);
        final boolean _tmpIsPinned;
        final int _tmpIsPinnedInt;
        _tmpIsPinnedInt = _cursor.getInt(_cursorIndexOfIsPinned);
        _tmpIsPinned = _tmpIsPinnedInt != 0;
        _item.setPinned(_tmpIsPinned);
        final long _tmpMuteTS;
        _tmpMuteTS = _cursor.getLong(_cursorIndexOfMuteTS);
        _item.setMuteTS(_tmpMuteTS);
        final int _tmpMuteValueInt;
        _tmpMuteValueInt = _cursor.getInt(_cursorIndexOfMuteValue);
        _item.setMuteValue(__converters.toMute(_tmpMuteValueInt));
        final long _tmpLastUpdatedTS;
        _tmpLastUpdatedTS = _cursor.getLong(_cursorIndexOfLastUpdatedTS);
        _item.setLastUpdatedTS(_tmpLastUpdatedTS);
        final boolean _tmpCallToOwnerEnabled;
        final int _tmpCallToOwnerEnabledInt;
        _tmpCallToOwnerEnabledInt = _cursor.getInt(_cursorIndexOfCallToOwnerEnabled);
        _tmpCallToOwnerEnabled = _tmpCallToOwnerEnabledInt != 0;
        _item.setCallToOwnerEnabled(_tmpCallToOwnerEnabled);
        final boolean _tmpChatWithOwnerEnabled;
        final int _tmpChatWithOwnerEnabledInt;
        _tmpChatWithOwnerEnabledInt = _cursor.getInt(_cursorIndexOfChatWithOwnerEnabled);
        _tmpChatWithOwnerEnabled = _tmpChatWithOwnerEnabledInt != 0;
        _item.setChatWithOwnerEnabled(_tmpChatWithOwnerEnabled);
        final int _tmpUnreadCount;
        _tmpUnreadCount = _cursor.getInt(_cursorIndexOfUnreadCount);
        _item.setUnreadCount(_tmpUnreadCount);
        final boolean _tmpFromTop;
        final int _tmpFromTopInt;
        _tmpFromTopInt = _cursor.getInt(_cursorIndexOfFromTop);
        _tmpFromTop = _tmpFromTopInt != 0;
        _item.setFromTop(_tmpFromTop);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // LiveData of channels whose fromTop flag is 1. After clearStoredTopChannels commits, it emits
  // an empty list until flags are set again.
  @Override
  public LiveData<List<ChannelEntity>> getLDAllTopChannels() {
    final String _sql = "SELECT * FROM channels WHERE fromTop = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"channels"}, false, new Callable<List<ChannelEntity>>() {
      @Override
      public List<ChannelEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfFileIdUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "fileIdUrl");
          final int _cursorIndexOfChannelPublicLink = CursorUtil.getColumnIndexOrThrow(_cursor, "channelPublicLink");
          final int _cursorIndexOfChannelPrivateLink = CursorUtil.getColumnIndexOrThrow(_cursor, "channelPrivateLink");
          final int _cursorIndexOfSubscribersCount = CursorUtil.getColumnIndexOrThrow(_cursor, "subscribersCount");
          final int _cursorIndexOfIsMember = CursorUtil.getColumnIndexOrThrow(_cursor, "isMember");
          final int _cursorIndexOfIsAdmin = CursorUtil.getColumnIndexOrThrow(_cursor, "isAdmin");
          final int _cursorIndexOfIsOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "isOwner");
          final int _cursorIndexOfIsMine = CursorUtil.getColumnIndexOrThrow(_cursor, "isMine");
          final int _cursorIndexOfIsPinned = CursorUtil.getColumnIndexOrThrow(_cursor, "isPinned");
          final int _cursorIndexOfMuteTS = CursorUtil.getColumnIndexOrThrow(_cursor, "muteTS");
          final int _cursorIndexOfMuteValue = CursorUtil.getColumnIndexOrThrow(_cursor, "muteValue");
          final int _cursorIndexOfLastUpdatedTS = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdatedTS");
          final int _cursorIndexOfCallToOwnerEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "callToOwnerEnabled");
          final int _cursorIndexOfChatWithOwnerEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "chatWithOwnerEnabled");
          final int _cursorIndexOfUnreadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unreadCount");
          final int _cursorIndexOfFromTop = CursorUtil.getColumnIndexOrThrow(_cursor, "fromTop");
          final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channelId");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final List<ChannelEntity> _result = new ArrayList<ChannelEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ChannelEntity _item;
            final String _tmpChannelId;
            _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item = new ChannelEntity(_tmpChannelId,_tmpName);
            final String _tmpIcon;
            _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
            _item.setIcon(_tmpIcon);
            final long _tmpCategory;
            _tmpCategory = _cursor.getLong(_cursorIndexOfCategory);
            _item.setCategory(_tmpCategory);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            _item.setDescription(_tmpDescription);
            final String _tmpFileIdUrl;
            _tmpFileIdUrl = _cursor.getString(_cursorIndexOfFileIdUrl);
            _item.setFileIdUrl(_tmpFileIdUrl);
            final String _tmpChannelPublicLink;
            _tmpChannelPublicLink = _cursor.getString(_cursorIndexOfChannelPublicLink);
            _item.setChannelPublicLink(_tmpChannelPublicLink);
            final String _tmpChannelPrivateLink;
            _tmpChannelPrivateLink = _cursor.getString(_cursorIndexOfChannelPrivateLink);
            _item.setChannelPrivateLink(_tmpChannelPrivateLink);
            final long _tmpSubscribersCount;
            _tmpSubscribersCount = _cursor.getLong(_cursorIndexOfSubscribersCount);
            _item.setSubscribersCount(_tmpSubscribersCount);
            final boolean _tmpIsMember;
            final int _tmpIsMemberInt;
            _tmpIsMemberInt = _cursor.getInt(_cursorIndexOfIsMember);
            _tmpIsMember = _tmpIsMemberInt != 0;
            _item.setMember(_tmpIsMember);
            final boolean _tmpIsAdmin;
            final int _tmpIsAdminInt;
            _tmpIsAdminInt = _cursor.getInt(_cursorIndexOfIsAdmin);
            _tmpIsAdmin = _tmpIsAdminInt != 0;
            _item.setAdmin(_tmpIsAdmin);
            final boolean _tmpIsOwner;
            final int _tmpIsOwnerInt;
            _tmpIsOwnerInt = _cursor.getInt(_cursorIndexOfIsOwner);
            _tmpIsOwner = _tmpIsOwnerInt != 0;
            _item.setOwner(_tmpIsOwner);
            final boolean _tmpIsMine;
            final int _tmpIsMineInt;
            _tmpIsMineInt = _cursor.getInt(_cursorIndexOfIsMine);
            _tmpIsMine = _tmpIsMineInt != 0;
            _item.setMine(_tmpIsMine);
            final boolean _tmpIsPinned;
            final int _tmpIsPinnedInt;
            _tmpIsPinnedInt = _cursor.getInt(_cursorIndexOfIsPinned);
            _tmpIsPinned = _tmpIsPinnedInt != 0;
            _item.setPinned(_tmpIsPinned);
            final long _tmpMuteTS;
            _tmpMuteTS = _cursor.getLong(_cursorIndexOfMuteTS);
            _item.setMuteTS(_tmpMuteTS);
            final int _tmpMuteValueInt;
            _tmpMuteValueInt = _cursor.getInt(_cursorIndexOfMuteValue);
            _item.setMuteValue(__converters.toMute(_tmpMuteValueInt));
            final long _tmpLastUpdatedTS;
            _tmpLastUpdatedTS = _cursor.getLong(_cursorIndexOfLastUpdatedTS);
            _item.setLastUpdatedTS(_tmpLastUpdatedTS);
            final boolean _tmpCallToOwnerEnabled;
            final int _tmpCallToOwnerEnabledInt;
            _tmpCallToOwnerEnabledInt = _cursor.getInt(_cursorIndexOfCallToOwnerEnabled);
            _tmpCallToOwnerEnabled = _tmpCallToOwnerEnabledInt != 0;
            _item.setCallToOwnerEnabled(_tmpCallToOwnerEnabled);
            final boolean _tmpChatWithOwnerEnabled;
            final int _tmpChatWithOwnerEnabledInt;
            _tmpChatWithOwnerEnabledInt = _cursor.getInt(_cursorIndexOfChatWithOwnerEnabled);
            _tmpChatWithOwnerEnabled = _tmpChatWithOwnerEnabledInt != 0;
            _item.setChatWithOwnerEnabled(_tmpChatWithOwnerEnabled);
            final int _tmpUnreadCount;
            _tmpUnreadCount = _cursor.getInt(_cursorIndexOfUnreadCount);
            _item.setUnreadCount(_tmpUnreadCount);
            final boolean _tmpFromTop;
            final int _tmpFromTopInt;
            _tmpFromTopInt = _cursor.getInt(_cursorIndexOfFromTop);
            _tmpFromTop = _tmpFromTopInt != 0;
            _item.setFromTop(_tmpFromTop);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Suspending one-shot read of the same fromTop = 1 set. Unlike the LiveData variant, its query
  // object is released in the finally block after the single run, since CoroutinesRoom executes
  // the Callable once.
  @Override
  public Object getAllTopChannels(final Continuation<? super List<ChannelEntity>> continuation) {
    final String _sql = "SELECT * FROM channels WHERE fromTop = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // inTransaction is false, so this read runs without opening a transaction of its own.
    return CoroutinesRoom.execute(__db, false, new Callable<List<ChannelEntity>>() {
      @Override
      public List<ChannelEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfFileIdUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "fileIdUrl");
          final int _cursorIndexOfChannelPublicLink = CursorUtil.getColumnIndexOrThrow(_cursor, "channelPublicLink");
          final int _cursorIndexOfChannelPrivateLink = CursorUtil.getColumnIndexOrThrow(_cursor, "channelPrivateLink");
          final int _cursorIndexOfSubscribersCount = CursorUtil.getColumnIndexOrThrow(_cursor, "subscribersCount");
          final int _cursorIndexOfIsMember = CursorUtil.getColumnIndexOrThrow(_cursor, "isMember");
          final int _cursorIndexOfIsAdmin = CursorUtil.getColumnIndexOrThrow(_cursor, "isAdmin");
          final int _cursorIndexOfIsOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "isOwner");
          final int _cursorIndexOfIsMine = CursorUtil.getColumnIndexOrThrow(_cursor, "isMine");
          final int _cursorIndexOfIsPinned = CursorUtil.getColumnIndexOrThrow(_cursor, "isPinned");
          final int _cursorIndexOfMuteTS = CursorUtil.getColumnIndexOrThrow(_cursor, "muteTS");
          final int _cursorIndexOfMuteValue = CursorUtil.getColumnIndexOrThrow(_cursor, "muteValue");
          final int _cursorIndexOfLastUpdatedTS = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdatedTS");
          final int _cursorIndexOfCallToOwnerEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "callToOwnerEnabled");
          final int _cursorIndexOfChatWithOwnerEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "chatWithOwnerEnabled");
          final int _cursorIndexOfUnreadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unreadCount");
          final int _cursorIndexOfFromTop = CursorUtil.getColumnIndexOrThrow(_cursor, "fromTop");
          final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channelId");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final List<ChannelEntity> _result = new ArrayList<ChannelEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ChannelEntity _item;
            final String _tmpChannelId;
            _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item = new ChannelEntity(_tmpChannelId,_tmpName);
            final String _tmpIcon;
            _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
            _item.setIcon(_tmpIcon);
            final long _tmpCategory;
            _tmpCategory = _cursor.getLong(_cursorIndexOfCategory);
            _item.setCategory(_tmpCategory);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            _item.setDescription(_tmpDescription);
            final String _tmpFileIdUrl;
            _tmpFileIdUrl = _cursor.getString(_cursorIndexOfFileIdUrl);
            _item.setFileIdUrl(_tmpFileIdUrl);
            final String _tmpChannelPublicLink;
            _tmpChannelPublicLink = _cursor.getString(_cursorIndexOfChannelPublicLink);
            _item.setChannelPublicLink(_tmpChannelPublicLink);
            final String _tmpChannelPrivateLink;
            _tmpChannelPrivateLink = _cursor.getString(_cursorIndexOfChannelPrivateLink);
            _item.setChannelPrivateLink(_tmpChannelPrivateLink);
            final long _tmpSubscribersCount;
            _tmpSubscribersCount = _cursor.getLong(_cursorIndexOfSubscribersCount);
            _item.setSubscribersCount(_tmpSubscribersCount);
            final boolean _tmpIsMember;
            final int _tmpIsMemberInt;
            _tmpIsMemberInt = _cursor.getInt(_cursorIndexOfIsMember);
            _tmpIsMember = _tmpIsMemberInt != 0;
            _item.setMember(_tmpIsMember);
            final boolean _tmpIsAdmin;
            final int _tmpIsAdminInt;
            _tmpIsAdminInt = _cursor.getInt(_cursorIndexOfIsAdmin);
            _tmpIsAdmin = _tmpIsAdminInt != 0;
            _item.setAdmin(_tmpIsAdmin);
            final boolean _tmpIsOwner;
            final int _tmpIsOwnerInt;
            _tmpIsOwnerInt = _cursor.getInt(_cursorIndexOfIsOwner);
            _tmpIsOwner = _tmpIsOwnerInt != 0;
            _item.setOwner(_tmpIsOwner);
            final boolean _tmpIsMine;
            final int _tmpIsMineInt;
            _tmpIsMineInt = _cursor.getInt(_cursorIndexOfIsMine);
            _tmpIsMine = _tmpIsMineInt != 0;
            _item.setMine(_tmpIsMine);
            final boolean _tmpIsPinned;
            final int _tmpIsPinnedInt;
            _tmpIsPinnedInt = _cursor.getInt(_cursorIndexOfIsPinned);
            _tmpIsPinned = _tmpIsPinnedInt != 0;
            _item.setPinned(_tmpIsPinned);
            final long _tmpMuteTS;
            _tmpMuteTS = _cursor.getLong(_cursorIndexOfMuteTS);
            _item.setMuteTS(_tmpMuteTS);
            final int _tmpMuteValueInt;
            _tmpMuteValueInt = _cursor.getInt(_cursorIndexOfMuteValue);
            _item.setMuteValue(__converters.toMute(_tmpMuteValueInt));
            final long _tmpLastUpdatedTS;
            _tmpLastUpdatedTS = _cursor.getLong(_cursorIndexOfLastUpdatedTS);
            _item.setLastUpdatedTS(_tmpLastUpdatedTS);
            final boolean _tmpCallToOwnerEnabled;
            final int _tmpCallToOwnerEnabledInt;
            _tmpCallToOwnerEnabledInt = _cursor.getInt(_cursorIndexOfCallToOwnerEnabled);
            _tmpCallToOwnerEnabled = _tmpCallToOwnerEnabledInt != 0;
            _item.setCallToOwnerEnabled(_tmpCallToOwnerEnabled);
            final boolean _tmpChatWithOwnerEnabled;
            final int _tmpChatWithOwnerEnabledInt;
            _tmpChatWithOwnerEnabledInt = _cursor.getInt(_cursorIndexOfChatWithOwnerEnabled);
            _tmpChatWithOwnerEnabled = _tmpChatWithOwnerEnabledInt != 0;
            _item.setChatWithOwnerEnabled(_tmpChatWithOwnerEnabled);
            final int _tmpUnreadCount;
            _tmpUnreadCount = _cursor.getInt(_cursorIndexOfUnreadCount);
            _item.setUnreadCount(_tmpUnreadCount);
            final boolean _tmpFromTop;
            final int _tmpFromTopInt;
            _tmpFromTopInt = _cursor.getInt(_cursorIndexOfFromTop);
            _tmpFromTop = _tmpFromTopInt != 0;
            _item.setFromTop(_tmpFromTop);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // LiveData of channels filtered by isMember, pinned first, then by lastUpdatedTS newest first.
  // Example: pinned A at 200, pinned B at 100 and unpinned C at 300 come out as A, B, C; C's newer
  // timestamp does not lift it above pinned channels. pinChannel, updateLastMessage and
  // updateChannelLastUpdatedTS all change this order and trigger a rerun.
  @Override
  public LiveData<List<ChannelEntity>> getLDAllChannelsWithCriteria(final boolean isMember) {
    final String _sql = "SELECT * FROM channels WHERE isMember = ? ORDER BY isPinned DESC, lastUpdatedTS DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final int _tmpIsMemberArg;
    // isMember is bound once, when the LiveData is created, and every rerun reuses that value, so
    // a different filter needs a new LiveData.
    _tmpIsMemberArg = isMember ? 1 : 0;
    _statement.bindLong(_argIndex, _tmpIsMemberArg);
    return __db.getInvalidationTracker().createLiveData(new String[]{"channels"}, false, new Callable<List<ChannelEntity>>() {
      @Override
      public List<ChannelEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfFileIdUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "fileIdUrl");
          final int _cursorIndexOfChannelPublicLink = CursorUtil.getColumnIndexOrThrow(_cursor, "channelPublicLink");
          final int _cursorIndexOfChannelPrivateLink = CursorUtil.getColumnIndexOrThrow(_cursor, "channelPrivateLink");
          final int _cursorIndexOfSubscribersCount = CursorUtil.getColumnIndexOrThrow(_cursor, "subscribersCount");
          final int _cursorIndexOfIsMember = CursorUtil.getColumnIndexOrThrow(_cursor, "isMember");
          final int _cursorIndexOfIsAdmin = CursorUtil.getColumnIndexOrThrow(_cursor, "isAdmin");
          final int _cursorIndexOfIsOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "isOwner");
          final int _cursorIndexOfIsMine = CursorUtil.getColumnIndexOrThrow(_cursor, "isMine");
          final int _cursorIndexOfIsPinned = CursorUtil.getColumnIndexOrThrow(_cursor, "isPinned");
          final int _cursorIndexOfMuteTS = CursorUtil.getColumnIndexOrThrow(_cursor, "muteTS");
          final int _cursorIndexOfMuteValue = CursorUtil.getColumnIndexOrThrow(_cursor, "muteValue");
          final int _cursorIndexOfLastUpdatedTS = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdatedTS");
          final int _cursorIndexOfCallToOwnerEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "callToOwnerEnabled");
          final int _cursorIndexOfChatWithOwnerEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "chatWithOwnerEnabled");
          final int _cursorIndexOfUnreadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unreadCount");
          final int _cursorIndexOfFromTop = CursorUtil.getColumnIndexOrThrow(_cursor, "fromTop");
          final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channelId");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final List<ChannelEntity> _result = new ArrayList<ChannelEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ChannelEntity _item;
            final String _tmpChannelId;
            _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item = new ChannelEntity(_tmpChannelId,_tmpName);
            final String _tmpIcon;
            _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
            _item.setIcon(_tmpIcon);
            final long _tmpCategory;
            _tmpCategory = _cursor.getLong(_cursorIndexOfCategory);
            _item.setCategory(_tmpCategory);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            _item.setDescription(_tmpDescription);
            final String _tmpFileIdUrl;
            _tmpFileIdUrl = _cursor.getString(_cursorIndexOfFileIdUrl);
            _item.setFileIdUrl(_tmpFileIdUrl);
            final String _tmpChannelPublicLink;
            _tmpChannelPublicLink = _cursor.getString(_cursorIndexOfChannelPublicLink);
            _item.setChannelPublicLink(_tmpChannelPublicLink);
            final String _tmpChannelPrivateLink;
            _tmpChannelPrivateLink = _cursor.getString(_cursorIndexOfChannelPrivateLink);
            _item.setChannelPrivateLink(_tmpChannelPrivateLink);
            final long _tmpSubscribersCount;
            _tmpSubscribersCount = _cursor.getLong(_cursorIndexOfSubscribersCount);
            _item.setSubscribersCount(_tmpSubscribersCount);
            final boolean _tmpIsMember;
            final int _tmpIsMemberInt;
            _tmpIsMemberInt = _cursor.getInt(_cursorIndexOfIsMember);
            _tmpIsMember = _tmpIsMemberInt != 0;
            _item.setMember(_tmpIsMember);
            final boolean _tmpIsAdmin;
            final int _tmpIsAdminInt;
            _tmpIsAdminInt = _cursor.getInt(_cursorIndexOfIsAdmin);
            _tmpIsAdmin = _tmpIsAdminInt != 0;
            _item.setAdmin(_tmpIsAdmin);
            final boolean _tmpIsOwner;
            final int _tmpIsOwnerInt;
            _tmpIsOwnerInt = _cursor.getInt(_cursorIndexOfIsOwner);
            _tmpIsOwner = _tmpIsOwnerInt != 0;
            _item.setOwner(_tmpIsOwner);
            final boolean _tmpIsMine;
            final int _tmpIsMineInt;
            _tmpIsMineInt = _cursor.getInt(_cursorIndexOfIsMine);
            _tmpIsMine = _tmpIsMineInt != 0;
            _item.setMine(_tmpIsMine);
            final boolean _tmpIsPinned;
            final int _tmpIsPinnedInt;
            _tmpIsPinnedInt = _cursor.getInt(_cursorIndexOfIsPinned);
            _tmpIsPinned = _tmpIsPinnedInt != 0;
            _item.setPinned(_tmpIsPinned);
            final long _tmpMuteTS;
            _tmpMuteTS = _cursor.getLong(_cursorIndexOfMuteTS);
            _item.setMuteTS(_tmpMuteTS);
            final int _tmpMuteValueInt;
            _tmpMuteValueInt = _cursor.getInt(_cursorIndexOfMuteValue);
            _item.setMuteValue(__converters.toMute(_tmpMuteValueInt));
            final long _tmpLastUpdatedTS;
            _tmpLastUpdatedTS = _cursor.getLong(_cursorIndexOfLastUpdatedTS);
            _item.setLastUpdatedTS(_tmpLastUpdatedTS);
            final boolean _tmpCallToOwnerEnabled;
            final int _tmpCallToOwnerEnabledInt;
            _tmpCallToOwnerEnabledInt = _cursor.getInt(_cursorIndexOfCallToOwnerEnabled);
            _tmpCallToOwnerEnabled = _tmpCallToOwnerEnabledInt != 0;
            _item.setCallToOwnerEnabled(_tmpCallToOwnerEnabled);
            final boolean _tmpChatWithOwnerEnabled;
            final int _tmpChatWithOwnerEnabledInt;
            _tmpChatWithOwnerEnabledInt = _cursor.getInt(_cursorIndexOfChatWithOwnerEnabled);
            _tmpChatWithOwnerEnabled = _tmpChatWithOwnerEnabledInt != 0;
            _item.setChatWithOwnerEnabled(_tmpChatWithOwnerEnabled);
            final int _tmpUnreadCount;
            _tmpUnreadCount = _cursor.getInt(_cursorIndexOfUnreadCount);
            _item.setUnreadCount(_tmpUnreadCount);
            final boolean _tmpFromTop;
            final int _tmpFromTopInt;
            _tmpFromTopInt = _cursor.getInt(_cursorIndexOfFromTop);
            _tmpFromTop = _tmpFromTopInt != 0;
            _item.setFromTop(_tmpFromTop);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // LiveData form of the search in getAllChannelsWithCriteria, with the same LIKE rules and the
  // same null behaviour, but rerun on each change to channels and with no ORDER BY.
  @Override
  public LiveData<List<ChannelEntity>> getLDAllChannelsWithCriteria(final boolean isMember,
      final String searchStr) {
    final String _sql = "SELECT * FROM channels WHERE (name LIKE ? OR description LIKE ?) AND isMember = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // Both search placeholders and the flag are bound once, before the LiveData exists; later
    // reruns reuse these values.
    if (searchStr == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, searchStr);
    }
    _argIndex = 2;
    if (searchStr == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, searchStr);
    }
    _argIndex = 3;
    final int _tmpIsMemberArg;
    _tmpIsMemberArg = isMember ? 1 : 0;
    _statement.bindLong(_argIndex, _tmpIsMemberArg);
    return __db.getInvalidationTracker().createLiveData(new String[]{"channels"}, false, new Callable<List<ChannelEntity>>() {
      @Override
      public List<ChannelEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfFileIdUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "fileIdUrl");
          final int _cursorIndexOfChannelPublicLink = CursorUtil.getColumnIndexOrThrow(_cursor, "channelPublicLink");
          final int _cursorIndexOfChannelPrivateLink = CursorUtil.getColumnIndexOrThrow(_cursor, "channelPrivateLink");
          final int _cursorIndexOfSubscribersCount = CursorUtil.getColumnIndexOrThrow(_cursor, "subscribersCount");
          final int _cursorIndexOfIsMember = CursorUtil.getColumnIndexOrThrow(_cursor, "isMember");
          final int _cursorIndexOfIsAdmin = CursorUtil.getColumnIndexOrThrow(_cursor, "isAdmin");
          final int _cursorIndexOfIsOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "isOwner");
          final int _cursorIndexOfIsMine = CursorUtil.getColumnIndexOrThrow(_cursor, "isMine");
          final int _cursorIndexOfIsPinned = CursorUtil.getColumnIndexOrThrow(_cursor, "isPinned");
          final int _cursorIndexOfMuteTS = CursorUtil.getColumnIndexOrThrow(_cursor, "muteTS");
          final int _cursorIndexOfMuteValue = CursorUtil.getColumnIndexOrThrow(_cursor, "muteValue");
          final int _cursorIndexOfLastUpdatedTS = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdatedTS");
          final int _cursorIndexOfCallToOwnerEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "callToOwnerEnabled");
          final int _cursorIndexOfChatWithOwnerEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "chatWithOwnerEnabled");
          final int _cursorIndexOfUnreadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unreadCount");
          final int _cursorIndexOfFromTop = CursorUtil.getColumnIndexOrThrow(_cursor, "fromTop");
          final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channelId");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final List<ChannelEntity> _result = new ArrayList<ChannelEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ChannelEntity _item;
            final String _tmpChannelId;
            _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item = new ChannelEntity(_tmpChannelId,_tmpName);
            final String _tmpIcon;
            _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
            _item.setIcon(_tmpIcon);
            final long _tmpCategory;
            _tmpCategory = _cursor.getLong(_cursorIndexOfCategory);
            _item.setCategory(_tmpCategory);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            _item.setDescription(_tmpDescription);
            final String _tmpFileIdUrl;
            _tmpFileIdUrl = _cursor.getString(_cursorIndexOfFileIdUrl);
            _item.setFileIdUrl(_tmpFileIdUrl);
            final String _tmpChannelPublicLink;
            _tmpChannelPublicLink = _cursor.getString(_cursorIndexOfChannelPublicLink);
            _item.setChannelPublicLink(_tmpChannelPublicLink);
            final String _tmpChannelPrivateLink;
            _tmpChannelPrivateLink = _cursor.getString(_cursorIndexOfChannelPrivateLink);
            _item.setChannelPrivateLink(_tmpChannelPrivateLink);
            final long _tmpSubscribersCount;
            _tmpSubscribersCount = _cursor.getLong(_cursorIndexOfSubscribersCount);
            _item.setSubscribersCount(_tmpSubscribersCount);
            final boolean _tmpIsMember;
            final int _tmpIsMemberInt;
            _tmpIsMemberInt = _cursor.getInt(_cursorIndexOfIsMember);
            _tmpIsMember = _tmpIsMemberInt != 0;
            _item.setMember(_tmpIsMember);
            final boolean _tmpIsAdmin;
            final int _tmpIsAdminInt;
            _tmpIsAdminInt = _cursor.getInt(_cursorIndexOfIsAdmin);
            _tmpIsAdmin = _tmpIsAdminInt != 0;
            _item.setAdmin(_tmpIsAdmin);
            final boolean _tmpIsOwner;
            final int _tmpIsOwnerInt;
            _tmpIsOwnerInt = _cursor.getInt(_cursorIndexOfIsOwner);
            _tmpIsOwner = _tmpIsOwnerInt != 0;
            _item.setOwner(_tmpIsOwner);
            final boolean _tmpIsMine;
            final int _tmpIsMineInt;
            _tmpIsMineInt = _cursor.getInt(_cursorIndexOfIsMine);
            _tmpIsMine = _tmpIsMineInt != 0;
            _item.setMine(_tmpIsMine);
            final boolean _tmpIsPinned;
            final int _tmpIsPinnedInt;
            _tmpIsPinnedInt = _cursor.getInt(_cursorIndexOfIsPinned);
            _tmpIsPinned = _tmpIsPinnedInt != 0;
            _item.setPinned(_tmpIsPinned);
            final long _tmpMuteTS;
            _tmpMuteTS = _cursor.getLong(_cursorIndexOfMuteTS);
            _item.setMuteTS(_tmpMuteTS);
            final int _tmpMuteValueInt;
            _tmpMuteValueInt = _cursor.getInt(_cursorIndexOfMuteValue);
            _item.setMuteValue(__converters.toMute(_tmpMuteValueInt));
            final long _tmpLastUpdatedTS;
            _tmpLastUpdatedTS = _cursor.getLong(_cursorIndexOfLastUpdatedTS);
            _item.setLastUpdatedTS(_tmpLastUpdatedTS);
            final boolean _tmpCallToOwnerEnabled;
            final int _tmpCallToOwnerEnabledInt;
            _tmpCallToOwnerEnabledInt = _cursor.getInt(_cursorIndexOfCallToOwnerEnabled);
            _tmpCallToOwnerEnabled = _tmpCallToOwnerEnabledInt != 0;
            _item.setCallToOwnerEnabled(_tmpCallToOwnerEnabled);
            final boolean _tmpChatWithOwnerEnabled;
            final int _tmpChatWithOwnerEnabledInt;
            _tmpChatWithOwnerEnabledInt = _cursor.getInt(_cursorIndexOfChatWithOwnerEnabled);
            _tmpChatWithOwnerEnabled = _tmpChatWithOwnerEnabledInt != 0;
            _item.setChatWithOwnerEnabled(_tmpChatWithOwnerEnabled);
            final int _tmpUnreadCount;
            _tmpUnreadCount = _cursor.getInt(_cursorIndexOfUnreadCount);
            _item.setUnreadCount(_tmpUnreadCount);
            final boolean _tmpFromTop;
            final int _tmpFromTopInt;
            _tmpFromTopInt = _cursor.getInt(_cursorIndexOfFromTop);
            _tmpFromTop = _tmpFromTopInt != 0;
            _item.setFromTop(_tmpFromTop);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Blocking read of channels where isOwner, isAdmin or isMine is 1. A channel with more than one
  // of these flags appears once, since each row is tested as a whole.
  @Override
  public List<ChannelEntity> getMyChannels() {
    final String _sql = "SELECT * FROM channels WHERE isOwner = 1 OR isAdmin = 1 OR isMine = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfFileIdUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "fileIdUrl");
      final int _cursorIndexOfChannelPublicLink = CursorUtil.getColumnIndexOrThrow(_cursor, "channelPublicLink");
      final int _cursorIndexOfChannelPrivateLink = CursorUtil.getColumnIndexOrThrow(_cursor, "channelPrivateLink");
      final int _cursorIndexOfSubscribersCount = CursorUtil.getColumnIndexOrThrow(_cursor, "subscribersCount");
      final int _cursorIndexOfIsMember = CursorUtil.getColumnIndexOrThrow(_cursor, "isMember");
      final int _cursorIndexOfIsAdmin = CursorUtil.getColumnIndexOrThrow(_cursor, "isAdmin");
      final int _cursorIndexOfIsOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "isOwner");
      final int _cursorIndexOfIsMine = CursorUtil.getColumnIndexOrThrow(_cursor, "isMine");
      final int _cursorIndexOfIsPinned = CursorUtil.getColumnIndexOrThrow(_cursor, "isPinned");
      final int _cursorIndexOfMuteTS = CursorUtil.getColumnIndexOrThrow(_cursor, "muteTS");
      final int _cursorIndexOfMuteValue = CursorUtil.getColumnIndexOrThrow(_cursor, "muteValue");
      final int _cursorIndexOfLastUpdatedTS = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdatedTS");
      final int _cursorIndexOfCallToOwnerEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "callToOwnerEnabled");
      final int _cursorIndexOfChatWithOwnerEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "chatWithOwnerEnabled");
      final int _cursorIndexOfUnreadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unreadCount");
      final int _cursorIndexOfFromTop = CursorUtil.getColumnIndexOrThrow(_cursor, "fromTop");
      final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channelId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final List<ChannelEntity> _result = new ArrayList<ChannelEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChannelEntity _item;
        final String _tmpChannelId;
        _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item = new ChannelEntity(_tmpChannelId,_tmpName);
        final String _tmpIcon;
        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        _item.setIcon(_tmpIcon);
        final long _tmpCategory;
        _tmpCategory = _cursor.getLong(_cursorIndexOfCategory);
        _item.setCategory(_tmpCategory);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        _item.setDescription(_tmpDescription);
        final String _tmpFileIdUrl;
        _tmpFileIdUrl = _cursor.getString(_cursorIndexOfFileIdUrl);
        _item.setFileIdUrl(_tmpFileIdUrl);
        final String _tmpChannelPublicLink;
        _tmpChannelPublicLink = _cursor.getString(_cursorIndexOfChannelPublicLink);
        _item.setChannelPublicLink(_tmpChannelPublicLink);
        final String _tmpChannelPrivateLink;
        _tmpChannelPrivateLink = _cursor.getString(_cursorIndexOfChannelPrivateLink);
        _item.setChannelPrivateLink(_tmpChannelPrivateLink);
        final long _tmpSubscribersCount;
        _tmpSubscribersCount = _cursor.getLong(_cursorIndexOfSubscribersCount);
        _item.setSubscribersCount(_tmpSubscribersCount);
        final boolean _tmpIsMember;
        final int _tmpIsMemberInt;
        _tmpIsMemberInt = _cursor.getInt(_cursorIndexOfIsMember);
        _tmpIsMember = _tmpIsMemberInt != 0;
        _item.setMember(_tmpIsMember);
        final boolean _tmpIsAdmin;
        final int _tmpIsAdminInt;
        _tmpIsAdminInt = _cursor.getInt(_cursorIndexOfIsAdmin);
        _tmpIsAdmin = _tmpIsAdminInt != 0;
        _item.setAdmin(_tmpIsAdmin);
        final boolean _tmpIsOwner;
        final int _tmpIsOwnerInt;
        _tmpIsOwnerInt = _cursor.getInt(_cursorIndexOfIsOwner);
        _tmpIsOwner = _tmpIsOwnerInt != 0;
        _item.setOwner(_tmpIsOwner);
        final boolean _tmpIsMine;
        final int _tmpIsMineInt;
        _tmpIsMineInt = _cursor.getInt(_cursorIndexOfIsMine);
        _tmpIsMine = _tmpIsMineInt != 0;
        _item.setMine(_tmpIsMine);
        final boolean _tmpIsPinned;
        final int _tmpIsPinnedInt;
        _tmpIsPinnedInt = _cursor.getInt(_cursorIndexOfIsPinned);
        _tmpIsPinned = _tmpIsPinnedInt != 0;
        _item.setPinned(_tmpIsPinned);
        final long _tmpMuteTS;
        _tmpMuteTS = _cursor.getLong(_cursorIndexOfMuteTS);
        _item.setMuteTS(_tmpMuteTS);
        final int _tmpMuteValueInt;
        _tmpMuteValueInt = _cursor.getInt(_cursorIndexOfMuteValue);
        _item.setMuteValue(__converters.toMute(_tmpMuteValueInt));
        final long _tmpLastUpdatedTS;
        _tmpLastUpdatedTS = _cursor.getLong(_cursorIndexOfLastUpdatedTS);
        _item.setLastUpdatedTS(_tmpLastUpdatedTS);
        final boolean _tmpCallToOwnerEnabled;
        final int _tmpCallToOwnerEnabledInt;
        _tmpCallToOwnerEnabledInt = _cursor.getInt(_cursorIndexOfCallToOwnerEnabled);
        _tmpCallToOwnerEnabled = _tmpCallToOwnerEnabledInt != 0;
        _item.setCallToOwnerEnabled(_tmpCallToOwnerEnabled);
        final boolean _tmpChatWithOwnerEnabled;
        final int _tmpChatWithOwnerEnabledInt;
        _tmpChatWithOwnerEnabledInt = _cursor.getInt(_cursorIndexOfChatWithOwnerEnabled);
        _tmpChatWithOwnerEnabled = _tmpChatWithOwnerEnabledInt != 0;
        _item.setChatWithOwnerEnabled(_tmpChatWithOwnerEnabled);
        final int _tmpUnreadCount;
        _tmpUnreadCount = _cursor.getInt(_cursorIndexOfUnreadCount);
        _item.setUnreadCount(_tmpUnreadCount);
        final boolean _tmpFromTop;
        final int _tmpFromTopInt;
        _tmpFromTopInt = _cursor.getInt(_cursorIndexOfFromTop);
        _tmpFromTop = _tmpFromTopInt != 0;
        _item.setFromTop(_tmpFromTop);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // LiveData of one channel by id. The whole channels table is watched, so a change to any channel
  // reruns the query and re-emits this one even when its row is unchanged; once the row is deleted
  // it emits null.
  @Override
  public LiveData<ChannelEntity> getLDChannelEntityById(final String chatWithId) {
    final String _sql = "SELECT * FROM channels WHERE channelId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (chatWithId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, chatWithId);
    }
    // The Callable may return null, and the LiveData delivers that null as a value.
    return __db.getInvalidationTracker().createLiveData(new String[]{"channels"}, false, new Callable<ChannelEntity>() {
      @Override
      public ChannelEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfFileIdUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "fileIdUrl");
          final int _cursorIndexOfChannelPublicLink = CursorUtil.getColumnIndexOrThrow(_cursor, "channelPublicLink");
          final int _cursorIndexOfChannelPrivateLink = CursorUtil.getColumnIndexOrThrow(_cursor, "channelPrivateLink");
          final int _cursorIndexOfSubscribersCount = CursorUtil.getColumnIndexOrThrow(_cursor, "subscribersCount");
          final int _cursorIndexOfIsMember = CursorUtil.getColumnIndexOrThrow(_cursor, "isMember");
          final int _cursorIndexOfIsAdmin = CursorUtil.getColumnIndexOrThrow(_cursor, "isAdmin");
          final int _cursorIndexOfIsOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "isOwner");
          final int _cursorIndexOfIsMine = CursorUtil.getColumnIndexOrThrow(_cursor, "isMine");
          final int _cursorIndexOfIsPinned = CursorUtil.getColumnIndexOrThrow(_cursor, "isPinned");
          final int _cursorIndexOfMuteTS = CursorUtil.getColumnIndexOrThrow(_cursor, "muteTS");
          final int _cursorIndexOfMuteValue = CursorUtil.getColumnIndexOrThrow(_cursor, "muteValue");
          final int _cursorIndexOfLastUpdatedTS = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdatedTS");
          final int _cursorIndexOfCallToOwnerEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "callToOwnerEnabled");
          final int _cursorIndexOfChatWithOwnerEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "chatWithOwnerEnabled");
          final int _cursorIndexOfUnreadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unreadCount");
          final int _cursorIndexOfFromTop = CursorUtil.getColumnIndexOrThrow(_cursor, "fromTop");
          final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channelId");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final ChannelEntity _result;
          if (_cursor.moveToFirst()) {
            final String _tmpChannelId;
            _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _result = new ChannelEntity(_tmpChannelId,_tmpName);
            final String _tmpIcon;
            _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
            _result.setIcon(_tmpIcon);
            final long _tmpCategory;
            _tmpCategory = _cursor.getLong(_cursorIndexOfCategory);
            _result.setCategory(_tmpCategory);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            _result.setDescription(_tmpDescription);
            final String _tmpFileIdUrl;
            _tmpFileIdUrl = _cursor.getString(_cursorIndexOfFileIdUrl);
            _result.setFileIdUrl(_tmpFileIdUrl);
            final String _tmpChannelPublicLink;
            _tmpChannelPublicLink = _cursor.getString(_cursorIndexOfChannelPublicLink);
            _result.setChannelPublicLink(_tmpChannelPublicLink);
            final String _tmpChannelPrivateLink;
            _tmpChannelPrivateLink = _cursor.getString(_cursorIndexOfChannelPrivateLink);
            _result.setChannelPrivateLink(_tmpChannelPrivateLink);
            final long _tmpSubscribersCount;
            _tmpSubscribersCount = _cursor.getLong(_cursorIndexOfSubscribersCount);
            _result.setSubscribersCount(_tmpSubscribersCount);
            final boolean _tmpIsMember;
            final int _tmpIsMemberInt;
            _tmpIsMemberInt = _cursor.getInt(_cursorIndexOfIsMember);
            _tmpIsMember = _tmpIsMemberInt != 0;
            _result.setMember(_tmpIsMember);
            final boolean _tmpIsAdmin;
            final int _tmpIsAdminInt;
            _tmpIsAdminInt = _cursor.getInt(_cursorIndexOfIsAdmin);
            _tmpIsAdmin = _tmpIsAdminInt != 0;
            _result.setAdmin(_tmpIsAdmin);
            final boolean _tmpIsOwner;
            final int _tmpIsOwnerInt;
            _tmpIsOwnerInt = _cursor.getInt(_cursorIndexOfIsOwner);
            _tmpIsOwner = _tmpIsOwnerInt != 0;
            _result.setOwner(_tmpIsOwner);
            final boolean _tmpIsMine;
            final int _tmpIsMineInt;
            _tmpIsMineInt = _cursor.getInt(_cursorIndexOfIsMine);
            _tmpIsMine = _tmpIsMineInt != 0;
            _result.setMine(_tmpIsMine);
            final boolean _tmpIsPinned;
            final int _tmpIsPinnedInt;
            _tmpIsPinnedInt = _cursor.getInt(_cursorIndexOfIsPinned);
            _tmpIsPinned = _tmpIsPinnedInt != 0;
            _result.setPinned(_tmpIsPinned);
            final long _tmpMuteTS;
            _tmpMuteTS = _cursor.getLong(_cursorIndexOfMuteTS);
            _result.setMuteTS(_tmpMuteTS);
            final int _tmpMuteValueInt;
            _tmpMuteValueInt = _cursor.getInt(_cursorIndexOfMuteValue);
            _result.setMuteValue(__converters.toMute(_tmpMuteValueInt));
            final long _tmpLastUpdatedTS;
            _tmpLastUpdatedTS = _cursor.getLong(_cursorIndexOfLastUpdatedTS);
            _result.setLastUpdatedTS(_tmpLastUpdatedTS);
            final boolean _tmpCallToOwnerEnabled;
            final int _tmpCallToOwnerEnabledInt;
            _tmpCallToOwnerEnabledInt = _cursor.getInt(_cursorIndexOfCallToOwnerEnabled);
            _tmpCallToOwnerEnabled = _tmpCallToOwnerEnabledInt != 0;
            _result.setCallToOwnerEnabled(_tmpCallToOwnerEnabled);
            final boolean _tmpChatWithOwnerEnabled;
            final int _tmpChatWithOwnerEnabledInt;
            _tmpChatWithOwnerEnabledInt = _cursor.getInt(_cursorIndexOfChatWithOwnerEnabled);
            _tmpChatWithOwnerEnabled = _tmpChatWithOwnerEnabledInt != 0;
            _result.setChatWithOwnerEnabled(_tmpChatWithOwnerEnabled);
            final int _tmpUnreadCount;
            _tmpUnreadCount = _cursor.getInt(_cursorIndexOfUnreadCount);
            _result.setUnreadCount(_tmpUnreadCount);
            final boolean _tmpFromTop;
            final int _tmpFromTopInt;
            _tmpFromTopInt = _cursor.getInt(_cursorIndexOfFromTop);
            _tmpFromTop = _tmpFromTopInt != 0;
            _result.setFromTop(_tmpFromTop);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // LiveData of the unreadCount column for one channel. It emits null both when the channel does
  // not exist and when the column is NULL, otherwise the stored count; updateUnreadCount or
  // clearUnreadCount for the channel leads to a new emission.
  @Override
  public LiveData<Integer> getLDUnreadCountMessage(final String channelId) {
    final String _sql = "SELECT unreadCount FROM channels WHERE channelId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (channelId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, channelId);
    }
    return __db.getInvalidationTracker().createLiveData(new String[]{"channels"}, false, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            // isNull is checked because the result is a boxed Integer: NULL maps to null instead
            // of an implementation-defined number.
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getInt(0);
            }
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Blocking search limited to fromTop = 1, with the same LIKE matching on name or description and
  // str bound to both placeholders; wildcards must be part of str. A null str gives an empty list.
  @Override
  public List<ChannelEntity> getTopChannelsWithQuery(final String str) {
    final String _sql = "SELECT * FROM channels WHERE (name LIKE ? OR description LIKE ?) AND fromTop = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (str == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, str);
    }
    _argIndex = 2;
    if (str == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, str);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfFileIdUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "fileIdUrl");
      final int _cursorIndexOfChannelPublicLink = CursorUtil.getColumnIndexOrThrow(_cursor, "channelPublicLink");
      final int _cursorIndexOfChannelPrivateLink = CursorUtil.getColumnIndexOrThrow(_cursor, "channelPrivateLink");
      final int _cursorIndexOfSubscribersCount = CursorUtil.getColumnIndexOrThrow(_cursor, "subscribersCount");
      final int _cursorIndexOfIsMember = CursorUtil.getColumnIndexOrThrow(_cursor, "isMember");
      final int _cursorIndexOfIsAdmin = CursorUtil.getColumnIndexOrThrow(_cursor, "isAdmin");
      final int _cursorIndexOfIsOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "isOwner");
      final int _cursorIndexOfIsMine = CursorUtil.getColumnIndexOrThrow(_cursor, "isMine");
      final int _cursorIndexOfIsPinned = CursorUtil.getColumnIndexOrThrow(_cursor, "isPinned");
      final int _cursorIndexOfMuteTS = CursorUtil.getColumnIndexOrThrow(_cursor, "muteTS");
      final int _cursorIndexOfMuteValue = CursorUtil.getColumnIndexOrThrow(_cursor, "muteValue");
      final int _cursorIndexOfLastUpdatedTS = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdatedTS");
      final int _cursorIndexOfCallToOwnerEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "callToOwnerEnabled");
      final int _cursorIndexOfChatWithOwnerEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "chatWithOwnerEnabled");
      final int _cursorIndexOfUnreadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unreadCount");
      final int _cursorIndexOfFromTop = CursorUtil.getColumnIndexOrThrow(_cursor, "fromTop");
      final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channelId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final List<ChannelEntity> _result = new ArrayList<ChannelEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChannelEntity _item;
        final String _tmpChannelId;
        _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item = new ChannelEntity(_tmpChannelId,_tmpName);
        final String _tmpIcon;
        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        _item.setIcon(_tmpIcon);
        final long _tmpCategory;
        _tmpCategory = _cursor.getLong(_cursorIndexOfCategory);
        _item.setCategory(_tmpCategory);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        _item.setDescription(_tmpDescription);
        final String _tmpFileIdUrl;
        _tmpFileIdUrl = _cursor.getString(_cursorIndexOfFileIdUrl);
        _item.setFileIdUrl(_tmpFileIdUrl);
        final String _tmpChannelPublicLink;
        _tmpChannelPublicLink = _cursor.getString(_cursorIndexOfChannelPublicLink);
        _item.setChannelPublicLink(_tmpChannelPublicLink);
        final String _tmpChannelPrivateLink;
        _tmpChannelPrivateLink = _cursor.getString(_cursorIndexOfChannelPrivateLink);
        _item.setChannelPrivateLink(_tmpChannelPrivateLink);
        final long _tmpSubscribersCount;
        _tmpSubscribersCount = _cursor.getLong(_cursorIndexOfSubscribersCount);
        _item.setSubscribersCount(_tmpSubscribersCount);
        final boolean _tmpIsMember;
        final int _tmpIsMemberInt;
        _tmpIsMemberInt = _cursor.getInt(_cursorIndexOfIsMember);
        _tmpIsMember = _tmpIsMemberInt != 0;
        _item.setMember(_tmpIsMember);
        final boolean _tmpIsAdmin;
        final int _tmpIsAdminInt;
        _tmpIsAdminInt = _cursor.getInt(_cursorIndexOfIsAdmin);
        _tmpIsAdmin = _tmpIsAdminInt != 0;
        _item.setAdmin(_tmpIsAdmin);
        final boolean _tmpIsOwner;
        final int _tmpIsOwnerInt;
        _tmpIsOwnerInt = _cursor.getInt(_cursorIndexOfIsOwner);
        _tmpIsOwner = _tmpIsOwnerInt != 0;
        _item.setOwner(_tmpIsOwner);
        final boolean _tmpIsMine;
        final int _tmpIsMineInt;
        _tmpIsMineInt = _cursor.getInt(_cursorIndexOfIsMine);
        _tmpIsMine = _tmpIsMineInt != 0;
        _item.setMine(_tmpIsMine);
        final boolean _tmpIsPinned;
        final int _tmpIsPinnedInt;
        _tmpIsPinnedInt = _cursor.getInt(_cursorIndexOfIsPinned);
        _tmpIsPinned = _tmpIsPinnedInt != 0;
        _item.setPinned(_tmpIsPinned);
        final long _tmpMuteTS;
        _tmpMuteTS = _cursor.getLong(_cursorIndexOfMuteTS);
        _item.setMuteTS(_tmpMuteTS);
        final int _tmpMuteValueInt;
        _tmpMuteValueInt = _cursor.getInt(_cursorIndexOfMuteValue);
        _item.setMuteValue(__converters.toMute(_tmpMuteValueInt));
        final long _tmpLastUpdatedTS;
        _tmpLastUpdatedTS = _cursor.getLong(_cursorIndexOfLastUpdatedTS);
        _item.setLastUpdatedTS(_tmpLastUpdatedTS);
        final boolean _tmpCallToOwnerEnabled;
        final int _tmpCallToOwnerEnabledInt;
        _tmpCallToOwnerEnabledInt = _cursor.getInt(_cursorIndexOfCallToOwnerEnabled);
        _tmpCallToOwnerEnabled = _tmpCallToOwnerEnabledInt != 0;
        _item.setCallToOwnerEnabled(_tmpCallToOwnerEnabled);
        final boolean _tmpChatWithOwnerEnabled;
        final int _tmpChatWithOwnerEnabledInt;
        _tmpChatWithOwnerEnabledInt = _cursor.getInt(_cursorIndexOfChatWithOwnerEnabled);
        _tmpChatWithOwnerEnabled = _tmpChatWithOwnerEnabledInt != 0;
        _item.setChatWithOwnerEnabled(_tmpChatWithOwnerEnabled);
        final int _tmpUnreadCount;
        _tmpUnreadCount = _cursor.getInt(_cursorIndexOfUnreadCount);
        _item.setUnreadCount(_tmpUnreadCount);
        final boolean _tmpFromTop;
        final int _tmpFromTopInt;
        _tmpFromTopInt = _cursor.getInt(_cursorIndexOfFromTop);
        _tmpFromTop = _tmpFromTopInt != 0;
        _item.setFromTop(_tmpFromTop);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Counts channels with isMember = 0. Example: ten channels of which four are members give 6; an
  // empty table gives 0, since COUNT(*) still returns one row.
  @Override
  public int getNonSubscribedChannelsCount() {
    final String _sql = "SELECT COUNT(*) FROM channels WHERE isMember = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
