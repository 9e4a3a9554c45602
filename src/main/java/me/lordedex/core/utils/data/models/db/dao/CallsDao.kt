package me.lordedex.core.utils.data.models.db.dao

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import kotlinx.coroutines.flow.Flow
import logging.Logger
import me.lordedex.core.utils.data.models.db.call.Call
import me.lordedex.core.utils.data.models.db.call.CallEntity

@Dao
abstract class CallsDao {
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract suspend fun insertIgnore(entity: CallEntity): Long

    @Update(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun updateReplace(entity: CallEntity)

    /**
     * Returns the new row id after an insert, or -1 when a row with the same key already existed
     * and was overwritten through updateReplace instead.
     */
    suspend fun upsertCallEntity(entity: CallEntity): Long {
        Logger.log("-> args: entity: $entity")
        // insertIgnore yields -1 when the row already exists
        val id = insertIgnore(entity)
        if (id != -1L) {
            return id
        } else {
            updateReplace(entity)
        }
        return -1L
    }

    @Query("UPDATE Calls SET startTime = :startTime WHERE callId = :callId")
    abstract suspend fun updateCallStartTime(callId: String, startTime: Long)

    @Query("UPDATE Calls SET status = :status WHERE callId = :callId")
    abstract suspend fun updateCallStatusByCallId(callId: String, status: Int)

    @Query("SELECT * FROM Calls WHERE callId = :callId LIMIT 1")
    abstract suspend fun getCallEntityById(callId: String): CallEntity?

    @Query("UPDATE Calls SET status = :status WHERE callId = :callId")
    abstract suspend fun finishCallAndUpdateStatus(callId: String, status: Int)

    /**
     * Only changes the row whose startTime still equals the given one, so a call with a different
     * start time is left as is. endTime defaults to the clock in milliseconds at the moment of the
     * call.
     */
    @Query("UPDATE Calls SET endTime = :endTime, status = 1 WHERE callId = :callId AND startTime = :startTime")
    abstract suspend fun finishCall(callId: String, startTime: Long, endTime: Long = System.currentTimeMillis())

    @Query("UPDATE Calls SET endTime = :endTime WHERE callId = :callId")
    abstract suspend fun updateCallEndTime(callId: String, endTime: Long)

    @Query("UPDATE Calls SET isHolding = :isHolding WHERE callId = :callId")
    abstract suspend fun updateCallHoldStatus(callId: String, isHolding: Boolean)

    @Query("UPDATE Calls SET isMinimized = :status WHERE callId = :callId")
    abstract suspend fun updateMinimizedStatus(callId: String, status: Boolean)

    @Query("SELECT COUNT(*) FROM Calls WHERE sourceId = :sourceId")
    abstract suspend fun getCallsCountBySourceId(sourceId: String): Int

    @Query("UPDATE Calls SET isVideoCall = :isVideoCall WHERE callId = :callId")
    abstract suspend fun updateVideoCallStatus(callId: String, isVideoCall: Boolean)

    @Query("UPDATE Calls SET sendingStream = :isSending WHERE callId = :callId")
    abstract suspend fun updateVideoCallSendingStatus(callId: String, isSending: Boolean)

    /**
     * Only rows that never got a start time (startTime = 0) are set to status 6; started calls
     * keep their status.
     */
    @Query("UPDATE Calls SET status = 6 WHERE startTime = 0")
    abstract suspend fun clearAllActiveCallsFromDB()

    /**
     * Matches on sourceId rather than callId, and copies endTime into startTime for every matching
     * row.
     */
    @Query("UPDATE Calls SET status = 1, startTime = endTime WHERE sourceId = :callId")
    abstract suspend fun finishCall(callId: String)

    /**
     * Fills callId only where it is still the empty string, so rows that already hold an id are
     * never overwritten.
     */
    @Query("UPDATE Calls SET callId = :newCallId WHERE sourceId = :callId AND callId = '' ")
    abstract suspend fun updateCallPreparedStatus(newCallId: String, callId: String)

    /**
     * A call counts as pending once startTime is positive while endTime is null or 0; the Flow
     * emits null when there is none.
     */
    @Query("SELECT * FROM Calls WHERE startTime > 0 AND ifnull(endTime,0) = 0 LIMIT 1")
    abstract fun getPendingCalls(): Flow<Call?>

    @Query("SELECT * FROM Calls WHERE sourceId = '' OR callId = ''  ORDER BY endTime DESC LIMIT 1")
    abstract suspend fun getUnpreparedCall(): CallEntity?

    @Query("DELETE FROM Calls Where callId = :callId")
    abstract suspend fun rejoinCall(callId: String)

    @Transaction
    @Query("SELECT * FROM Calls WHERE callerId Like '%'||:query||'%' ORDER BY endTime DESC")
    abstract fun getRecentCallsWithQuery(query: String): Flow<List<Call>>

    @Transaction
    @Query("SELECT * FROM Calls ORDER BY endTime DESC")
    abstract fun getAllRecentCalls(): Flow<List<Call>>

    @Transaction
    @Query("SELECT * FROM Calls ORDER BY endTime DESC")
    abstract fun getRecentCalls(): PagingSource<Int, Call>

    @Transaction
    @Query("SELECT * FROM Calls WHERE callId = :callId")
    abstract fun getCallById(callId: String): Flow<Call?>
}
