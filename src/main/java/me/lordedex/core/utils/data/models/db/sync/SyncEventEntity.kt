/*
 * Stores one sync_events row per SyncType ordinal, keyed by type, with a SyncStatus ordinal and a
 * timestamp; toString turns both ordinals back into enum names.
 */
package me.lordedex.core.utils.data.models.db.sync

import android.annotation.SuppressLint
import androidx.room.Entity

@SuppressLint("ParcelCreator")
@Entity(
    tableName = "sync_events",
    primaryKeys = ["type"]
)
class SyncEventEntity (
    val type: Int = 0,
    var state: Int = 0,
    var timestamp: Long = 0
) {

    override fun toString(): String = "SyncEventEntity(type=${SyncType.fromOrdinal(type)}, " +
            "state=${SyncStatus.fromOrdinal(state)}, timestamp=$timestamp)"
}
