/*
 * Stores and queries call rows in the awcall table through Room. Observable queries carry an
 * Internal suffix and reach callers through functions or getters that pass the Room LiveData
 * through BundleFormatter.wrap, though a few LiveData queries are returned as Room builds them. A
 * call counts as unfinished while call_end_date is null or 0, and the end-time updates and
 * rejoinCall all follow that rule.
 */
package me.lordedex.core_utils.data.models.db.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy.IGNORE
import androidx.room.OnConflictStrategy.REPLACE
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import core.app.utils.BundleFormatter
import logging.Logger
import me.lordedex.core_utils.data.models.db.call.Call
import me.lordedex.core_utils.data.models.db.call.CallEntity
import me.lordedex.core_utils.data.models.db.call.CallStatus

@Dao
abstract class CallsDao {

	/**
	 * The IGNORE insert returns the new rowId, or -1 when the row clashes with an existing one.
	 * Only in that case is the row updated by primary key, and -1 is returned, so -1 means the
	 * insert was skipped and an update was run. Unlike a REPLACE insert, which SQLite carries out
	 * as a delete followed by an insert, the update keeps the existing row in place.
	 */
	fun upsertCallEntity(entity: CallEntity): Long {
		Logger.debug("-> args: entity: $entity")
		val result = insertIgnore(entity)
		if (result != -1L) return result
		updateReplace(entity)
		return -1
	}

	/**
	 * A plain != against NULL is never true, so coalesce is needed to keep rows with no status.
	 * Only calls whose profile has a name matching the query, a LIKE pattern used as given, are
	 * kept. The result is the newest first, capped at 100.
	 */
	@Query(
		"SELECT * FROM awcall" +
				" WHERE coalesce(call_status, 0) != ${CallStatus.GROUP_CALL_REJECTED} " +
				" AND coalesce(call_status, 0) != ${CallStatus.DECLINED_BY_CONNECTION} " +
				" AND e164number IN (SELECT idProfile FROM profiles WHERE firstName LIKE :query" +
				" OR lastName LIKE :query OR phoneBookFirstName LIKE :query OR phoneBookLastName LIKE :query) " +
				" ORDER BY call_start_date DESC LIMIT 100"
	)
	abstract fun getLDRecentCallsWithQueryInternal(query: String): LiveData<List<Call>>

	fun getLDRecentCallsWithQuery(query: String): LiveData<List<Call>> {
		return BundleFormatter.wrap(getLDRecentCallsWithQueryInternal(query))
	}

	/**
	 * Uses the same status filter and order as the search query but has no profile match, so calls
	 * from numbers with no profile row appear too.
	 */
	@Query(
		"SELECT * FROM awcall" +
				" WHERE coalesce(call_status, 0) != ${CallStatus.GROUP_CALL_REJECTED} " +
				" AND coalesce(call_status, 0) != ${CallStatus.DECLINED_BY_CONNECTION} " +
				" ORDER BY call_start_date DESC LIMIT 100"
	)
	abstract fun getLDRecentCallsInternal(): LiveData<List<Call>>

	/**
	 * The getter builds a new query LiveData on every read, so keep one reference for observing.
	 */
	val lDAllRecentCalls: LiveData<List<Call>>
		get() = BundleFormatter.wrap(getLDRecentCallsInternal())

	@Query(
		"SELECT * FROM awcall" +
				" WHERE idx = :callId"
	)
	abstract fun getLDCallByIdInternal(callId: String): LiveData<Call?>

	fun getLDCallById(callId: String): LiveData<Call?> {
		return BundleFormatter.wrap(getLDCallByIdInternal(callId))
	}

	@Transaction
	@Query(
		"SELECT * FROM awcall" +
				" WHERE idx = :callId"
	)
	abstract fun getCallById(callId: String): Call?

	@Insert(onConflict = IGNORE)
	abstract fun insertIgnore(entity: CallEntity): Long

	@Update(onConflict = REPLACE)
	abstract fun updateReplace(entity: CallEntity)

	@Query(
		"SELECT * FROM awcall" +
				" WHERE idx =:callId LIMIT 1"
	)
	abstract fun getCallEntityById(callId: String): CallEntity?

	@Query(
		"UPDATE awcall" +
				" SET call_end_date = :endTime" +
				" WHERE coalesce(call_end_date, 0) = 0" +
				" AND idx = :callId"
	)
	/**
	 * Writes only while the stored end is null or 0, so the first end time wins. With an end of 0,
	 * a call with 5000 sets 5000, and a later call with 6000 changes nothing.
	 */
	abstract fun updateCallEndTime(callId: String, endTime: Long)

	@Query("DELETE FROM awcall")
	abstract fun clearAllActiveCallsFromDB()

	@Query(
		"SELECT * FROM awcall" +
				" ORDER BY call_start_date DESC LIMIT 100"
	)
	/**
	 * Unlike the other lists, this one applies no status filter and is not wrapped.
	 */
	abstract fun getAllRecentCalls(): LiveData<List<CallEntity>>

	@Query(
		"SELECT * FROM awcall" +
				" WHERE coalesce(end_transaction_at, 0) = 0" +
				" ORDER BY start_transaction_at DESC LIMIT 1"
	)
	/**
	 * A call counts here while end_transaction_at is null or 0. Among those, the one with the
	 * latest start_transaction_at is returned, or null if there is none.
	 */
	abstract fun getUnpreparedCall(): CallEntity?

	@Query(
		"SELECT * FROM awcall" +
				" WHERE coalesce(call_status, 0) = ${CallStatus.GROUP_CALL_INVITATION_RECEIVED}" +
				" AND NOT idx in (SELECT call_id FROM awcallmembers)" +
				" ORDER BY call_start_date DESC LIMIT 1"
	)
	/**
	 * Only invitations with no row in awcallmembers for their idx are considered. The newest by
	 * start date is emitted unwrapped.
	 */
	abstract fun getLDIncomingCall(): LiveData<Call?>

	@Query(
		"SELECT * FROM awcall c" +
				" WHERE coalesce(c.call_end_date, 0) = 0" +
				" AND coalesce(c.call_status, ${CallStatus.DEFAULT}) = ${CallStatus.DEFAULT}" +
				" ORDER BY c.start_transaction_at DESC LIMIT 1"
	)
	/**
	 * A null status is coalesced to DEFAULT, so a row with no status yet still counts as in
	 * progress, as long as it has no end date.
	 */
	abstract fun getLDCallInProgressInternal(): LiveData<Call?>

	val ldCallInProgress: LiveData<Call?>
		get() = BundleFormatter.wrap(getLDCallInProgressInternal())

	@Query(
		"UPDATE awcall" +
				" SET is_video = :isVideoCall" +
				" WHERE idx = :callId"
	)
	abstract fun updateVideoCallStatus(callId: String, isVideoCall: Boolean)

	@Query(
		"UPDATE awcall" +
				" SET video_sending_status = :isSending" +
				" WHERE idx = :callId"
	)
	abstract fun updateVideoCallSendingStatus(callId: String, isSending: Boolean)

	@Query(
		"UPDATE awcall" +
				" SET call_start_date = :startTime" +
				" WHERE idx = :callId"
	)
	abstract fun updateCallStartTime(callId: String, startTime: Long)

	@Query("SELECT COUNT(*) FROM awcall WHERE source_id = :sourceId")
	abstract fun getCallsCountBySourceId(sourceId: String): Int

	@Query(
		"UPDATE awcall" +
				" SET is_on_hold = :isOnHold" +
				" WHERE idx = :callId"
	)
	abstract fun updateCallHoldStatus(callId: String, isOnHold: Boolean)

	// sets the end time only if the call has not been finished yet
	@Query(
		"UPDATE awcall" +
				" SET call_end_date = CASE WHEN coalesce(call_end_date, 0) = 0" +
				" THEN strftime('%s', 'now') * 1000 ELSE call_end_date END" +
				" WHERE idx = :callId"
	)
	/**
	 * The time comes from the SQLite clock. strftime('%s','now') gives whole seconds, so the
	 * stored milliseconds end in 000: 1234 s becomes 1234000.
	 */
	abstract fun finishCall(callId: String)

	@Query(
		"UPDATE awcall" +
				" SET call_status = :status," +
				" call_end_date = CASE WHEN coalesce(call_end_date, 0) = 0" +
				" THEN strftime('%s', 'now') * 1000 ELSE call_end_date END" +
				" WHERE idx = :callId"
	)
	/**
	 * The status is always replaced, but an end date that is already set is kept. Calling this on
	 * an ended call therefore changes only its status.
	 */
	abstract fun finishCallAndUpdateStatus(callId: String, status: Int)

	@Query(
		"UPDATE awcall" +
				" SET call_end_date = 0," +
				" call_status = ${CallStatus.ANSWERED}" +
				" WHERE idx = :callId"
	)
	/**
	 * Resetting call_end_date to 0 makes the row look unfinished again to every
	 * coalesce(call_end_date, 0) = 0 check in this DAO, so a later finishCall stamps a fresh end
	 * time.
	 */
	abstract fun rejoinCall(callId: String)

	@Query(
		"UPDATE awcall" +
				" SET call_status = :status" +
				" WHERE idx = :callId"
	)
	abstract fun updateCallStatusByCallId(callId: String, status: Int)

	@Query(
		"UPDATE awcall" +
				" SET call_prepared_status = :preparedStatus" +
				" WHERE idx = :callId"
	)
	abstract fun updateCallPreparedStatus(callId: String, preparedStatus: String)

	@Insert(onConflict = IGNORE)
	abstract fun insertAllIgnore(entities: List<CallEntity>)

	@Query(
		"SELECT c.* FROM awcall c" +
				" LEFT JOIN awcallmembers m ON c.idx = m.call_id" +
				" WHERE c.source_id = :groupId" +
				" AND coalesce(c.call_end_date, 0) = 0" +
				" ORDER BY c.start_transaction_at DESC" +
				" LIMIT 1"
	)
	/**
	 * The LEFT JOIN can yield one row per member, but LIMIT 1 keeps only the newest unfinished
	 * call for this source id, or null.
	 */
	abstract fun getLDActiveCallByGroupId(groupId: String): LiveData<CallEntity?>

	@Query(
		"UPDATE awcall" +
				" SET is_minimized = :isMinimized" +
				" WHERE idx = :callId"
	)
	abstract fun updateMinimizedStatus(callId: String, isMinimized: Boolean)

	@get:Query(
		"SELECT * FROM awcall" +
				" WHERE coalesce(source_id, '') = ''" +
				" AND coalesce(parent_group_call_id, '') = ''" +
				" ORDER BY call_start_date DESC" +
				" LIMIT 100"
	)
	/**
	 * Room maps only the first row into the single Call. The result is the newest call that has
	 * neither a source id nor a parent group call id (null or empty), or null when there is none.
	 */
	abstract val lDPendingCallInternal: LiveData<Call?>

	val lDPendingCalls: LiveData<Call?>
		get() = BundleFormatter.wrap(lDPendingCallInternal)

}
