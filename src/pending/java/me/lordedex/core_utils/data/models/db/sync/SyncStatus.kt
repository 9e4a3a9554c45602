/*
 * Lists the sync states, which fromOrdinal rebuilds from stored integers.
 */
package me.lordedex.core_utils.data.models.db.sync

enum class SyncStatus {
    STARTED, FINISHED, ERROR;

    companion object {
        fun fromOrdinal(i: Int): SyncStatus {
            return values()[i]
        }
    }

}
