/*
 * Stores and reads phone calls in the `calls` table through Room. It inserts and updates whole
 * call rows, sets single flags or times by call id, and reads calls in three ways: one-shot
 * suspending lookups, Flows that re-run when the calls, profiles or groups tables change, and a
 * paging source. Every write runs in a transaction that is marked successful before it ends.
 * Readers that yield Call objects walk the cursor twice. The first pass collects each row's
 * e164number; then fetchRelationshipProfiles and fetchRelationshipGroups fill lookup maps by that
 * key; the second pass builds each Call from the row, its profile and its group.
 */
package me.lordedex.core.utils.data.models.db.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.paging.PagingSource;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.paging.LimitOffsetPagingSource;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import kotlinx.coroutines.flow.Flow;

import me.lordedex.core.utils.data.models.db.call.Call;
import me.lordedex.core.utils.data.models.db.call.CallEntity;
import me.lordedex.core.utils.data.models.db.group.GroupEntity;
import me.lordedex.core.utils.data.models.db.profile.ProfileEntity;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class CallsDao_Impl extends CallsDao {
  /**
   * Database that every statement, transaction and query in this class runs against. The adapters
   * and shared statements below are all bound to it in the constructor.
   */
  private final RoomDatabase __db;

  /**
   * Inserts whole CallEntity rows for insertIgnore, binding all fifteen columns in the fixed order
   * of its query text.
   */
  private final EntityInsertionAdapter<CallEntity> __insertionAdapterOfCallEntity;

  /**
   * Overwrites every column of an existing row for updateReplace, matching the row by the entity's
   * current call id.
   */
  private final EntityDeletionOrUpdateAdapter<CallEntity> __updateAdapterOfCallEntity;

  /**
   * Each SharedSQLiteStatement field holds one fixed UPDATE. A caller acquires it, binds its
   * parameters, runs it and must release it, so the compiled statement can be handed to the next
   * call instead of being compiled again.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateCallStartTime;

  private final SharedSQLiteStatement __preparedStmtOfUpdateCallEndTime;

  private final SharedSQLiteStatement __preparedStmtOfUpdateCallStatusByCallId;

  private final SharedSQLiteStatement __preparedStmtOfFinishCall;

  /**
   * Backs the finishCall overload that also stores start and end times. The one-argument overload
   * uses __preparedStmtOfFinishCall, which only sets is_finished.
   */
  private final SharedSQLiteStatement __preparedStmtOfFinishCall_1;

  private final SharedSQLiteStatement __preparedStmtOfUpdateVideoCallStatus;

  private final SharedSQLiteStatement __preparedStmtOfUpdateCallHoldStatus;

  /**
   * Unlike the other flag updates, this statement also rewrites call_id, so the row's key changes
   * when it runs.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateCallPreparedStatus;

  private final SharedSQLiteStatement __preparedStmtOfUpdateMinimizedStatus;

  private final SharedSQLiteStatement __preparedStmtOfUpdateVideoCallSendingStatus;

  /**
   * Takes no parameters and may change any number of rows in one run, including none.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearAllActiveCallsFromDB;

  private final SharedSQLiteStatement __preparedStmtOfRejoinCall;

  /**
   * Sets the finish flag and the status together, so both change in one write.
   */
  private final SharedSQLiteStatement __preparedStmtOfFinishCallAndUpdateStatus;

  public CallsDao_Impl(final RoomDatabase __db) {
    // Only prepares the adapters and statement definitions; no SQL runs here. Each createQuery
    // string is compiled when its statement is first acquired.
    this.__db = __db;
    this.__insertionAdapterOfCallEntity = new EntityInsertionAdapter<CallEntity>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE makes SQLite skip the row silently when it would break a constraint such as a
        // duplicate key. Inserting a call that is already stored therefore leaves the stored row
        // unchanged instead of throwing.
        return "INSERT OR IGNORE INTO `calls` (`call_id`,`status`,`time`,`start_time`,`end_time`,`e164number`,`is_incoming`,`is_finished`,`is_video_call`,`is_sending_video`,`is_on_hold`,`is_prepared`,`is_minimized`,`is_group_call`,`is_voip`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final CallEntity entity) {
        // Parameters are numbered from 1 in the column order of the query text above. A null call
        // id is bound as SQL NULL rather than passed to bindString.
        if (entity.getCallId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getCallId());
        }
        // The status and the time, start_time and end_time values are bound as longs. Only the
        // call id and e164number are checked for null.
        statement.bindLong(2, entity.getStatus());
        statement.bindLong(3, entity.getTime());
        statement.bindLong(4, entity.getStartTime());
        statement.bindLong(5, entity.getEndTime());
        if (entity.getE164number() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getE164number());
        }
        // SQLite has no boolean type, so each flag is stored as 1 for true and 0 for false. The
        // readers turn any non-zero value back into true.
        final int _tmp = entity.isIncoming() ? 1 : 0;
        statement.bindLong(7, _tmp);
        final int _tmp_1 = entity.isFinished() ? 1 : 0;
        statement.bindLong(8, _tmp_1);
        // The entity's receiving-video flag is written into the `is_video_call` column. Every
        // reader below maps that same column back to setReceivingVideo, so the two stay paired.
        final int _tmp_2 = entity.isReceivingVideo() ? 1 : 0;
        statement.bindLong(9, _tmp_2);
        final int _tmp_3 = entity.isSendingVideo() ? 1 : 0;
        statement.bindLong(10, _tmp_3);
        final int _tmp_4 = entity.isOnHold() ? 1 : 0;
        statement.bindLong(11, _tmp_4);
        final int _tmp_5 = entity.isPrepared() ? 1 : 0;
        statement.bindLong(12, _tmp_5);
        final int _tmp_6 = entity.isMinimized() ? 1 : 0;
        statement.bindLong(13, _tmp_6);
        final int _tmp_7 = entity.isGroupCall() ? 1 : 0;
        statement.bindLong(14, _tmp_7);
        final int _tmp_8 = entity.isVoip() ? 1 : 0;
        statement.bindLong(15, _tmp_8);
      }
    };
    this.__updateAdapterOfCallEntity = new EntityDeletionOrUpdateAdapter<CallEntity>(__db) {
      @Override
      public String createQuery() {
        // Every column is overwritten, including call_id with its own value, and the row is found
        // by that same id in parameter 16. OR REPLACE means that if the new values clash with a
        // uniqueness constraint, SQLite deletes the clashing rows before updating instead of
        // aborting. If no row has this call id, nothing changes.
        return "UPDATE OR REPLACE `calls` SET `call_id` = ?,`status` = ?,`time` = ?,`start_time` = ?,`end_time` = ?,`e164number` = ?,`is_incoming` = ?,`is_finished` = ?,`is_video_call` = ?,`is_sending_video` = ?,`is_on_hold` = ?,`is_prepared` = ?,`is_minimized` = ?,`is_group_call` = ?,`is_voip` = ? WHERE `call_id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final CallEntity entity) {
        if (entity.getCallId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getCallId());
        }
        statement.bindLong(2, entity.getStatus());
        statement.bindLong(3, entity.getTime());
        statement.bindLong(4, entity.getStartTime());
        statement.bindLong(5, entity.getEndTime());
        if (entity.getE164number() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getE164number());
        }
        final int _tmp = entity.isIncoming() ? 1 : 0;
        statement.bindLong(7, _tmp);
        final int _tmp_1 = entity.isFinished() ? 1 : 0;
        statement.bindLong(8, _tmp_1);
        final int _tmp_2 = entity.isReceivingVideo() ? 1 : 0;
        statement.bindLong(9, _tmp_2);
        final int _tmp_3 = entity.isSendingVideo() ? 1 : 0;
        statement.bindLong(10, _tmp_3);
        final int _tmp_4 = entity.isOnHold() ? 1 : 0;
        statement.bindLong(11, _tmp_4);
        final int _tmp_5 = entity.isPrepared() ? 1 : 0;
        statement.bindLong(12, _tmp_5);
        final int _tmp_6 = entity.isMinimized() ? 1 : 0;
        statement.bindLong(13, _tmp_6);
        final int _tmp_7 = entity.isGroupCall() ? 1 : 0;
        statement.bindLong(14, _tmp_7);
        final int _tmp_8 = entity.isVoip() ? 1 : 0;
        statement.bindLong(15, _tmp_8);
        // The WHERE parameter takes the entity's current call id, so this adapter cannot move a
        // row to a new id. In this class only updateCallPreparedStatus changes call_id.
        if (entity.getCallId() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getCallId());
        }
      }
    };
    // Parameter 1 is the new start time and parameter 2 is the call id; updateCallStartTime binds
    // them in that order.
    this.__preparedStmtOfUpdateCallStartTime = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE calls SET start_time = ? WHERE call_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateCallEndTime = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE calls SET end_time = ? WHERE call_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateCallStatusByCallId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE calls SET status = ? WHERE call_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfFinishCall = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Sets only the flag; start_time, end_time and status keep whatever values they had.
        final String _query = "UPDATE calls SET is_finished = 1 WHERE call_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfFinishCall_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Takes three parameters in this order: start time, end time, call id. The finishCall
        // overload that takes times binds them in exactly this order.
        final String _query = "UPDATE calls SET is_finished = 1, start_time = ?, end_time = ? WHERE call_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateVideoCallStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE calls SET is_video_call = ? WHERE call_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateCallHoldStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE calls SET is_on_hold = ? WHERE call_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateCallPreparedStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Parameter 1 becomes the new call_id and parameter 2 selects the row by its old id, so
        // one statement both marks the call prepared and renames it. Example: binding ("B", "A")
        // turns the row keyed "A" into a row keyed "B" with is_prepared = 1. Any later lookup must
        // then use "B".
        final String _query = "UPDATE calls SET is_prepared = 1, call_id = ? WHERE call_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateMinimizedStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE calls SET is_minimized = ? WHERE call_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateVideoCallSendingStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE calls SET is_sending_video = ? WHERE call_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClearAllActiveCallsFromDB = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only rows that are both unfinished and prepared are closed. An unfinished row with
        // is_prepared = 0 stays open and can still be returned by getUnpreparedCall.
        final String _query = "UPDATE calls SET is_finished = 1 WHERE is_finished = 0 AND is_prepared = 1";
        return _query;
      }
    };
    this.__preparedStmtOfRejoinCall = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Reverses the finish flag only. Times and status stay as they were, so a rejoined call
        // keeps its earlier end_time.
        final String _query = "UPDATE calls SET is_finished = 0 WHERE call_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfFinishCallAndUpdateStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Sets the finish flag and replaces the status in one statement, so no reader sees the
        // flag set while the old status is still stored.
        final String _query = "UPDATE calls SET is_finished = 1 , status = ? WHERE call_id = ?";
        return _query;
      }
    };
  }

  /**
   * Inserts one call and suspends until the write is done. The result is the new row id. When OR
   * IGNORE skips the insert, the result is the value Android's SQLite reports for no inserted row,
   * which is -1.
   */
  @Override
  public Object insertIgnore(final CallEntity items, final Continuation<? super Long> continuation) {
    // The true argument runs the block on Room's transaction dispatcher, or directly if a
    // transaction is already open on this thread. The block still opens its own transaction
    // explicitly.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          final Long _result = __insertionAdapterOfCallEntity.insertAndReturnId(items);
          // Without this mark, endTransaction in the finally block rolls the insert back. An
          // exception thrown by the insert skips the mark, so a failed write is not committed.
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Overwrites a stored call with every field of the given entity, matched by its call id. A call
   * with no stored row is ignored rather than inserted, and the count of changed rows is
   * discarded.
   */
  @Override
  public Object updateReplace(final CallEntity items, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfCallEntity.handle(items);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Sets one call's start_time. Like every single-field update below, it acquires the shared
   * statement, binds the values, runs the statement inside a transaction, and releases the
   * statement afterwards so the next caller can reuse it.
   */
  @Override
  public Object updateCallStartTime(final String callId, final long startTime,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateCallStartTime.acquire();
        _stmt.bindLong(1, startTime);
        // A null id is bound as SQL NULL, and `call_id = NULL` is never true in SQL. The update
        // then changes no rows instead of failing.
        if (callId == null) {
          _stmt.bindNull(2);
        } else {
          _stmt.bindString(2, callId);
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          // Release comes after endTransaction and sits in the finally block, so the cached
          // statement is handed back even when the update throws. If it were not released, later
          // calls would each have to compile a fresh statement instead of reusing this one.
          __preparedStmtOfUpdateCallStartTime.release(_stmt);
        }
      }
    }, continuation);
  }

  /**
   * Sets one call's end_time, using the same acquire, bind, transaction and release steps as
   * updateCallStartTime.
   */
  @Override
  public Object updateCallEndTime(final String callId, final long endTime,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateCallEndTime.acquire();
        _stmt.bindLong(1, endTime);
        if (callId == null) {
          _stmt.bindNull(2);
        } else {
          _stmt.bindString(2, callId);
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfUpdateCallEndTime.release(_stmt);
        }
      }
    }, continuation);
  }

  /**
   * Replaces the status code of one call. The value is stored exactly as given; this method does
   * not check its range.
   */
  @Override
  public Object updateCallStatusByCallId(final String callId, final int status,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateCallStatusByCallId.acquire();
        // The int status is widened to a long for binding. Reading it back with getInt returns the
        // same value for any int.
        _stmt.bindLong(1, status);
        if (callId == null) {
          _stmt.bindNull(2);
        } else {
          _stmt.bindString(2, callId);
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfUpdateCallStatusByCallId.release(_stmt);
        }
      }
    }, continuation);
  }

  /**
   * Marks one call finished without touching its times or status. The three-argument overload
   * records the times in the same statement.
   */
  @Override
  public Object finishCall(final String callId, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfFinishCall.acquire();
        if (callId == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindString(1, callId);
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfFinishCall.release(_stmt);
        }
      }
    }, continuation);
  }

  /**
   * Marks one call finished and stores both timestamps in a single UPDATE, so readers never see
   * the call finished with only one of the two times written.
   */
  @Override
  public Object finishCall(final String callId, final long startTime, final long endTime,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfFinishCall_1.acquire();
        // The binding positions follow the query text: start time, end time, then call id in
        // position 3.
        _stmt.bindLong(1, startTime);
        _stmt.bindLong(2, endTime);
        if (callId == null) {
          _stmt.bindNull(3);
        } else {
          _stmt.bindString(3, callId);
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfFinishCall_1.release(_stmt);
        }
      }
    }, continuation);
  }

  /**
   * Stores whether the call is a video call as 1 or 0 in is_video_call, the column that readers
   * load into the entity's receiving-video flag.
   */
  @Override
  public Object updateVideoCallStatus(final String callId, final boolean isVideoCall,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateVideoCallStatus.acquire();
        final int _tmp = isVideoCall ? 1 : 0;
        _stmt.bindLong(1, _tmp);
        if (callId == null) {
          _stmt.bindNull(2);
        } else {
          _stmt.bindString(2, callId);
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfUpdateVideoCallStatus.release(_stmt);
        }
      }
    }, continuation);
  }

  /**
   * Stores the hold flag of one call as 1 or 0. Calling it twice with the same value leaves the
   * row as it was.
   */
  @Override
  public Object updateCallHoldStatus(final String callId, final boolean isHolding,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateCallHoldStatus.acquire();
        final int _tmp = isHolding ? 1 : 0;
        _stmt.bindLong(1, _tmp);
        if (callId == null) {
          _stmt.bindNull(2);
        } else {
          _stmt.bindString(2, callId);
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfUpdateCallHoldStatus.release(_stmt);
        }
      }
    }, continuation);
  }

  /**
   * Marks the call prepared and renames it from callId to newCallId in one statement. Mind the
   * argument order: newCallId comes first and fills the SET clause, and callId comes second and
   * selects the row.
   */
  @Override
  public Object updateCallPreparedStatus(final String newCallId, final String callId,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateCallPreparedStatus.acquire();
        // If these two binds were swapped, the statement would look for a row keyed by the new id.
        // It would then rename in the opposite direction or match nothing, because the WHERE
        // clause reads parameter 2.
        if (newCallId == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindString(1, newCallId);
        }
        if (callId == null) {
          _stmt.bindNull(2);
        } else {
          _stmt.bindString(2, callId);
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfUpdateCallPreparedStatus.release(_stmt);
        }
      }
    }, continuation);
  }

  /**
   * Stores the minimized flag of one call as 1 or 0.
   */
  @Override
  public Object updateMinimizedStatus(final String callId, final boolean status,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMinimizedStatus.acquire();
        final int _tmp = status ? 1 : 0;
        _stmt.bindLong(1, _tmp);
        if (callId == null) {
          _stmt.bindNull(2);
        } else {
          _stmt.bindString(2, callId);
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfUpdateMinimizedStatus.release(_stmt);
        }
      }
    }, continuation);
  }

  /**
   * Stores whether video is being sent for one call, as 1 or 0 in is_sending_video.
   */
  @Override
  public Object updateVideoCallSendingStatus(final String callId, final boolean isSending,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateVideoCallSendingStatus.acquire();
        final int _tmp = isSending ? 1 : 0;
        _stmt.bindLong(1, _tmp);
        if (callId == null) {
          _stmt.bindNull(2);
        } else {
          _stmt.bindString(2, callId);
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfUpdateVideoCallSendingStatus.release(_stmt);
        }
      }
    }, continuation);
  }

  /**
   * Closes every call that is prepared but not finished, in one statement. With no such rows it
   * still succeeds and changes nothing. Rows are updated, not deleted.
   */
  @Override
  public Object clearAllActiveCallsFromDB(final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The statement has no parameters, so nothing is bound before it runs.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearAllActiveCallsFromDB.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfClearAllActiveCallsFromDB.release(_stmt);
        }
      }
    }, continuation);
  }

  /**
   * Reopens one call by clearing is_finished. The call can then be returned again by
   * getPendingCalls if it has the latest time among the unfinished calls.
   */
  @Override
  public Object rejoinCall(final String callId, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfRejoinCall.acquire();
        if (callId == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindString(1, callId);
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfRejoinCall.release(_stmt);
        }
      }
    }, continuation);
  }

  /**
   * Finishes one call and sets its status in a single statement. Status is bound first and the
   * call id second, matching the parameter order of the query.
   */
  @Override
  public Object finishCallAndUpdateStatus(final String callId, final int status,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfFinishCallAndUpdateStatus.acquire();
        _stmt.bindLong(1, status);
        if (callId == null) {
          _stmt.bindNull(2);
        } else {
          _stmt.bindString(2, callId);
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfFinishCallAndUpdateStatus.release(_stmt);
        }
      }
    }, continuation);
  }

  /**
   * Emits the call with this id, together with the profile and group whose keys equal its
   * e164number. It emits again each time any of the three watched tables changes. When no row
   * matches, the Flow emits null.
   */
  @Override
  public Flow<Call> getCallById(final String callId) {
    final String _sql = "SELECT * FROM calls WHERE call_id = ?";
    // The query object is acquired once and reused by every re-run of the Flow. For that reason it
    // is released only in finalize below, not after each query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (callId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, callId);
    }
    // The true flag runs each query inside a transaction. The table list is what Room watches: a
    // write to profiles or groups re-emits the call even though the SQL reads only calls.
    return CoroutinesRoom.createFlow(__db, true, new String[]{"profiles","groups","calls"}, new Callable<Call>() {
      @Override
      public Call call() throws Exception {
        // The call row and its related profile and group are read in one transaction, so all three
        // reflect the same database state.
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfCallId = CursorUtil.getColumnIndexOrThrow(_cursor, "call_id");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
            final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
            final int _cursorIndexOfE164number = CursorUtil.getColumnIndexOrThrow(_cursor, "e164number");
            final int _cursorIndexOfIsIncoming = CursorUtil.getColumnIndexOrThrow(_cursor, "is_incoming");
            final int _cursorIndexOfIsFinished = CursorUtil.getColumnIndexOrThrow(_cursor, "is_finished");
            // The column is named is_video_call but is read into the receiving-video field,
            // mirroring how the insert and update adapters bind it.
            final int _cursorIndexOfIsReceivingVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "is_video_call");
            final int _cursorIndexOfIsSendingVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "is_sending_video");
            final int _cursorIndexOfIsOnHold = CursorUtil.getColumnIndexOrThrow(_cursor, "is_on_hold");
            final int _cursorIndexOfIsPrepared = CursorUtil.getColumnIndexOrThrow(_cursor, "is_prepared");
            final int _cursorIndexOfIsMinimized = CursorUtil.getColumnIndexOrThrow(_cursor, "is_minimized");
            final int _cursorIndexOfIsGroupCall = CursorUtil.getColumnIndexOrThrow(_cursor, "is_group_call");
            final int _cursorIndexOfIsVoip = CursorUtil.getColumnIndexOrThrow(_cursor, "is_voip");
            // Both maps start with each key mapped to null. The fetch helpers replace a null with
            // an entity only when a matching row exists, so a missing profile or group stays null
            // in the Call.
            final androidx.collection.ArrayMap<String, ProfileEntity> _collectionProfile = new androidx.collection.ArrayMap<String, ProfileEntity>();
            final androidx.collection.ArrayMap<String, GroupEntity> _collectionGroup = new androidx.collection.ArrayMap<String, GroupEntity>();
            // First pass: collect the e164number of every row as the key for both lookups. A
            // number that appears on several rows becomes a single key.
            while (_cursor.moveToNext()) {
              final String _tmpKey = _cursor.getString(_cursorIndexOfE164number);
              _collectionProfile.put(_tmpKey, null);
              final String _tmpKey_1 = _cursor.getString(_cursorIndexOfE164number);
              _collectionGroup.put(_tmpKey_1, null);
            }
            // Rewinds to before the first row so that the second pass can read the rows again from
            // the start.
            _cursor.moveToPosition(-1);
            // Both helpers use the same e164number value as their key: profiles are matched on
            // idProfile and groups on groupId.
            fetchRelationshipProfiles(_collectionProfile);
            fetchRelationshipGroups(_collectionGroup);
            final Call _result;
            // Only the first row is used. If the id matched several rows, the rest are ignored.
            if (_cursor.moveToFirst()) {
              final CallEntity _tmpCall;
              // A row with every call column null has no call entity.
              if (_cursor.isNull(_cursorIndexOfCallId) && _cursor.isNull(_cursorIndexOfStatus) && _cursor.isNull(_cursorIndexOfTime) && _cursor.isNull(_cursorIndexOfStartTime) && _cursor.isNull(_cursorIndexOfEndTime) && _cursor.isNull(_cursorIndexOfE164number) && _cursor.isNull(_cursorIndexOfIsIncoming) && _cursor.isNull(_cursorIndexOfIsFinished) && _cursor.isNull(_cursorIndexOfIsReceivingVideo) && _cursor.isNull(_cursorIndexOfIsSendingVideo) && _cursor.isNull(_cursorIndexOfIsOnHold) && _cursor.isNull(_cursorIndexOfIsPrepared) && _cursor.isNull(_cursorIndexOfIsMinimized) && _cursor.isNull(_cursorIndexOfIsGroupCall) && _cursor.isNull(_cursorIndexOfIsVoip)) {
                _tmpCall = null;
              } else {
                _tmpCall = new CallEntity();
                if (_cursor.isNull(_cursorIndexOfCallId)) {
                  _tmpCall.setCallId(null);
                } else {
                  _tmpCall.setCallId(_cursor.getString(_cursorIndexOfCallId));
                }
                // Integer and long columns are read directly. A NULL stored there reads as 0, and
                // a NULL flag reads as false, because Android's cursor returns 0 for numeric reads
                // of NULL.
                _tmpCall.setStatus(_cursor.getInt(_cursorIndexOfStatus));
                _tmpCall.setTime(_cursor.getLong(_cursorIndexOfTime));
                _tmpCall.setStartTime(_cursor.getLong(_cursorIndexOfStartTime));
                _tmpCall.setEndTime(_cursor.getLong(_cursorIndexOfEndTime));
                if (_cursor.isNull(_cursorIndexOfE164number)) {
                  _tmpCall.setE164number(null);
                } else {
                  _tmpCall.setE164number(_cursor.getString(_cursorIndexOfE164number));
                }
                final boolean _tmpIsIncoming;
                _tmpIsIncoming = _cursor.getInt(_cursorIndexOfIsIncoming) != 0;
                _tmpCall.setIncoming(_tmpIsIncoming);
                final boolean _tmpIsFinished;
                _tmpIsFinished = _cursor.getInt(_cursorIndexOfIsFinished) != 0;
                _tmpCall.setFinished(_tmpIsFinished);
                final boolean _tmpIsReceivingVideo;
                _tmpIsReceivingVideo = _cursor.getInt(_cursorIndexOfIsReceivingVideo) != 0;
                _tmpCall.setReceivingVideo(_tmpIsReceivingVideo);
                final boolean _tmpIsSendingVideo;
                _tmpIsSendingVideo = _cursor.getInt(_cursorIndexOfIsSendingVideo) != 0;
                _tmpCall.setSendingVideo(_tmpIsSendingVideo);
                final boolean _tmpIsOnHold;
                _tmpIsOnHold = _cursor.getInt(_cursorIndexOfIsOnHold) != 0;
                _tmpCall.setOnHold(_tmpIsOnHold);
                final boolean _tmpIsPrepared;
                _tmpIsPrepared = _cursor.getInt(_cursorIndexOfIsPrepared) != 0;
                _tmpCall.setPrepared(_tmpIsPrepared);
                final boolean _tmpIsMinimized;
                _tmpIsMinimized = _cursor.getInt(_cursorIndexOfIsMinimized) != 0;
                _tmpCall.setMinimized(_tmpIsMinimized);
                final boolean _tmpIsGroupCall;
                _tmpIsGroupCall = _cursor.getInt(_cursorIndexOfIsGroupCall) != 0;
                _tmpCall.setGroupCall(_tmpIsGroupCall);
                final boolean _tmpIsVoip;
                _tmpIsVoip = _cursor.getInt(_cursorIndexOfIsVoip) != 0;
                _tmpCall.setVoip(_tmpIsVoip);
              }
              // The lookup uses the row's e164number again. A null number looks up the null key,
              // which the helpers leave unfilled because `IN (NULL)` matches no row, so profile
              // and group are then both null.
              final ProfileEntity _tmpProfile = _collectionProfile.get(_cursor.getString(_cursorIndexOfE164number));
              final GroupEntity _tmpGroup = _collectionGroup.get(_cursor.getString(_cursorIndexOfE164number));
              _result = new Call(_tmpCall,_tmpProfile,_tmpGroup);
            } else {
              // Returned when the query found no row, so collectors must handle a null Call.
              _result = null;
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

      // Runs when the Callable is garbage collected, which happens once the Flow can no longer
      // re-run. Only then is the shared query object returned to Room's pool.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Reads one CallEntity by id without profile or group data, returning null when no row has that
   * id. Unlike getCallById, it reads once and does not watch for changes.
   */
  @Override
  public Object getCallEntityById(final String callId, final Continuation<? super CallEntity> continuation) {
    final String _sql = "SELECT * FROM calls WHERE call_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (callId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, callId);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false argument runs the read on Room's query dispatcher without a transaction. A single
    // SELECT already sees one consistent database state.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<CallEntity>() {
      @Override
      public CallEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfCallId = CursorUtil.getColumnIndexOrThrow(_cursor, "call_id");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
          final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
          final int _cursorIndexOfE164number = CursorUtil.getColumnIndexOrThrow(_cursor, "e164number");
          final int _cursorIndexOfIsIncoming = CursorUtil.getColumnIndexOrThrow(_cursor, "is_incoming");
          final int _cursorIndexOfIsFinished = CursorUtil.getColumnIndexOrThrow(_cursor, "is_finished");
          final int _cursorIndexOfIsReceivingVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "is_video_call");
          final int _cursorIndexOfIsSendingVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "is_sending_video");
          final int _cursorIndexOfIsOnHold = CursorUtil.getColumnIndexOrThrow(_cursor, "is_on_hold");
          final int _cursorIndexOfIsPrepared = CursorUtil.getColumnIndexOrThrow(_cursor, "is_prepared");
          final int _cursorIndexOfIsMinimized = CursorUtil.getColumnIndexOrThrow(_cursor, "is_minimized");
          final int _cursorIndexOfIsGroupCall = CursorUtil.getColumnIndexOrThrow(_cursor, "is_group_call");
          final int _cursorIndexOfIsVoip = CursorUtil.getColumnIndexOrThrow(_cursor, "is_voip");
          final CallEntity _result;
          // With no matching row, moveToFirst returns false and the method returns null. Otherwise
          // only the first row is mapped.
          if (_cursor.moveToFirst()) {
            _result = new CallEntity();
            if (_cursor.isNull(_cursorIndexOfCallId)) {
              _result.setCallId(null);
            } else {
              _result.setCallId(_cursor.getString(_cursorIndexOfCallId));
            }
            _result.setStatus(_cursor.getInt(_cursorIndexOfStatus));
            _result.setTime(_cursor.getLong(_cursorIndexOfTime));
            _result.setStartTime(_cursor.getLong(_cursorIndexOfStartTime));
            _result.setEndTime(_cursor.getLong(_cursorIndexOfEndTime));
            if (_cursor.isNull(_cursorIndexOfE164number)) {
              _result.setE164number(null);
            } else {
              _result.setE164number(_cursor.getString(_cursorIndexOfE164number));
            }
            final boolean _tmpIsIncoming;
            _tmpIsIncoming = _cursor.getInt(_cursorIndexOfIsIncoming) != 0;
            _result.setIncoming(_tmpIsIncoming);
            final boolean _tmpIsFinished;
            _tmpIsFinished = _cursor.getInt(_cursorIndexOfIsFinished) != 0;
            _result.setFinished(_tmpIsFinished);
            final boolean _tmpIsReceivingVideo;
            _tmpIsReceivingVideo = _cursor.getInt(_cursorIndexOfIsReceivingVideo) != 0;
            _result.setReceivingVideo(_tmpIsReceivingVideo);
            final boolean _tmpIsSendingVideo;
            _tmpIsSendingVideo = _cursor.getInt(_cursorIndexOfIsSendingVideo) != 0;
            _result.setSendingVideo(_tmpIsSendingVideo);
            final boolean _tmpIsOnHold;
            _tmpIsOnHold = _cursor.getInt(_cursorIndexOfIsOnHold) != 0;
            _result.setOnHold(_tmpIsOnHold);
            final boolean _tmpIsPrepared;
            _tmpIsPrepared = _cursor.getInt(_cursorIndexOfIsPrepared) != 0;
            _result.setPrepared(_tmpIsPrepared);
            final boolean _tmpIsMinimized;
            _tmpIsMinimized = _cursor.getInt(_cursorIndexOfIsMinimized) != 0;
            _result.setMinimized(_tmpIsMinimized);
            final boolean _tmpIsGroupCall;
            _tmpIsGroupCall = _cursor.getInt(_cursorIndexOfIsGroupCall) != 0;
            _result.setGroupCall(_tmpIsGroupCall);
            final boolean _tmpIsVoip;
            _tmpIsVoip = _cursor.getInt(_cursorIndexOfIsVoip) != 0;
            _result.setVoip(_tmpIsVoip);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // This query object serves a single read, so it is released as soon as the cursor is
          // closed. The Flow readers keep theirs until finalize.
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Returns one call that is neither prepared nor finished, or null when there is none. It reads
   * once, outside a transaction, and does not watch the table.
   */
  @Override
  public Object getUnpreparedCall(final Continuation<? super CallEntity> continuation) {
    // The query has no ORDER BY, so when several rows qualify, the query itself does not fix which
    // one comes first and is returned.
    final String _sql = "SELECT * FROM calls WHERE is_prepared = 0 AND is_finished = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<CallEntity>() {
      @Override
      public CallEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfCallId = CursorUtil.getColumnIndexOrThrow(_cursor, "call_id");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
          final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
          final int _cursorIndexOfE164number = CursorUtil.getColumnIndexOrThrow(_cursor, "e164number");
          final int _cursorIndexOfIsIncoming = CursorUtil.getColumnIndexOrThrow(_cursor, "is_incoming");
          final int _cursorIndexOfIsFinished = CursorUtil.getColumnIndexOrThrow(_cursor, "is_finished");
          final int _cursorIndexOfIsReceivingVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "is_video_call");
          final int _cursorIndexOfIsSendingVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "is_sending_video");
          final int _cursorIndexOfIsOnHold = CursorUtil.getColumnIndexOrThrow(_cursor, "is_on_hold");
          final int _cursorIndexOfIsPrepared = CursorUtil.getColumnIndexOrThrow(_cursor, "is_prepared");
          final int _cursorIndexOfIsMinimized = CursorUtil.getColumnIndexOrThrow(_cursor, "is_minimized");
          final int _cursorIndexOfIsGroupCall = CursorUtil.getColumnIndexOrThrow(_cursor, "is_group_call");
          final int _cursorIndexOfIsVoip = CursorUtil.getColumnIndexOrThrow(_cursor, "is_voip");
          final CallEntity _result;
          if (_cursor.moveToFirst()) {
            _result = new CallEntity();
            if (_cursor.isNull(_cursorIndexOfCallId)) {
              _result.setCallId(null);
            } else {
              _result.setCallId(_cursor.getString(_cursorIndexOfCallId));
            }
            _result.setStatus(_cursor.getInt(_cursorIndexOfStatus));
            _result.setTime(_cursor.getLong(_cursorIndexOfTime));
            _result.setStartTime(_cursor.getLong(_cursorIndexOfStartTime));
            _result.setEndTime(_cursor.getLong(_cursorIndexOfEndTime));
            if (_cursor.isNull(_cursorIndexOfE164number)) {
              _result.setE164number(null);
            } else {
              _result.setE164number(_cursor.getString(_cursorIndexOfE164number));
            }
            final boolean _tmpIsIncoming;
            _tmpIsIncoming = _cursor.getInt(_cursorIndexOfIsIncoming) != 0;
            _result.setIncoming(_tmpIsIncoming);
            final boolean _tmpIsFinished;
            _tmpIsFinished = _cursor.getInt(_cursorIndexOfIsFinished) != 0;
            _result.setFinished(_tmpIsFinished);
            final boolean _tmpIsReceivingVideo;
            _tmpIsReceivingVideo = _cursor.getInt(_cursorIndexOfIsReceivingVideo) != 0;
            _result.setReceivingVideo(_tmpIsReceivingVideo);
            final boolean _tmpIsSendingVideo;
            _tmpIsSendingVideo = _cursor.getInt(_cursorIndexOfIsSendingVideo) != 0;
            _result.setSendingVideo(_tmpIsSendingVideo);
            final boolean _tmpIsOnHold;
            _tmpIsOnHold = _cursor.getInt(_cursorIndexOfIsOnHold) != 0;
            _result.setOnHold(_tmpIsOnHold);
            final boolean _tmpIsPrepared;
            _tmpIsPrepared = _cursor.getInt(_cursorIndexOfIsPrepared) != 0;
            _result.setPrepared(_tmpIsPrepared);
            final boolean _tmpIsMinimized;
            _tmpIsMinimized = _cursor.getInt(_cursorIndexOfIsMinimized) != 0;
            _result.setMinimized(_tmpIsMinimized);
            final boolean _tmpIsGroupCall;
            _tmpIsGroupCall = _cursor.getInt(_cursorIndexOfIsGroupCall) != 0;
            _result.setGroupCall(_tmpIsGroupCall);
            final boolean _tmpIsVoip;
            _tmpIsVoip = _cursor.getInt(_cursorIndexOfIsVoip) != 0;
            _result.setVoip(_tmpIsVoip);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Emits the unfinished call with the greatest time, with its profile and group, and re-emits on
   * every change to the watched tables. It emits null when every call is finished or the table is
   * empty.
   */
  @Override
  public Flow<Call> getPendingCalls() {
    // LIMIT 1 keeps a single row, so the Flow carries one Call rather than a list. Example:
    // unfinished calls with times 100 and 250 plus a finished call at 300 yield the call at 250.
    final String _sql = "SELECT * FROM calls WHERE is_finished = 0 ORDER BY time DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Watches profiles, groups and calls. Any write to one of them makes the query run again and
    // emit a fresh Call.
    return CoroutinesRoom.createFlow(__db, true, new String[]{"profiles","groups","calls"}, new Callable<Call>() {
      @Override
      public Call call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfCallId = CursorUtil.getColumnIndexOrThrow(_cursor, "call_id");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
            final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
            final int _cursorIndexOfE164number = CursorUtil.getColumnIndexOrThrow(_cursor, "e164number");
            final int _cursorIndexOfIsIncoming = CursorUtil.getColumnIndexOrThrow(_cursor, "is_incoming");
            final int _cursorIndexOfIsFinished = CursorUtil.getColumnIndexOrThrow(_cursor, "is_finished");
            final int _cursorIndexOfIsReceivingVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "is_video_call");
            final int _cursorIndexOfIsSendingVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "is_sending_video");
            final int _cursorIndexOfIsOnHold = CursorUtil.getColumnIndexOrThrow(_cursor, "is_on_hold");
            final int _cursorIndexOfIsPrepared = CursorUtil.getColumnIndexOrThrow(_cursor, "is_prepared");
            final int _cursorIndexOfIsMinimized = CursorUtil.getColumnIndexOrThrow(_cursor, "is_minimized");
            final int _cursorIndexOfIsGroupCall = CursorUtil.getColumnIndexOrThrow(_cursor, "is_group_call");
            final int _cursorIndexOfIsVoip = CursorUtil.getColumnIndexOrThrow(_cursor, "is_voip");
            final androidx.collection.ArrayMap<String, ProfileEntity> _collectionProfile = new androidx.collection.ArrayMap<String, ProfileEntity>();
            final androidx.collection.ArrayMap<String, GroupEntity> _collectionGroup = new androidx.collection.ArrayMap<String, GroupEntity>();
            while (_cursor.moveToNext()) {
              final String _tmpKey = _cursor.getString(_cursorIndexOfE164number);
              _collectionProfile.put(_tmpKey, null);
              final String _tmpKey_1 = _cursor.getString(_cursorIndexOfE164number);
              _collectionGroup.put(_tmpKey_1, null);
            }
            // Back to before the first row, so that moveToFirst below reads the single row again
            // after the key pass.
            _cursor.moveToPosition(-1);
            fetchRelationshipProfiles(_collectionProfile);
            fetchRelationshipGroups(_collectionGroup);
            final Call _result;
            if (_cursor.moveToFirst()) {
              final CallEntity _tmpCall;
              // A row with every call column null has no call entity.
              if (_cursor.isNull(_cursorIndexOfCallId) && _cursor.isNull(_cursorIndexOfStatus) && _cursor.isNull(_cursorIndexOfTime) && _cursor.isNull(_cursorIndexOfStartTime) && _cursor.isNull(_cursorIndexOfEndTime) && _cursor.isNull(_cursorIndexOfE164number) && _cursor.isNull(_cursorIndexOfIsIncoming) && _cursor.isNull(_cursorIndexOfIsFinished) && _cursor.isNull(_cursorIndexOfIsReceivingVideo) && _cursor.isNull(_cursorIndexOfIsSendingVideo) && _cursor.isNull(_cursorIndexOfIsOnHold) && _cursor.isNull(_cursorIndexOfIsPrepared) && _cursor.isNull(_cursorIndexOfIsMinimized) && _cursor.isNull(_cursorIndexOfIsGroupCall) && _cursor.isNull(_cursorIndexOfIsVoip)) {
                _tmpCall = null;
              } else {
                _tmpCall = new CallEntity();
                if (_cursor.isNull(_cursorIndexOfCallId)) {
                  _tmpCall.setCallId(null);
                } else {
                  _tmpCall.setCallId(_cursor.getString(_cursorIndexOfCallId));
                }
                _tmpCall.setStatus(_cursor.getInt(_cursorIndexOfStatus));
                _tmpCall.setTime(_cursor.getLong(_cursorIndexOfTime));
                _tmpCall.setStartTime(_cursor.getLong(_cursorIndexOfStartTime));
                _tmpCall.setEndTime(_cursor.getLong(_cursorIndexOfEndTime));
                if (_cursor.isNull(_cursorIndexOfE164number)) {
                  _tmpCall.setE164number(null);
                } else {
                  _tmpCall.setE164number(_cursor.getString(_cursorIndexOfE164number));
                }
                final boolean _tmpIsIncoming;
                _tmpIsIncoming = _cursor.getInt(_cursorIndexOfIsIncoming) != 0;
                _tmpCall.setIncoming(_tmpIsIncoming);
                final boolean _tmpIsFinished;
                _tmpIsFinished = _cursor.getInt(_cursorIndexOfIsFinished) != 0;
                _tmpCall.setFinished(_tmpIsFinished);
                final boolean _tmpIsReceivingVideo;
                _tmpIsReceivingVideo = _cursor.getInt(_cursorIndexOfIsReceivingVideo) != 0;
                _tmpCall.setReceivingVideo(_tmpIsReceivingVideo);
                final boolean _tmpIsSendingVideo;
                _tmpIsSendingVideo = _cursor.getInt(_cursorIndexOfIsSendingVideo) != 0;
                _tmpCall.setSendingVideo(_tmpIsSendingVideo);
                final boolean _tmpIsOnHold;
                _tmpIsOnHold = _cursor.getInt(_cursorIndexOfIsOnHold) != 0;
                _tmpCall.setOnHold(_tmpIsOnHold);
                final boolean _tmpIsPrepared;
                _tmpIsPrepared = _cursor.getInt(_cursorIndexOfIsPrepared) != 0;
                _tmpCall.setPrepared(_tmpIsPrepared);
                final boolean _tmpIsMinimized;
                _tmpIsMinimized = _cursor.getInt(_cursorIndexOfIsMinimized) != 0;
                _tmpCall.setMinimized(_tmpIsMinimized);
                final boolean _tmpIsGroupCall;
                _tmpIsGroupCall = _cursor.getInt(_cursorIndexOfIsGroupCall) != 0;
                _tmpCall.setGroupCall(_tmpIsGroupCall);
                final boolean _tmpIsVoip;
                _tmpIsVoip = _cursor.getInt(_cursorIndexOfIsVoip) != 0;
                _tmpCall.setVoip(_tmpIsVoip);
              }
              // A profile and a group are looked up for the same number. Either one, or both, may
              // be null in the emitted Call.
              final ProfileEntity _tmpProfile = _collectionProfile.get(_cursor.getString(_cursorIndexOfE164number));
              final GroupEntity _tmpGroup = _collectionGroup.get(_cursor.getString(_cursorIndexOfE164number));
              _result = new Call(_tmpCall,_tmpProfile,_tmpGroup);
            } else {
              _result = null;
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

      // The query object must outlive every re-run of this Flow, so it is handed back only here,
      // when the Callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Emits the latest call for each pair of phone number and VoIP flag, newest first, each with its
   * profile and group. The list is rebuilt on every change to the watched tables. An empty table
   * yields an empty list, not null.
   */
  @Override
  public Flow<List<Call>> getAllRecentCalls() {
    // When a grouped query uses max(), SQLite takes the other selected columns from the row
    // holding that maximum, so each group yields its newest call. Example: non-VoIP calls to one
    // number at times 10, 30 and 20, plus one VoIP call at 40, give two rows: the time-40 row,
    // then the time-30 row. The extra maxtime column is never read below.
    final String _sql = "SELECT * FROM (SELECT calls.*, max(time) as maxtime FROM calls GROUP BY e164number, is_voip) as recent ORDER BY maxtime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, true, new String[]{"profiles","groups","calls"}, new Callable<List<Call>>() {
      @Override
      public List<Call> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfCallId = CursorUtil.getColumnIndexOrThrow(_cursor, "call_id");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
            final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
            final int _cursorIndexOfE164number = CursorUtil.getColumnIndexOrThrow(_cursor, "e164number");
            final int _cursorIndexOfIsIncoming = CursorUtil.getColumnIndexOrThrow(_cursor, "is_incoming");
            final int _cursorIndexOfIsFinished = CursorUtil.getColumnIndexOrThrow(_cursor, "is_finished");
            final int _cursorIndexOfIsReceivingVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "is_video_call");
            final int _cursorIndexOfIsSendingVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "is_sending_video");
            final int _cursorIndexOfIsOnHold = CursorUtil.getColumnIndexOrThrow(_cursor, "is_on_hold");
            final int _cursorIndexOfIsPrepared = CursorUtil.getColumnIndexOrThrow(_cursor, "is_prepared");
            final int _cursorIndexOfIsMinimized = CursorUtil.getColumnIndexOrThrow(_cursor, "is_minimized");
            final int _cursorIndexOfIsGroupCall = CursorUtil.getColumnIndexOrThrow(_cursor, "is_group_call");
            final int _cursorIndexOfIsVoip = CursorUtil.getColumnIndexOrThrow(_cursor, "is_voip");
            final androidx.collection.ArrayMap<String, ProfileEntity> _collectionProfile = new androidx.collection.ArrayMap<String, ProfileEntity>();
            final androidx.collection.ArrayMap<String, GroupEntity> _collectionGroup = new androidx.collection.ArrayMap<String, GroupEntity>();
            // First pass: each distinct number across all groups becomes one key in both maps. A
            // number seen with and without VoIP yields a single key.
            while (_cursor.moveToNext()) {
              final String _tmpKey = _cursor.getString(_cursorIndexOfE164number);
              _collectionProfile.put(_tmpKey, null);
              final String _tmpKey_1 = _cursor.getString(_cursorIndexOfE164number);
              _collectionGroup.put(_tmpKey_1, null);
            }
            _cursor.moveToPosition(-1);
            fetchRelationshipProfiles(_collectionProfile);
            fetchRelationshipGroups(_collectionGroup);
            // The list is sized from the cursor's row count, so it does not need to grow while the
            // second pass adds one Call per row.
            final List<Call> _result = new ArrayList<Call>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final CallEntity _tmpCall;
              // A row with every call column null has no call entity.
              if (_cursor.isNull(_cursorIndexOfCallId) && _cursor.isNull(_cursorIndexOfStatus) && _cursor.isNull(_cursorIndexOfTime) && _cursor.isNull(_cursorIndexOfStartTime) && _cursor.isNull(_cursorIndexOfEndTime) && _cursor.isNull(_cursorIndexOfE164number) && _cursor.isNull(_cursorIndexOfIsIncoming) && _cursor.isNull(_cursorIndexOfIsFinished) && _cursor.isNull(_cursorIndexOfIsReceivingVideo) && _cursor.isNull(_cursorIndexOfIsSendingVideo) && _cursor.isNull(_cursorIndexOfIsOnHold) && _cursor.isNull(_cursorIndexOfIsPrepared) && _cursor.isNull(_cursorIndexOfIsMinimized) && _cursor.isNull(_cursorIndexOfIsGroupCall) && _cursor.isNull(_cursorIndexOfIsVoip)) {
                _tmpCall = null;
              } else {
                _tmpCall = new CallEntity();
                if (_cursor.isNull(_cursorIndexOfCallId)) {
                  _tmpCall.setCallId(null);
                } else {
                  _tmpCall.setCallId(_cursor.getString(_cursorIndexOfCallId));
                }
                _tmpCall.setStatus(_cursor.getInt(_cursorIndexOfStatus));
                _tmpCall.setTime(_cursor.getLong(_cursorIndexOfTime));
                _tmpCall.setStartTime(_cursor.getLong(_cursorIndexOfStartTime));
                _tmpCall.setEndTime(_cursor.getLong(_cursorIndexOfEndTime));
                if (_cursor.isNull(_cursorIndexOfE164number)) {
                  _tmpCall.setE164number(null);
                } else {
                  _tmpCall.setE164number(_cursor.getString(_cursorIndexOfE164number));
                }
                final boolean _tmpIsIncoming;
                _tmpIsIncoming = _cursor.getInt(_cursorIndexOfIsIncoming) != 0;
                _tmpCall.setIncoming(_tmpIsIncoming);
                final boolean _tmpIsFinished;
                _tmpIsFinished = _cursor.getInt(_cursorIndexOfIsFinished) != 0;
                _tmpCall.setFinished(_tmpIsFinished);
                final boolean _tmpIsReceivingVideo;
                _tmpIsReceivingVideo = _cursor.getInt(_cursorIndexOfIsReceivingVideo) != 0;
                _tmpCall.setReceivingVideo(_tmpIsReceivingVideo);
                final boolean _tmpIsSendingVideo;
                _tmpIsSendingVideo = _cursor.getInt(_cursorIndexOfIsSendingVideo) != 0;
                _tmpCall.setSendingVideo(_tmpIsSendingVideo);
                final boolean _tmpIsOnHold;
                _tmpIsOnHold = _cursor.getInt(_cursorIndexOfIsOnHold) != 0;
                _tmpCall.setOnHold(_tmpIsOnHold);
                final boolean _tmpIsPrepared;
                _tmpIsPrepared = _cursor.getInt(_cursorIndexOfIsPrepared) != 0;
                _tmpCall.setPrepared(_tmpIsPrepared);
                final boolean _tmpIsMinimized;
                _tmpIsMinimized = _cursor.getInt(_cursorIndexOfIsMinimized) != 0;
                _tmpCall.setMinimized(_tmpIsMinimized);
                final boolean _tmpIsGroupCall;
                _tmpIsGroupCall = _cursor.getInt(_cursorIndexOfIsGroupCall) != 0;
                _tmpCall.setGroupCall(_tmpIsGroupCall);
                final boolean _tmpIsVoip;
                _tmpIsVoip = _cursor.getInt(_cursorIndexOfIsVoip) != 0;
                _tmpCall.setVoip(_tmpIsVoip);
              }
              // A VoIP row and a non-VoIP row for the same number get the same profile and group
              // objects from these maps.
              final ProfileEntity _tmpProfile = _collectionProfile.get(_cursor.getString(_cursorIndexOfE164number));
              final GroupEntity _tmpGroup = _collectionGroup.get(_cursor.getString(_cursorIndexOfE164number));
              _result.add(new Call(_tmpCall,_tmpProfile,_tmpGroup));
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

      // The shared query object is released here rather than after each run, because the Flow
      // reuses it for every emission.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Emits calls whose number matches a profile whose first name, last name, phone-book first name
   * or phone-book last name is LIKE the given pattern. Each Call comes with its profile and group,
   * and the list re-emits on changes to the watched tables. The single argument is used for all
   * four names.
   */
  @Override
  public Flow<List<Call>> getRecentCallsWithQuery(final String firstNameQuery) {
    // The pattern reaches LIKE as given, so a substring match needs % inside the argument; without
    // it only whole names match, ignoring ASCII case. Rows sharing a start_time are merged by
    // GROUP BY into one, so two matching calls with start_time 0 give one result. A null pattern
    // makes every LIKE unknown and yields no rows.
    final String _sql = "SELECT * FROM calls, profiles  WHERE calls.e164number = profiles.idProfile AND (firstName LIKE ? OR lastName LIKE ? OR phoneBookFirstName LIKE ? OR phoneBookLastName LIKE ?) GROUP BY start_time";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    // The same value fills all four placeholders, in the order firstName, lastName,
    // phoneBookFirstName, phoneBookLastName.
    int _argIndex = 1;
    if (firstNameQuery == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, firstNameQuery);
    }
    _argIndex = 2;
    if (firstNameQuery == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, firstNameQuery);
    }
    _argIndex = 3;
    if (firstNameQuery == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, firstNameQuery);
    }
    _argIndex = 4;
    if (firstNameQuery == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, firstNameQuery);
    }
    // Watched tables include profiles, so a name change in a profile re-runs the search even when
    // no call changed.
    return CoroutinesRoom.createFlow(__db, true, new String[]{"profiles","groups","calls"}, new Callable<List<Call>>() {
      @Override
      public List<Call> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            // The join also returns profile columns, but only the call columns are looked up by
            // name here. The profiles are loaded again by fetchRelationshipProfiles.
            final int _cursorIndexOfCallId = CursorUtil.getColumnIndexOrThrow(_cursor, "call_id");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
            final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
            final int _cursorIndexOfE164number = CursorUtil.getColumnIndexOrThrow(_cursor, "e164number");
            final int _cursorIndexOfIsIncoming = CursorUtil.getColumnIndexOrThrow(_cursor, "is_incoming");
            final int _cursorIndexOfIsFinished = CursorUtil.getColumnIndexOrThrow(_cursor, "is_finished");
            final int _cursorIndexOfIsReceivingVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "is_video_call");
            final int _cursorIndexOfIsSendingVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "is_sending_video");
            final int _cursorIndexOfIsOnHold = CursorUtil.getColumnIndexOrThrow(_cursor, "is_on_hold");
            final int _cursorIndexOfIsPrepared = CursorUtil.getColumnIndexOrThrow(_cursor, "is_prepared");
            final int _cursorIndexOfIsMinimized = CursorUtil.getColumnIndexOrThrow(_cursor, "is_minimized");
            final int _cursorIndexOfIsGroupCall = CursorUtil.getColumnIndexOrThrow(_cursor, "is_group_call");
            final int _cursorIndexOfIsVoip = CursorUtil.getColumnIndexOrThrow(_cursor, "is_voip");
            final androidx.collection.ArrayMap<String, ProfileEntity> _collectionProfile = new androidx.collection.ArrayMap<String, ProfileEntity>();
            final androidx.collection.ArrayMap<String, GroupEntity> _collectionGroup = new androidx.collection.ArrayMap<String, GroupEntity>();
            while (_cursor.moveToNext()) {
              final String _tmpKey = _cursor.getString(_cursorIndexOfE164number);
              _collectionProfile.put(_tmpKey, null);
              final String _tmpKey_1 = _cursor.getString(_cursorIndexOfE164number);
              _collectionGroup.put(_tmpKey_1, null);
            }
            // Rewinds before loading relations, so the mapping loop below starts at the first
            // joined row.
            _cursor.moveToPosition(-1);
            fetchRelationshipProfiles(_collectionProfile);
            fetchRelationshipGroups(_collectionGroup);
            final List<Call> _result = new ArrayList<Call>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final CallEntity _tmpCall;
              // A row with every call column null has no call entity.
              if (_cursor.isNull(_cursorIndexOfCallId) && _cursor.isNull(_cursorIndexOfStatus) && _cursor.isNull(_cursorIndexOfTime) && _cursor.isNull(_cursorIndexOfStartTime) && _cursor.isNull(_cursorIndexOfEndTime) && _cursor.isNull(_cursorIndexOfE164number) && _cursor.isNull(_cursorIndexOfIsIncoming) && _cursor.isNull(_cursorIndexOfIsFinished) && _cursor.isNull(_cursorIndexOfIsReceivingVideo) && _cursor.isNull(_cursorIndexOfIsSendingVideo) && _cursor.isNull(_cursorIndexOfIsOnHold) && _cursor.isNull(_cursorIndexOfIsPrepared) && _cursor.isNull(_cursorIndexOfIsMinimized) && _cursor.isNull(_cursorIndexOfIsGroupCall) && _cursor.isNull(_cursorIndexOfIsVoip)) {
                _tmpCall = null;
              } else {
                _tmpCall = new CallEntity();
                if (_cursor.isNull(_cursorIndexOfCallId)) {
                  _tmpCall.setCallId(null);
                } else {
                  _tmpCall.setCallId(_cursor.getString(_cursorIndexOfCallId));
                }
                _tmpCall.setStatus(_cursor.getInt(_cursorIndexOfStatus));
                _tmpCall.setTime(_cursor.getLong(_cursorIndexOfTime));
                _tmpCall.setStartTime(_cursor.getLong(_cursorIndexOfStartTime));
                _tmpCall.setEndTime(_cursor.getLong(_cursorIndexOfEndTime));
                if (_cursor.isNull(_cursorIndexOfE164number)) {
                  _tmpCall.setE164number(null);
                } else {
                  _tmpCall.setE164number(_cursor.getString(_cursorIndexOfE164number));
                }
                final boolean _tmpIsIncoming;
                _tmpIsIncoming = _cursor.getInt(_cursorIndexOfIsIncoming) != 0;
                _tmpCall.setIncoming(_tmpIsIncoming);
                final boolean _tmpIsFinished;
                _tmpIsFinished = _cursor.getInt(_cursorIndexOfIsFinished) != 0;
                _tmpCall.setFinished(_tmpIsFinished);
                final boolean _tmpIsReceivingVideo;
                _tmpIsReceivingVideo = _cursor.getInt(_cursorIndexOfIsReceivingVideo) != 0;
                _tmpCall.setReceivingVideo(_tmpIsReceivingVideo);
                final boolean _tmpIsSendingVideo;
                _tmpIsSendingVideo = _cursor.getInt(_cursorIndexOfIsSendingVideo) != 0;
                _tmpCall.setSendingVideo(_tmpIsSendingVideo);
                final boolean _tmpIsOnHold;
                _tmpIsOnHold = _cursor.getInt(_cursorIndexOfIsOnHold) != 0;
                _tmpCall.setOnHold(_tmpIsOnHold);
                final boolean _tmpIsPrepared;
                _tmpIsPrepared = _cursor.getInt(_cursorIndexOfIsPrepared) != 0;
                _tmpCall.setPrepared(_tmpIsPrepared);
                final boolean _tmpIsMinimized;
                _tmpIsMinimized = _cursor.getInt(_cursorIndexOfIsMinimized) != 0;
                _tmpCall.setMinimized(_tmpIsMinimized);
                final boolean _tmpIsGroupCall;
                _tmpIsGroupCall = _cursor.getInt(_cursorIndexOfIsGroupCall) != 0;
                _tmpCall.setGroupCall(_tmpIsGroupCall);
                final boolean _tmpIsVoip;
                _tmpIsVoip = _cursor.getInt(_cursorIndexOfIsVoip) != 0;
                _tmpCall.setVoip(_tmpIsVoip);
              }
              // The lookups use the call's e164number, which the join has already tied to
              // idProfile, so the profile is found whenever the row matched.
              final ProfileEntity _tmpProfile = _collectionProfile.get(_cursor.getString(_cursorIndexOfE164number));
              final GroupEntity _tmpGroup = _collectionGroup.get(_cursor.getString(_cursorIndexOfE164number));
              _result.add(new Call(_tmpCall,_tmpProfile,_tmpGroup));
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

      // Releases the four-parameter query object only once the Flow is no longer reachable.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Pages through the same newest-call-per-number-and-VoIP query as getAllRecentCalls. The paging
   * source adds its own LIMIT and OFFSET, and is invalidated when any of the three named tables
   * changes.
   */
  @Override
  public PagingSource<Integer, Call> getRecentCalls() {
    final String _sql = "SELECT * FROM (SELECT calls.*, max(time) as maxtime FROM calls GROUP BY e164number, is_voip) as recent ORDER BY maxtime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The three table names are those whose changes invalidate loaded pages and trigger a reload.
    return new LimitOffsetPagingSource<Call>(_statement, __db, "profiles", "groups", "calls") {
      // Turns the rows of one loaded page into Calls. The profile and group lookups run per page,
      // so each page queries only the numbers it contains.
      @Override
      protected List<Call> convertRows(final Cursor cursor) {
        final int _cursorIndexOfCallId = CursorUtil.getColumnIndexOrThrow(cursor, "call_id");
        final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(cursor, "status");
        final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(cursor, "time");
        final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(cursor, "start_time");
        final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(cursor, "end_time");
        final int _cursorIndexOfE164number = CursorUtil.getColumnIndexOrThrow(cursor, "e164number");
        final int _cursorIndexOfIsIncoming = CursorUtil.getColumnIndexOrThrow(cursor, "is_incoming");
        final int _cursorIndexOfIsFinished = CursorUtil.getColumnIndexOrThrow(cursor, "is_finished");
        final int _cursorIndexOfIsReceivingVideo = CursorUtil.getColumnIndexOrThrow(cursor, "is_video_call");
        final int _cursorIndexOfIsSendingVideo = CursorUtil.getColumnIndexOrThrow(cursor, "is_sending_video");
        final int _cursorIndexOfIsOnHold = CursorUtil.getColumnIndexOrThrow(cursor, "is_on_hold");
        final int _cursorIndexOfIsPrepared = CursorUtil.getColumnIndexOrThrow(cursor, "is_prepared");
        final int _cursorIndexOfIsMinimized = CursorUtil.getColumnIndexOrThrow(cursor, "is_minimized");
        final int _cursorIndexOfIsGroupCall = CursorUtil.getColumnIndexOrThrow(cursor, "is_group_call");
        final int _cursorIndexOfIsVoip = CursorUtil.getColumnIndexOrThrow(cursor, "is_voip");
        final androidx.collection.ArrayMap<String, ProfileEntity> _collectionProfile = new androidx.collection.ArrayMap<String, ProfileEntity>();
        final androidx.collection.ArrayMap<String, GroupEntity> _collectionGroup = new androidx.collection.ArrayMap<String, GroupEntity>();
        // First pass over this page only: collect the numbers of its rows as keys for both maps.
        while (cursor.moveToNext()) {
          final String _tmpKey = cursor.getString(_cursorIndexOfE164number);
          _collectionProfile.put(_tmpKey, null);
          final String _tmpKey_1 = cursor.getString(_cursorIndexOfE164number);
          _collectionGroup.put(_tmpKey_1, null);
        }
        cursor.moveToPosition(-1);
        // After both helpers have filled the maps, the loop below maps the page's rows in cursor
        // order, which follows the maxtime ordering of the query.
        fetchRelationshipProfiles(_collectionProfile);
        fetchRelationshipGroups(_collectionGroup);
        final List<Call> _res = new ArrayList<Call>(cursor.getCount());
        while (cursor.moveToNext()) {
          final CallEntity _tmpCall;
          // A row with every call column null has no call entity.
          if (cursor.isNull(_cursorIndexOfCallId) && cursor.isNull(_cursorIndexOfStatus) && cursor.isNull(_cursorIndexOfTime) && cursor.isNull(_cursorIndexOfStartTime) && cursor.isNull(_cursorIndexOfEndTime) && cursor.isNull(_cursorIndexOfE164number) && cursor.isNull(_cursorIndexOfIsIncoming) && cursor.isNull(_cursorIndexOfIsFinished) && cursor.isNull(_cursorIndexOfIsReceivingVideo) && cursor.isNull(_cursorIndexOfIsSendingVideo) && cursor.isNull(_cursorIndexOfIsOnHold) && cursor.isNull(_cursorIndexOfIsPrepared) && cursor.isNull(_cursorIndexOfIsMinimized) && cursor.isNull(_cursorIndexOfIsGroupCall) && cursor.isNull(_cursorIndexOfIsVoip)) {
            _tmpCall = null;
          } else {
            _tmpCall = new CallEntity();
            if (cursor.isNull(_cursorIndexOfCallId)) {
              _tmpCall.setCallId(null);
            } else {
              _tmpCall.setCallId(cursor.getString(_cursorIndexOfCallId));
            }
            _tmpCall.setStatus(cursor.getInt(_cursorIndexOfStatus));
            _tmpCall.setTime(cursor.getLong(_cursorIndexOfTime));
            _tmpCall.setStartTime(cursor.getLong(_cursorIndexOfStartTime));
            _tmpCall.setEndTime(cursor.getLong(_cursorIndexOfEndTime));
            if (cursor.isNull(_cursorIndexOfE164number)) {
              _tmpCall.setE164number(null);
            } else {
              _tmpCall.setE164number(cursor.getString(_cursorIndexOfE164number));
            }
            final boolean _tmpIsIncoming;
            _tmpIsIncoming = cursor.getInt(_cursorIndexOfIsIncoming) != 0;
            _tmpCall.setIncoming(_tmpIsIncoming);
            final boolean _tmpIsFinished;
            _tmpIsFinished = cursor.getInt(_cursorIndexOfIsFinished) != 0;
            _tmpCall.setFinished(_tmpIsFinished);
            final boolean _tmpIsReceivingVideo;
            _tmpIsReceivingVideo = cursor.getInt(_cursorIndexOfIsReceivingVideo) != 0;
            _tmpCall.setReceivingVideo(_tmpIsReceivingVideo);
            final boolean _tmpIsSendingVideo;
            _tmpIsSendingVideo = cursor.getInt(_cursorIndexOfIsSendingVideo) != 0;
            _tmpCall.setSendingVideo(_tmpIsSendingVideo);
            final boolean _tmpIsOnHold;
            _tmpIsOnHold = cursor.getInt(_cursorIndexOfIsOnHold) != 0;
            _tmpCall.setOnHold(_tmpIsOnHold);
            final boolean _tmpIsPrepared;
            _tmpIsPrepared = cursor.getInt(_cursorIndexOfIsPrepared) != 0;
            _tmpCall.setPrepared(_tmpIsPrepared);
            final boolean _tmpIsMinimized;
            _tmpIsMinimized = cursor.getInt(_cursorIndexOfIsMinimized) != 0;
            _tmpCall.setMinimized(_tmpIsMinimized);
            final boolean _tmpIsGroupCall;
            _tmpIsGroupCall = cursor.getInt(_cursorIndexOfIsGroupCall) != 0;
            _tmpCall.setGroupCall(_tmpIsGroupCall);
            final boolean _tmpIsVoip;
            _tmpIsVoip = cursor.getInt(_cursorIndexOfIsVoip) != 0;
            _tmpCall.setVoip(_tmpIsVoip);
          }
          // Rows whose number has no stored profile or group still produce a Call, with null in
          // those slots.
          final ProfileEntity _tmpProfile = _collectionProfile.get(cursor.getString(_cursorIndexOfE164number));
          final GroupEntity _tmpGroup = _collectionGroup.get(cursor.getString(_cursorIndexOfE164number));
          _res.add(new Call(_tmpCall,_tmpProfile,_tmpGroup));
        }
        return _res;
      }
    };
  }

  /**
   * Counts stored calls whose e164number equals the argument. COUNT always returns one row, so the
   * result is a number even when nothing matches: 0 for an unknown number or a null argument, and
   * 3 when three calls share the number.
   */
  @Override
  public Object getCallsCountBySourceId(final String query, final Continuation<? super Integer> continuation) {
    final String _sql = "SELECT COUNT(e164number) FROM calls WHERE e164number = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (query == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, query);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        // The count is read from column 0 of the single result row; the cursor and query object
        // are freed in the finally block.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Lists the type converters this class depends on: none, since every column maps to a String,
   * int, long or boolean.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Fills each key of the map with the profile whose idProfile equals it, leaving keys with no
   * profile mapped to null. The map is updated in place: callers pass maps whose values start as
   * null and read them back afterwards.
   */
  private void fetchRelationshipProfiles(
      final androidx.collection.ArrayMap<String, ProfileEntity> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // Large key sets are split into batches of 999 keys, each fetched recursively.
    if (_map.size() > 999) {
      // Example: 2,500 keys are split into batches of 999, 999 and 502. The first two run inside
      // the loop when _tmpIndex reaches 999, and the last runs in the branch after the loop. Each
      // batch has at most 999 keys, so it takes the single-query path in the recursive call,
      // keeping every IN list within SQLite's long-standing default of 999 bound parameters.
      androidx.collection.ArrayMap<String, ProfileEntity> _tmpInnerMap = new androidx.collection.ArrayMap<String, ProfileEntity>(999);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), null);
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == 999) {
          fetchRelationshipProfiles(_tmpInnerMap);
          // putAll only overwrites keys already present in _map, so the map's size stays at _limit
          // and the keyAt indices used by the loop keep pointing at the same keys.
          _map.putAll((Map<? extends String, ? extends ProfileEntity>)_tmpInnerMap);
          _tmpInnerMap = new androidx.collection.ArrayMap<String, ProfileEntity>(999);
          _tmpIndex = 0;
        }
      }
      // Handles the final partial batch. When the key count is an exact multiple of 999, this step
      // is skipped because _tmpIndex was just reset to 0.
      if (_tmpIndex > 0) {
        fetchRelationshipProfiles(_tmpInnerMap);
        _map.putAll((Map<? extends String, ? extends ProfileEntity>)_tmpInnerMap);
      }
      return;
    }
    // Builds `... WHERE idProfile IN (?,?,?)` with one placeholder per key; for three keys the
    // query has exactly three parameters.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `idProfile`,`uid`,`isLordedex`,`firstName`,`lastName`,`nickname`,`phoneBookId`,`phoneBookFirstName`,`phoneBookLastName`,`avatarPath`,`avatarFileId`,`isStranger`,`lastOnlineTS`,`isTyping`,`isBlocked`,`isInMyContactList`,`id` FROM `profiles` WHERE `idProfile` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Keys are bound in key-set iteration order. The order does not matter, because each match is
    // put back into the map by its key, not by its position.
    for (String _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // The lookup opens no transaction of its own. Callers that need it consistent with the call
    // rows run it inside theirs, as the Flow readers do.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "idProfile");
      // If the result has no idProfile column, the method returns without filling anything, and
      // every key stays mapped to null.
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfIdProfile = CursorUtil.getColumnIndexOrThrow(_cursor, "idProfile");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfIsLordedex = CursorUtil.getColumnIndexOrThrow(_cursor, "isLordedex");
      final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "firstName");
      final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "lastName");
      final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
      final int _cursorIndexOfPhoneBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneBookId");
      final int _cursorIndexOfPhoneBookFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneBookFirstName");
      final int _cursorIndexOfPhoneBookLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneBookLastName");
      final int _cursorIndexOfAvatarPath = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarPath");
      final int _cursorIndexOfAvatarFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarFileId");
      final int _cursorIndexOfIsStranger = CursorUtil.getColumnIndexOrThrow(_cursor, "isStranger");
      final int _cursorIndexOfLastOnlineTS = CursorUtil.getColumnIndexOrThrow(_cursor, "lastOnlineTS");
      final int _cursorIndexOfIsTyping = CursorUtil.getColumnIndexOrThrow(_cursor, "isTyping");
      final int _cursorIndexOfIsBlocked = CursorUtil.getColumnIndexOrThrow(_cursor, "isBlocked");
      final int _cursorIndexOfIsInMyContactList = CursorUtil.getColumnIndexOrThrow(_cursor, "isInMyContactList");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      while (_cursor.moveToNext()) {
        final String _tmpKey = _cursor.getString(_itemKeyIndex);
        // Only rows whose key was asked for are kept. If two rows share an idProfile, the later
        // one overwrites the earlier one in the map.
        if (_map.containsKey(_tmpKey)) {
          final String _item_1;
          if (_cursor.isNull(_cursorIndexOfIdProfile)) {
            _item_1 = null;
          } else {
            _item_1 = _cursor.getString(_cursorIndexOfIdProfile);
          }
          final String _tmpUid;
          if (_cursor.isNull(_cursorIndexOfUid)) {
            _tmpUid = null;
          } else {
            _tmpUid = _cursor.getString(_cursorIndexOfUid);
          }
          final boolean _tmpIsLordedex;
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfIsLordedex);
          _tmpIsLordedex = _tmp != 0;
          final String _tmpFirstName;
          if (_cursor.isNull(_cursorIndexOfFirstName)) {
            _tmpFirstName = null;
          } else {
            _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
          }
          final String _tmpLastName;
          if (_cursor.isNull(_cursorIndexOfLastName)) {
            _tmpLastName = null;
          } else {
            _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
          }
          final String _tmpNickname;
          if (_cursor.isNull(_cursorIndexOfNickname)) {
            _tmpNickname = null;
          } else {
            _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
          }
          final Long _tmpPhoneBookId;
          if (_cursor.isNull(_cursorIndexOfPhoneBookId)) {
            _tmpPhoneBookId = null;
          } else {
            _tmpPhoneBookId = _cursor.getLong(_cursorIndexOfPhoneBookId);
          }
          final String _tmpPhoneBookFirstName;
          if (_cursor.isNull(_cursorIndexOfPhoneBookFirstName)) {
            _tmpPhoneBookFirstName = null;
          } else {
            _tmpPhoneBookFirstName = _cursor.getString(_cursorIndexOfPhoneBookFirstName);
          }
          final String _tmpPhoneBookLastName;
          if (_cursor.isNull(_cursorIndexOfPhoneBookLastName)) {
            _tmpPhoneBookLastName = null;
          } else {
            _tmpPhoneBookLastName = _cursor.getString(_cursorIndexOfPhoneBookLastName);
          }
          final String _tmpAvatarPath;
          if (_cursor.isNull(_cursorIndexOfAvatarPath)) {
            _tmpAvatarPath = null;
          } else {
            _tmpAvatarPath = _cursor.getString(_cursorIndexOfAvatarPath);
          }
          final String _tmpAvatarFileId;
          if (_cursor.isNull(_cursorIndexOfAvatarFileId)) {
            _tmpAvatarFileId = null;
          } else {
            _tmpAvatarFileId = _cursor.getString(_cursorIndexOfAvatarFileId);
          }
          final boolean _tmpIsStranger;
          final int _tmp_1;
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsStranger);
          _tmpIsStranger = _tmp_1 != 0;
          final long _tmpLastOnlineTs;
          _tmpLastOnlineTs = _cursor.getLong(_cursorIndexOfLastOnlineTS);
          final boolean _tmpIsTyping;
          final int _tmp_2;
          _tmp_2 = _cursor.getInt(_cursorIndexOfIsTyping);
          _tmpIsTyping = _tmp_2 != 0;
          // isBlocked is read and passed on as an int, not turned into a boolean like the other
          // flags.
          final int _tmpIsBlocked;
          _tmpIsBlocked = _cursor.getInt(_cursorIndexOfIsBlocked);
          final boolean _tmpIsInMyContactList;
          final int _tmp_3;
          _tmp_3 = _cursor.getInt(_cursorIndexOfIsInMyContactList);
          _tmpIsInMyContactList = _tmp_3 != 0;
          // The constructor takes sixteen values. The id column is not among them and is set
          // separately right after.
          final ProfileEntity _item_2 = new ProfileEntity(_item_1,_tmpUid,_tmpIsLordedex,_tmpFirstName,_tmpLastName,_tmpNickname,_tmpPhoneBookId,_tmpPhoneBookFirstName,_tmpPhoneBookLastName,_tmpAvatarPath,_tmpAvatarFileId,_tmpIsStranger,_tmpLastOnlineTs,_tmpIsTyping,_tmpIsBlocked,_tmpIsInMyContactList);
          final long _tmpId;
          _tmpId = _cursor.getLong(_cursorIndexOfId);
          _item_2.setId(_tmpId);
          // Replaces the null placeholder for this key, so the caller's second pass finds the
          // profile under the call's number.
          _map.put(_tmpKey, _item_2);
        }
      }
    } finally {
      _cursor.close();
    }
  }

  /**
   * Fills each key of the map with the group whose groupId equals it, batching keys the same way
   * as fetchRelationshipProfiles. Keys with no matching group stay null.
   */
  private void fetchRelationshipGroups(
      final androidx.collection.ArrayMap<String, GroupEntity> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // Large key sets are split into batches of 999 keys, each fetched recursively.
    if (_map.size() > 999) {
      androidx.collection.ArrayMap<String, GroupEntity> _tmpInnerMap = new androidx.collection.ArrayMap<String, GroupEntity>(999);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), null);
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == 999) {
          fetchRelationshipGroups(_tmpInnerMap);
          _map.putAll((Map<? extends String, ? extends GroupEntity>)_tmpInnerMap);
          _tmpInnerMap = new androidx.collection.ArrayMap<String, GroupEntity>(999);
          _tmpIndex = 0;
        }
      }
      if (_tmpIndex > 0) {
        fetchRelationshipGroups(_tmpInnerMap);
        _map.putAll((Map<? extends String, ? extends GroupEntity>)_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Selects the fourteen group columns for the keys in this batch, with one placeholder per key
    // appended below.
    _stringBuilder.append("SELECT `groupId`,`type`,`title`,`description`,`link`,`privateUrl`,`publicUrl`,`avatarFileId`,`avatarLocal`,`conversationId`,`baseType`,`membersCount`,`adminsCount`,`isDeleted` FROM `groups` WHERE `groupId` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // If the groupId column is absent, the method returns early and every key stays null.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "groupId");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfLink = CursorUtil.getColumnIndexOrThrow(_cursor, "link");
      final int _cursorIndexOfPrivateUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "privateUrl");
      final int _cursorIndexOfPublicUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "publicUrl");
      final int _cursorIndexOfAvatarFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarFileId");
      final int _cursorIndexOfAvatarLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarLocal");
      final int _cursorIndexOfConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "conversationId");
      final int _cursorIndexOfBaseType = CursorUtil.getColumnIndexOrThrow(_cursor, "baseType");
      final int _cursorIndexOfMembersCount = CursorUtil.getColumnIndexOrThrow(_cursor, "membersCount");
      final int _cursorIndexOfAdminsCount = CursorUtil.getColumnIndexOrThrow(_cursor, "adminsCount");
      final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
      while (_cursor.moveToNext()) {
        final String _tmpKey = _cursor.getString(_itemKeyIndex);
        if (_map.containsKey(_tmpKey)) {
          final String _tmpGroupId;
          if (_cursor.isNull(_cursorIndexOfGroupId)) {
            _tmpGroupId = null;
          } else {
            _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
          }
          final int _tmpType;
          _tmpType = _cursor.getInt(_cursorIndexOfType);
          final String _tmpTitle;
          if (_cursor.isNull(_cursorIndexOfTitle)) {
            _tmpTitle = null;
          } else {
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
          }
          final String _tmpDescription;
          if (_cursor.isNull(_cursorIndexOfDescription)) {
            _tmpDescription = null;
          } else {
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
          }
          final String _tmpLink;
          if (_cursor.isNull(_cursorIndexOfLink)) {
            _tmpLink = null;
          } else {
            _tmpLink = _cursor.getString(_cursorIndexOfLink);
          }
          final String _tmpPrivateUrl;
          if (_cursor.isNull(_cursorIndexOfPrivateUrl)) {
            _tmpPrivateUrl = null;
          } else {
            _tmpPrivateUrl = _cursor.getString(_cursorIndexOfPrivateUrl);
          }
          final String _tmpPublicUrl;
          if (_cursor.isNull(_cursorIndexOfPublicUrl)) {
            _tmpPublicUrl = null;
          } else {
            _tmpPublicUrl = _cursor.getString(_cursorIndexOfPublicUrl);
          }
          final String _tmpAvatarFileId;
          if (_cursor.isNull(_cursorIndexOfAvatarFileId)) {
            _tmpAvatarFileId = null;
          } else {
            _tmpAvatarFileId = _cursor.getString(_cursorIndexOfAvatarFileId);
          }
          final String _tmpAvatarLocal;
          if (_cursor.isNull(_cursorIndexOfAvatarLocal)) {
            _tmpAvatarLocal = null;
          } else {
            _tmpAvatarLocal = _cursor.getString(_cursorIndexOfAvatarLocal);
          }
          final GroupEntity _item_1;
          final String _tmpConversationId;
          if (_cursor.isNull(_cursorIndexOfConversationId)) {
            _tmpConversationId = null;
          } else {
            _tmpConversationId = _cursor.getString(_cursorIndexOfConversationId);
          }
          // The constructor takes the first ten columns; baseType, membersCount, adminsCount and
          // isDeleted are applied with setters afterwards.
          _item_1 = new GroupEntity(_tmpGroupId,_tmpType,_tmpTitle,_tmpDescription,_tmpLink,_tmpPrivateUrl,_tmpPublicUrl,_tmpAvatarFileId,_tmpAvatarLocal,_tmpConversationId);
          final String _tmpBaseType;
          if (_cursor.isNull(_cursorIndexOfBaseType)) {
            _tmpBaseType = null;
          } else {
            _tmpBaseType = _cursor.getString(_cursorIndexOfBaseType);
          }
          _item_1.setBaseType(_tmpBaseType);
          final long _tmpMembersCount;
          _tmpMembersCount = _cursor.getLong(_cursorIndexOfMembersCount);
          _item_1.setMembersCount(_tmpMembersCount);
          final long _tmpAdminsCount;
          _tmpAdminsCount = _cursor.getLong(_cursorIndexOfAdminsCount);
          _item_1.setAdminsCount(_tmpAdminsCount);
          final boolean _tmpIsDeleted;
          final int _tmp;
          // isDeleted is read as an int, and any non-zero value counts as deleted.
          _tmp = _cursor.getInt(_cursorIndexOfIsDeleted);
          _tmpIsDeleted = _tmp != 0;
          _item_1.setDeleted(_tmpIsDeleted);
          // Replaces the null placeholder for this group id. A later row with the same groupId
          // would overwrite this one.
          _map.put(_tmpKey, _item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }
}
