/*
 * Sync states stored by ordinal; fromOrdinal throws for indexes outside 0 to 2.
 */
package me.lordedex.core.utils.data.models.db.sync

enum class SyncStatus {
    STARTED,
    FINISHED,
    ERROR;

    companion object {
        fun fromOrdinal(ordinal: Int): SyncStatus = SyncStatus.values()[ordinal]
    }
}
