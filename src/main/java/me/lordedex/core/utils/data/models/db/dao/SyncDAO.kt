/*
 * Room access to sync bookkeeping. Sync events are inserted with ABORT and read back by type.
 * Last-sync rows, keyed by context and source id, are either replaced whole or have their syncing
 * flag and time updated.
 */
package me.lordedex.core.utils.data.models.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import me.lordedex.core.utils.data.models.db.sync.LastSyncData
import me.lordedex.core.utils.data.models.db.sync.SyncEventEntity
import me.lordedex.core.utils.data.models.db.sync.SyncType

@Dao
abstract class SyncDAO {
    /**
     * ABORT makes an insert that conflicts with an existing event throw instead of overwriting it.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    abstract suspend fun insert(syncEventEntity: SyncEventEntity)

    /**
     * For a single-object return Room maps the first row, so the Flow emits the newest event of
     * that type (largest tms), or null when none exists.
     */
    @Query("SELECT * FROM syncs_table WHERE sync_type is :syncType ORDER BY tms DESC")
    abstract fun getSyncEventsByType(syncType: Int): Flow<SyncEventEntity?>

    /**
     * IS treats NULL as equal to NULL, so the default null sourceId finds the row whose context_id
     * is NULL, where = would match nothing.
     */
    @Query("SELECT * FROM last_sync_table WHERE context is :context and context_id is :sourceId LIMIT 1")
    abstract suspend fun getLastSyncData(context: SyncType, sourceId: String? = null): LastSyncData?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun upsertLastSyncData(item: LastSyncData)

    /**
     * Matches on context only, so every row of that type is updated whatever its context_id, and
     * last_result_tms takes the supplied time.
     */
    @Query("UPDATE last_sync_table set isSyncing = :isSyncing, last_result_tms = :currentTimeMillis WHERE context is :syncType")
    abstract suspend fun setSyncing(syncType: Int, isSyncing: Int, currentTimeMillis: Long)

    /**
     * Stores the result state and its time on this type's row.
     */
    @Query("UPDATE sync_events SET state = :state, timestamp = :ts WHERE type = :syncType")
    abstract suspend fun setSyncResult(syncType: Int, state: Int, ts: Long)
}
