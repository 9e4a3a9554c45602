/*
 * Tracks sync progress per sync type in an event table, plus keyed last-sync records.
 * insertSyncing creates a type's row and ignores the insert if one is already present. The update
 * queries match rows only by sync type and change nothing when no row exists, so a row must be
 * inserted before they have any effect. setSyncResult records the result and finish time and
 * resets the state column to 0.
 */
package me.lordedex.core_utils.data.models.db.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import me.lordedex.core_utils.data.models.db.sync.LastSyncData
import me.lordedex.core_utils.data.models.db.sync.SyncEventEntity
import me.lordedex.core_utils.data.models.db.sync.SyncType

@Dao
abstract class SyncDAO {
    /**
     * IGNORE leaves an existing event row untouched, so repeated calls keep the first row's
     * values.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract fun insert(event: SyncEventEntity)

    /**
     * Resets the state column to 0 in the same statement that stores the result and finish time.
     */
    @Query("UPDATE ${SyncEventEntity.TABLE_NAME_SYNC} SET ${SyncEventEntity.syncResult} = :result, ${SyncEventEntity.syncFinishedAt} = :lastSyncedAt, ${SyncEventEntity.syncState} = 0 WHERE ${SyncEventEntity.syncType} = :type")
    abstract fun setSyncResult(type: Int, result: Int, lastSyncedAt: Long)

    @Query("UPDATE ${SyncEventEntity.TABLE_NAME_SYNC} SET ${SyncEventEntity.syncState} = :state WHERE ${SyncEventEntity.syncType} = :type")
    abstract fun setSyncing(type: Int, state: Int, lastSyncedAt: Long)

    /**
     * LIMIT 1 returns a single row even if several share the type, and null when there are none.
     */
    @Query("SELECT * FROM ${SyncEventEntity.TABLE_NAME_SYNC} WHERE ${SyncEventEntity.syncType} = :type LIMIT 1")
    abstract suspend fun getSyncEventByType(type: Int) : SyncEventEntity?

    @Query("SELECT * FROM ${SyncEventEntity.TABLE_NAME_SYNC} WHERE ${SyncEventEntity.syncType} = :type LIMIT 1")
    abstract fun getLDSyncEventsByType(type: Int): LiveData<SyncEventEntity?>

    fun insertSyncing(type: Int, syncState: Int, lastSyncedAt: Long) {
        insert(SyncEventEntity(type, syncState, lastSyncedAt))
    }

    @Query("UPDATE ${SyncEventEntity.TABLE_NAME_SYNC} SET ${SyncEventEntity.syncFinishedAt} = :ts WHERE ${SyncEventEntity.syncType} = :type")
    abstract fun setSyncTSByType(type: Int, ts: Long)

    @Query("SELECT * FROM ${LastSyncData.TABLE_NAME_LAST_SYNCS} WHERE ${LastSyncData.lastSyncType} = :syncType AND ${LastSyncData.lastSyncData} = :key OR ${LastSyncData.lastSyncData} IS NULL LIMIT 1")
    abstract suspend fun getLastSyncData(syncType: SyncType, key: String? = null): LastSyncData?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun upsertLastSyncData(event: LastSyncData)
}
