/*
 * Maps rows of the `files` table to FileEntity objects and back for the FileDAO contract, using
 * Room's runtime helpers over one RoomDatabase. Writes go either through an entity adapter that
 * binds all fourteen columns in a fixed order, or through shared prepared statements that update
 * or delete by msgId, ownerFileId or chatWith, and each write commits only after
 * setTransactionSuccessful. Reads bind their arguments into a pooled RoomSQLiteQuery, walk a
 * cursor, and rebuild each FileEntity by looking columns up by name, turning stored 0/1 integers
 * back into booleans. Each blocking method first asserts it is not running in a context inherited
 * from a suspending transaction. Methods that take a Continuation hand their work to
 * CoroutinesRoom or withTransaction, and the LiveData query reruns whenever the files table
 * changes.
 */
package me.lordedex.core_utils.data.models.db.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

import me.lordedex.core_utils.data.models.db.message.FileEntity;

/**
 * State lives only in final fields set by the constructor; per-call data sits in statements that
 * each method acquires and releases itself.
 */
public final class FileDAO_Impl extends FileDAO {
  /**
   * The database that every adapter and statement is bound to; it supplies transactions, pooled
   * connections and the invalidation tracker behind the LiveData query.
   */
  private final RoomDatabase __db;

  /**
   * Uses INSERT OR IGNORE, so a row that would break a uniqueness constraint is skipped without
   * error rather than overwriting the stored row or throwing.
   */
  private final EntityInsertionAdapter<FileEntity> __insertionAdapterOfFileEntity;

  /**
   * Used only by updateReplace; its statement resolves constraint conflicts with OR REPLACE.
   */
  private final EntityDeletionOrUpdateAdapter<FileEntity> __updateAdapterOfFileEntity;

  /**
   * Each SharedSQLiteStatement below wraps one fixed SQL string and lends out a reusable compiled
   * statement; a caller that acquires one must release it, or every later acquire compiles a fresh
   * copy.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateFile;

  private final SharedSQLiteStatement __preparedStmtOfUpdateFileLocalPath;

  private final SharedSQLiteStatement __preparedStmtOfUpdateFileRemotePath;

  private final SharedSQLiteStatement __preparedStmtOfDeleteFileByMsgId;

  private final SharedSQLiteStatement __preparedStmtOfUpdateFileId;

  private final SharedSQLiteStatement __preparedStmtOfRemoveFilesByOwnerId;

  private final SharedSQLiteStatement __preparedStmtOfUpdateFileEntity;

  private final SharedSQLiteStatement __preparedStmtOfRemoveFilesByChatWith;

  /**
   * Builds the two adapters and eight shared statements up front; none of them touches the
   * database here, because each compiles its SQL only when first acquired.
   */
  public FileDAO_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFileEntity = new EntityInsertionAdapter<FileEntity>(__db) {
      @Override
      public String createQuery() {
        // The column order here sets the placeholder indexes 1 to 14 that bind() fills; adding or
        // moving a column means renumbering every bind call below to match.
        return "INSERT OR IGNORE INTO `files` (`fileId`,`fileType`,`fileName`,`fileSize`,`msgId`,`ownerFileId`,`fileRemotePath`,`fileLocalPath`,`previewBase64`,`isDownloaded`,`chatWith`,`msgType`,`tsCreation`,`canBeRemoved`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final FileEntity value) {
        // Nullable String fields bind SQL NULL instead of passing null to bindString; the
        // primitive fields (size, message type, timestamp and the two flags) need no null branch.
        if (value.getFileId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getFileId());
        }
        if (value.getFileType() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFileType());
        }
        if (value.getFileName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFileName());
        }
        stmt.bindLong(4, value.getFileSize());
        if (value.getMsgId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getMsgId());
        }
        if (value.getOwnerFileId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getOwnerFileId());
        }
        if (value.getFileRemotePath() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getFileRemotePath());
        }
        if (value.getFileLocalPath() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getFileLocalPath());
        }
        if (value.getPreviewBase64() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getPreviewBase64());
        }
        // SQLite has no boolean type, so flags are stored as 1 or 0; the readers below turn any
        // non-zero value back into true.
        final int _tmp = value.isDownloaded() ? 1 : 0;
        stmt.bindLong(10, _tmp);
        if (value.getChatWith() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getChatWith());
        }
        stmt.bindLong(12, value.getMsgType());
        stmt.bindLong(13, value.getTsCreation());
        final int _tmp_1 = value.getCanBeRemoved() ? 1 : 0;
        // canBeRemoved fills the last placeholder; an entity with canBeRemoved true and
        // isDownloaded false is bound as index 14 = 1 and index 10 = 0.
        stmt.bindLong(14, _tmp_1);
      }
    };
    this.__updateAdapterOfFileEntity = new EntityDeletionOrUpdateAdapter<FileEntity>(__db) {
      @Override
      public String createQuery() {
        // The WHERE clause matches on the entity's own fileId and msgId, and SET writes those same
        // values back, so this statement can change every column except those two; an entity whose
        // pair matches no row updates nothing.
        return "UPDATE OR REPLACE `files` SET `fileId` = ?,`fileType` = ?,`fileName` = ?,`fileSize` = ?,`msgId` = ?,`ownerFileId` = ?,`fileRemotePath` = ?,`fileLocalPath` = ?,`previewBase64` = ?,`isDownloaded` = ?,`chatWith` = ?,`msgType` = ?,`tsCreation` = ?,`canBeRemoved` = ? WHERE `fileId` = ? AND `msgId` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final FileEntity value) {
        // Indexes 1 to 14 repeat the insert binding exactly; only 15 and 16 are added for the
        // WHERE clause.
        if (value.getFileId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getFileId());
        }
        if (value.getFileType() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFileType());
        }
        if (value.getFileName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFileName());
        }
        stmt.bindLong(4, value.getFileSize());
        if (value.getMsgId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getMsgId());
        }
        if (value.getOwnerFileId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getOwnerFileId());
        }
        if (value.getFileRemotePath() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getFileRemotePath());
        }
        if (value.getFileLocalPath() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getFileLocalPath());
        }
        if (value.getPreviewBase64() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getPreviewBase64());
        }
        final int _tmp = value.isDownloaded() ? 1 : 0;
        stmt.bindLong(10, _tmp);
        if (value.getChatWith() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getChatWith());
        }
        stmt.bindLong(12, value.getMsgType());
        stmt.bindLong(13, value.getTsCreation());
        final int _tmp_1 = value.getCanBeRemoved() ? 1 : 0;
        stmt.bindLong(14, _tmp_1);
        // Indexes 15 and 16 reuse the fileId and msgId already bound at 1 and 5; if either is
        // null, the comparison with NULL is never true in SQL, so no row is updated.
        if (value.getFileId() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getFileId());
        }
        if (value.getMsgId() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getMsgId());
        }
      }
    };
    this.__preparedStmtOfUpdateFile = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Keyed only on msgId, this rewrites every row that shares the message id, not one file;
        // updateFile binds in this string's order: local path, remote path, file id, flag, size,
        // then msgId.
        final String _query = "UPDATE files SET fileLocalPath = ?, fileRemotePath = ?,fileId = ?, isDownloaded = ?, fileSize = ? WHERE msgId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateFileLocalPath = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The caller supplies isDownloaded here, unlike the ownerFileId-based update further down,
        // which forces it to 1.
        final String _query = "UPDATE files SET fileLocalPath = ?, isDownloaded = ? WHERE msgId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateFileRemotePath = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE files SET fileRemotePath = ? WHERE msgId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteFileByMsgId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes all rows for the message, however many file rows it has.
        final String _query = "DELETE FROM files WHERE msgId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateFileId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Sets the same fileId on every row carrying the msgId.
        final String _query = "UPDATE files SET fileId = ? WHERE msgId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfRemoveFilesByOwnerId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row whose ownerFileId equals the bound value.
        final String _query = "DELETE FROM files WHERE ownerFileId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateFileEntity = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only four placeholders, because isDownloaded is the literal 1; localPath, fileId,
        // ownerFileId and msgId take indexes 1 to 4 in that order, and a row must match both
        // ownerFileId and msgId.
        final String _query = "UPDATE files SET isDownloaded = 1, fileLocalPath = ?, fileId = ? WHERE ownerFileId = ? AND msgId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfRemoveFilesByChatWith = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Same shape as the ownerFileId delete, but keyed on the chatWith column.
        final String _query = "DELETE FROM files WHERE chatWith = ?";
        return _query;
      }
    };
  }

  @Override
  public void deleteFileByMsgId(final String msgId) {
    // Fails fast when called from a coroutine context carried over from a suspending transaction
    // while not inside that transaction, so the blocking write cannot run on a separate connection
    // outside the transaction it appears to belong to.
    __db.assertNotSuspendingTransaction();
    // The statement is acquired and bound before the transaction begins; the release sits in
    // finally so a failed delete still hands it back for reuse.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteFileByMsgId.acquire();
    // A null msgId binds NULL, and msgId = NULL is never true in SQL, so the call deletes nothing;
    // it does not remove rows whose msgId is null.
    if (msgId == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, msgId);
    }
    // endTransaction commits only if setTransactionSuccessful ran first; an exception from
    // executeUpdateDelete skips that call, so the delete is rolled back and the table stays as it
    // was.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteFileByMsgId.release(_stmt);
    }
  }

  @Override
  public int getCountByFileType(final String fileType) {
    final String _sql = "SELECT COUNT(*) FROM files WHERE fileType = ?";
    // acquire hands out a pooled query object sized for one argument; the release in finally
    // returns it to the pool, so it must not be used after this method returns.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (fileType == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, fileType);
    }
    __db.assertNotSuspendingTransaction();
    // false skips copying the cursor into memory, and null means no cancellation signal is passed.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) always yields one row, even for an empty table, so the 0 fallback only guards
      // against a cursor with no rows at all.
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

  @Override
  public List<FileEntity> getFileEntitiesByFileType(final String fileType) {
    final String _sql = "SELECT * FROM files WHERE fileType = ? ORDER BY tsCreation ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (fileType == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, fileType);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name, so the order of SELECT * does not matter, but a missing column
      // throws IllegalArgumentException before any row is read.
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "fileType");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "msgId");
      final int _cursorIndexOfOwnerFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "ownerFileId");
      final int _cursorIndexOfFileRemotePath = CursorUtil.getColumnIndexOrThrow(_cursor, "fileRemotePath");
      final int _cursorIndexOfFileLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "fileLocalPath");
      final int _cursorIndexOfPreviewBase64 = CursorUtil.getColumnIndexOrThrow(_cursor, "previewBase64");
      final int _cursorIndexOfIsDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isDownloaded");
      final int _cursorIndexOfChatWith = CursorUtil.getColumnIndexOrThrow(_cursor, "chatWith");
      final int _cursorIndexOfMsgType = CursorUtil.getColumnIndexOrThrow(_cursor, "msgType");
      final int _cursorIndexOfTsCreation = CursorUtil.getColumnIndexOrThrow(_cursor, "tsCreation");
      final int _cursorIndexOfCanBeRemoved = CursorUtil.getColumnIndexOrThrow(_cursor, "canBeRemoved");
      // getCount sizes the list to the exact row count, so it does not grow while being filled.
      final List<FileEntity> _result = new ArrayList<FileEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final FileEntity _item;
        final String _tmpFileId;
        // Values are read into locals and passed to the fourteen-argument constructor in its
        // declared order; swapping two same-typed arguments, such as the path strings, would
        // compile and silently mix up fields.
        _tmpFileId = _cursor.getString(_cursorIndexOfFileId);
        final String _tmpFileType;
        _tmpFileType = _cursor.getString(_cursorIndexOfFileType);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        final String _tmpMsgId;
        _tmpMsgId = _cursor.getString(_cursorIndexOfMsgId);
        final String _tmpOwnerFileId;
        _tmpOwnerFileId = _cursor.getString(_cursorIndexOfOwnerFileId);
        final String _tmpFileRemotePath;
        _tmpFileRemotePath = _cursor.getString(_cursorIndexOfFileRemotePath);
        final String _tmpFileLocalPath;
        _tmpFileLocalPath = _cursor.getString(_cursorIndexOfFileLocalPath);
        final String _tmpPreviewBase64;
        _tmpPreviewBase64 = _cursor.getString(_cursorIndexOfPreviewBase64);
        final boolean _tmpIsDownloaded;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDownloaded);
        // Any non-zero integer reads as true: a stored 1 gives isDownloaded true, and 0 gives
        // false.
        _tmpIsDownloaded = _tmp != 0;
        final String _tmpChatWith;
        _tmpChatWith = _cursor.getString(_cursorIndexOfChatWith);
        final int _tmpMsgType;
        _tmpMsgType = _cursor.getInt(_cursorIndexOfMsgType);
        final long _tmpTsCreation;
        _tmpTsCreation = _cursor.getLong(_cursorIndexOfTsCreation);
        final boolean _tmpCanBeRemoved;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfCanBeRemoved);
        _tmpCanBeRemoved = _tmp_1 != 0;
        _item = new FileEntity(_tmpFileId,_tmpFileType,_tmpFileName,_tmpFileSize,_tmpMsgId,_tmpOwnerFileId,_tmpFileRemotePath,_tmpFileLocalPath,_tmpPreviewBase64,_tmpIsDownloaded,_tmpChatWith,_tmpMsgType,_tmpTsCreation,_tmpCanBeRemoved);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public FileEntity getFileEntity(final String msgId, final String fileId) {
    // LIMIT 1 keeps the first row SQLite returns; with duplicate (msgId, fileId) rows, which one
    // comes back is not fixed, because there is no ORDER BY.
    final String _sql = "SELECT * FROM files WHERE msgId = ? AND fileId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    if (msgId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, msgId);
    }
    if (fileId == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, fileId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "fileType");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "msgId");
      final int _cursorIndexOfOwnerFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "ownerFileId");
      final int _cursorIndexOfFileRemotePath = CursorUtil.getColumnIndexOrThrow(_cursor, "fileRemotePath");
      final int _cursorIndexOfFileLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "fileLocalPath");
      final int _cursorIndexOfPreviewBase64 = CursorUtil.getColumnIndexOrThrow(_cursor, "previewBase64");
      final int _cursorIndexOfIsDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isDownloaded");
      final int _cursorIndexOfChatWith = CursorUtil.getColumnIndexOrThrow(_cursor, "chatWith");
      final int _cursorIndexOfMsgType = CursorUtil.getColumnIndexOrThrow(_cursor, "msgType");
      final int _cursorIndexOfTsCreation = CursorUtil.getColumnIndexOrThrow(_cursor, "tsCreation");
      final int _cursorIndexOfCanBeRemoved = CursorUtil.getColumnIndexOrThrow(_cursor, "canBeRemoved");
      final FileEntity _result;
      // moveToFirst returns false on an empty result, which leads to the null return below.
      if (_cursor.moveToFirst()) {
        final String _tmpFileId;
        _tmpFileId = _cursor.getString(_cursorIndexOfFileId);
        final String _tmpFileType;
        _tmpFileType = _cursor.getString(_cursorIndexOfFileType);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        final String _tmpMsgId;
        _tmpMsgId = _cursor.getString(_cursorIndexOfMsgId);
        final String _tmpOwnerFileId;
        _tmpOwnerFileId = _cursor.getString(_cursorIndexOfOwnerFileId);
        final String _tmpFileRemotePath;
        _tmpFileRemotePath = _cursor.getString(_cursorIndexOfFileRemotePath);
        final String _tmpFileLocalPath;
        _tmpFileLocalPath = _cursor.getString(_cursorIndexOfFileLocalPath);
        final String _tmpPreviewBase64;
        _tmpPreviewBase64 = _cursor.getString(_cursorIndexOfPreviewBase64);
        final boolean _tmpIsDownloaded;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDownloaded);
        _tmpIsDownloaded = _tmp != 0;
        final String _tmpChatWith;
        _tmpChatWith = _cursor.getString(_cursorIndexOfChatWith);
        final int _tmpMsgType;
        _tmpMsgType = _cursor.getInt(_cursorIndexOfMsgType);
        final long _tmpTsCreation;
        _tmpTsCreation = _cursor.getLong(_cursorIndexOfTsCreation);
        final boolean _tmpCanBeRemoved;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfCanBeRemoved);
        _tmpCanBeRemoved = _tmp_1 != 0;
        _result = new FileEntity(_tmpFileId,_tmpFileType,_tmpFileName,_tmpFileSize,_tmpMsgId,_tmpOwnerFileId,_tmpFileRemotePath,_tmpFileLocalPath,_tmpPreviewBase64,_tmpIsDownloaded,_tmpChatWith,_tmpMsgType,_tmpTsCreation,_tmpCanBeRemoved);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public FileEntity getFileEntityByMsgId(final String msgId) {
    final String _sql = "SELECT * FROM files WHERE msgId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (msgId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, msgId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "fileType");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "msgId");
      final int _cursorIndexOfOwnerFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "ownerFileId");
      final int _cursorIndexOfFileRemotePath = CursorUtil.getColumnIndexOrThrow(_cursor, "fileRemotePath");
      final int _cursorIndexOfFileLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "fileLocalPath");
      final int _cursorIndexOfPreviewBase64 = CursorUtil.getColumnIndexOrThrow(_cursor, "previewBase64");
      final int _cursorIndexOfIsDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isDownloaded");
      final int _cursorIndexOfChatWith = CursorUtil.getColumnIndexOrThrow(_cursor, "chatWith");
      final int _cursorIndexOfMsgType = CursorUtil.getColumnIndexOrThrow(_cursor, "msgType");
      final int _cursorIndexOfTsCreation = CursorUtil.getColumnIndexOrThrow(_cursor, "tsCreation");
      final int _cursorIndexOfCanBeRemoved = CursorUtil.getColumnIndexOrThrow(_cursor, "canBeRemoved");
      final FileEntity _result;
      if (_cursor.moveToFirst()) {
        final String _tmpFileId;
        _tmpFileId = _cursor.getString(_cursorIndexOfFileId);
        final String _tmpFileType;
        _tmpFileType = _cursor.getString(_cursorIndexOfFileType);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        final String _tmpMsgId;
        _tmpMsgId = _cursor.getString(_cursorIndexOfMsgId);
        final String _tmpOwnerFileId;
        _tmpOwnerFileId = _cursor.getString(_cursorIndexOfOwnerFileId);
        final String _tmpFileRemotePath;
        _tmpFileRemotePath = _cursor.getString(_cursorIndexOfFileRemotePath);
        final String _tmpFileLocalPath;
        _tmpFileLocalPath = _cursor.getString(_cursorIndexOfFileLocalPath);
        final String _tmpPreviewBase64;
        _tmpPreviewBase64 = _cursor.getString(_cursorIndexOfPreviewBase64);
        final boolean _tmpIsDownloaded;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDownloaded);
        _tmpIsDownloaded = _tmp != 0;
        final String _tmpChatWith;
        _tmpChatWith = _cursor.getString(_cursorIndexOfChatWith);
        final int _tmpMsgType;
        _tmpMsgType = _cursor.getInt(_cursorIndexOfMsgType);
        final long _tmpTsCreation;
        _tmpTsCreation = _cursor.getLong(_cursorIndexOfTsCreation);
        final boolean _tmpCanBeRemoved;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfCanBeRemoved);
        _tmpCanBeRemoved = _tmp_1 != 0;
        _result = new FileEntity(_tmpFileId,_tmpFileType,_tmpFileName,_tmpFileSize,_tmpMsgId,_tmpOwnerFileId,_tmpFileRemotePath,_tmpFileLocalPath,_tmpPreviewBase64,_tmpIsDownloaded,_tmpChatWith,_tmpMsgType,_tmpTsCreation,_tmpCanBeRemoved);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getFilesCountByLink(final String remotePath) {
    final String _sql = "SELECT COUNT(*) FROM files WHERE fileRemotePath = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (remotePath == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, remotePath);
    }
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

  @Override
  public LiveData<List<FileEntity>> getLDFileEntitiesByFileType(final String fileType) {
    final String _sql = "SELECT * FROM files WHERE fileType = ? ORDER BY tsCreation ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (fileType == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, fileType);
    }
    // Naming files as the only observed table means writes to other tables never trigger a reload;
    // false runs each refresh outside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[] {"files"}, false, new Callable<List<FileEntity>>() {
      @Override
      public List<FileEntity> call() throws Exception {
        // Runs on Room's background executor each time the LiveData refreshes, not on the thread
        // that called the method.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
          final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "fileType");
          final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
          final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
          final int _cursorIndexOfMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "msgId");
          final int _cursorIndexOfOwnerFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "ownerFileId");
          final int _cursorIndexOfFileRemotePath = CursorUtil.getColumnIndexOrThrow(_cursor, "fileRemotePath");
          final int _cursorIndexOfFileLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "fileLocalPath");
          final int _cursorIndexOfPreviewBase64 = CursorUtil.getColumnIndexOrThrow(_cursor, "previewBase64");
          final int _cursorIndexOfIsDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isDownloaded");
          final int _cursorIndexOfChatWith = CursorUtil.getColumnIndexOrThrow(_cursor, "chatWith");
          final int _cursorIndexOfMsgType = CursorUtil.getColumnIndexOrThrow(_cursor, "msgType");
          final int _cursorIndexOfTsCreation = CursorUtil.getColumnIndexOrThrow(_cursor, "tsCreation");
          final int _cursorIndexOfCanBeRemoved = CursorUtil.getColumnIndexOrThrow(_cursor, "canBeRemoved");
          final List<FileEntity> _result = new ArrayList<FileEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final FileEntity _item;
            final String _tmpFileId;
            _tmpFileId = _cursor.getString(_cursorIndexOfFileId);
            final String _tmpFileType;
            _tmpFileType = _cursor.getString(_cursorIndexOfFileType);
            final String _tmpFileName;
            _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
            final long _tmpFileSize;
            _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
            final String _tmpMsgId;
            _tmpMsgId = _cursor.getString(_cursorIndexOfMsgId);
            final String _tmpOwnerFileId;
            _tmpOwnerFileId = _cursor.getString(_cursorIndexOfOwnerFileId);
            final String _tmpFileRemotePath;
            _tmpFileRemotePath = _cursor.getString(_cursorIndexOfFileRemotePath);
            final String _tmpFileLocalPath;
            _tmpFileLocalPath = _cursor.getString(_cursorIndexOfFileLocalPath);
            final String _tmpPreviewBase64;
            _tmpPreviewBase64 = _cursor.getString(_cursorIndexOfPreviewBase64);
            final boolean _tmpIsDownloaded;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsDownloaded);
            _tmpIsDownloaded = _tmp != 0;
            final String _tmpChatWith;
            _tmpChatWith = _cursor.getString(_cursorIndexOfChatWith);
            final int _tmpMsgType;
            _tmpMsgType = _cursor.getInt(_cursorIndexOfMsgType);
            final long _tmpTsCreation;
            _tmpTsCreation = _cursor.getLong(_cursorIndexOfTsCreation);
            final boolean _tmpCanBeRemoved;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfCanBeRemoved);
            _tmpCanBeRemoved = _tmp_1 != 0;
            _item = new FileEntity(_tmpFileId,_tmpFileType,_tmpFileName,_tmpFileSize,_tmpMsgId,_tmpOwnerFileId,_tmpFileRemotePath,_tmpFileLocalPath,_tmpPreviewBase64,_tmpIsDownloaded,_tmpChatWith,_tmpMsgType,_tmpTsCreation,_tmpCanBeRemoved);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed after each run; the statement must survive for the next
          // refresh.
          _cursor.close();
        }
      }

      // The query is reused on every invalidation, so it is released only when the callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public int getRecordsCountByMsgAndFile(final String fileId, final String msgId) {
    final String _sql = "SELECT COUNT(*) FROM files WHERE fileId = ? AND msgId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    if (fileId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, fileId);
    }
    if (msgId == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, msgId);
    }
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

  @Override
  public Object insertFiles(final List<FileEntity> files, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Every entity goes through the same INSERT OR IGNORE statement, so duplicates, within
          // the list or against stored rows, are skipped without error; an exception on any row
          // rolls back the whole batch.
          __insertionAdapterOfFileEntity.insert(files);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public long insertIgnore(final FileEntity file) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfFileEntity.insertAndReturnId(file);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void removeFilesByChatWith(final String chatWith) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveFilesByChatWith.acquire();
    if (chatWith == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, chatWith);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemoveFilesByChatWith.release(_stmt);
    }
  }

  @Override
  public void removeFilesByOwnerId(final String fileOwnerId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveFilesByOwnerId.acquire();
    if (fileOwnerId == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, fileOwnerId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemoveFilesByOwnerId.release(_stmt);
    }
  }

  @Override
  public Object updateFile(final String msgId, final String localPath, final String remotePath,
      final String fileId, final boolean isDownloaded, final long size,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFile.acquire();
        if (localPath == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindString(1, localPath);
        }
        if (remotePath == null) {
          _stmt.bindNull(2);
        } else {
          _stmt.bindString(2, remotePath);
        }
        if (fileId == null) {
          _stmt.bindNull(3);
        } else {
          _stmt.bindString(3, fileId);
        }
        // true is stored as 1 in isDownloaded; size goes into fileSize unchanged.
        final int _tmp = isDownloaded ? 1 : 0;
        _stmt.bindLong(4, _tmp);
        _stmt.bindLong(5, size);
        if (msgId == null) {
          _stmt.bindNull(6);
        } else {
          _stmt.bindString(6, msgId);
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfUpdateFile.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public void updateFileEntity(final String ownerFileId, final String msgId,
      final String fileId, final String localPath) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFileEntity.acquire();
    if (localPath == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, localPath);
    }
    if (fileId == null) {
      _stmt.bindNull(2);
    } else {
      _stmt.bindString(2, fileId);
    }
    if (ownerFileId == null) {
      _stmt.bindNull(3);
    } else {
      _stmt.bindString(3, ownerFileId);
    }
    if (msgId == null) {
      _stmt.bindNull(4);
    } else {
      _stmt.bindString(4, msgId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateFileEntity.release(_stmt);
    }
  }

  @Override
  public int updateFileId(final String msgId, final String fid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFileId.acquire();
    if (fid == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, fid);
    }
    if (msgId == null) {
      _stmt.bindNull(2);
    } else {
      _stmt.bindString(2, msgId);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateFileId.release(_stmt);
    }
  }

  @Override
  public void updateFileLocalPath(final String msgId, final String localPath,
      final boolean isDownloaded) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFileLocalPath.acquire();
    if (localPath == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, localPath);
    }
    final int _tmp = isDownloaded ? 1 : 0;
    _stmt.bindLong(2, _tmp);
    if (msgId == null) {
      _stmt.bindNull(3);
    } else {
      _stmt.bindString(3, msgId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateFileLocalPath.release(_stmt);
    }
  }

  @Override
  public Object updateFileRemotePath(final String msgId, final String remotePath,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFileRemotePath.acquire();
        if (remotePath == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindString(1, remotePath);
        }
        if (msgId == null) {
          _stmt.bindNull(2);
        } else {
          _stmt.bindString(2, msgId);
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfUpdateFileRemotePath.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public int updateReplace(final FileEntity file) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      // handle binds the entity, runs executeUpdateDelete and returns its changed-row count, which
      // is added to _total; with one entity, the total is just that count.
      _total +=__updateAdapterOfFileEntity.handle(file);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  // Runs the inherited implementation inside a database transaction.
  @Override
  public Object upsertFileEntities(final List<FileEntity> files,
      final Continuation<? super Unit> continuation) {
    // withTransaction suspends until a transaction is open on Room's transaction dispatcher;
    // suspending DAO calls made by the inherited body on this coroutine join the same transaction.
    return RoomDatabaseKt.withTransaction(__db, new Function1<Continuation<? super Unit>, Object>() {
      @Override
      public Object invoke(Continuation<? super Unit> c) {
        // FileDAO_Impl.super reaches FileDAO's own body rather than this override, which would
        // otherwise call itself without end; if that body throws, withTransaction rolls back every
        // write it made.
        return FileDAO_Impl.super.upsertFileEntities(files, c);
      }
    }, continuation);
  }
}
