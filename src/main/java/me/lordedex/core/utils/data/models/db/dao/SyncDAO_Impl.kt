package me.lordedex.core.utils.data.models.db.dao

import android.database.Cursor
import androidx.room.RoomDatabase
import kotlinx.coroutines.flow.Flow
import me.lordedex.core.utils.data.models.db.sync.LastSyncData
import me.lordedex.core.utils.data.models.db.sync.SyncEventEntity
import me.lordedex.core.utils.data.models.db.sync.SyncType

/**
 * SyncDAO on `sync_events` (one row per sync type) and `last_sync_data` (one row per type and
 * source).
 */
class SyncDAO_Impl(private val __db: RoomDatabase) : SyncDAO() {

    override suspend fun insert(syncEventEntity: SyncEventEntity) = __db.executeSql(
        "INSERT OR ABORT INTO `sync_events` (`type`,`state`,`timestamp`) VALUES (?,?,?)",
        syncEventEntity.type, syncEventEntity.state, syncEventEntity.timestamp
    )

    override fun getSyncEventsByType(syncType: Int): Flow<SyncEventEntity?> = __db.observe(arrayOf("sync_events")) {
        __db.queryCursor("SELECT * FROM sync_events WHERE type = ?", syncType).use {
            if (it.moveToFirst()) SyncEventEntity(it.int("type"), it.int("state"), it.long("timestamp")) else null
        }
    }

    override suspend fun getLastSyncData(context: SyncType, sourceId: String?): LastSyncData? = __db.read {
        __db.queryCursor("SELECT * FROM last_sync_data WHERE type = ? and source_id = ? LIMIT 1", context.ordinal, sourceId ?: "").use {
            if (it.moveToFirst()) readLastSyncData(it) else null
        }
    }

    override suspend fun upsertLastSyncData(item: LastSyncData) = __db.executeSql(
        "INSERT OR REPLACE INTO `last_sync_data` (`type`,`source_id`,`message_id`,`sync_ts`) VALUES (?,?,?,?)",
        item.type.ordinal, item.sourceId, item.messageId, item.syncTs
    )

    override suspend fun setSyncing(syncType: Int, isSyncing: Int, currentTimeMillis: Long) =
        __db.executeSql("UPDATE sync_events SET state = ?, timestamp = ? WHERE type = ?", isSyncing, currentTimeMillis, syncType)

    override suspend fun setSyncResult(syncType: Int, state: Int, ts: Long) =
        __db.executeSql("UPDATE sync_events SET state = ?, timestamp = ? WHERE type = ?", state, ts, syncType)

    private fun readLastSyncData(cursor: Cursor) = LastSyncData(
        type = SyncType.values()[cursor.int("type")],
        sourceId = cursor.string("source_id") ?: "",
        messageId = cursor.string("message_id"),
        syncTs = cursor.long("sync_ts"),
    )

    companion object {
        @JvmStatic
        fun getRequiredConverters(): List<Class<*>> = emptyList()
    }
}
