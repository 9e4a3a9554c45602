/*
 * Implements SyncDAO over two Room tables: sync_events, holding a state and timestamp per integer
 * type, and last_sync_data, holding a source id, message id and sync time per SyncType. Writes go
 * through insertion adapters and shared update statements built once in the constructor, each
 * wrapped in a transaction. Reads bind their arguments into pooled RoomSQLiteQuery objects and map
 * the first cursor row to an entity, or to null when nothing matches. Blocking methods run on the
 * calling thread, suspend methods hand a Callable to CoroutinesRoom, and getLDSyncEventsByType
 * returns LiveData that requeries when sync_events changes. The update methods only change rows
 * that insert has already created.
 */
package me.lordedex.core_utils.data.models.db.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import me.lordedex.core_utils.data.models.db.Converters;
import me.lordedex.core_utils.data.models.db.sync.LastSyncData;
import me.lordedex.core_utils.data.models.db.sync.SyncEventEntity;
import me.lordedex.core_utils.data.models.db.sync.SyncType;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SyncDAO_Impl extends SyncDAO {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<SyncEventEntity> __insertionAdapterOfSyncEventEntity;

  // Converts SyncType to the integer stored in the type column of last_sync_data and back.
  // sync_events stores its type as a plain int and does not use it.
  private final Converters __converters = new Converters();

  private final EntityInsertionAdapter<LastSyncData> __insertionAdapterOfLastSyncData;

  // Each shared statement is reused across calls. acquire and release must be paired, which the
  // update methods do in their finally blocks.
  private final SharedSQLiteStatement __preparedStmtOfSetSyncResult;

  private final SharedSQLiteStatement __preparedStmtOfSetSyncing;

  private final SharedSQLiteStatement __preparedStmtOfSetSyncTSByType;

  public SyncDAO_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSyncEventEntity = new EntityInsertionAdapter<SyncEventEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // A new row that clashes on a unique or primary key is skipped, so insert() keeps an
        // existing event as it is.
        return "INSERT OR IGNORE INTO `sync_events` (`type`,`state`,`timestamp`) VALUES (?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement stmt,
          @NonNull final SyncEventEntity value) {
        // Parameter order follows the column list in createQuery: type, state, timestamp.
        stmt.bindLong(1, value.getType());
        stmt.bindLong(2, value.getState());
        stmt.bindLong(3, value.getTimestamp());
      }
    };
    this.__insertionAdapterOfLastSyncData = new EntityInsertionAdapter<LastSyncData>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // REPLACE deletes any row that clashes on a unique or primary key and writes the new one,
        // so upsertLastSyncData overwrites instead of failing.
        return "INSERT OR REPLACE INTO `last_sync_data` (`type`,`source_id`,`message_id`,`sync_ts`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement stmt,
          @NonNull final LastSyncData value) {
        stmt.bindLong(1, __converters.fromSyncType(value.getType()));
        // Null ids are bound as SQL NULL, which getLastSyncData can still match through IS.
        if (value.getSourceId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSourceId());
        }
        if (value.getMessageId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMessageId());
        }
        stmt.bindLong(4, value.getSyncTs());
      }
    };
    // Sets both state and timestamp on every row of a type. A type with no row still has none
    // afterwards, because UPDATE inserts nothing.
    this.__preparedStmtOfSetSyncResult = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE sync_events SET state = ?, timestamp = ? WHERE type = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetSyncing = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Unlike setSyncResult, this changes only the state. Each method keeps its own shared
        // statement, so both can be acquired at once without waiting on each other.
        final String _query = "UPDATE sync_events SET state = ? WHERE type = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetSyncTSByType = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE sync_events SET timestamp = ? WHERE type = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final SyncEventEntity events) {
    // Checks that no suspending transaction is open, since this blocking method begins its own
    // transaction on the calling thread.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The insert runs inside an explicit transaction, so endTransaction rolls it back if the
      // adapter throws before setTransactionSuccessful.
      __insertionAdapterOfSyncEventEntity.insert(events);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Object upsertLastSyncData(final LastSyncData item, final Continuation<? super Unit> $completion) {
    // The true flag asks CoroutinesRoom to run the Callable inside a transaction. The returned
    // Object is either the Unit result or the coroutine suspension marker, as with any suspend
    // function called from Java.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfLastSyncData.insert(item);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public LiveData<SyncEventEntity> getLDSyncEventsByType(final int type) {
    final String _sql = "SELECT * FROM sync_events WHERE type = ?";
    // Acquires a pooled query sized for one bound argument.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, type);
    // The LiveData reruns the Callable whenever sync_events is invalidated while it is observed.
    // The false flag means each rerun is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"sync_events"}, false, new Callable<SyncEventEntity>() {
      @Override
      @Nullable
      public SyncEventEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final SyncEventEntity _result;
          // The query has no LIMIT, so only the first matching row is mapped. With no match the
          // result is null, and observers see null until a row for the type exists.
          if(_cursor.moveToFirst()) {
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            final int _tmpState;
            _tmpState = _cursor.getInt(_cursorIndexOfState);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            _result = new SyncEventEntity(_tmpType,_tmpState,_tmpTimestamp);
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
        // The statement is released only when the Callable is garbage collected, because every
        // LiveData refresh reuses the same bound query.
        _statement.release();
      }
    });
  }

  @Override
  public Object getLastSyncData(final SyncType type, final String sourceId,
      final Continuation<? super LastSyncData> $completion) {
    final String _sql = "SELECT * FROM last_sync_data WHERE type = ? and source_id IS ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // The type is stored as the converter's integer, so it must pass through the same Converters
    // instance that upsert uses.
    _statement.bindLong(_argIndex, __converters.fromSyncType(type));
    _argIndex = 2;
    // With IS, a null sourceId matches rows stored with a NULL source_id.
    if (sourceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sourceId);
    }
    return CoroutinesRoom.execute(__db, false, new Callable<LastSyncData>() {
      @Override
      @Nullable
      public LastSyncData call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfSourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "source_id");
          final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_id");
          final int _cursorIndexOfSyncTs = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_ts");
          final LastSyncData _result;
          // Text columns are checked with isNull before reading, so stored NULL ids come back as
          // null strings. Only the first row is mapped, even if several match.
          if(_cursor.moveToFirst()) {
            final SyncType _tmpType;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfType);
            _tmpType = __converters.toSyncType(_tmp);
            final String _tmpSourceId;
            if (_cursor.isNull(_cursorIndexOfSourceId)) {
              _tmpSourceId = null;
            } else {
              _tmpSourceId = _cursor.getString(_cursorIndexOfSourceId);
            }
            final String _tmpMessageId;
            if (_cursor.isNull(_cursorIndexOfMessageId)) {
              _tmpMessageId = null;
            } else {
              _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
            }
            final long _tmpSyncTs;
            _tmpSyncTs = _cursor.getLong(_cursorIndexOfSyncTs);
            _result = new LastSyncData(_tmpType,_tmpSourceId,_tmpMessageId,_tmpSyncTs);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // The query is released after a single run, since CoroutinesRoom executes this Callable
          // once.
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public void setSyncResult(final int type, final int newState, final long timestamp) {
    __db.assertNotSuspendingTransaction();
    // Binding order matches the placeholders: state, then timestamp, then type. For example,
    // setSyncResult(3, 2, 1000) runs UPDATE sync_events SET state = 2, timestamp = 1000 WHERE type
    // = 3.
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetSyncResult.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, newState);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, timestamp);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, type);
    __db.beginTransaction();
    try {
      // The affected row count is discarded, so zero matching rows is not treated as an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Releasing after endTransaction returns the statement to its shared slot even if the update
      // throws.
      __preparedStmtOfSetSyncResult.release(_stmt);
    }
  }

  @Override
  public void setSyncing(final int type, final int newState, final long timestamp) {
    // Same transaction and release pattern as setSyncResult, but the query writes only the state
    // column.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetSyncing.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, newState);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, type);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetSyncing.release(_stmt);
    }
  }

  @Override
  public void setSyncTSByType(final int type, final long timestamp) {
    __db.assertNotSuspendingTransaction();
    // The timestamp binds first and the type second, matching the query's placeholders. The state
    // column is left as it is.
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetSyncTSByType.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, timestamp);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, type);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetSyncTSByType.release(_stmt);
    }
  }

  @Override
  public Object getSyncEventByType(final int type,
      final Continuation<? super SyncEventEntity> $completion) {
    // LIMIT 1 stops the query at the first row for the type. null is returned when no row exists.
    final String _sql = "SELECT * FROM sync_events WHERE type = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, type);
    // The false flag runs this read without a transaction.
    return CoroutinesRoom.execute(__db, false, new Callable<SyncEventEntity>() {
      @Override
      @Nullable
      public SyncEventEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // SELECT * is mapped by column name. A missing column throws instead of reading the
          // wrong index.
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final SyncEventEntity _result;
          if(_cursor.moveToFirst()) {
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            final int _tmpState;
            _tmpState = _cursor.getInt(_cursorIndexOfState);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            _result = new SyncEventEntity(_tmpType,_tmpState,_tmpTimestamp);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }
}
