/*
 * Reads and writes rows of the calls table through the AndroidX Room and SQLite APIs, as the
 * concrete subclass of CallsDao. Writes either run one of the shared compiled UPDATE statements
 * bound to a call id, or go through an insert or update adapter, and each write runs in its own
 * transaction. Reads either map the first row or every row of calls into CallEntity objects, or
 * also look up the profiles and groups rows whose key equals the row's e164number and combine the
 * three into Call objects. LiveData reads keep their query statement until the callable is
 * collected, and re-run whenever a watched table changes. Every write and blocking read first
 * asserts it is not inside a suspending transaction.
 */
package me.lordedex.core_utils.data.models.db.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import androidx.collection.ArrayMap;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import me.lordedex.core_utils.data.models.db.call.Call;
import me.lordedex.core_utils.data.models.db.call.CallEntity;
import me.lordedex.core_utils.data.models.db.group.GroupEntity;
import me.lordedex.core_utils.data.models.db.profile.ProfileEntity;

/**
 * One instance holds the database handle, two entity adapters and twelve shared UPDATE statements.
 * All are created once in the constructor and reused by every later call, so repeated writes do
 * not recompile their SQL. The unchecked-warning suppression covers the whole class, including the
 * LiveData callables.
 */
@SuppressWarnings("unchecked")
public final class CallsDao_Impl extends CallsDao {
  /**
   * Database handle shared by every method: the adapters and shared statements are bound to it,
   * blocking reads query it, transactions are opened on it, and its invalidation tracker drives
   * every LiveData result.
   */
  private final RoomDatabase __db;

  /**
   * Builds and binds the INSERT OR IGNORE used by insertIgnore and insertAllIgnore. A row that
   * would break a constraint of the table is skipped without raising an error, so existing rows
   * are never overwritten through this adapter.
   */
  private final EntityInsertionAdapter<CallEntity> __insertionAdapterOfCallEntity;

  /**
   * Drives updateReplace: it binds all fourteen columns of a CallEntity and targets the row whose
   * call_id equals the entity's own id, so it can rewrite a row but never rename it.
   */
  private final EntityDeletionOrUpdateAdapter<CallEntity> __updateAdapterOfCallEntity;

  /**
   * Each shared statement below wraps one fixed UPDATE. acquire hands out the cached compiled copy
   * and release gives it back, so every write method releases in a finally block; an unreleased
   * copy makes later callers compile a fresh statement instead of reusing it.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateCallStartTime;

  /**
   * Writes only end_time. updateCallEndTime binds the time as placeholder one and the call id as
   * placeholder two.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateCallEndTime;

  /**
   * Sets the status number alone; is_finished keeps its value, unlike the combined statement at
   * the end of this list.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateCallStatusByCallId;

  /**
   * Flips is_finished to 1 without touching status, so a row finished this way keeps the last
   * status that was written to it.
   */
  private final SharedSQLiteStatement __preparedStmtOfFinishCall;

  /**
   * Writes the is_video_call column, the same column the adapters fill from isReceivingVideo and
   * the readers load back into that slot.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateVideoCallStatus;

  /**
   * Writes the hold flag for one call id as 1 or 0.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateCallHoldStatus;

  /**
   * Marks a row prepared and replaces its call_id in the same statement, so the row is found by
   * its old id and afterwards only answers to the new one.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateCallPreparedStatus;

  /**
   * Writes the minimized flag for one call id as 1 or 0.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateMinimizedStatus;

  /**
   * Writes is_sending_video, a separate column from is_video_call, so sending and receiving video
   * are tracked independently.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateVideoCallSendingStatus;

  /**
   * Takes no arguments: it finishes every unfinished row that is already prepared and leaves
   * unprepared rows open.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearAllActiveCallsFromDB;

  /**
   * The reverse of finishing: it sets is_finished back to 0 and leaves status, times and every
   * other flag alone.
   */
  private final SharedSQLiteStatement __preparedStmtOfRejoinCall;

  /**
   * Sets is_finished and status together in one statement, so the two columns can never be stored
   * half-changed.
   */
  private final SharedSQLiteStatement __preparedStmtOfFinishCallAndUpdateStatus;

  /**
   * Only builds the adapter and statement objects; no SQL runs here. Each createQuery text is
   * asked for when its statement is compiled, which happens when it is first acquired, so the
   * constructor stays cheap and cannot fail on the database.
   */
  public CallsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCallEntity = new EntityInsertionAdapter<CallEntity>(__db) {
      @Override
      public String createQuery() {
        // Fourteen columns are bound by position in the order listed. OR IGNORE turns a row that
        // clashes with a constraint into a silent no-op instead of an error, so inserting an
        // already stored call leaves the stored row unchanged.
        return "INSERT OR IGNORE INTO `calls` (`call_id`,`status`,`time`,`start_time`,`end_time`,`e164number`,`is_incoming`,`is_finished`,`is_video_call`,`is_sending_video`,`is_on_hold`,`is_prepared`,`is_minimized`,`is_group_call`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CallEntity value) {
        // A null id is bound as SQL NULL instead of causing an exception; the same null check
        // guards the e164number string below.
        if (value.getCallId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getCallId());
        }
        // Status and the three timestamps are Java primitives, so they are bound directly and have
        // no null case.
        stmt.bindLong(2, value.getStatus());
        stmt.bindLong(3, value.getTime());
        stmt.bindLong(4, value.getStartTime());
        stmt.bindLong(5, value.getEndTime());
        if (value.getE164number() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getE164number());
        }
        // Each boolean is stored as 1 or 0. The readers further down turn any nonzero integer back
        // into true, so these values round-trip exactly.
        final int _tmp;
        _tmp = value.isIncoming() ? 1 : 0;
        stmt.bindLong(7, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isFinished() ? 1 : 0;
        stmt.bindLong(8, _tmp_1);
        final int _tmp_2;
        // Column nine, is_video_call, is filled from isReceivingVideo. The readers pass that
        // column into the same constructor slot, so stored and loaded entities stay matched even
        // though the names differ.
        _tmp_2 = value.isReceivingVideo() ? 1 : 0;
        stmt.bindLong(9, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isSendingVideo() ? 1 : 0;
        stmt.bindLong(10, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.isOnHold() ? 1 : 0;
        stmt.bindLong(11, _tmp_4);
        final int _tmp_5;
        _tmp_5 = value.isPrepared() ? 1 : 0;
        stmt.bindLong(12, _tmp_5);
        final int _tmp_6;
        _tmp_6 = value.isMinimized() ? 1 : 0;
        stmt.bindLong(13, _tmp_6);
        final int _tmp_7;
        _tmp_7 = value.isGroupCall() ? 1 : 0;
        stmt.bindLong(14, _tmp_7);
      }
    };
    this.__updateAdapterOfCallEntity = new EntityDeletionOrUpdateAdapter<CallEntity>(__db) {
      @Override
      public String createQuery() {
        // Fifteen placeholders: the first fourteen set every column and the fifteenth selects the
        // row by call_id. OR REPLACE means that if the new values clash with a constraint, SQLite
        // deletes the conflicting row rather than failing the update.
        return "UPDATE OR REPLACE `calls` SET `call_id` = ?,`status` = ?,`time` = ?,`start_time` = ?,`end_time` = ?,`e164number` = ?,`is_incoming` = ?,`is_finished` = ?,`is_video_call` = ?,`is_sending_video` = ?,`is_on_hold` = ?,`is_prepared` = ?,`is_minimized` = ?,`is_group_call` = ? WHERE `call_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CallEntity value) {
        if (value.getCallId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getCallId());
        }
        // The numeric and boolean columns are bound exactly as in the insert adapter, so an entity
        // written by either adapter reads back the same way.
        stmt.bindLong(2, value.getStatus());
        stmt.bindLong(3, value.getTime());
        stmt.bindLong(4, value.getStartTime());
        stmt.bindLong(5, value.getEndTime());
        if (value.getE164number() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getE164number());
        }
        final int _tmp;
        _tmp = value.isIncoming() ? 1 : 0;
        stmt.bindLong(7, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isFinished() ? 1 : 0;
        stmt.bindLong(8, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isReceivingVideo() ? 1 : 0;
        stmt.bindLong(9, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isSendingVideo() ? 1 : 0;
        stmt.bindLong(10, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.isOnHold() ? 1 : 0;
        stmt.bindLong(11, _tmp_4);
        final int _tmp_5;
        _tmp_5 = value.isPrepared() ? 1 : 0;
        stmt.bindLong(12, _tmp_5);
        final int _tmp_6;
        _tmp_6 = value.isMinimized() ? 1 : 0;
        stmt.bindLong(13, _tmp_6);
        final int _tmp_7;
        _tmp_7 = value.isGroupCall() ? 1 : 0;
        stmt.bindLong(14, _tmp_7);
        // Placeholder fifteen is bound from the same getCallId as placeholder one, so the row is
        // located by the id it already has and keeps it; renaming a call goes through
        // updateCallPreparedStatus instead.
        if (value.getCallId() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getCallId());
        }
      }
    };
    this.__preparedStmtOfUpdateCallStartTime = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholder one is the new start time and placeholder two the call id;
        // updateCallStartTime binds them in that order.
        final String _query = "UPDATE calls SET start_time = ? WHERE call_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateCallEndTime = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Same shape as the start-time update but for end_time; both leave status and the finished
        // flag untouched.
        final String _query = "UPDATE calls SET end_time = ? WHERE call_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateCallStatusByCallId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Status comes first and the id second. A null id matches no row, because NULL is never
        // equal to anything in SQL.
        final String _query = "UPDATE calls SET status = ? WHERE call_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfFinishCall = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only the flag changes; with a null or unknown id the statement simply updates zero rows
        // and raises no error.
        final String _query = "UPDATE calls SET is_finished = 1 WHERE call_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateVideoCallStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Bound from the isVideoCall argument of updateVideoCallStatus as 1 or 0.
        final String _query = "UPDATE calls SET is_video_call = ? WHERE call_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateCallHoldStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Bound from the isOnHold argument of updateCallHoldStatus as 1 or 0.
        final String _query = "UPDATE calls SET is_on_hold = ? WHERE call_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateCallPreparedStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Order matters: placeholder one is the new id that gets written and placeholder two is
        // the old id that finds the row. Example: binding "b" then "a" turns on is_prepared for
        // row a and renames it to b.
        final String _query = "UPDATE calls SET is_prepared = 1, call_id = ? WHERE call_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateMinimizedStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Bound from the isMinimized argument of updateMinimizedStatus as 1 or 0.
        final String _query = "UPDATE calls SET is_minimized = ? WHERE call_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateVideoCallSendingStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Bound from the isSendingVideo argument of updateVideoCallSendingStatus as 1 or 0.
        final String _query = "UPDATE calls SET is_sending_video = ? WHERE call_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClearAllActiveCallsFromDB = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Example: given rows (prepared 1, finished 0) and (prepared 0, finished 0), only the
        // first becomes finished, so the second can still be returned by getUnpreparedCall
        // afterwards.
        final String _query = "UPDATE calls SET is_finished = 1 WHERE is_finished = 0 AND is_prepared = 1";
        return _query;
      }
    };
    this.__preparedStmtOfRejoinCall = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Reopening a row makes it visible again to every query here that filters on is_finished =
        // 0.
        final String _query = "UPDATE calls SET is_finished = 0 WHERE call_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfFinishCallAndUpdateStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Status is placeholder one and the id placeholder two, matching the binding order in
        // finishCallAndUpdateStatus.
        final String _query = "UPDATE calls SET is_finished = 1 , status = ? WHERE call_id = ?";
        return _query;
      }
    };
  }

  /**
   * Fills a map whose keys are group ids with the matching groups rows, replacing each null
   * placeholder value with a GroupEntity; keys with no matching row keep null. The Call readers
   * pass in every e164number they saw, so a Call gets a group exactly when its e164number equals
   * some groupId.
   */
  private void __fetchRelationshipgroupsAsmeLordedexCoreUtilsDataModelsDbGroupGroupEntity(
      final ArrayMap<String, GroupEntity> _map) {
    // The key set is a view of the map, read below both to size the IN list and to bind its
    // values.
    final Set<String> __mapKeySet = _map.keySet();
    // No keys means nothing to look up, so no query is issued at all.
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // SQLite caps the number of bound parameters per statement, so a larger key set is split into
    // chunks of MAX_BIND_PARAMETER_CNT and each chunk is fetched by a recursive call. Example with
    // 2,500 keys and a limit of 999: chunks of 999, 999 and 502 keys, three queries in total.
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      ArrayMap<String, GroupEntity> _tmpInnerMap = new ArrayMap<String, GroupEntity>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        // keyAt walks the map by index, so every key lands in exactly one chunk, in the map's own
        // order, with a null value just like the caller's placeholders.
        _tmpInnerMap.put(_map.keyAt(_mapIndex), null);
        _mapIndex++;
        _tmpIndex++;
        // A full chunk holds exactly the limit, not more, so the recursive call skips the chunking
        // branch and runs the single-query path below.
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipgroupsAsmeLordedexCoreUtilsDataModelsDbGroupGroupEntity(_tmpInnerMap);
          // putAll copies the chunk's results back, overwriting the caller's null placeholders;
          // keys with no group stay null because the chunk held null for them too.
          _map.putAll(_tmpInnerMap);
          // A fresh map starts the next chunk; reusing the merged one would send the keys already
          // fetched again.
          _tmpInnerMap = new ArrayMap<String, GroupEntity>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      // Flushes the last, partly filled chunk. When the key count is an exact multiple of the
      // limit the counter is already 0 here and no empty query is sent.
      if(_tmpIndex > 0) {
        __fetchRelationshipgroupsAsmeLordedexCoreUtilsDataModelsDbGroupGroupEntity(_tmpInnerMap);
        _map.putAll(_tmpInnerMap);
      }
      // Returning here keeps the oversized map away from the single-query code below, whose IN
      // list would exceed the parameter cap.
      return;
    }
    // The SQL ends in an IN list with one placeholder per key; for example, three keys give IN
    // (?,?,?).
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `baseType`,`membersCount`,`adminsCount`,`isDeleted`,`groupId`,`type`,`title`,`description`,`link`,`privateUrl`,`publicUrl`,`avatarFileId`,`avatarLocal`,`conversationId` FROM `groups` WHERE `groupId` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Only the IN list carries parameters, so the argument count equals the key count.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Keys are bound in key-set order starting at index 1. A null key is bound as NULL, which IN
    // never matches, so that key's value stays null.
    for (String _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // The rows are read in a single forward pass, so the cursor is not copied, and no cancellation
    // signal is passed.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "groupId");
      // Without the groupId column no row can be matched back to a key, so every value stays null
      // and the method returns; the finally block still closes the cursor.
      if (_itemKeyIndex == -1) {
        return;
      }
      // A failed column lookup gives -1; each field below then falls back to null or 0 instead of
      // throwing, unlike the OrThrow lookups in the public readers.
      final int _cursorIndexOfBaseType = CursorUtil.getColumnIndex(_cursor, "baseType");
      final int _cursorIndexOfMembersCount = CursorUtil.getColumnIndex(_cursor, "membersCount");
      final int _cursorIndexOfAdminsCount = CursorUtil.getColumnIndex(_cursor, "adminsCount");
      final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndex(_cursor, "isDeleted");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndex(_cursor, "groupId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndex(_cursor, "type");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndex(_cursor, "title");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndex(_cursor, "description");
      final int _cursorIndexOfLink = CursorUtil.getColumnIndex(_cursor, "link");
      final int _cursorIndexOfPrivateUrl = CursorUtil.getColumnIndex(_cursor, "privateUrl");
      final int _cursorIndexOfPublicUrl = CursorUtil.getColumnIndex(_cursor, "publicUrl");
      final int _cursorIndexOfAvatarFileId = CursorUtil.getColumnIndex(_cursor, "avatarFileId");
      final int _cursorIndexOfAvatarLocal = CursorUtil.getColumnIndex(_cursor, "avatarLocal");
      final int _cursorIndexOfConversationId = CursorUtil.getColumnIndex(_cursor, "conversationId");
      // Each row's groupId selects the map entry it fills; rows whose key the caller did not ask
      // for are skipped by the containsKey test.
      while (_cursor.moveToNext()) {
        final String _tmpKey;
        _tmpKey = _cursor.getString(_itemKeyIndex);
        if (_map.containsKey(_tmpKey)) {
          final GroupEntity _item_1;
          final String _tmpGroupId;
          if (_cursorIndexOfGroupId == -1) {
            _tmpGroupId = null;
          } else {
            _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
          }
          final int _tmpType;
          if (_cursorIndexOfType == -1) {
            _tmpType = 0;
          } else {
            _tmpType = _cursor.getInt(_cursorIndexOfType);
          }
          final String _tmpTitle;
          if (_cursorIndexOfTitle == -1) {
            _tmpTitle = null;
          } else {
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
          }
          final String _tmpDescription;
          if (_cursorIndexOfDescription == -1) {
            _tmpDescription = null;
          } else {
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
          }
          final String _tmpLink;
          if (_cursorIndexOfLink == -1) {
            _tmpLink = null;
          } else {
            _tmpLink = _cursor.getString(_cursorIndexOfLink);
          }
          final String _tmpPrivateUrl;
          if (_cursorIndexOfPrivateUrl == -1) {
            _tmpPrivateUrl = null;
          } else {
            _tmpPrivateUrl = _cursor.getString(_cursorIndexOfPrivateUrl);
          }
          final String _tmpPublicUrl;
          if (_cursorIndexOfPublicUrl == -1) {
            _tmpPublicUrl = null;
          } else {
            _tmpPublicUrl = _cursor.getString(_cursorIndexOfPublicUrl);
          }
          final String _tmpAvatarFileId;
          if (_cursorIndexOfAvatarFileId == -1) {
            _tmpAvatarFileId = null;
          } else {
            _tmpAvatarFileId = _cursor.getString(_cursorIndexOfAvatarFileId);
          }
          final String _tmpAvatarLocal;
          if (_cursorIndexOfAvatarLocal == -1) {
            _tmpAvatarLocal = null;
          } else {
            _tmpAvatarLocal = _cursor.getString(_cursorIndexOfAvatarLocal);
          }
          final String _tmpConversationId;
          if (_cursorIndexOfConversationId == -1) {
            _tmpConversationId = null;
          } else {
            _tmpConversationId = _cursor.getString(_cursorIndexOfConversationId);
          }
          // The constructor takes ten values. baseType, the two counts and the deleted flag are
          // set afterwards and only when their columns exist, so a missing column leaves whatever
          // GroupEntity itself holds for it.
          _item_1 = new GroupEntity(_tmpGroupId,_tmpType,_tmpTitle,_tmpDescription,_tmpLink,_tmpPrivateUrl,_tmpPublicUrl,_tmpAvatarFileId,_tmpAvatarLocal,_tmpConversationId);
          if (_cursorIndexOfBaseType != -1) {
            final String _tmpBaseType;
            _tmpBaseType = _cursor.getString(_cursorIndexOfBaseType);
            _item_1.setBaseType(_tmpBaseType);
          }
          if (_cursorIndexOfMembersCount != -1) {
            final long _tmpMembersCount;
            _tmpMembersCount = _cursor.getLong(_cursorIndexOfMembersCount);
            _item_1.setMembersCount(_tmpMembersCount);
          }
          if (_cursorIndexOfAdminsCount != -1) {
            final long _tmpAdminsCount;
            _tmpAdminsCount = _cursor.getLong(_cursorIndexOfAdminsCount);
            _item_1.setAdminsCount(_tmpAdminsCount);
          }
          // isDeleted is stored as an integer and read as true for any nonzero value.
          if (_cursorIndexOfIsDeleted != -1) {
            final boolean _tmpIsDeleted;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsDeleted);
            _tmpIsDeleted = _tmp != 0;
            _item_1.setDeleted(_tmpIsDeleted);
          }
          // put replaces the null placeholder. Should two rows share a groupId, the later row
          // overwrites the earlier one.
          _map.put(_tmpKey, _item_1);
        }
      }
    } finally {
      // Closing in finally runs on every path, including the early return when the key column is
      // missing.
      _cursor.close();
    }
  }

  /**
   * Same contract as the groups helper, but for profiles: keys are matched against idProfile and
   * each hit becomes a ProfileEntity. The Call readers feed it the same e164number keys they give
   * the groups helper, so one key can yield both a profile and a group.
   */
  private void __fetchRelationshipprofilesAsmeLordedexCoreUtilsDataModelsDbProfileProfileEntity(
      final ArrayMap<String, ProfileEntity> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // Oversized key sets are chunked and fetched recursively exactly as in the groups helper, then
    // merged back into the caller's map with putAll.
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      ArrayMap<String, ProfileEntity> _tmpInnerMap = new ArrayMap<String, ProfileEntity>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), null);
        _mapIndex++;
        _tmpIndex++;
        // As in the groups helper, a chunk of exactly the limit goes through the single-query path
        // of the recursive call.
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipprofilesAsmeLordedexCoreUtilsDataModelsDbProfileProfileEntity(_tmpInnerMap);
          _map.putAll(_tmpInnerMap);
          _tmpInnerMap = new ArrayMap<String, ProfileEntity>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      // The remainder chunk is only sent when it holds at least one key.
      if(_tmpIndex > 0) {
        __fetchRelationshipprofilesAsmeLordedexCoreUtilsDataModelsDbProfileProfileEntity(_tmpInnerMap);
        _map.putAll(_tmpInnerMap);
      }
      return;
    }
    // The IN list is sized to the key count and bound below with one string or NULL per key.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `id`,`idProfile`,`uid`,`isLordedex`,`firstName`,`lastName`,`nickname`,`phoneBookId`,`phoneBookFirstName`,`phoneBookLastName`,`avatarPath`,`avatarFileId`,`isStranger`,`lastOnlineTS`,`isTyping`,`isBlocked` FROM `profiles` WHERE `idProfile` IN (");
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
    // Single forward pass over the profile rows, so no copied cursor is needed.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // Rows are matched back on idProfile; without that column no profile can be placed and the
      // caller's map is left with its null values.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "idProfile");
      if (_itemKeyIndex == -1) {
        return;
      }
      // Every column lookup may give -1, and each field then falls back to null, false or 0.
      final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "id");
      final int _cursorIndexOfIdProfile = CursorUtil.getColumnIndex(_cursor, "idProfile");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndex(_cursor, "uid");
      final int _cursorIndexOfIsLordedex = CursorUtil.getColumnIndex(_cursor, "isLordedex");
      final int _cursorIndexOfFirstName = CursorUtil.getColumnIndex(_cursor, "firstName");
      final int _cursorIndexOfLastName = CursorUtil.getColumnIndex(_cursor, "lastName");
      final int _cursorIndexOfNickname = CursorUtil.getColumnIndex(_cursor, "nickname");
      final int _cursorIndexOfPhoneBookId = CursorUtil.getColumnIndex(_cursor, "phoneBookId");
      final int _cursorIndexOfPhoneBookFirstName = CursorUtil.getColumnIndex(_cursor, "phoneBookFirstName");
      final int _cursorIndexOfPhoneBookLastName = CursorUtil.getColumnIndex(_cursor, "phoneBookLastName");
      final int _cursorIndexOfAvatarPath = CursorUtil.getColumnIndex(_cursor, "avatarPath");
      final int _cursorIndexOfAvatarFileId = CursorUtil.getColumnIndex(_cursor, "avatarFileId");
      final int _cursorIndexOfIsStranger = CursorUtil.getColumnIndex(_cursor, "isStranger");
      final int _cursorIndexOfLastOnlineTS = CursorUtil.getColumnIndex(_cursor, "lastOnlineTS");
      final int _cursorIndexOfIsTyping = CursorUtil.getColumnIndex(_cursor, "isTyping");
      final int _cursorIndexOfIsBlocked = CursorUtil.getColumnIndex(_cursor, "isBlocked");
      while (_cursor.moveToNext()) {
        final String _tmpKey;
        _tmpKey = _cursor.getString(_itemKeyIndex);
        // containsKey skips rows whose idProfile was not among the requested keys.
        if (_map.containsKey(_tmpKey)) {
          final ProfileEntity _item_1;
          final String _tmpIdProfile;
          if (_cursorIndexOfIdProfile == -1) {
            _tmpIdProfile = null;
          } else {
            _tmpIdProfile = _cursor.getString(_cursorIndexOfIdProfile);
          }
          final String _tmpUid;
          if (_cursorIndexOfUid == -1) {
            _tmpUid = null;
          } else {
            _tmpUid = _cursor.getString(_cursorIndexOfUid);
          }
          final boolean _tmpIsLordedex;
          // Flags stored as integers become true for any nonzero value and false when their column
          // is absent.
          if (_cursorIndexOfIsLordedex == -1) {
            _tmpIsLordedex = false;
          } else {
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsLordedex);
            _tmpIsLordedex = _tmp != 0;
          }
          final String _tmpFirstName;
          if (_cursorIndexOfFirstName == -1) {
            _tmpFirstName = null;
          } else {
            _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
          }
          final String _tmpLastName;
          if (_cursorIndexOfLastName == -1) {
            _tmpLastName = null;
          } else {
            _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
          }
          final String _tmpNickname;
          if (_cursorIndexOfNickname == -1) {
            _tmpNickname = null;
          } else {
            _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
          }
          // phoneBookId is a nullable Long, so a NULL column yields null instead of the 0 that
          // getLong would return.
          final Long _tmpPhoneBookId;
          if (_cursorIndexOfPhoneBookId == -1) {
            _tmpPhoneBookId = null;
          } else {
            if (_cursor.isNull(_cursorIndexOfPhoneBookId)) {
              _tmpPhoneBookId = null;
            } else {
              _tmpPhoneBookId = _cursor.getLong(_cursorIndexOfPhoneBookId);
            }
          }
          final String _tmpPhoneBookFirstName;
          if (_cursorIndexOfPhoneBookFirstName == -1) {
            _tmpPhoneBookFirstName = null;
          } else {
            _tmpPhoneBookFirstName = _cursor.getString(_cursorIndexOfPhoneBookFirstName);
          }
          final String _tmpPhoneBookLastName;
          if (_cursorIndexOfPhoneBookLastName == -1) {
            _tmpPhoneBookLastName = null;
          } else {
            _tmpPhoneBookLastName = _cursor.getString(_cursorIndexOfPhoneBookLastName);
          }
          final String _tmpAvatarPath;
          if (_cursorIndexOfAvatarPath == -1) {
            _tmpAvatarPath = null;
          } else {
            _tmpAvatarPath = _cursor.getString(_cursorIndexOfAvatarPath);
          }
          final String _tmpAvatarFileId;
          if (_cursorIndexOfAvatarFileId == -1) {
            _tmpAvatarFileId = null;
          } else {
            _tmpAvatarFileId = _cursor.getString(_cursorIndexOfAvatarFileId);
          }
          final boolean _tmpIsStranger;
          if (_cursorIndexOfIsStranger == -1) {
            _tmpIsStranger = false;
          } else {
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsStranger);
            _tmpIsStranger = _tmp_1 != 0;
          }
          // lastOnlineTS is a primitive long, so both a NULL value and a missing column read as 0.
          final long _tmpLastOnlineTS;
          if (_cursorIndexOfLastOnlineTS == -1) {
            _tmpLastOnlineTS = 0;
          } else {
            _tmpLastOnlineTS = _cursor.getLong(_cursorIndexOfLastOnlineTS);
          }
          final boolean _tmpIsTyping;
          if (_cursorIndexOfIsTyping == -1) {
            _tmpIsTyping = false;
          } else {
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsTyping);
            _tmpIsTyping = _tmp_2 != 0;
          }
          // isBlocked stays an int rather than becoming a boolean, so any stored number passes
          // through unchanged.
          final int _tmpIsBlocked;
          if (_cursorIndexOfIsBlocked == -1) {
            _tmpIsBlocked = 0;
          } else {
            _tmpIsBlocked = _cursor.getInt(_cursorIndexOfIsBlocked);
          }
          // id is not a constructor argument; it is set afterwards and only when the id column is
          // present.
          _item_1 = new ProfileEntity(_tmpIdProfile,_tmpUid,_tmpIsLordedex,_tmpFirstName,_tmpLastName,_tmpNickname,_tmpPhoneBookId,_tmpPhoneBookFirstName,_tmpPhoneBookLastName,_tmpAvatarPath,_tmpAvatarFileId,_tmpIsStranger,_tmpLastOnlineTS,_tmpIsTyping,_tmpIsBlocked);
          if (_cursorIndexOfId != -1) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item_1.setId(_tmpId);
          }
          // put replaces the placeholder; later rows with the same idProfile overwrite earlier
          // ones.
          _map.put(_tmpKey, _item_1);
        }
      }
    } finally {
      // The cursor is closed on every path, including the early return when idProfile is missing.
      _cursor.close();
    }
  }

  /**
   * Marks every prepared, unfinished call as finished in one transaction. It takes no id, so all
   * such rows change at once and unprepared ones stay open.
   */
  @Override
  public void clearAllActiveCallsFromDB() {
    // Guards against being run inside a suspending transaction; every write and blocking read in
    // this class starts with the same check.
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction starts and must be released on every path,
    // which the finally block does.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearAllActiveCallsFromDB.acquire();
    // If executeUpdateDelete throws, setTransactionSuccessful is skipped and endTransaction rolls
    // the change back.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released only after the transaction has ended, so the statement is not handed to another
      // caller while it is still in use.
      __preparedStmtOfClearAllActiveCallsFromDB.release(_stmt);
    }
  }

  /**
   * Sets is_finished for one call id; status and times keep their values.
   */
  @Override
  public void finishCall(String callId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfFinishCall.acquire();
    int _argIndex = 1;
    // A null id is bound as NULL and therefore matches no row; the update then changes nothing and
    // reports no error.
    if (callId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, callId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfFinishCall.release(_stmt);
    }
  }

  /**
   * Finishes a call and records its final status in one UPDATE, so both columns change together.
   */
  @Override
  public void finishCallAndUpdateStatus(String callId, int callStatus) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfFinishCallAndUpdateStatus.acquire();
    int _argIndex = 1;
    // Placeholder order is status first and id second, matching the SQL text built in the
    // constructor.
    _stmt.bindLong(_argIndex, callStatus);
    _argIndex = 2;
    if (callId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, callId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfFinishCallAndUpdateStatus.release(_stmt);
    }
  }

  /**
   * Returns every calls row as plain CallEntity objects, with no profile or group attached and no
   * ORDER BY, so row order is whatever SQLite yields.
   */
  @Override
  public LiveData<List<CallEntity>> getAllRecentCalls() {
    final String _sql = "SELECT * FROM calls";
    // The statement is acquired once here and reused for every re-run of the query; it goes back
    // to the pool only from finalize below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Only the calls table is watched, which is enough because no other table is read. The false
    // flag runs the query outside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"calls"}, false, new Callable<List<CallEntity>>() {
      @Override
      public List<CallEntity> call() throws Exception {
        // Runs each time the LiveData needs fresh data; the rows are read in one pass, so the
        // cursor is not copied.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // OrThrow fails fast if a column is missing, unlike the relation helpers, which fall
          // back to defaults.
          final int _cursorIndexOfCallId = CursorUtil.getColumnIndexOrThrow(_cursor, "call_id");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
          final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
          final int _cursorIndexOfE164number = CursorUtil.getColumnIndexOrThrow(_cursor, "e164number");
          final int _cursorIndexOfIsIncoming = CursorUtil.getColumnIndexOrThrow(_cursor, "is_incoming");
          final int _cursorIndexOfIsFinished = CursorUtil.getColumnIndexOrThrow(_cursor, "is_finished");
          final int _cursorIndexOfIsVideoCall = CursorUtil.getColumnIndexOrThrow(_cursor, "is_video_call");
          final int _cursorIndexOfIsSendingVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "is_sending_video");
          final int _cursorIndexOfIsOnHold = CursorUtil.getColumnIndexOrThrow(_cursor, "is_on_hold");
          final int _cursorIndexOfIsPrepared = CursorUtil.getColumnIndexOrThrow(_cursor, "is_prepared");
          final int _cursorIndexOfIsMinimized = CursorUtil.getColumnIndexOrThrow(_cursor, "is_minimized");
          final int _cursorIndexOfIsGroupCall = CursorUtil.getColumnIndexOrThrow(_cursor, "is_group_call");
          // Capacity is preset to the row count so the list does not grow while it fills.
          final List<CallEntity> _result = new ArrayList<CallEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final CallEntity _item;
            final String _tmpCallId;
            // getString returns null for a NULL call_id; the numeric getters return 0 for NULL.
            _tmpCallId = _cursor.getString(_cursorIndexOfCallId);
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            final long _tmpTime;
            _tmpTime = _cursor.getLong(_cursorIndexOfTime);
            final long _tmpStartTime;
            _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
            final long _tmpEndTime;
            _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
            final String _tmpE164number;
            _tmpE164number = _cursor.getString(_cursorIndexOfE164number);
            final boolean _tmpIsIncoming;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsIncoming);
            _tmpIsIncoming = _tmp != 0;
            final boolean _tmpIsFinished;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsFinished);
            _tmpIsFinished = _tmp_1 != 0;
            final boolean _tmpIsReceivingVideo;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsVideoCall);
            _tmpIsReceivingVideo = _tmp_2 != 0;
            final boolean _tmpIsSendingVideo;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsSendingVideo);
            _tmpIsSendingVideo = _tmp_3 != 0;
            final boolean _tmpIsOnHold;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIsOnHold);
            _tmpIsOnHold = _tmp_4 != 0;
            final boolean _tmpIsPrepared;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfIsPrepared);
            _tmpIsPrepared = _tmp_5 != 0;
            final boolean _tmpIsMinimized;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfIsMinimized);
            _tmpIsMinimized = _tmp_6 != 0;
            final boolean _tmpIsGroupCall;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfIsGroupCall);
            _tmpIsGroupCall = _tmp_7 != 0;
            // Constructor order mirrors the adapters: is_video_call feeds the receiving-video
            // slot, so entities built here match those written through the adapters.
            _item = new CallEntity(_tmpCallId,_tmpStatus,_tmpTime,_tmpStartTime,_tmpEndTime,_tmpE164number,_tmpIsIncoming,_tmpIsFinished,_tmpIsReceivingVideo,_tmpIsSendingVideo,_tmpIsOnHold,_tmpIsPrepared,_tmpIsMinimized,_tmpIsGroupCall);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Returns the shared query statement to the pool once the callable is garbage-collected,
      // since the LiveData may re-run it at any time until then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Loads one call by id together with the profile and group keyed by its e164number, or returns
   * null when no row matches, including when the id is null.
   */
  @Override
  public Call getCallById(String callId) {
    final String _sql = "SELECT * FROM calls WHERE call_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (callId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, callId);
    }
    // The check runs after binding but before any query, as in the other blocking reads.
    __db.assertNotSuspendingTransaction();
    // true allows a copied cursor to be returned, because the rows are walked twice: once to
    // gather keys and again to build the Call.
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
      final int _cursorIndexOfIsVideoCall = CursorUtil.getColumnIndexOrThrow(_cursor, "is_video_call");
      final int _cursorIndexOfIsSendingVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "is_sending_video");
      final int _cursorIndexOfIsOnHold = CursorUtil.getColumnIndexOrThrow(_cursor, "is_on_hold");
      final int _cursorIndexOfIsPrepared = CursorUtil.getColumnIndexOrThrow(_cursor, "is_prepared");
      final int _cursorIndexOfIsMinimized = CursorUtil.getColumnIndexOrThrow(_cursor, "is_minimized");
      final int _cursorIndexOfIsGroupCall = CursorUtil.getColumnIndexOrThrow(_cursor, "is_group_call");
      // Both maps start with each seen e164number as a key and null as the value; the two helpers
      // replace the nulls with matching entities.
      final ArrayMap<String, ProfileEntity> _collectionProfiles = new ArrayMap<String, ProfileEntity>();
      final ArrayMap<String, GroupEntity> _collectionGroup = new ArrayMap<String, GroupEntity>();
      // First pass only collects keys; duplicate e164number values collapse into one map entry, so
      // each id is queried once.
      while (_cursor.moveToNext()) {
        final String _tmpKey;
        // The same column keys both maps, so a profile is found where idProfile equals e164number
        // and a group where groupId equals it.
        _tmpKey = _cursor.getString(_cursorIndexOfE164number);
        _collectionProfiles.put(_tmpKey, null);
        final String _tmpKey_1;
        _tmpKey_1 = _cursor.getString(_cursorIndexOfE164number);
        _collectionGroup.put(_tmpKey_1, null);
      }
      // Rewinding to before the first row lets the next reads start from the top; the list readers
      // further down depend on it, since their loops would otherwise find the cursor already
      // exhausted.
      _cursor.moveToPosition(-1);
      // Both helpers run their own queries on the same handle before any Call is built, so their
      // results are ready for lookup below.
      __fetchRelationshipprofilesAsmeLordedexCoreUtilsDataModelsDbProfileProfileEntity(_collectionProfiles);
      __fetchRelationshipgroupsAsmeLordedexCoreUtilsDataModelsDbGroupGroupEntity(_collectionGroup);
      final Call _result;
      // Only the first row is used; an empty result gives null rather than a Call with null parts.
      if (_cursor.moveToFirst()) {
        final CallEntity _tmpCallEntity;
        // The entity is built unless every column of the row is NULL, in which case the Call gets
        // a null entity but still carries any profile or group found for its key.
        if (! (_cursor.isNull(_cursorIndexOfCallId) && _cursor.isNull(_cursorIndexOfStatus) && _cursor.isNull(_cursorIndexOfTime) && _cursor.isNull(_cursorIndexOfStartTime) && _cursor.isNull(_cursorIndexOfEndTime) && _cursor.isNull(_cursorIndexOfE164number) && _cursor.isNull(_cursorIndexOfIsIncoming) && _cursor.isNull(_cursorIndexOfIsFinished) && _cursor.isNull(_cursorIndexOfIsVideoCall) && _cursor.isNull(_cursorIndexOfIsSendingVideo) && _cursor.isNull(_cursorIndexOfIsOnHold) && _cursor.isNull(_cursorIndexOfIsPrepared) && _cursor.isNull(_cursorIndexOfIsMinimized) && _cursor.isNull(_cursorIndexOfIsGroupCall))) {
          final String _tmpCallId;
          _tmpCallId = _cursor.getString(_cursorIndexOfCallId);
          final int _tmpStatus;
          _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
          final long _tmpTime;
          _tmpTime = _cursor.getLong(_cursorIndexOfTime);
          final long _tmpStartTime;
          _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
          final long _tmpEndTime;
          _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
          final String _tmpE164number;
          _tmpE164number = _cursor.getString(_cursorIndexOfE164number);
          final boolean _tmpIsIncoming;
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfIsIncoming);
          _tmpIsIncoming = _tmp != 0;
          final boolean _tmpIsFinished;
          final int _tmp_1;
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsFinished);
          _tmpIsFinished = _tmp_1 != 0;
          final boolean _tmpIsReceivingVideo;
          final int _tmp_2;
          _tmp_2 = _cursor.getInt(_cursorIndexOfIsVideoCall);
          _tmpIsReceivingVideo = _tmp_2 != 0;
          final boolean _tmpIsSendingVideo;
          final int _tmp_3;
          _tmp_3 = _cursor.getInt(_cursorIndexOfIsSendingVideo);
          _tmpIsSendingVideo = _tmp_3 != 0;
          final boolean _tmpIsOnHold;
          final int _tmp_4;
          _tmp_4 = _cursor.getInt(_cursorIndexOfIsOnHold);
          _tmpIsOnHold = _tmp_4 != 0;
          final boolean _tmpIsPrepared;
          final int _tmp_5;
          _tmp_5 = _cursor.getInt(_cursorIndexOfIsPrepared);
          _tmpIsPrepared = _tmp_5 != 0;
          final boolean _tmpIsMinimized;
          final int _tmp_6;
          _tmp_6 = _cursor.getInt(_cursorIndexOfIsMinimized);
          _tmpIsMinimized = _tmp_6 != 0;
          final boolean _tmpIsGroupCall;
          final int _tmp_7;
          _tmp_7 = _cursor.getInt(_cursorIndexOfIsGroupCall);
          _tmpIsGroupCall = _tmp_7 != 0;
          _tmpCallEntity = new CallEntity(_tmpCallId,_tmpStatus,_tmpTime,_tmpStartTime,_tmpEndTime,_tmpE164number,_tmpIsIncoming,_tmpIsFinished,_tmpIsReceivingVideo,_tmpIsSendingVideo,_tmpIsOnHold,_tmpIsPrepared,_tmpIsMinimized,_tmpIsGroupCall);
        }  else  {
          _tmpCallEntity = null;
        }
        // Looked up by the row's e164number; null here means no profile row matched that key, or
        // the key was null.
        final ProfileEntity _tmpProfile;
        final String _tmpKey_2;
        _tmpKey_2 = _cursor.getString(_cursorIndexOfE164number);
        _tmpProfile = _collectionProfiles.get(_tmpKey_2);
        // Same lookup in the groups map; a Call can carry a profile, a group, both or neither.
        final GroupEntity _tmpGroup;
        final String _tmpKey_3;
        _tmpKey_3 = _cursor.getString(_cursorIndexOfE164number);
        _tmpGroup = _collectionGroup.get(_tmpKey_3);
        // The Call bundles the entity with whichever related rows were found, in the order entity,
        // profile, group.
        _result = new Call(_tmpCallEntity,_tmpProfile,_tmpGroup);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Blocking read, so the statement goes back to the pool right away instead of waiting for a
      // finalizer.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reads one call row by id without any related profile or group; returns null if no row matches,
   * including when the id is null.
   */
  @Override
  public CallEntity getCallEntityById(String callId) {
    final String _sql = "SELECT * FROM calls WHERE call_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (callId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, callId);
    }
    __db.assertNotSuspendingTransaction();
    // A single forward read, so no copied cursor is needed.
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
      final int _cursorIndexOfIsVideoCall = CursorUtil.getColumnIndexOrThrow(_cursor, "is_video_call");
      final int _cursorIndexOfIsSendingVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "is_sending_video");
      final int _cursorIndexOfIsOnHold = CursorUtil.getColumnIndexOrThrow(_cursor, "is_on_hold");
      final int _cursorIndexOfIsPrepared = CursorUtil.getColumnIndexOrThrow(_cursor, "is_prepared");
      final int _cursorIndexOfIsMinimized = CursorUtil.getColumnIndexOrThrow(_cursor, "is_minimized");
      final int _cursorIndexOfIsGroupCall = CursorUtil.getColumnIndexOrThrow(_cursor, "is_group_call");
      final CallEntity _result;
      // Only the first returned row is read; any further rows with the same id would be ignored.
      if (_cursor.moveToFirst()) {
        final String _tmpCallId;
        _tmpCallId = _cursor.getString(_cursorIndexOfCallId);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        final long _tmpStartTime;
        _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
        final long _tmpEndTime;
        _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
        final String _tmpE164number;
        _tmpE164number = _cursor.getString(_cursorIndexOfE164number);
        final boolean _tmpIsIncoming;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsIncoming);
        _tmpIsIncoming = _tmp != 0;
        final boolean _tmpIsFinished;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsFinished);
        _tmpIsFinished = _tmp_1 != 0;
        final boolean _tmpIsReceivingVideo;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsVideoCall);
        _tmpIsReceivingVideo = _tmp_2 != 0;
        final boolean _tmpIsSendingVideo;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsSendingVideo);
        _tmpIsSendingVideo = _tmp_3 != 0;
        final boolean _tmpIsOnHold;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsOnHold);
        _tmpIsOnHold = _tmp_4 != 0;
        final boolean _tmpIsPrepared;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsPrepared);
        _tmpIsPrepared = _tmp_5 != 0;
        final boolean _tmpIsMinimized;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfIsMinimized);
        _tmpIsMinimized = _tmp_6 != 0;
        final boolean _tmpIsGroupCall;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfIsGroupCall);
        _tmpIsGroupCall = _tmp_7 != 0;
        _result = new CallEntity(_tmpCallId,_tmpStatus,_tmpTime,_tmpStartTime,_tmpEndTime,_tmpE164number,_tmpIsIncoming,_tmpIsFinished,_tmpIsReceivingVideo,_tmpIsSendingVideo,_tmpIsOnHold,_tmpIsPrepared,_tmpIsMinimized,_tmpIsGroupCall);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Counts calls whose e164number equals the given value.
   */
  @Override
  public int getCallsCountBySourceId(String e164Number) {
    // COUNT over the column skips NULLs, and binding null gives e164number = NULL, which is never
    // true, so a null argument always yields 0.
    final String _sql = "SELECT COUNT(e164number) FROM calls WHERE e164number = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (e164Number == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, e164Number);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // An aggregate without GROUP BY returns one row, so the 0 fallback only covers an empty
      // cursor.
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
   * Observes the first unfinished call whose e164number matches the given group id, or null when
   * there is none; the id is compared with the calls column only, and no groups row is read.
   */
  @Override
  public LiveData<CallEntity> getLDActiveCallByGroupId(String groupId) {
    // There is no ORDER BY, so with several unfinished rows for the same value the returned row is
    // the first SQLite yields.
    final String _sql = "SELECT * FROM calls WHERE e164number = ? AND is_finished = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (groupId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupId);
    }
    // Only calls is watched because no relation is loaded; changes to groups or profiles do not
    // re-run this query.
    return __db.getInvalidationTracker().createLiveData(new String[]{"calls"}, false, new Callable<CallEntity>() {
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
          final int _cursorIndexOfIsVideoCall = CursorUtil.getColumnIndexOrThrow(_cursor, "is_video_call");
          final int _cursorIndexOfIsSendingVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "is_sending_video");
          final int _cursorIndexOfIsOnHold = CursorUtil.getColumnIndexOrThrow(_cursor, "is_on_hold");
          final int _cursorIndexOfIsPrepared = CursorUtil.getColumnIndexOrThrow(_cursor, "is_prepared");
          final int _cursorIndexOfIsMinimized = CursorUtil.getColumnIndexOrThrow(_cursor, "is_minimized");
          final int _cursorIndexOfIsGroupCall = CursorUtil.getColumnIndexOrThrow(_cursor, "is_group_call");
          final CallEntity _result;
          // An empty result emits null, which is how observers learn that the call was finished or
          // never existed.
          if (_cursor.moveToFirst()) {
            final String _tmpCallId;
            _tmpCallId = _cursor.getString(_cursorIndexOfCallId);
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            final long _tmpTime;
            _tmpTime = _cursor.getLong(_cursorIndexOfTime);
            final long _tmpStartTime;
            _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
            final long _tmpEndTime;
            _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
            final String _tmpE164number;
            _tmpE164number = _cursor.getString(_cursorIndexOfE164number);
            final boolean _tmpIsIncoming;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsIncoming);
            _tmpIsIncoming = _tmp != 0;
            final boolean _tmpIsFinished;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsFinished);
            _tmpIsFinished = _tmp_1 != 0;
            final boolean _tmpIsReceivingVideo;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsVideoCall);
            _tmpIsReceivingVideo = _tmp_2 != 0;
            final boolean _tmpIsSendingVideo;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsSendingVideo);
            _tmpIsSendingVideo = _tmp_3 != 0;
            final boolean _tmpIsOnHold;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIsOnHold);
            _tmpIsOnHold = _tmp_4 != 0;
            final boolean _tmpIsPrepared;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfIsPrepared);
            _tmpIsPrepared = _tmp_5 != 0;
            final boolean _tmpIsMinimized;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfIsMinimized);
            _tmpIsMinimized = _tmp_6 != 0;
            final boolean _tmpIsGroupCall;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfIsGroupCall);
            _tmpIsGroupCall = _tmp_7 != 0;
            _result = new CallEntity(_tmpCallId,_tmpStatus,_tmpTime,_tmpStartTime,_tmpEndTime,_tmpE164number,_tmpIsIncoming,_tmpIsFinished,_tmpIsReceivingVideo,_tmpIsSendingVideo,_tmpIsOnHold,_tmpIsPrepared,_tmpIsMinimized,_tmpIsGroupCall);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Returns the bound statement to the pool once the callable is collected; until then every
      // re-run reuses the same bound id.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Observed version of getCallById: the same two-pass read of the row and its profile and group,
   * repeated whenever any of the three tables changes.
   */
  @Override
  public LiveData<Call> getLDCallByIdInternal(String id) {
    final String _sql = "SELECT * FROM calls WHERE call_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    // profiles and groups are watched along with calls because the emitted Call embeds rows from
    // both; editing a matching profile re-emits the Call.
    return __db.getInvalidationTracker().createLiveData(new String[]{"profiles","groups","calls"}, false, new Callable<Call>() {
      @Override
      public Call call() throws Exception {
        // Each run queries again with the id bound once above; the copy flag is set because the
        // rows are walked twice.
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
          final int _cursorIndexOfIsVideoCall = CursorUtil.getColumnIndexOrThrow(_cursor, "is_video_call");
          final int _cursorIndexOfIsSendingVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "is_sending_video");
          final int _cursorIndexOfIsOnHold = CursorUtil.getColumnIndexOrThrow(_cursor, "is_on_hold");
          final int _cursorIndexOfIsPrepared = CursorUtil.getColumnIndexOrThrow(_cursor, "is_prepared");
          final int _cursorIndexOfIsMinimized = CursorUtil.getColumnIndexOrThrow(_cursor, "is_minimized");
          final int _cursorIndexOfIsGroupCall = CursorUtil.getColumnIndexOrThrow(_cursor, "is_group_call");
          final ArrayMap<String, ProfileEntity> _collectionProfiles = new ArrayMap<String, ProfileEntity>();
          final ArrayMap<String, GroupEntity> _collectionGroup = new ArrayMap<String, GroupEntity>();
          // Gathers the row's e164number into both maps before any entity is built.
          while (_cursor.moveToNext()) {
            final String _tmpKey;
            _tmpKey = _cursor.getString(_cursorIndexOfE164number);
            _collectionProfiles.put(_tmpKey, null);
            final String _tmpKey_1;
            _tmpKey_1 = _cursor.getString(_cursorIndexOfE164number);
            _collectionGroup.put(_tmpKey_1, null);
          }
          // Rewinds after the key-gathering pass so the result read starts at the first row.
          _cursor.moveToPosition(-1);
          __fetchRelationshipprofilesAsmeLordedexCoreUtilsDataModelsDbProfileProfileEntity(_collectionProfiles);
          __fetchRelationshipgroupsAsmeLordedexCoreUtilsDataModelsDbGroupGroupEntity(_collectionGroup);
          final Call _result;
          if (_cursor.moveToFirst()) {
            final CallEntity _tmpCallEntity;
            // The same all-columns-NULL test as in getCallById decides whether the Call gets an
            // entity.
            if (! (_cursor.isNull(_cursorIndexOfCallId) && _cursor.isNull(_cursorIndexOfStatus) && _cursor.isNull(_cursorIndexOfTime) && _cursor.isNull(_cursorIndexOfStartTime) && _cursor.isNull(_cursorIndexOfEndTime) && _cursor.isNull(_cursorIndexOfE164number) && _cursor.isNull(_cursorIndexOfIsIncoming) && _cursor.isNull(_cursorIndexOfIsFinished) && _cursor.isNull(_cursorIndexOfIsVideoCall) && _cursor.isNull(_cursorIndexOfIsSendingVideo) && _cursor.isNull(_cursorIndexOfIsOnHold) && _cursor.isNull(_cursorIndexOfIsPrepared) && _cursor.isNull(_cursorIndexOfIsMinimized) && _cursor.isNull(_cursorIndexOfIsGroupCall))) {
              final String _tmpCallId;
              _tmpCallId = _cursor.getString(_cursorIndexOfCallId);
              final int _tmpStatus;
              _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
              final long _tmpTime;
              _tmpTime = _cursor.getLong(_cursorIndexOfTime);
              final long _tmpStartTime;
              _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
              final long _tmpEndTime;
              _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
              final String _tmpE164number;
              _tmpE164number = _cursor.getString(_cursorIndexOfE164number);
              final boolean _tmpIsIncoming;
              final int _tmp;
              _tmp = _cursor.getInt(_cursorIndexOfIsIncoming);
              _tmpIsIncoming = _tmp != 0;
              final boolean _tmpIsFinished;
              final int _tmp_1;
              _tmp_1 = _cursor.getInt(_cursorIndexOfIsFinished);
              _tmpIsFinished = _tmp_1 != 0;
              final boolean _tmpIsReceivingVideo;
              final int _tmp_2;
              _tmp_2 = _cursor.getInt(_cursorIndexOfIsVideoCall);
              _tmpIsReceivingVideo = _tmp_2 != 0;
              final boolean _tmpIsSendingVideo;
              final int _tmp_3;
              _tmp_3 = _cursor.getInt(_cursorIndexOfIsSendingVideo);
              _tmpIsSendingVideo = _tmp_3 != 0;
              final boolean _tmpIsOnHold;
              final int _tmp_4;
              _tmp_4 = _cursor.getInt(_cursorIndexOfIsOnHold);
              _tmpIsOnHold = _tmp_4 != 0;
              final boolean _tmpIsPrepared;
              final int _tmp_5;
              _tmp_5 = _cursor.getInt(_cursorIndexOfIsPrepared);
              _tmpIsPrepared = _tmp_5 != 0;
              final boolean _tmpIsMinimized;
              final int _tmp_6;
              _tmp_6 = _cursor.getInt(_cursorIndexOfIsMinimized);
              _tmpIsMinimized = _tmp_6 != 0;
              final boolean _tmpIsGroupCall;
              final int _tmp_7;
              _tmp_7 = _cursor.getInt(_cursorIndexOfIsGroupCall);
              _tmpIsGroupCall = _tmp_7 != 0;
              _tmpCallEntity = new CallEntity(_tmpCallId,_tmpStatus,_tmpTime,_tmpStartTime,_tmpEndTime,_tmpE164number,_tmpIsIncoming,_tmpIsFinished,_tmpIsReceivingVideo,_tmpIsSendingVideo,_tmpIsOnHold,_tmpIsPrepared,_tmpIsMinimized,_tmpIsGroupCall);
            }  else  {
              _tmpCallEntity = null;
            }
            final ProfileEntity _tmpProfile;
            final String _tmpKey_2;
            _tmpKey_2 = _cursor.getString(_cursorIndexOfE164number);
            // Lookups use the same e164number key that filled the maps, so any key the helpers
            // found resolves here.
            _tmpProfile = _collectionProfiles.get(_tmpKey_2);
            final GroupEntity _tmpGroup;
            final String _tmpKey_3;
            _tmpKey_3 = _cursor.getString(_cursorIndexOfE164number);
            _tmpGroup = _collectionGroup.get(_tmpKey_3);
            _result = new Call(_tmpCallEntity,_tmpProfile,_tmpGroup);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Only the cursor is closed here; the statement stays alive for the next re-run and is
          // released in finalize.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Observes one unfinished call whose status is 2, 0 or 8, together with its profile and group;
   * emits null when no such call exists.
   */
  @Override
  public LiveData<Call> getLDCallInProgressInternal() {
    // LIMIT 1 with no ORDER BY: if several rows qualify, the one returned is the first SQLite
    // yields.
    final String _sql = "SELECT * FROM calls WHERE (status = 2 OR status = 0 OR status = 8) AND is_finished = 0 LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Watches the three tables the result draws from, so a status change, a profile edit or a
    // group edit all re-emit.
    return __db.getInvalidationTracker().createLiveData(new String[]{"profiles","groups","calls"}, false, new Callable<Call>() {
      @Override
      public Call call() throws Exception {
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
          final int _cursorIndexOfIsVideoCall = CursorUtil.getColumnIndexOrThrow(_cursor, "is_video_call");
          final int _cursorIndexOfIsSendingVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "is_sending_video");
          final int _cursorIndexOfIsOnHold = CursorUtil.getColumnIndexOrThrow(_cursor, "is_on_hold");
          final int _cursorIndexOfIsPrepared = CursorUtil.getColumnIndexOrThrow(_cursor, "is_prepared");
          final int _cursorIndexOfIsMinimized = CursorUtil.getColumnIndexOrThrow(_cursor, "is_minimized");
          final int _cursorIndexOfIsGroupCall = CursorUtil.getColumnIndexOrThrow(_cursor, "is_group_call");
          final ArrayMap<String, ProfileEntity> _collectionProfiles = new ArrayMap<String, ProfileEntity>();
          final ArrayMap<String, GroupEntity> _collectionGroup = new ArrayMap<String, GroupEntity>();
          while (_cursor.moveToNext()) {
            final String _tmpKey;
            _tmpKey = _cursor.getString(_cursorIndexOfE164number);
            _collectionProfiles.put(_tmpKey, null);
            final String _tmpKey_1;
            _tmpKey_1 = _cursor.getString(_cursorIndexOfE164number);
            _collectionGroup.put(_tmpKey_1, null);
          }
          // Rewind before reading the result, as in the other Call readers.
          _cursor.moveToPosition(-1);
          __fetchRelationshipprofilesAsmeLordedexCoreUtilsDataModelsDbProfileProfileEntity(_collectionProfiles);
          __fetchRelationshipgroupsAsmeLordedexCoreUtilsDataModelsDbGroupGroupEntity(_collectionGroup);
          final Call _result;
          // With LIMIT 1 there is at most one row, so the first row is the whole result.
          if (_cursor.moveToFirst()) {
            final CallEntity _tmpCallEntity;
            if (! (_cursor.isNull(_cursorIndexOfCallId) && _cursor.isNull(_cursorIndexOfStatus) && _cursor.isNull(_cursorIndexOfTime) && _cursor.isNull(_cursorIndexOfStartTime) && _cursor.isNull(_cursorIndexOfEndTime) && _cursor.isNull(_cursorIndexOfE164number) && _cursor.isNull(_cursorIndexOfIsIncoming) && _cursor.isNull(_cursorIndexOfIsFinished) && _cursor.isNull(_cursorIndexOfIsVideoCall) && _cursor.isNull(_cursorIndexOfIsSendingVideo) && _cursor.isNull(_cursorIndexOfIsOnHold) && _cursor.isNull(_cursorIndexOfIsPrepared) && _cursor.isNull(_cursorIndexOfIsMinimized) && _cursor.isNull(_cursorIndexOfIsGroupCall))) {
              final String _tmpCallId;
              _tmpCallId = _cursor.getString(_cursorIndexOfCallId);
              final int _tmpStatus;
              _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
              final long _tmpTime;
              _tmpTime = _cursor.getLong(_cursorIndexOfTime);
              final long _tmpStartTime;
              _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
              final long _tmpEndTime;
              _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
              final String _tmpE164number;
              _tmpE164number = _cursor.getString(_cursorIndexOfE164number);
              final boolean _tmpIsIncoming;
              final int _tmp;
              _tmp = _cursor.getInt(_cursorIndexOfIsIncoming);
              _tmpIsIncoming = _tmp != 0;
              final boolean _tmpIsFinished;
              final int _tmp_1;
              _tmp_1 = _cursor.getInt(_cursorIndexOfIsFinished);
              _tmpIsFinished = _tmp_1 != 0;
              final boolean _tmpIsReceivingVideo;
              final int _tmp_2;
              _tmp_2 = _cursor.getInt(_cursorIndexOfIsVideoCall);
              _tmpIsReceivingVideo = _tmp_2 != 0;
              final boolean _tmpIsSendingVideo;
              final int _tmp_3;
              _tmp_3 = _cursor.getInt(_cursorIndexOfIsSendingVideo);
              _tmpIsSendingVideo = _tmp_3 != 0;
              final boolean _tmpIsOnHold;
              final int _tmp_4;
              _tmp_4 = _cursor.getInt(_cursorIndexOfIsOnHold);
              _tmpIsOnHold = _tmp_4 != 0;
              final boolean _tmpIsPrepared;
              final int _tmp_5;
              _tmp_5 = _cursor.getInt(_cursorIndexOfIsPrepared);
              _tmpIsPrepared = _tmp_5 != 0;
              final boolean _tmpIsMinimized;
              final int _tmp_6;
              _tmp_6 = _cursor.getInt(_cursorIndexOfIsMinimized);
              _tmpIsMinimized = _tmp_6 != 0;
              final boolean _tmpIsGroupCall;
              final int _tmp_7;
              _tmp_7 = _cursor.getInt(_cursorIndexOfIsGroupCall);
              _tmpIsGroupCall = _tmp_7 != 0;
              _tmpCallEntity = new CallEntity(_tmpCallId,_tmpStatus,_tmpTime,_tmpStartTime,_tmpEndTime,_tmpE164number,_tmpIsIncoming,_tmpIsFinished,_tmpIsReceivingVideo,_tmpIsSendingVideo,_tmpIsOnHold,_tmpIsPrepared,_tmpIsMinimized,_tmpIsGroupCall);
            }  else  {
              _tmpCallEntity = null;
            }
            final ProfileEntity _tmpProfile;
            final String _tmpKey_2;
            _tmpKey_2 = _cursor.getString(_cursorIndexOfE164number);
            // Profile and group are matched on the same e164number value.
            _tmpProfile = _collectionProfiles.get(_tmpKey_2);
            final GroupEntity _tmpGroup;
            final String _tmpKey_3;
            _tmpKey_3 = _cursor.getString(_cursorIndexOfE164number);
            _tmpGroup = _collectionGroup.get(_tmpKey_3);
            _result = new Call(_tmpCallEntity,_tmpProfile,_tmpGroup);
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
        // Releases the statement to the pool when the callable is collected.
        _statement.release();
      }
    });
  }

  /**
   * Observes one unfinished call with status 1, plus its profile and group; emits null once no
   * such row remains, for example after finishCall marks it finished.
   */
  @Override
  public LiveData<Call> getLDIncomingCall() {
    // Same LIMIT 1 without ordering as the in-progress query; only the status filter differs.
    final String _sql = "SELECT * FROM calls WHERE status = 1 AND is_finished = 0 LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"profiles","groups","calls"}, false, new Callable<Call>() {
      @Override
      public Call call() throws Exception {
        // The cursor may be copied because the rows are read twice.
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
          final int _cursorIndexOfIsVideoCall = CursorUtil.getColumnIndexOrThrow(_cursor, "is_video_call");
          final int _cursorIndexOfIsSendingVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "is_sending_video");
          final int _cursorIndexOfIsOnHold = CursorUtil.getColumnIndexOrThrow(_cursor, "is_on_hold");
          final int _cursorIndexOfIsPrepared = CursorUtil.getColumnIndexOrThrow(_cursor, "is_prepared");
          final int _cursorIndexOfIsMinimized = CursorUtil.getColumnIndexOrThrow(_cursor, "is_minimized");
          final int _cursorIndexOfIsGroupCall = CursorUtil.getColumnIndexOrThrow(_cursor, "is_group_call");
          final ArrayMap<String, ProfileEntity> _collectionProfiles = new ArrayMap<String, ProfileEntity>();
          final ArrayMap<String, GroupEntity> _collectionGroup = new ArrayMap<String, GroupEntity>();
          while (_cursor.moveToNext()) {
            final String _tmpKey;
            _tmpKey = _cursor.getString(_cursorIndexOfE164number);
            _collectionProfiles.put(_tmpKey, null);
            final String _tmpKey_1;
            _tmpKey_1 = _cursor.getString(_cursorIndexOfE164number);
            _collectionGroup.put(_tmpKey_1, null);
          }
          // Rewinds so the result read begins at the first row.
          _cursor.moveToPosition(-1);
          __fetchRelationshipprofilesAsmeLordedexCoreUtilsDataModelsDbProfileProfileEntity(_collectionProfiles);
          __fetchRelationshipgroupsAsmeLordedexCoreUtilsDataModelsDbGroupGroupEntity(_collectionGroup);
          final Call _result;
          if (_cursor.moveToFirst()) {
            final CallEntity _tmpCallEntity;
            if (! (_cursor.isNull(_cursorIndexOfCallId) && _cursor.isNull(_cursorIndexOfStatus) && _cursor.isNull(_cursorIndexOfTime) && _cursor.isNull(_cursorIndexOfStartTime) && _cursor.isNull(_cursorIndexOfEndTime) && _cursor.isNull(_cursorIndexOfE164number) && _cursor.isNull(_cursorIndexOfIsIncoming) && _cursor.isNull(_cursorIndexOfIsFinished) && _cursor.isNull(_cursorIndexOfIsVideoCall) && _cursor.isNull(_cursorIndexOfIsSendingVideo) && _cursor.isNull(_cursorIndexOfIsOnHold) && _cursor.isNull(_cursorIndexOfIsPrepared) && _cursor.isNull(_cursorIndexOfIsMinimized) && _cursor.isNull(_cursorIndexOfIsGroupCall))) {
              final String _tmpCallId;
              _tmpCallId = _cursor.getString(_cursorIndexOfCallId);
              final int _tmpStatus;
              _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
              final long _tmpTime;
              _tmpTime = _cursor.getLong(_cursorIndexOfTime);
              final long _tmpStartTime;
              _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
              final long _tmpEndTime;
              _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
              final String _tmpE164number;
              _tmpE164number = _cursor.getString(_cursorIndexOfE164number);
              final boolean _tmpIsIncoming;
              final int _tmp;
              _tmp = _cursor.getInt(_cursorIndexOfIsIncoming);
              _tmpIsIncoming = _tmp != 0;
              final boolean _tmpIsFinished;
              final int _tmp_1;
              _tmp_1 = _cursor.getInt(_cursorIndexOfIsFinished);
              _tmpIsFinished = _tmp_1 != 0;
              final boolean _tmpIsReceivingVideo;
              final int _tmp_2;
              _tmp_2 = _cursor.getInt(_cursorIndexOfIsVideoCall);
              _tmpIsReceivingVideo = _tmp_2 != 0;
              final boolean _tmpIsSendingVideo;
              final int _tmp_3;
              _tmp_3 = _cursor.getInt(_cursorIndexOfIsSendingVideo);
              _tmpIsSendingVideo = _tmp_3 != 0;
              final boolean _tmpIsOnHold;
              final int _tmp_4;
              _tmp_4 = _cursor.getInt(_cursorIndexOfIsOnHold);
              _tmpIsOnHold = _tmp_4 != 0;
              final boolean _tmpIsPrepared;
              final int _tmp_5;
              _tmp_5 = _cursor.getInt(_cursorIndexOfIsPrepared);
              _tmpIsPrepared = _tmp_5 != 0;
              final boolean _tmpIsMinimized;
              final int _tmp_6;
              _tmp_6 = _cursor.getInt(_cursorIndexOfIsMinimized);
              _tmpIsMinimized = _tmp_6 != 0;
              final boolean _tmpIsGroupCall;
              final int _tmp_7;
              _tmp_7 = _cursor.getInt(_cursorIndexOfIsGroupCall);
              _tmpIsGroupCall = _tmp_7 != 0;
              _tmpCallEntity = new CallEntity(_tmpCallId,_tmpStatus,_tmpTime,_tmpStartTime,_tmpEndTime,_tmpE164number,_tmpIsIncoming,_tmpIsFinished,_tmpIsReceivingVideo,_tmpIsSendingVideo,_tmpIsOnHold,_tmpIsPrepared,_tmpIsMinimized,_tmpIsGroupCall);
            }  else  {
              _tmpCallEntity = null;
            }
            final ProfileEntity _tmpProfile;
            final String _tmpKey_2;
            _tmpKey_2 = _cursor.getString(_cursorIndexOfE164number);
            // A missing profile or group leaves that part of the Call null.
            _tmpProfile = _collectionProfiles.get(_tmpKey_2);
            final GroupEntity _tmpGroup;
            final String _tmpKey_3;
            _tmpKey_3 = _cursor.getString(_cursorIndexOfE164number);
            _tmpGroup = _collectionGroup.get(_tmpKey_3);
            _result = new Call(_tmpCallEntity,_tmpProfile,_tmpGroup);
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
        // Returns the statement to the pool once the callable is no longer reachable.
        _statement.release();
      }
    });
  }

  /**
   * Observes the unfinished call with the largest time value, whatever its status, along with its
   * profile and group.
   */
  @Override
  public LiveData<Call> getLDPendingCallInternal() {
    // ORDER BY time DESC with LIMIT 1 picks the newest unfinished row; a tie in time leaves the
    // choice to SQLite.
    final String _sql = "SELECT * FROM calls WHERE is_finished = 0 ORDER BY time DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"profiles","groups","calls"}, false, new Callable<Call>() {
      @Override
      public Call call() throws Exception {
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
          final int _cursorIndexOfIsVideoCall = CursorUtil.getColumnIndexOrThrow(_cursor, "is_video_call");
          final int _cursorIndexOfIsSendingVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "is_sending_video");
          final int _cursorIndexOfIsOnHold = CursorUtil.getColumnIndexOrThrow(_cursor, "is_on_hold");
          final int _cursorIndexOfIsPrepared = CursorUtil.getColumnIndexOrThrow(_cursor, "is_prepared");
          final int _cursorIndexOfIsMinimized = CursorUtil.getColumnIndexOrThrow(_cursor, "is_minimized");
          final int _cursorIndexOfIsGroupCall = CursorUtil.getColumnIndexOrThrow(_cursor, "is_group_call");
          final ArrayMap<String, ProfileEntity> _collectionProfiles = new ArrayMap<String, ProfileEntity>();
          final ArrayMap<String, GroupEntity> _collectionGroup = new ArrayMap<String, GroupEntity>();
          while (_cursor.moveToNext()) {
            final String _tmpKey;
            _tmpKey = _cursor.getString(_cursorIndexOfE164number);
            _collectionProfiles.put(_tmpKey, null);
            final String _tmpKey_1;
            _tmpKey_1 = _cursor.getString(_cursorIndexOfE164number);
            _collectionGroup.put(_tmpKey_1, null);
          }
          // Rewinds before building the single result.
          _cursor.moveToPosition(-1);
          __fetchRelationshipprofilesAsmeLordedexCoreUtilsDataModelsDbProfileProfileEntity(_collectionProfiles);
          __fetchRelationshipgroupsAsmeLordedexCoreUtilsDataModelsDbGroupGroupEntity(_collectionGroup);
          final Call _result;
          // Empty result emits null, meaning no unfinished call is stored.
          if (_cursor.moveToFirst()) {
            final CallEntity _tmpCallEntity;
            if (! (_cursor.isNull(_cursorIndexOfCallId) && _cursor.isNull(_cursorIndexOfStatus) && _cursor.isNull(_cursorIndexOfTime) && _cursor.isNull(_cursorIndexOfStartTime) && _cursor.isNull(_cursorIndexOfEndTime) && _cursor.isNull(_cursorIndexOfE164number) && _cursor.isNull(_cursorIndexOfIsIncoming) && _cursor.isNull(_cursorIndexOfIsFinished) && _cursor.isNull(_cursorIndexOfIsVideoCall) && _cursor.isNull(_cursorIndexOfIsSendingVideo) && _cursor.isNull(_cursorIndexOfIsOnHold) && _cursor.isNull(_cursorIndexOfIsPrepared) && _cursor.isNull(_cursorIndexOfIsMinimized) && _cursor.isNull(_cursorIndexOfIsGroupCall))) {
              final String _tmpCallId;
              _tmpCallId = _cursor.getString(_cursorIndexOfCallId);
              final int _tmpStatus;
              _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
              final long _tmpTime;
              _tmpTime = _cursor.getLong(_cursorIndexOfTime);
              final long _tmpStartTime;
              _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
              final long _tmpEndTime;
              _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
              final String _tmpE164number;
              _tmpE164number = _cursor.getString(_cursorIndexOfE164number);
              final boolean _tmpIsIncoming;
              final int _tmp;
              _tmp = _cursor.getInt(_cursorIndexOfIsIncoming);
              _tmpIsIncoming = _tmp != 0;
              final boolean _tmpIsFinished;
              final int _tmp_1;
              _tmp_1 = _cursor.getInt(_cursorIndexOfIsFinished);
              _tmpIsFinished = _tmp_1 != 0;
              final boolean _tmpIsReceivingVideo;
              final int _tmp_2;
              _tmp_2 = _cursor.getInt(_cursorIndexOfIsVideoCall);
              _tmpIsReceivingVideo = _tmp_2 != 0;
              final boolean _tmpIsSendingVideo;
              final int _tmp_3;
              _tmp_3 = _cursor.getInt(_cursorIndexOfIsSendingVideo);
              _tmpIsSendingVideo = _tmp_3 != 0;
              final boolean _tmpIsOnHold;
              final int _tmp_4;
              _tmp_4 = _cursor.getInt(_cursorIndexOfIsOnHold);
              _tmpIsOnHold = _tmp_4 != 0;
              final boolean _tmpIsPrepared;
              final int _tmp_5;
              _tmp_5 = _cursor.getInt(_cursorIndexOfIsPrepared);
              _tmpIsPrepared = _tmp_5 != 0;
              final boolean _tmpIsMinimized;
              final int _tmp_6;
              _tmp_6 = _cursor.getInt(_cursorIndexOfIsMinimized);
              _tmpIsMinimized = _tmp_6 != 0;
              final boolean _tmpIsGroupCall;
              final int _tmp_7;
              _tmp_7 = _cursor.getInt(_cursorIndexOfIsGroupCall);
              _tmpIsGroupCall = _tmp_7 != 0;
              _tmpCallEntity = new CallEntity(_tmpCallId,_tmpStatus,_tmpTime,_tmpStartTime,_tmpEndTime,_tmpE164number,_tmpIsIncoming,_tmpIsFinished,_tmpIsReceivingVideo,_tmpIsSendingVideo,_tmpIsOnHold,_tmpIsPrepared,_tmpIsMinimized,_tmpIsGroupCall);
            }  else  {
              _tmpCallEntity = null;
            }
            final ProfileEntity _tmpProfile;
            final String _tmpKey_2;
            _tmpKey_2 = _cursor.getString(_cursorIndexOfE164number);
            // The group is found by the same e164number that keyed the profile lookup.
            _tmpProfile = _collectionProfiles.get(_tmpKey_2);
            final GroupEntity _tmpGroup;
            final String _tmpKey_3;
            _tmpKey_3 = _cursor.getString(_cursorIndexOfE164number);
            _tmpGroup = _collectionGroup.get(_tmpKey_3);
            _result = new Call(_tmpCallEntity,_tmpProfile,_tmpGroup);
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
        // Releases the statement back to the pool when the callable is collected.
        _statement.release();
      }
    });
  }

  /**
   * Observes a list of Calls, one per distinct e164number value, each with its profile and group.
   */
  @Override
  public LiveData<List<Call>> getLDRecentCallsInternal() {
    // GROUP BY collapses all calls sharing an e164number into one row, and those rows are then
    // sorted by time, newest first.
    final String _sql = "SELECT * FROM calls GROUP BY e164number ORDER BY time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"profiles","groups","calls"}, false, new Callable<List<Call>>() {
      @SuppressWarnings("unchecked")
      @Override
      public List<Call> call() throws Exception {
        // The grouped rows are walked twice, so a copied cursor is allowed.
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
          final int _cursorIndexOfIsVideoCall = CursorUtil.getColumnIndexOrThrow(_cursor, "is_video_call");
          final int _cursorIndexOfIsSendingVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "is_sending_video");
          final int _cursorIndexOfIsOnHold = CursorUtil.getColumnIndexOrThrow(_cursor, "is_on_hold");
          final int _cursorIndexOfIsPrepared = CursorUtil.getColumnIndexOrThrow(_cursor, "is_prepared");
          final int _cursorIndexOfIsMinimized = CursorUtil.getColumnIndexOrThrow(_cursor, "is_minimized");
          final int _cursorIndexOfIsGroupCall = CursorUtil.getColumnIndexOrThrow(_cursor, "is_group_call");
          final ArrayMap<String, ProfileEntity> _collectionProfiles = new ArrayMap<String, ProfileEntity>();
          final ArrayMap<String, GroupEntity> _collectionGroup = new ArrayMap<String, GroupEntity>();
          // Every grouped row contributes its e164number key before any helper runs, so each
          // helper issues one query per chunk for the whole list.
          while (_cursor.moveToNext()) {
            final String _tmpKey;
            _tmpKey = _cursor.getString(_cursorIndexOfE164number);
            _collectionProfiles.put(_tmpKey, null);
            final String _tmpKey_1;
            _tmpKey_1 = _cursor.getString(_cursorIndexOfE164number);
            _collectionGroup.put(_tmpKey_1, null);
          }
          // Without this rewind the second loop below would start past the last row and return an
          // empty list.
          _cursor.moveToPosition(-1);
          __fetchRelationshipprofilesAsmeLordedexCoreUtilsDataModelsDbProfileProfileEntity(_collectionProfiles);
          __fetchRelationshipgroupsAsmeLordedexCoreUtilsDataModelsDbGroupGroupEntity(_collectionGroup);
          // Sized to the grouped row count, which equals the number of distinct e164number values.
          final List<Call> _result = new ArrayList<Call>(_cursor.getCount());
          // Second pass, relying on the rewind above; it builds one Call per grouped row in the
          // sorted order.
          while(_cursor.moveToNext()) {
            final Call _item;
            final CallEntity _tmpCallEntity;
            // A row whose columns are all NULL yields a Call with a null entity instead of being
            // dropped.
            if (! (_cursor.isNull(_cursorIndexOfCallId) && _cursor.isNull(_cursorIndexOfStatus) && _cursor.isNull(_cursorIndexOfTime) && _cursor.isNull(_cursorIndexOfStartTime) && _cursor.isNull(_cursorIndexOfEndTime) && _cursor.isNull(_cursorIndexOfE164number) && _cursor.isNull(_cursorIndexOfIsIncoming) && _cursor.isNull(_cursorIndexOfIsFinished) && _cursor.isNull(_cursorIndexOfIsVideoCall) && _cursor.isNull(_cursorIndexOfIsSendingVideo) && _cursor.isNull(_cursorIndexOfIsOnHold) && _cursor.isNull(_cursorIndexOfIsPrepared) && _cursor.isNull(_cursorIndexOfIsMinimized) && _cursor.isNull(_cursorIndexOfIsGroupCall))) {
              final String _tmpCallId;
              _tmpCallId = _cursor.getString(_cursorIndexOfCallId);
              final int _tmpStatus;
              _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
              final long _tmpTime;
              _tmpTime = _cursor.getLong(_cursorIndexOfTime);
              final long _tmpStartTime;
              _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
              final long _tmpEndTime;
              _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
              final String _tmpE164number;
              _tmpE164number = _cursor.getString(_cursorIndexOfE164number);
              final boolean _tmpIsIncoming;
              final int _tmp;
              _tmp = _cursor.getInt(_cursorIndexOfIsIncoming);
              _tmpIsIncoming = _tmp != 0;
              final boolean _tmpIsFinished;
              final int _tmp_1;
              _tmp_1 = _cursor.getInt(_cursorIndexOfIsFinished);
              _tmpIsFinished = _tmp_1 != 0;
              final boolean _tmpIsReceivingVideo;
              final int _tmp_2;
              _tmp_2 = _cursor.getInt(_cursorIndexOfIsVideoCall);
              _tmpIsReceivingVideo = _tmp_2 != 0;
              final boolean _tmpIsSendingVideo;
              final int _tmp_3;
              _tmp_3 = _cursor.getInt(_cursorIndexOfIsSendingVideo);
              _tmpIsSendingVideo = _tmp_3 != 0;
              final boolean _tmpIsOnHold;
              final int _tmp_4;
              _tmp_4 = _cursor.getInt(_cursorIndexOfIsOnHold);
              _tmpIsOnHold = _tmp_4 != 0;
              final boolean _tmpIsPrepared;
              final int _tmp_5;
              _tmp_5 = _cursor.getInt(_cursorIndexOfIsPrepared);
              _tmpIsPrepared = _tmp_5 != 0;
              final boolean _tmpIsMinimized;
              final int _tmp_6;
              _tmp_6 = _cursor.getInt(_cursorIndexOfIsMinimized);
              _tmpIsMinimized = _tmp_6 != 0;
              final boolean _tmpIsGroupCall;
              final int _tmp_7;
              _tmp_7 = _cursor.getInt(_cursorIndexOfIsGroupCall);
              _tmpIsGroupCall = _tmp_7 != 0;
              _tmpCallEntity = new CallEntity(_tmpCallId,_tmpStatus,_tmpTime,_tmpStartTime,_tmpEndTime,_tmpE164number,_tmpIsIncoming,_tmpIsFinished,_tmpIsReceivingVideo,_tmpIsSendingVideo,_tmpIsOnHold,_tmpIsPrepared,_tmpIsMinimized,_tmpIsGroupCall);
            }  else  {
              _tmpCallEntity = null;
            }
            final ProfileEntity _tmpProfile;
            final String _tmpKey_2;
            _tmpKey_2 = _cursor.getString(_cursorIndexOfE164number);
            _tmpProfile = _collectionProfiles.get(_tmpKey_2);
            final GroupEntity _tmpGroup;
            final String _tmpKey_3;
            _tmpKey_3 = _cursor.getString(_cursorIndexOfE164number);
            _tmpGroup = _collectionGroup.get(_tmpKey_3);
            // Each Call pairs the row with the profile and group looked up by its e164number,
            // either of which may be null.
            _item = new Call(_tmpCallEntity,_tmpProfile,_tmpGroup);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed after every run, whether the list was built or an exception was
          // thrown.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Releases the statement to the pool once the callable is collected.
        _statement.release();
      }
    });
  }

  /**
   * Observes calls whose joined profile has a matching name, each wrapped as a Call with its
   * profile and group.
   */
  @Override
  public LiveData<List<Call>> getLDRecentCallsWithQueryInternal(String searchText) {
    // Joins calls to profiles on e164number = idProfile, keeps rows where any of four name columns
    // matches, and groups by start_time so calls sharing one start time appear once. Calls with no
    // matching profile row never appear, because the join drops them.
    final String _sql = "SELECT * FROM calls, profiles  WHERE calls.e164number = profiles.idProfile AND (firstName LIKE ? OR lastName LIKE ? OR phoneBookFirstName LIKE ? OR phoneBookLastName LIKE ?) GROUP BY start_time";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    // The same text is bound to all four LIKE placeholders unchanged, so any % or _ wildcards must
    // already be in searchText; a null text makes every LIKE test NULL and matches nothing.
    int _argIndex = 1;
    if (searchText == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, searchText);
    }
    _argIndex = 2;
    if (searchText == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, searchText);
    }
    _argIndex = 3;
    if (searchText == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, searchText);
    }
    _argIndex = 4;
    if (searchText == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, searchText);
    }
    // profiles is watched as well, so renaming a contact re-runs the search and the list updates.
    return __db.getInvalidationTracker().createLiveData(new String[]{"profiles","groups","calls"}, false, new Callable<List<Call>>() {
      @SuppressWarnings("unchecked")
      @Override
      public List<Call> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
        try {
          // The cursor also holds profile columns, but none share a name with the call columns
          // looked up here, so each index points at the calls table.
          final int _cursorIndexOfCallId = CursorUtil.getColumnIndexOrThrow(_cursor, "call_id");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
          final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
          final int _cursorIndexOfE164number = CursorUtil.getColumnIndexOrThrow(_cursor, "e164number");
          final int _cursorIndexOfIsIncoming = CursorUtil.getColumnIndexOrThrow(_cursor, "is_incoming");
          final int _cursorIndexOfIsFinished = CursorUtil.getColumnIndexOrThrow(_cursor, "is_finished");
          final int _cursorIndexOfIsVideoCall = CursorUtil.getColumnIndexOrThrow(_cursor, "is_video_call");
          final int _cursorIndexOfIsSendingVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "is_sending_video");
          final int _cursorIndexOfIsOnHold = CursorUtil.getColumnIndexOrThrow(_cursor, "is_on_hold");
          final int _cursorIndexOfIsPrepared = CursorUtil.getColumnIndexOrThrow(_cursor, "is_prepared");
          final int _cursorIndexOfIsMinimized = CursorUtil.getColumnIndexOrThrow(_cursor, "is_minimized");
          final int _cursorIndexOfIsGroupCall = CursorUtil.getColumnIndexOrThrow(_cursor, "is_group_call");
          final ArrayMap<String, ProfileEntity> _collectionProfiles = new ArrayMap<String, ProfileEntity>();
          final ArrayMap<String, GroupEntity> _collectionGroup = new ArrayMap<String, GroupEntity>();
          // Keys come from calls.e164number, which the join makes equal to the profile's
          // idProfile.
          while (_cursor.moveToNext()) {
            final String _tmpKey;
            _tmpKey = _cursor.getString(_cursorIndexOfE164number);
            _collectionProfiles.put(_tmpKey, null);
            final String _tmpKey_1;
            _tmpKey_1 = _cursor.getString(_cursorIndexOfE164number);
            _collectionGroup.put(_tmpKey_1, null);
          }
          _cursor.moveToPosition(-1);
          // The profile is fetched again through the helper even though the join already read it;
          // the Call is built from the helper's copy.
          __fetchRelationshipprofilesAsmeLordedexCoreUtilsDataModelsDbProfileProfileEntity(_collectionProfiles);
          __fetchRelationshipgroupsAsmeLordedexCoreUtilsDataModelsDbGroupGroupEntity(_collectionGroup);
          final List<Call> _result = new ArrayList<Call>(_cursor.getCount());
          // Second pass over the grouped rows, possible because of the rewind above.
          while(_cursor.moveToNext()) {
            final Call _item;
            final CallEntity _tmpCallEntity;
            if (! (_cursor.isNull(_cursorIndexOfCallId) && _cursor.isNull(_cursorIndexOfStatus) && _cursor.isNull(_cursorIndexOfTime) && _cursor.isNull(_cursorIndexOfStartTime) && _cursor.isNull(_cursorIndexOfEndTime) && _cursor.isNull(_cursorIndexOfE164number) && _cursor.isNull(_cursorIndexOfIsIncoming) && _cursor.isNull(_cursorIndexOfIsFinished) && _cursor.isNull(_cursorIndexOfIsVideoCall) && _cursor.isNull(_cursorIndexOfIsSendingVideo) && _cursor.isNull(_cursorIndexOfIsOnHold) && _cursor.isNull(_cursorIndexOfIsPrepared) && _cursor.isNull(_cursorIndexOfIsMinimized) && _cursor.isNull(_cursorIndexOfIsGroupCall))) {
              final String _tmpCallId;
              _tmpCallId = _cursor.getString(_cursorIndexOfCallId);
              final int _tmpStatus;
              _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
              final long _tmpTime;
              _tmpTime = _cursor.getLong(_cursorIndexOfTime);
              final long _tmpStartTime;
              _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
              final long _tmpEndTime;
              _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
              final String _tmpE164number;
              _tmpE164number = _cursor.getString(_cursorIndexOfE164number);
              final boolean _tmpIsIncoming;
              final int _tmp;
              _tmp = _cursor.getInt(_cursorIndexOfIsIncoming);
              _tmpIsIncoming = _tmp != 0;
              final boolean _tmpIsFinished;
              final int _tmp_1;
              _tmp_1 = _cursor.getInt(_cursorIndexOfIsFinished);
              _tmpIsFinished = _tmp_1 != 0;
              final boolean _tmpIsReceivingVideo;
              final int _tmp_2;
              _tmp_2 = _cursor.getInt(_cursorIndexOfIsVideoCall);
              _tmpIsReceivingVideo = _tmp_2 != 0;
              final boolean _tmpIsSendingVideo;
              final int _tmp_3;
              _tmp_3 = _cursor.getInt(_cursorIndexOfIsSendingVideo);
              _tmpIsSendingVideo = _tmp_3 != 0;
              final boolean _tmpIsOnHold;
              final int _tmp_4;
              _tmp_4 = _cursor.getInt(_cursorIndexOfIsOnHold);
              _tmpIsOnHold = _tmp_4 != 0;
              final boolean _tmpIsPrepared;
              final int _tmp_5;
              _tmp_5 = _cursor.getInt(_cursorIndexOfIsPrepared);
              _tmpIsPrepared = _tmp_5 != 0;
              final boolean _tmpIsMinimized;
              final int _tmp_6;
              _tmp_6 = _cursor.getInt(_cursorIndexOfIsMinimized);
              _tmpIsMinimized = _tmp_6 != 0;
              final boolean _tmpIsGroupCall;
              final int _tmp_7;
              _tmp_7 = _cursor.getInt(_cursorIndexOfIsGroupCall);
              _tmpIsGroupCall = _tmp_7 != 0;
              _tmpCallEntity = new CallEntity(_tmpCallId,_tmpStatus,_tmpTime,_tmpStartTime,_tmpEndTime,_tmpE164number,_tmpIsIncoming,_tmpIsFinished,_tmpIsReceivingVideo,_tmpIsSendingVideo,_tmpIsOnHold,_tmpIsPrepared,_tmpIsMinimized,_tmpIsGroupCall);
            }  else  {
              _tmpCallEntity = null;
            }
            final ProfileEntity _tmpProfile;
            final String _tmpKey_2;
            _tmpKey_2 = _cursor.getString(_cursorIndexOfE164number);
            // Because of the join condition, this lookup finds the profile whose idProfile equals
            // the row's e164number whenever such a row exists.
            _tmpProfile = _collectionProfiles.get(_tmpKey_2);
            final GroupEntity _tmpGroup;
            final String _tmpKey_3;
            _tmpKey_3 = _cursor.getString(_cursorIndexOfE164number);
            _tmpGroup = _collectionGroup.get(_tmpKey_3);
            _item = new Call(_tmpCallEntity,_tmpProfile,_tmpGroup);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the statement to the pool once the callable is collected; until then all four
        // bound copies of the search text stay in place.
        _statement.release();
      }
    });
  }

  /**
   * Returns the first call that is neither prepared nor finished, or null.
   * clearAllActiveCallsFromDB leaves such rows open, so they remain visible here until prepared or
   * finished.
   */
  @Override
  public CallEntity getUnpreparedCall() {
    // No ORDER BY, so with several unprepared calls the one returned is the first SQLite yields.
    final String _sql = "SELECT * FROM calls WHERE is_prepared = 0 AND is_finished = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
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
      final int _cursorIndexOfIsVideoCall = CursorUtil.getColumnIndexOrThrow(_cursor, "is_video_call");
      final int _cursorIndexOfIsSendingVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "is_sending_video");
      final int _cursorIndexOfIsOnHold = CursorUtil.getColumnIndexOrThrow(_cursor, "is_on_hold");
      final int _cursorIndexOfIsPrepared = CursorUtil.getColumnIndexOrThrow(_cursor, "is_prepared");
      final int _cursorIndexOfIsMinimized = CursorUtil.getColumnIndexOrThrow(_cursor, "is_minimized");
      final int _cursorIndexOfIsGroupCall = CursorUtil.getColumnIndexOrThrow(_cursor, "is_group_call");
      final CallEntity _result;
      // Only the first row is mapped; any further unprepared rows are ignored by this read.
      if (_cursor.moveToFirst()) {
        final String _tmpCallId;
        _tmpCallId = _cursor.getString(_cursorIndexOfCallId);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        final long _tmpStartTime;
        _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
        final long _tmpEndTime;
        _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
        final String _tmpE164number;
        _tmpE164number = _cursor.getString(_cursorIndexOfE164number);
        final boolean _tmpIsIncoming;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsIncoming);
        _tmpIsIncoming = _tmp != 0;
        final boolean _tmpIsFinished;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsFinished);
        _tmpIsFinished = _tmp_1 != 0;
        final boolean _tmpIsReceivingVideo;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsVideoCall);
        _tmpIsReceivingVideo = _tmp_2 != 0;
        final boolean _tmpIsSendingVideo;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsSendingVideo);
        _tmpIsSendingVideo = _tmp_3 != 0;
        final boolean _tmpIsOnHold;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsOnHold);
        _tmpIsOnHold = _tmp_4 != 0;
        final boolean _tmpIsPrepared;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsPrepared);
        _tmpIsPrepared = _tmp_5 != 0;
        final boolean _tmpIsMinimized;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfIsMinimized);
        _tmpIsMinimized = _tmp_6 != 0;
        final boolean _tmpIsGroupCall;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfIsGroupCall);
        _tmpIsGroupCall = _tmp_7 != 0;
        _result = new CallEntity(_tmpCallId,_tmpStatus,_tmpTime,_tmpStartTime,_tmpEndTime,_tmpE164number,_tmpIsIncoming,_tmpIsFinished,_tmpIsReceivingVideo,_tmpIsSendingVideo,_tmpIsOnHold,_tmpIsPrepared,_tmpIsMinimized,_tmpIsGroupCall);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Inserts a list in one transaction; rows skipped by OR IGNORE do not stop the rest, while an
   * exception rolls back the whole batch.
   */
  @Override
  public void insertAllIgnore(List<CallEntity> calls) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter binds and executes each entity in turn with one compiled statement.
      __insertionAdapterOfCallEntity.insert(calls);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Inserts one call and returns the new row id; when OR IGNORE skips the row, Android reports -1
   * instead of an id.
   */
  @Override
  public long insertIgnore(CallEntity call) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The id is read inside the transaction but returned only after the finally has ended it, so
      // the insert is committed before the caller sees the value.
      final long _result = __insertionAdapterOfCallEntity.insertAndReturnId(call);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Reopens a call by clearing is_finished; status, times and all other flags keep their values.
   */
  @Override
  public void rejoinCall(String callId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfRejoinCall.acquire();
    int _argIndex = 1;
    if (callId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, callId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRejoinCall.release(_stmt);
    }
  }

  /**
   * Stores an end time for one call; a null or unknown id updates nothing.
   */
  @Override
  public void updateCallEndTime(String callId, long callEndTime) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateCallEndTime.acquire();
    int _argIndex = 1;
    // The time is placeholder one and the id placeholder two.
    _stmt.bindLong(_argIndex, callEndTime);
    _argIndex = 2;
    if (callId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, callId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateCallEndTime.release(_stmt);
    }
  }

  /**
   * Stores the hold flag for one call.
   */
  @Override
  public void updateCallHoldStatus(String callId, boolean isOnHold) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateCallHoldStatus.acquire();
    int _argIndex = 1;
    final int _tmp;
    // Booleans become 1 or 0, the encoding every reader in this class expects.
    _tmp = isOnHold ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    if (callId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, callId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateCallHoldStatus.release(_stmt);
    }
  }

  /**
   * Marks the row found by oldCallId as prepared and gives it callId as its new id, both in one
   * statement.
   */
  @Override
  public void updateCallPreparedStatus(String callId, String oldCallId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateCallPreparedStatus.acquire();
    int _argIndex = 1;
    // callId fills placeholder one, the value written; oldCallId fills placeholder two, the row
    // selector. Swapping them would look up the new id and rename that row to the old one.
    if (callId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, callId);
    }
    _argIndex = 2;
    // With a null oldCallId no row matches and nothing changes.
    if (oldCallId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, oldCallId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateCallPreparedStatus.release(_stmt);
    }
  }

  /**
   * Stores a start time for one call; the end time and status are left as they are.
   */
  @Override
  public void updateCallStartTime(String callId, long callStartTime) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateCallStartTime.acquire();
    int _argIndex = 1;
    // The time is placeholder one and the id placeholder two.
    _stmt.bindLong(_argIndex, callStartTime);
    _argIndex = 2;
    if (callId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, callId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateCallStartTime.release(_stmt);
    }
  }

  /**
   * Overwrites the status number without finishing the call; finishCallAndUpdateStatus does both
   * together.
   */
  @Override
  public void updateCallStatusByCallId(String callId, int status) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateCallStatusByCallId.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, status);
    _argIndex = 2;
    if (callId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, callId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateCallStatusByCallId.release(_stmt);
    }
  }

  /**
   * Stores the minimized flag for one call.
   */
  @Override
  public void updateMinimizedStatus(String callId, boolean isMinimized) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMinimizedStatus.acquire();
    int _argIndex = 1;
    final int _tmp;
    // true becomes 1 and false becomes 0.
    _tmp = isMinimized ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    if (callId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, callId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateMinimizedStatus.release(_stmt);
    }
  }

  /**
   * Rewrites every column of the row whose call_id equals the entity's id; the number of rows
   * changed is not passed back to the caller.
   */
  @Override
  public void updateReplace(CallEntity call) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the entity and runs the UPDATE OR REPLACE; an entity whose id matches no row
      // changes nothing.
      __updateAdapterOfCallEntity.handle(call);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Stores whether video is being sent, in is_sending_video.
   */
  @Override
  public void updateVideoCallSendingStatus(String callId, boolean isSendingVideo) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateVideoCallSendingStatus.acquire();
    int _argIndex = 1;
    final int _tmp;
    // The flag is stored as 1 or 0 and read back as true for any nonzero value.
    _tmp = isSendingVideo ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    if (callId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, callId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateVideoCallSendingStatus.release(_stmt);
    }
  }

  /**
   * Stores the video-call flag in is_video_call, the column the readers load into the
   * receiving-video slot of CallEntity.
   */
  @Override
  public void updateVideoCallStatus(String callId, boolean isVideoCall) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateVideoCallStatus.acquire();
    int _argIndex = 1;
    final int _tmp;
    // true becomes 1 and false becomes 0.
    _tmp = isVideoCall ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    if (callId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, callId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateVideoCallStatus.release(_stmt);
    }
  }
}
