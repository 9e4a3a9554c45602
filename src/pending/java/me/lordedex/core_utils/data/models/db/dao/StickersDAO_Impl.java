/*
 * Stores and reads sticker packs and their stickers in SQLite through Room. Writes go through
 * insert and update adapters that are built once in the constructor, and every write method runs
 * inside a begin / setTransactionSuccessful / end transaction. Reads turn cursor rows back into
 * StickerPackEntity, StickerEntity or StickerPack objects. Reads that return a pack with its
 * stickers work in two passes. They first collect the pack remoteIds from the cursor, then
 * fetchRelationshipStickers loads the stickers whose packageId is one of those ids, and a second
 * pass over the same cursor pairs each pack with its list. LiveData readers re-run their query
 * whenever one of the tables they name changes.
 */
package me.lordedex.core_utils.data.models.db.dao;

import android.database.Cursor;

import androidx.collection.ArrayMap;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import me.lordedex.core_utils.data.models.db.Converters;
import me.lordedex.core_utils.data.models.db.stickers.StickerEntity;
import me.lordedex.core_utils.data.models.db.stickers.StickerPack;
import me.lordedex.core_utils.data.models.db.stickers.StickerPackEntity;

/**
 * Implements StickersDAO against the database passed to the constructor. The adapters, the shared
 * update statement and the Converters instance are per-instance fields, and every method below
 * reuses them.
 */
@SuppressWarnings("unchecked")
public final class StickersDAO_Impl extends StickersDAO {
  /**
   * The database every statement, query and transaction in this class runs against; begin and end
   * transaction calls go through it.
   */
  private final RoomDatabase __db;

  /**
   * The one converter used both ways for the stickers emoji column: fromArrayList when binding and
   * fromString when reading. A change to one direction must stay compatible with rows written
   * through the other.
   */
  private final Converters converters = new Converters();

  /**
   * Insert for sticker_packs that SQLite skips when the row would break a uniqueness constraint.
   * insertIgnore(StickerPackEntity) then gets -1 back instead of a row id.
   */
  private final EntityInsertionAdapter<StickerPackEntity> insertIgnoreAdapterOfStickerPackEntity;

  /**
   * Insert for sticker_packs that deletes any conflicting row and writes the new one, so the
   * stored row becomes exactly the bound values.
   */
  private final EntityInsertionAdapter<StickerPackEntity> insertReplaceAdapterOfStickerPackEntity;

  /**
   * Replace-on-conflict insert for stickers, used by the list insertReplace. The emoji list goes
   * through converters before binding.
   */
  private final EntityInsertionAdapter<StickerEntity> insertReplaceAdapterOfStickerEntity;

  /**
   * Ignore-on-conflict insert for stickers, used by insertIgnore(StickerEntity). An existing
   * conflicting sticker is kept unchanged.
   */
  private final EntityInsertionAdapter<StickerEntity> insertIgnoreAdapterOfStickerEntity;

  /**
   * Update of a sticker_packs row matched by remoteId. It binds all twelve columns plus the key,
   * so every column is overwritten, including with nulls.
   */
  private final EntityDeletionOrUpdateAdapter<StickerPackEntity> updateAdapterOfStickerPackEntity;

  /**
   * Update of a stickers row matched by remoteId. The emoji list is converted the same way as in
   * the insert adapters.
   */
  private final EntityDeletionOrUpdateAdapter<StickerEntity> updateAdapterOfStickerEntity;

  /**
   * Reusable statement that flips only the isMine flag of packs with a given remoteId, leaving the
   * other columns alone.
   */
  private final SharedSQLiteStatement preparedStmtOfSetStickerPackMineByRemoteId;

  /**
   * Builds every adapter up front, each bound to __db. The column order in each SQL string must
   * match the bind indices in the adapter's bind method.
   */
  public StickersDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The twelve columns here and in the bind method are the full sticker_packs column set that
    // the read methods also expect through getColumnIndexOrThrow.
    this.insertIgnoreAdapterOfStickerPackEntity = new EntityInsertionAdapter<StickerPackEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `sticker_packs` (`localAvatar`,`isMine`,`remoteId`,`copyright`,`description`,`linkName`,`name`,`price`,`avatar`,`banner`,`icon`,`countOfStickers`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StickerPackEntity value) {
        // Each nullable String is bound as NULL when absent, because bindString does not take
        // null. The slot numbers follow the column list in createQuery.
        if (value.getLocalAvatar() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getLocalAvatar());
        }
        // isMine is stored as an integer: true becomes 1 and false 0. Readers turn any non-zero
        // value back into true, and getMyStickerPacksCount and the isMine = 1 queries match on 1.
        final int _tmp = value.isMine() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        if (value.getRemoteId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getRemoteId());
        }
        if (value.getCopyright() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCopyright());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDescription());
        }
        if (value.getLinkName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLinkName());
        }
        if (value.getName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getName());
        }
        if (value.getPrice() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getPrice());
        }
        if (value.getAvatar() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getAvatar());
        }
        if (value.getBanner() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getBanner());
        }
        if (value.getIcon() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getIcon());
        }
        // countOfStickers is a primitive int widened to long, so it is never bound as NULL.
        stmt.bindLong(12, value.getCountOfStickers());
      }
    };
    // Same binding as the ignore adapter; only the conflict clause in the SQL differs.
    this.insertReplaceAdapterOfStickerPackEntity = new EntityInsertionAdapter<StickerPackEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row whose unique key matches is deleted before the insert. Columns
        // not in this list are not carried over from the old row.
        return "INSERT OR REPLACE INTO `sticker_packs` (`localAvatar`,`isMine`,`remoteId`,`copyright`,`description`,`linkName`,`name`,`price`,`avatar`,`banner`,`icon`,`countOfStickers`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StickerPackEntity value) {
        if (value.getLocalAvatar() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getLocalAvatar());
        }
        final int _tmp = value.isMine() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        if (value.getRemoteId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getRemoteId());
        }
        if (value.getCopyright() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCopyright());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDescription());
        }
        if (value.getLinkName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLinkName());
        }
        if (value.getName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getName());
        }
        if (value.getPrice() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getPrice());
        }
        if (value.getAvatar() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getAvatar());
        }
        if (value.getBanner() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getBanner());
        }
        if (value.getIcon() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getIcon());
        }
        stmt.bindLong(12, value.getCountOfStickers());
      }
    };
    // Binds the eight sticker columns; slot 8, packageId, is the value fetchRelationshipStickers
    // matches against a pack's remoteId.
    this.insertReplaceAdapterOfStickerEntity = new EntityInsertionAdapter<StickerEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `stickers` (`emoji`,`oldId`,`pngFileId`,`pngThumb`,`thumb`,`fileId`,`remoteId`,`packageId`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StickerEntity value) {
        // The emoji list is collapsed to one string by Converters. A null result is bound as NULL,
        // so the column can hold NULL even when the other fields are set.
        final String _tmp = converters.fromArrayList(value.getEmoji());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        if (value.getOldId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getOldId());
        }
        if (value.getPngFileId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPngFileId());
        }
        if (value.getPngThumb() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPngThumb());
        }
        if (value.getThumb() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getThumb());
        }
        if (value.getFileId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getFileId());
        }
        if (value.getRemoteId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getRemoteId());
        }
        if (value.getPackageId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getPackageId());
        }
      }
    };
    // Same binding as the replace adapter for stickers, but a conflicting existing row wins and
    // the insert is dropped.
    this.insertIgnoreAdapterOfStickerEntity = new EntityInsertionAdapter<StickerEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `stickers` (`emoji`,`oldId`,`pngFileId`,`pngThumb`,`thumb`,`fileId`,`remoteId`,`packageId`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StickerEntity value) {
        final String _tmp = converters.fromArrayList(value.getEmoji());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        if (value.getOldId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getOldId());
        }
        if (value.getPngFileId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPngFileId());
        }
        if (value.getPngThumb() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPngThumb());
        }
        if (value.getThumb() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getThumb());
        }
        if (value.getFileId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getFileId());
        }
        if (value.getRemoteId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getRemoteId());
        }
        if (value.getPackageId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getPackageId());
        }
      }
    };
    // Updates a pack located by its current remoteId. Because the new remoteId is bound both into
    // SET and into WHERE, this adapter cannot change a pack's remoteId; it only rewrites the other
    // columns of that row.
    this.updateAdapterOfStickerPackEntity = new EntityDeletionOrUpdateAdapter<StickerPackEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE on UPDATE means that if the new values collide with another row's unique key,
        // SQLite deletes that other row instead of failing.
        return "UPDATE OR REPLACE `sticker_packs` SET `localAvatar` = ?,`isMine` = ?,`remoteId` = ?,`copyright` = ?,`description` = ?,`linkName` = ?,`name` = ?,`price` = ?,`avatar` = ?,`banner` = ?,`icon` = ?,`countOfStickers` = ? WHERE `remoteId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StickerPackEntity value) {
        if (value.getLocalAvatar() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getLocalAvatar());
        }
        // Same 1/0 encoding for isMine as the insert adapters.
        final int _tmp = value.isMine() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        if (value.getRemoteId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getRemoteId());
        }
        if (value.getCopyright() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCopyright());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDescription());
        }
        if (value.getLinkName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLinkName());
        }
        if (value.getName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getName());
        }
        if (value.getPrice() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getPrice());
        }
        if (value.getAvatar() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getAvatar());
        }
        if (value.getBanner() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getBanner());
        }
        if (value.getIcon() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getIcon());
        }
        stmt.bindLong(12, value.getCountOfStickers());
        // Slot 13 is the WHERE key and repeats remoteId from slot 3. A null remoteId binds NULL
        // here, and `remoteId = NULL` matches no row, so nothing is updated.
        if (value.getRemoteId() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getRemoteId());
        }
      }
    };
    // Updates a sticker located by remoteId, rewriting its eight columns from the entity,
    // including packageId. This is how a sticker can move to another pack.
    this.updateAdapterOfStickerEntity = new EntityDeletionOrUpdateAdapter<StickerEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE lets a unique-key collision caused by the update delete the other row rather
        // than abort.
        return "UPDATE OR REPLACE `stickers` SET `emoji` = ?,`oldId` = ?,`pngFileId` = ?,`pngThumb` = ?,`thumb` = ?,`fileId` = ?,`remoteId` = ?,`packageId` = ? WHERE `remoteId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StickerEntity value) {
        final String _tmp = converters.fromArrayList(value.getEmoji());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        if (value.getOldId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getOldId());
        }
        if (value.getPngFileId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPngFileId());
        }
        if (value.getPngThumb() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPngThumb());
        }
        if (value.getThumb() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getThumb());
        }
        if (value.getFileId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getFileId());
        }
        if (value.getRemoteId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getRemoteId());
        }
        if (value.getPackageId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getPackageId());
        }
        // Slot 9 is the WHERE key, the same remoteId as slot 7. Like the pack update, it cannot
        // rename a sticker's remoteId.
        if (value.getRemoteId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getRemoteId());
        }
      }
    };
    // A SharedSQLiteStatement is compiled once and handed out by acquire/release. Callers must
    // release it in a finally block so the next caller can reuse it.
    this.preparedStmtOfSetStickerPackMineByRemoteId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE sticker_packs SET isMine = ? WHERE remoteId = ?";
        return _query;
      }
    };
  }

  /**
   * Inserts one pack unless it conflicts. It returns the new row id, or -1 when SQLite ignored the
   * row. For example, inserting a pack whose unique key already exists leaves the stored pack
   * untouched and returns -1.
   */
  @Override
  public long insertIgnore(StickerPackEntity stickerPack) {
    // Room's check that this blocking call is not made from inside a coroutine-style suspending
    // transaction. It runs before beginTransaction so a misuse fails before anything is written.
    __db.assertNotSuspendingTransaction();
    // The single insert runs inside its own transaction. If insertAndReturnId throws,
    // setTransactionSuccessful is skipped and endTransaction rolls the write back.
    __db.beginTransaction();
    try {
      long _result = insertIgnoreAdapterOfStickerPackEntity.insertAndReturnId(stickerPack);
      // Marks the transaction for commit; the actual commit happens in endTransaction in the
      // finally block.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Always reached, on success and on exception. Without it the transaction would stay open on
      // this connection.
      __db.endTransaction();
    }
  }

  /**
   * Inserts one pack, replacing any conflicting row, and returns the row id of the written row.
   */
  @Override
  public long insertReplace(StickerPackEntity stickerPack) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = insertReplaceAdapterOfStickerPackEntity.insertAndReturnId(stickerPack);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Inserts a batch of packs in one transaction, skipping each one that conflicts. Either all
   * non-conflicting rows commit or, on an exception, none do. An empty list commits an empty
   * transaction.
   */
  @Override
  public void insertIgnore(List<StickerPackEntity> stickerPacks) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter reuses one compiled statement, rebinding it for each element in list order.
      insertIgnoreAdapterOfStickerPackEntity.insert(stickerPacks);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Writes a batch of stickers with replace-on-conflict in one transaction, so a partially applied
   * list is rolled back if any insert throws.
   */
  @Override
  public void insertReplace(List<StickerEntity> entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      insertReplaceAdapterOfStickerEntity.insert(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Inserts one sticker unless it conflicts. It returns -1 when the existing row was kept,
   * otherwise the new row id.
   */
  @Override
  public long insertIgnore(StickerEntity stickerEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = insertIgnoreAdapterOfStickerEntity.insertAndReturnId(stickerEntity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Rewrites the pack whose remoteId equals the entity's remoteId. If no row matches, nothing
   * changes and no error is raised, because the affected-row count from handle is discarded.
   */
  @Override
  public void updateReplace(StickerPackEntity stickerPackEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      updateAdapterOfStickerPackEntity.handle(stickerPackEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Rewrites the sticker whose remoteId equals the entity's remoteId. A missing row is a silent
   * no-op, as with the pack update.
   */
  @Override
  public void updateReplace(StickerEntity stickerEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      updateAdapterOfStickerEntity.handle(stickerEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Runs the superclass's upsertStickerPack inside one transaction, so all the reads and writes it
   * performs through this DAO's other methods commit together or roll back together. Calls to this
   * DAO's transactional methods from inside it nest in this outer transaction.
   */
  @Override
  public void upsertStickerPack(StickerPack pack) {
    __db.beginTransaction();
    try {
      // Every nested beginTransaction inside super must also be marked successful, or the whole
      // outer transaction is rolled back when it ends.
      super.upsertStickerPack(pack);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Sets isMine on every pack with this remoteId and leaves the other columns unchanged. A null
   * remoteId binds NULL, which `remoteId = ?` never matches, so the update then touches no rows.
   */
  @Override
  public void setStickerPackMineByRemoteId(String remoteId, boolean isMine) {
    __db.assertNotSuspendingTransaction();
    // Borrows the shared compiled statement. The matching release happens in the finally block
    // below, after the transaction ends.
    final SupportSQLiteStatement _stmt = preparedStmtOfSetStickerPackMineByRemoteId.acquire();
    int _argIndex = 1;
    final int _tmp = isMine ? 1 : 0;
    // Slot 1 is the SET value and slot 2 the WHERE key, matching the order of the placeholders in
    // the SQL.
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    if (remoteId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, remoteId);
    }
    // The bindings are done before the transaction starts. Only the execution runs inside it, so a
    // throw from executeUpdateDelete rolls back.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Returns the statement to the shared pool. It happens whether or not the update succeeded,
      // and after endTransaction.
      preparedStmtOfSetStickerPackMineByRemoteId.release(_stmt);
    }
  }

  /**
   * Returns every pack row as LiveData. The query runs on Room's executor when the LiveData is
   * observed and again each time sticker_packs changes. It yields plain entities with no sticker
   * lists.
   */
  @Override
  public LiveData<List<StickerPackEntity>> getStickerPackEntities() {
    final String _sql = "SELECT * FROM sticker_packs";
    // The query object is acquired once and kept for the life of the returned LiveData, because
    // the callable below re-runs it on every invalidation.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Only sticker_packs is observed and inTransaction is false, since this single-table read
    // needs no second query.
    return __db.getInvalidationTracker().createLiveData(new String[]{"sticker_packs"}, false, new Callable<List<StickerPackEntity>>() {
      @Override
      public List<StickerPackEntity> call() throws Exception {
        // A fresh cursor is opened for each run of call. It is closed in finally, but the shared
        // _statement is not released here, because later invalidations run it again.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfLocalAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "localAvatar");
          final int _cursorIndexOfIsMine = CursorUtil.getColumnIndexOrThrow(_cursor, "isMine");
          final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteId");
          final int _cursorIndexOfCopyright = CursorUtil.getColumnIndexOrThrow(_cursor, "copyright");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfLinkName = CursorUtil.getColumnIndexOrThrow(_cursor, "linkName");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
          final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
          final int _cursorIndexOfBanner = CursorUtil.getColumnIndexOrThrow(_cursor, "banner");
          final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
          final int _cursorIndexOfCountOfStickers = CursorUtil.getColumnIndexOrThrow(_cursor, "countOfStickers");
          // The list is pre-sized to the row count; an empty table yields an empty list, never
          // null.
          final List<StickerPackEntity> _result = new ArrayList<StickerPackEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final StickerPackEntity _item;
            final String _tmpRemoteId;
            _tmpRemoteId = _cursor.getString(_cursorIndexOfRemoteId);
            final String _tmpCopyright;
            _tmpCopyright = _cursor.getString(_cursorIndexOfCopyright);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final String _tmpLinkName;
            _tmpLinkName = _cursor.getString(_cursorIndexOfLinkName);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpPrice;
            _tmpPrice = _cursor.getString(_cursorIndexOfPrice);
            final String _tmpAvatar;
            _tmpAvatar = _cursor.getString(_cursorIndexOfAvatar);
            final String _tmpBanner;
            _tmpBanner = _cursor.getString(_cursorIndexOfBanner);
            final String _tmpIcon;
            _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
            final int _tmpCountOfStickers;
            _tmpCountOfStickers = _cursor.getInt(_cursorIndexOfCountOfStickers);
            // StickerPackEntity takes ten fields in its constructor; localAvatar and isMine are
            // set through setters afterwards, so both must also be applied here for a row to
            // round-trip.
            _item = new StickerPackEntity(_tmpRemoteId,_tmpCopyright,_tmpDescription,_tmpLinkName,_tmpName,_tmpPrice,_tmpAvatar,_tmpBanner,_tmpIcon,_tmpCountOfStickers);
            _item.setLocalAvatar(_cursor.getString(_cursorIndexOfLocalAvatar));
            final boolean _tmpIsMine;
            // Any non-zero stored value reads as true; for example a stored 1 becomes isMine =
            // true.
            _tmpIsMine = _cursor.getInt(_cursorIndexOfIsMine) != 0;
            _item.setMine(_tmpIsMine);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The statement is returned to Room's pool only when the callable is garbage collected,
      // which is when the LiveData is no longer referenced.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Same mapping as getStickerPackEntities, filtered by `name LIKE ?`. The query string is bound
   * as given, so the caller supplies any wildcards, for example "%cat%" to match names containing
   * "cat". A null query binds NULL, and `name LIKE NULL` matches nothing.
   */
  @Override
  public LiveData<List<StickerPackEntity>> getStickerPackEntitiesWithQuery(String query) {
    final String _sql = "SELECT * FROM sticker_packs WHERE name LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // The argument is bound once, when the LiveData is created. To search for another string, call
    // this method again to get a new LiveData.
    if (query == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, query);
    }
    // Only sticker_packs changes trigger a re-query; changes to stickers do not affect these
    // entity-only results.
    return __db.getInvalidationTracker().createLiveData(new String[]{"sticker_packs"}, false, new Callable<List<StickerPackEntity>>() {
      @Override
      public List<StickerPackEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfLocalAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "localAvatar");
          final int _cursorIndexOfIsMine = CursorUtil.getColumnIndexOrThrow(_cursor, "isMine");
          final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteId");
          final int _cursorIndexOfCopyright = CursorUtil.getColumnIndexOrThrow(_cursor, "copyright");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfLinkName = CursorUtil.getColumnIndexOrThrow(_cursor, "linkName");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
          final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
          final int _cursorIndexOfBanner = CursorUtil.getColumnIndexOrThrow(_cursor, "banner");
          final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
          final int _cursorIndexOfCountOfStickers = CursorUtil.getColumnIndexOrThrow(_cursor, "countOfStickers");
          // Each invalidation builds a new list, so observers get a new list object rather than a
          // mutated one.
          final List<StickerPackEntity> _result = new ArrayList<StickerPackEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final StickerPackEntity _item;
            final String _tmpRemoteId;
            _tmpRemoteId = _cursor.getString(_cursorIndexOfRemoteId);
            final String _tmpCopyright;
            _tmpCopyright = _cursor.getString(_cursorIndexOfCopyright);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final String _tmpLinkName;
            _tmpLinkName = _cursor.getString(_cursorIndexOfLinkName);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpPrice;
            _tmpPrice = _cursor.getString(_cursorIndexOfPrice);
            final String _tmpAvatar;
            _tmpAvatar = _cursor.getString(_cursorIndexOfAvatar);
            final String _tmpBanner;
            _tmpBanner = _cursor.getString(_cursorIndexOfBanner);
            final String _tmpIcon;
            _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
            final int _tmpCountOfStickers;
            _tmpCountOfStickers = _cursor.getInt(_cursorIndexOfCountOfStickers);
            // The same constructor-then-setters order as the unfiltered reader; localAvatar and
            // isMine are not constructor arguments.
            _item = new StickerPackEntity(_tmpRemoteId,_tmpCopyright,_tmpDescription,_tmpLinkName,_tmpName,_tmpPrice,_tmpAvatar,_tmpBanner,_tmpIcon,_tmpCountOfStickers);
            _item.setLocalAvatar(_cursor.getString(_cursorIndexOfLocalAvatar));
            final boolean _tmpIsMine;
            _tmpIsMine = _cursor.getInt(_cursorIndexOfIsMine) != 0;
            _item.setMine(_tmpIsMine);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Releases the bound query only when the callable is collected, since invalidations may run
      // it again until then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Counts packs with the given remoteId, for example 0 when absent and 1 when present once. A
   * null remoteId binds NULL and the count is 0.
   */
  @Override
  public int getStickerPackCountByRemoteId(String remoteId) {
    final String _sql = "SELECT COUNT(*) FROM sticker_packs WHERE remoteId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (remoteId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, remoteId);
    }
    __db.assertNotSuspendingTransaction();
    // This synchronous read runs on the calling thread without a transaction. The statement is
    // released in finally because, unlike in the LiveData readers, it is not reused.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) returns one row even for an empty table. The 0 fallback covers a cursor with no
      // rows.
      if (_cursor.moveToFirst()) {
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

  /**
   * Counts all packs. The result is an int read from column 0 of the single COUNT(*) row.
   */
  @Override
  public int getStickerPacksCount() {
    final String _sql = "SELECT COUNT(*) FROM sticker_packs";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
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

  /**
   * Counts packs whose isMine is stored as 1, the value the adapters and
   * setStickerPackMineByRemoteId write for true.
   */
  @Override
  public int getMyStickerPacksCount() {
    // The filter tests for exactly 1, while the readers treat any non-zero value as true.
    final String _sql = "SELECT COUNT(*) FROM sticker_packs WHERE isMine = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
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

  /**
   * LiveData of the packs marked isMine = 1, each with its stickers. It is re-run when either
   * stickers or sticker_packs changes, so adding a sticker to one of these packs also refreshes
   * the list.
   */
  @Override
  public LiveData<List<StickerPack>> getLDMyStickerPacks() {
    final String _sql = "SELECT * FROM sticker_packs WHERE isMine = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // inTransaction is true because call issues two queries, the packs and then their stickers.
    // The transaction opened inside call keeps both reads consistent.
    return __db.getInvalidationTracker().createLiveData(new String[]{"stickers","sticker_packs"}, true, new Callable<List<StickerPack>>() {
      @Override
      public List<StickerPack> call() throws Exception {
        // Opens a transaction around both queries so a write cannot land between reading the packs
        // and reading their stickers. It is ended in the outer finally whether or not mapping
        // succeeds.
        __db.beginTransaction();
        try {
          // The true flag lets DBUtil copy the result into memory when needed, so the cursor can
          // be walked twice, once to collect keys and once to build results.
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfLocalAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "localAvatar");
            final int _cursorIndexOfIsMine = CursorUtil.getColumnIndexOrThrow(_cursor, "isMine");
            final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteId");
            final int _cursorIndexOfCopyright = CursorUtil.getColumnIndexOrThrow(_cursor, "copyright");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfLinkName = CursorUtil.getColumnIndexOrThrow(_cursor, "linkName");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
            final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
            final int _cursorIndexOfBanner = CursorUtil.getColumnIndexOrThrow(_cursor, "banner");
            final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
            final int _cursorIndexOfCountOfStickers = CursorUtil.getColumnIndexOrThrow(_cursor, "countOfStickers");
            // Maps each pack remoteId to the list its stickers will be added to. Packs sharing a
            // remoteId share one list, and a null remoteId is a valid key.
            final ArrayMap<String, ArrayList<StickerEntity>> _collectionStickers = new ArrayMap<String, ArrayList<StickerEntity>>();
            // First pass: record each distinct remoteId with an empty list before any stickers are
            // loaded.
            while (_cursor.moveToNext()) {
              final String _key;
              _key = _cursor.getString(_cursorIndexOfRemoteId);
              ArrayList<StickerEntity> _tmpStickersCollection = _collectionStickers.get(_key);
              if (_tmpStickersCollection == null) {
                _tmpStickersCollection = new ArrayList<StickerEntity>();
                _collectionStickers.put(_key, _tmpStickersCollection);
              }
            }
            // Rewinds to before the first row so the second loop's moveToNext starts at row 0.
            // Without it the second pass would see no rows.
            _cursor.moveToPosition(-1);
            // Fills the lists in _collectionStickers in place with the stickers whose packageId
            // matches a key.
            StickersDAO_Impl.this.fetchRelationshipStickers(_collectionStickers);
            // One StickerPack per pack row, in cursor order; the list is empty when no pack is
            // marked isMine.
            final List<StickerPack> _result = new ArrayList<StickerPack>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final StickerPackEntity _stickerEntity;
              final boolean _tmpIsNull;
              // A row counts as null only when all twelve columns are NULL. The pack entity is
              // then null, but a StickerPack is still built with an empty sticker list.
              _tmpIsNull = _cursor.isNull(_cursorIndexOfLocalAvatar) && _cursor.isNull(_cursorIndexOfIsMine) && _cursor.isNull(_cursorIndexOfRemoteId) && _cursor.isNull(_cursorIndexOfCopyright) && _cursor.isNull(_cursorIndexOfDescription) && _cursor.isNull(_cursorIndexOfLinkName) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfPrice) && _cursor.isNull(_cursorIndexOfAvatar) && _cursor.isNull(_cursorIndexOfBanner) && _cursor.isNull(_cursorIndexOfIcon) && _cursor.isNull(_cursorIndexOfCountOfStickers);
              if (_tmpIsNull) {
                _stickerEntity = null;
              } else {
                final String _tmpRemoteId;
                _tmpRemoteId = _cursor.getString(_cursorIndexOfRemoteId);
                final String _tmpCopyright;
                _tmpCopyright = _cursor.getString(_cursorIndexOfCopyright);
                final String _tmpDescription;
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                final String _tmpLinkName;
                _tmpLinkName = _cursor.getString(_cursorIndexOfLinkName);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                final String _tmpPrice;
                _tmpPrice = _cursor.getString(_cursorIndexOfPrice);
                final String _tmpAvatar;
                _tmpAvatar = _cursor.getString(_cursorIndexOfAvatar);
                final String _tmpBanner;
                _tmpBanner = _cursor.getString(_cursorIndexOfBanner);
                final String _tmpIcon;
                _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
                final int _tmpCountOfStickers;
                _tmpCountOfStickers = _cursor.getInt(_cursorIndexOfCountOfStickers);
                _stickerEntity = new StickerPackEntity(_tmpRemoteId,_tmpCopyright,_tmpDescription,_tmpLinkName,_tmpName,_tmpPrice,_tmpAvatar,_tmpBanner,_tmpIcon,_tmpCountOfStickers);
                final String _tmpLocalAvatar;
                _tmpLocalAvatar = _cursor.getString(_cursorIndexOfLocalAvatar);
                _stickerEntity.setLocalAvatar(_tmpLocalAvatar);
                final boolean _tmpIsMine;
                _tmpIsMine = _cursor.getInt(_cursorIndexOfIsMine) != 0;
                _stickerEntity.setMine(_tmpIsMine);
              }
              // Looks up the list filled by fetchRelationshipStickers. The new empty list is a
              // fallback for a key missing from the map.
              ArrayList<StickerEntity> _tmpStickersCollection_1 = _collectionStickers.get(_cursor.getString(_cursorIndexOfRemoteId));
              if (_tmpStickersCollection_1 == null) {
                _tmpStickersCollection_1 = new ArrayList<StickerEntity>();
              }
              StickerPack _item;
              // Pairs the pack entity with its stickers. For example, a pack with remoteId "a" and
              // two stickers whose packageId is "a" gets a two-element list.
              _item = new StickerPack(_stickerEntity,_tmpStickersCollection_1);
              _result.add(_item);
            }
            // The read-only transaction is marked successful before returning, so endTransaction
            // commits instead of rolling back.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Same two-pass pack-with-stickers read as getLDMyStickerPacks, filtered by `name LIKE ?`
   * instead of isMine. The query string is bound once as given, so the caller supplies any
   * wildcards, and a null query matches nothing.
   */
  @Override
  public LiveData<List<StickerPack>> getLDStickerPacksWithQuery(String query) {
    final String _sql = "SELECT * FROM sticker_packs WHERE name LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (query == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, query);
    }
    // Observes both tables and runs inside a transaction because each run issues the pack query
    // and the sticker query.
    return __db.getInvalidationTracker().createLiveData(new String[]{"stickers","sticker_packs"}, true, new Callable<List<StickerPack>>() {
      @Override
      public List<StickerPack> call() throws Exception {
        // Keeps the pack read and the sticker read in one transaction, ended in the outer finally.
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfLocalAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "localAvatar");
            final int _cursorIndexOfIsMine = CursorUtil.getColumnIndexOrThrow(_cursor, "isMine");
            final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteId");
            final int _cursorIndexOfCopyright = CursorUtil.getColumnIndexOrThrow(_cursor, "copyright");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfLinkName = CursorUtil.getColumnIndexOrThrow(_cursor, "linkName");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
            final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
            final int _cursorIndexOfBanner = CursorUtil.getColumnIndexOrThrow(_cursor, "banner");
            final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
            final int _cursorIndexOfCountOfStickers = CursorUtil.getColumnIndexOrThrow(_cursor, "countOfStickers");
            final ArrayMap<String, ArrayList<StickerEntity>> _collectionStickers = new ArrayMap<String, ArrayList<StickerEntity>>();
            while (_cursor.moveToNext()) {
              final String _key;
              _key = _cursor.getString(_cursorIndexOfRemoteId);
              ArrayList<StickerEntity> _tmpStickersCollection = _collectionStickers.get(_key);
              if (_tmpStickersCollection == null) {
                _tmpStickersCollection = new ArrayList<StickerEntity>();
                _collectionStickers.put(_key, _tmpStickersCollection);
              }
            }
            // Rewinds the cursor after the key-collecting pass; the build pass below relies on
            // starting before row 0.
            _cursor.moveToPosition(-1);
            StickersDAO_Impl.this.fetchRelationshipStickers(_collectionStickers);
            final List<StickerPack> _result = new ArrayList<StickerPack>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final StickerPackEntity _stickerEntity;
              final boolean _tmpIsNull;
              // An all-NULL row gives a null pack entity, still wrapped in a StickerPack with the
              // looked-up or empty sticker list.
              _tmpIsNull = _cursor.isNull(_cursorIndexOfLocalAvatar) && _cursor.isNull(_cursorIndexOfIsMine) && _cursor.isNull(_cursorIndexOfRemoteId) && _cursor.isNull(_cursorIndexOfCopyright) && _cursor.isNull(_cursorIndexOfDescription) && _cursor.isNull(_cursorIndexOfLinkName) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfPrice) && _cursor.isNull(_cursorIndexOfAvatar) && _cursor.isNull(_cursorIndexOfBanner) && _cursor.isNull(_cursorIndexOfIcon) && _cursor.isNull(_cursorIndexOfCountOfStickers);
              if (_tmpIsNull) {
                _stickerEntity = null;
              } else {
                final String _tmpRemoteId;
                _tmpRemoteId = _cursor.getString(_cursorIndexOfRemoteId);
                final String _tmpCopyright;
                _tmpCopyright = _cursor.getString(_cursorIndexOfCopyright);
                final String _tmpDescription;
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                final String _tmpLinkName;
                _tmpLinkName = _cursor.getString(_cursorIndexOfLinkName);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                final String _tmpPrice;
                _tmpPrice = _cursor.getString(_cursorIndexOfPrice);
                final String _tmpAvatar;
                _tmpAvatar = _cursor.getString(_cursorIndexOfAvatar);
                final String _tmpBanner;
                _tmpBanner = _cursor.getString(_cursorIndexOfBanner);
                final String _tmpIcon;
                _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
                final int _tmpCountOfStickers;
                _tmpCountOfStickers = _cursor.getInt(_cursorIndexOfCountOfStickers);
                _stickerEntity = new StickerPackEntity(_tmpRemoteId,_tmpCopyright,_tmpDescription,_tmpLinkName,_tmpName,_tmpPrice,_tmpAvatar,_tmpBanner,_tmpIcon,_tmpCountOfStickers);
                final String _tmpLocalAvatar;
                _tmpLocalAvatar = _cursor.getString(_cursorIndexOfLocalAvatar);
                _stickerEntity.setLocalAvatar(_tmpLocalAvatar);
                final boolean _tmpIsMine;
                _tmpIsMine = _cursor.getInt(_cursorIndexOfIsMine) != 0;
                _stickerEntity.setMine(_tmpIsMine);
              }
              // Shares the list instance stored in the map, so two packs with the same remoteId
              // get the same list object.
              ArrayList<StickerEntity> _tmpStickersCollection_1 = _collectionStickers.get(_cursor.getString(_cursorIndexOfRemoteId));
              if (_tmpStickersCollection_1 == null) {
                _tmpStickersCollection_1 = new ArrayList<StickerEntity>();
              }
              StickerPack _item;
              _item = new StickerPack(_stickerEntity,_tmpStickersCollection_1);
              _result.add(_item);
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Blocking version of getLDMyStickerPacks. It returns the isMine packs with their stickers on
   * the calling thread, and an empty list if none match.
   */
  @Override
  public List<StickerPack> getMyStickerPacks() {
    final String _sql = "SELECT * FROM sticker_packs WHERE isMine = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room's guard against calling this blocking read from inside a suspending transaction,
    // checked before the transaction opens.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The copy-allowed cursor supports the two passes below, the key collection and then the
      // result building.
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        final int _cursorIndexOfLocalAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "localAvatar");
        final int _cursorIndexOfIsMine = CursorUtil.getColumnIndexOrThrow(_cursor, "isMine");
        final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteId");
        final int _cursorIndexOfCopyright = CursorUtil.getColumnIndexOrThrow(_cursor, "copyright");
        final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
        final int _cursorIndexOfLinkName = CursorUtil.getColumnIndexOrThrow(_cursor, "linkName");
        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
        final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
        final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
        final int _cursorIndexOfBanner = CursorUtil.getColumnIndexOrThrow(_cursor, "banner");
        final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
        final int _cursorIndexOfCountOfStickers = CursorUtil.getColumnIndexOrThrow(_cursor, "countOfStickers");
        final ArrayMap<String, ArrayList<StickerEntity>> _collectionStickers = new ArrayMap<String, ArrayList<StickerEntity>>();
        while (_cursor.moveToNext()) {
          final String _key;
          _key = _cursor.getString(_cursorIndexOfRemoteId);
          ArrayList<StickerEntity> _tmpStickersCollection = _collectionStickers.get(_key);
          if (_tmpStickersCollection == null) {
            _tmpStickersCollection = new ArrayList<StickerEntity>();
            _collectionStickers.put(_key, _tmpStickersCollection);
          }
        }
        // Rewinds so the result loop sees every row again from the first.
        _cursor.moveToPosition(-1);
        fetchRelationshipStickers(_collectionStickers);
        // Pre-sized to the pack row count; each row produces exactly one StickerPack.
        final List<StickerPack> _result = new ArrayList<StickerPack>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          final StickerPackEntity _stickerEntity;
          final boolean _tmpIsNull;
          _tmpIsNull = _cursor.isNull(_cursorIndexOfLocalAvatar) && _cursor.isNull(_cursorIndexOfIsMine) && _cursor.isNull(_cursorIndexOfRemoteId) && _cursor.isNull(_cursorIndexOfCopyright) && _cursor.isNull(_cursorIndexOfDescription) && _cursor.isNull(_cursorIndexOfLinkName) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfPrice) && _cursor.isNull(_cursorIndexOfAvatar) && _cursor.isNull(_cursorIndexOfBanner) && _cursor.isNull(_cursorIndexOfIcon) && _cursor.isNull(_cursorIndexOfCountOfStickers);
          if (_tmpIsNull) {
            _stickerEntity = null;
          } else {
            final String _tmpRemoteId;
            _tmpRemoteId = _cursor.getString(_cursorIndexOfRemoteId);
            final String _tmpCopyright;
            _tmpCopyright = _cursor.getString(_cursorIndexOfCopyright);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final String _tmpLinkName;
            _tmpLinkName = _cursor.getString(_cursorIndexOfLinkName);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpPrice;
            _tmpPrice = _cursor.getString(_cursorIndexOfPrice);
            final String _tmpAvatar;
            _tmpAvatar = _cursor.getString(_cursorIndexOfAvatar);
            final String _tmpBanner;
            _tmpBanner = _cursor.getString(_cursorIndexOfBanner);
            final String _tmpIcon;
            _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
            final int _tmpCountOfStickers;
            _tmpCountOfStickers = _cursor.getInt(_cursorIndexOfCountOfStickers);
            _stickerEntity = new StickerPackEntity(_tmpRemoteId,_tmpCopyright,_tmpDescription,_tmpLinkName,_tmpName,_tmpPrice,_tmpAvatar,_tmpBanner,_tmpIcon,_tmpCountOfStickers);
            final String _tmpLocalAvatar;
            _tmpLocalAvatar = _cursor.getString(_cursorIndexOfLocalAvatar);
            _stickerEntity.setLocalAvatar(_tmpLocalAvatar);
            final boolean _tmpIsMine;
            _tmpIsMine = _cursor.getInt(_cursorIndexOfIsMine) != 0;
            _stickerEntity.setMine(_tmpIsMine);
          }
          ArrayList<StickerEntity> _tmpStickersCollection_1 = _collectionStickers.get(_cursor.getString(_cursorIndexOfRemoteId));
          if (_tmpStickersCollection_1 == null) {
            _tmpStickersCollection_1 = new ArrayList<StickerEntity>();
          }
          StickerPack _item;
          _item = new StickerPack(_stickerEntity,_tmpStickersCollection_1);
          _result.add(_item);
        }
        // The read transaction is committed before the statement is released in the inner finally
        // and the transaction ended in the outer one.
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        // This statement belongs to this call only, so it is released here, unlike in the LiveData
        // readers.
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the pack with this remoteId together with its stickers, or null when no row matches. A
   * null remoteId matches no row, so null is returned.
   */
  @Override
  public StickerPack getStickerPackByServerId(String remoteId) {
    // If several rows shared a remoteId, all of them would have their keys collected, but only the
    // first becomes the result.
    final String _sql = "SELECT * FROM sticker_packs WHERE remoteId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (remoteId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, remoteId);
    }
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Allows copying so the cursor can be read twice, once for keys and once for the result.
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        final int _cursorIndexOfLocalAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "localAvatar");
        final int _cursorIndexOfIsMine = CursorUtil.getColumnIndexOrThrow(_cursor, "isMine");
        final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteId");
        final int _cursorIndexOfCopyright = CursorUtil.getColumnIndexOrThrow(_cursor, "copyright");
        final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
        final int _cursorIndexOfLinkName = CursorUtil.getColumnIndexOrThrow(_cursor, "linkName");
        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
        final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
        final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
        final int _cursorIndexOfBanner = CursorUtil.getColumnIndexOrThrow(_cursor, "banner");
        final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
        final int _cursorIndexOfCountOfStickers = CursorUtil.getColumnIndexOrThrow(_cursor, "countOfStickers");
        final ArrayMap<String, ArrayList<StickerEntity>> _collectionStickers = new ArrayMap<String, ArrayList<StickerEntity>>();
        // Collects the remoteId keys from the matching rows before the sticker lookup.
        while (_cursor.moveToNext()) {
          final String _key;
          _key = _cursor.getString(_cursorIndexOfRemoteId);
          ArrayList<StickerEntity> _tmpStickersCollection = _collectionStickers.get(_key);
          if (_tmpStickersCollection == null) {
            _tmpStickersCollection = new ArrayList<StickerEntity>();
            _collectionStickers.put(_key, _tmpStickersCollection);
          }
        }
        // Rewinds to before the first row; moveToFirst below would also reposition, but the rewind
        // leaves the cursor in a known state after the key pass.
        _cursor.moveToPosition(-1);
        fetchRelationshipStickers(_collectionStickers);
        final StickerPack _result;
        // Only the first row becomes the result; an empty cursor leads to the null branch.
        if (_cursor.moveToFirst()) {
          final StickerPackEntity _stickerEntity;
          final boolean _tmpIsNull;
          // An all-NULL row yields a StickerPack whose entity is null instead of a null result.
          _tmpIsNull = _cursor.isNull(_cursorIndexOfLocalAvatar) && _cursor.isNull(_cursorIndexOfIsMine) && _cursor.isNull(_cursorIndexOfRemoteId) && _cursor.isNull(_cursorIndexOfCopyright) && _cursor.isNull(_cursorIndexOfDescription) && _cursor.isNull(_cursorIndexOfLinkName) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfPrice) && _cursor.isNull(_cursorIndexOfAvatar) && _cursor.isNull(_cursorIndexOfBanner) && _cursor.isNull(_cursorIndexOfIcon) && _cursor.isNull(_cursorIndexOfCountOfStickers);
          if (_tmpIsNull) {
            _stickerEntity = null;
          } else {
            final String _tmpRemoteId;
            _tmpRemoteId = _cursor.getString(_cursorIndexOfRemoteId);
            final String _tmpCopyright;
            _tmpCopyright = _cursor.getString(_cursorIndexOfCopyright);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final String _tmpLinkName;
            _tmpLinkName = _cursor.getString(_cursorIndexOfLinkName);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpPrice;
            _tmpPrice = _cursor.getString(_cursorIndexOfPrice);
            final String _tmpAvatar;
            _tmpAvatar = _cursor.getString(_cursorIndexOfAvatar);
            final String _tmpBanner;
            _tmpBanner = _cursor.getString(_cursorIndexOfBanner);
            final String _tmpIcon;
            _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
            final int _tmpCountOfStickers;
            _tmpCountOfStickers = _cursor.getInt(_cursorIndexOfCountOfStickers);
            _stickerEntity = new StickerPackEntity(_tmpRemoteId,_tmpCopyright,_tmpDescription,_tmpLinkName,_tmpName,_tmpPrice,_tmpAvatar,_tmpBanner,_tmpIcon,_tmpCountOfStickers);
            final String _tmpLocalAvatar;
            _tmpLocalAvatar = _cursor.getString(_cursorIndexOfLocalAvatar);
            _stickerEntity.setLocalAvatar(_tmpLocalAvatar);
            final boolean _tmpIsMine;
            _tmpIsMine = _cursor.getInt(_cursorIndexOfIsMine) != 0;
            _stickerEntity.setMine(_tmpIsMine);
          }
          // The stickers for this remoteId were already loaded into the map by
          // fetchRelationshipStickers.
          ArrayList<StickerEntity> _tmpStickersCollection_1 = _collectionStickers.get(_cursor.getString(_cursorIndexOfRemoteId));
          if (_tmpStickersCollection_1 == null) {
            _tmpStickersCollection_1 = new ArrayList<StickerEntity>();
          }
          _result = new StickerPack(_stickerEntity,_tmpStickersCollection_1);
        } else {
          // A null return means no pack matched; callers must check for it.
          _result = null;
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the sticker whose remoteId equals id, or null if none. If several match, only the
   * first row is mapped. No transaction is needed because it is a single query.
   */
  @Override
  public StickerEntity getStickerById(String id) {
    final String _sql = "SELECT * FROM stickers WHERE remoteId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (id == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, id);
    }
    __db.assertNotSuspendingTransaction();
    // Plain cursor with no copy allowed, since it is read in one pass.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfEmoji = CursorUtil.getColumnIndexOrThrow(_cursor, "emoji");
      final int _cursorIndexOfOldId = CursorUtil.getColumnIndexOrThrow(_cursor, "oldId");
      final int _cursorIndexOfPngFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "pngFileId");
      final int _cursorIndexOfPngThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "pngThumb");
      final int _cursorIndexOfThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteId");
      final int _cursorIndexOfPackageId = CursorUtil.getColumnIndexOrThrow(_cursor, "packageId");
      final StickerEntity _result;
      // Reads the first row only; an empty result leaves _result null.
      if(_cursor.moveToFirst()) {
        final String _tmpFileId;
        _tmpFileId = _cursor.getString(_cursorIndexOfFileId);
        final String _tmpRemoteId;
        _tmpRemoteId = _cursor.getString(_cursorIndexOfRemoteId);
        final String _tmpPackageId;
        _tmpPackageId = _cursor.getString(_cursorIndexOfPackageId);
        // StickerEntity's constructor takes fileId, remoteId and packageId; the other five fields
        // are filled by the setters below.
        _result = new StickerEntity(_tmpFileId,_tmpRemoteId,_tmpPackageId);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfEmoji);
        // The stored emoji string is turned back into a list by the same Converters instance that
        // produced it at insert time.
        _result.setEmoji(converters.fromString(_tmp));
        final String _tmpOldId;
        _tmpOldId = _cursor.getString(_cursorIndexOfOldId);
        _result.setOldId(_tmpOldId);
        final String _tmpPngFileId;
        _tmpPngFileId = _cursor.getString(_cursorIndexOfPngFileId);
        _result.setPngFileId(_tmpPngFileId);
        final String _tmpPngThumb;
        _tmpPngThumb = _cursor.getString(_cursorIndexOfPngThumb);
        _result.setPngThumb(_tmpPngThumb);
        final String _tmpThumb;
        _tmpThumb = _cursor.getString(_cursorIndexOfThumb);
        _result.setThumb(_tmpThumb);
      } else {
        // No matching sticker gives null, not an empty entity.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Fills each list in _map with the stickers whose packageId equals that list's key, matching
   * pack remoteIds to sticker packageIds. The lists are mutated in place and nothing is returned,
   * so callers read results through the same map.
   */
  private void fetchRelationshipStickers(
      final ArrayMap<String, ArrayList<StickerEntity>> _map) {
    // The key set is the list of pack remoteIds to look up. Each key becomes one bound parameter
    // of the IN clause.
    final Set<String> __mapKeySet = _map.keySet();
    // With no keys there is nothing to look up, and an empty IN () list would not be valid SQL, so
    // it returns early.
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // SQLite limits how many ? parameters one statement may bind. Larger maps are split into
    // chunks of at most RoomDatabase.MAX_BIND_PARAMETER_CNT keys, and each chunk runs this method
    // again.
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      final ArrayMap<String, ArrayList<StickerEntity>> _tmpInnerMap = new ArrayMap<String, ArrayList<StickerEntity>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      // _tmpIndex counts keys in the current chunk and _mapIndex walks the whole map. For example,
      // with a cap of 999 and 2100 keys, the chunks are 999, 999 and 102.
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        // A full chunk runs immediately. The recursive call sees a map at the cap, which is not
        // greater than it, so it goes straight to the query path.
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          fetchRelationshipStickers(_tmpInnerMap);
          // The inner map is reused for the next chunk. Clearing it removes only the references
          // held by the chunk map, while the list objects stay in _map, so the results are kept.
          _tmpInnerMap.clear();
          _tmpIndex = 0;
        }
      }
      // Runs the leftover partial chunk, for example the final 102 keys in the 2100-key case.
      if (_tmpIndex > 0) {
        fetchRelationshipStickers(_tmpInnerMap);
      }
      // All chunks have been handled through recursion; the query below must not run for the
      // oversized map itself.
      return;
    }
    // Builds `... WHERE packageId IN (?,?,...)` with one placeholder per key, for example three
    // keys give (?,?,?).
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `emoji`,`oldId`,`pngFileId`,`pngThumb`,`thumb`,`fileId`,`remoteId`,`packageId` FROM `stickers` WHERE `packageId` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // One bound argument per key and no others. The 0 + form leaves room for fixed arguments, of
    // which there are none here.
    final int _argCount = 0 + _inputSize;
    // This query object is acquired per call and is not released in this method; the cursor is
    // closed in the finally block below.
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binds keys in key-set order, starting at index 1 as SQLite requires.
    for (String _item : __mapKeySet) {
      // A null key is bound as NULL. Under SQL rules `packageId IN (NULL)` matches no row, so a
      // null remoteId never gets stickers.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // Plain single-pass cursor over the matching sticker rows.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // packageId is the column that links a sticker row back to a map key. The lenient
      // getColumnIndex returns -1 instead of throwing when a column is absent.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "packageId");
      // Without the key column no row could be matched to a pack, so the lists are left as they
      // are.
      if (_itemKeyIndex == -1) {
        return;
      }
      // Each of these may be -1; the per-field checks below then leave that field null, or at the
      // value StickerEntity starts with.
      final int _cursorIndexOfEmoji = CursorUtil.getColumnIndex(_cursor, "emoji");
      final int _cursorIndexOfOldId = CursorUtil.getColumnIndex(_cursor, "oldId");
      final int _cursorIndexOfPngFileId = CursorUtil.getColumnIndex(_cursor, "pngFileId");
      final int _cursorIndexOfPngThumb = CursorUtil.getColumnIndex(_cursor, "pngThumb");
      final int _cursorIndexOfThumb = CursorUtil.getColumnIndex(_cursor, "thumb");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndex(_cursor, "fileId");
      final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndex(_cursor, "remoteId");
      final int _cursorIndexOfPackageId = CursorUtil.getColumnIndex(_cursor, "packageId");
      while(_cursor.moveToNext()) {
        final String _tmpKey;
        _tmpKey = _cursor.getString(_itemKeyIndex);
        // Finds the list for the sticker's packageId. With the shared map instance, this is the
        // same list object the callers later attach to their StickerPack.
        final ArrayList<StickerEntity> _tmpRelation = _map.get(_tmpKey);
        // Skips rows whose key is not in this map. In a chunked call, the query binds only this
        // chunk's keys, so every returned row should find its list.
        if (_tmpRelation != null) {
          final StickerEntity _item_1;
          final String _tmpFileId;
          // A missing column becomes a null constructor argument instead of an exception.
          if (_cursorIndexOfFileId == -1) {
            _tmpFileId = null;
          } else {
            _tmpFileId = _cursor.getString(_cursorIndexOfFileId);
          }
          final String _tmpRemoteId;
          if (_cursorIndexOfRemoteId == -1) {
            _tmpRemoteId = null;
          } else {
            _tmpRemoteId = _cursor.getString(_cursorIndexOfRemoteId);
          }
          final String _tmpPackageId;
          if (_cursorIndexOfPackageId == -1) {
            _tmpPackageId = null;
          } else {
            _tmpPackageId = _cursor.getString(_cursorIndexOfPackageId);
          }
          // Built the same way as in getStickerById: fileId, remoteId and packageId in the
          // constructor, and the rest through setters.
          _item_1 = new StickerEntity(_tmpFileId,_tmpRemoteId,_tmpPackageId);
          // The emoji column is converted back to a list only when present.
          if (_cursorIndexOfEmoji != -1) {
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfEmoji);
            _item_1.setEmoji(converters.fromString(_tmp));
          }
          if (_cursorIndexOfOldId != -1) {
            final String _tmpOldId;
            _tmpOldId = _cursor.getString(_cursorIndexOfOldId);
            _item_1.setOldId(_tmpOldId);
          }
          if (_cursorIndexOfPngFileId != -1) {
            final String _tmpPngFileId;
            _tmpPngFileId = _cursor.getString(_cursorIndexOfPngFileId);
            _item_1.setPngFileId(_tmpPngFileId);
          }
          if (_cursorIndexOfPngThumb != -1) {
            final String _tmpPngThumb;
            _tmpPngThumb = _cursor.getString(_cursorIndexOfPngThumb);
            _item_1.setPngThumb(_tmpPngThumb);
          }
          if (_cursorIndexOfThumb != -1) {
            final String _tmpThumb;
            _tmpThumb = _cursor.getString(_cursorIndexOfThumb);
            _item_1.setThumb(_tmpThumb);
          }
          // Appends in cursor order. A pack with no matching stickers keeps the empty list created
          // for it in the caller's first pass.
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      // Closes the cursor on every path, including the early return when packageId is missing.
      _cursor.close();
    }
  }
}
