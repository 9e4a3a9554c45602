/*
 * Stores a sync event, keeping its type and state as integer ordinals.
 */
package me.lordedex.core_utils.data.models.db.sync

class SyncEventEntity(val type: Int = 0, var state: Int = 0, var timestamp: Long = 0) {
    override fun toString(): String {
        // Decodes both ordinals; out-of-range values throw.
        return "SyncEventEntity(type=" + SyncType.fromOrdinal(type) + ", state=" + SyncStatus.fromOrdinal(state) + ", timestamp=" + timestamp + ")"
    }
}
