/*
 * Records a sync point for one source: its sync type, source id, optional message id and
 * timestamp.
 */
package me.lordedex.core_utils.data.models.db.sync

import l.a.j.BundleFormatter

data class LastSyncData(
    val type: SyncType,
    val sourceId: String,
    val messageId: String?,
    val syncTs: Long
) {

    /**
     * Appends syncTs as formatted by BundleFormatter after the raw value.
     */
    override fun toString(): String {
        return ("LastSyncData(type=" + type + ", sourceId='"
                + sourceId + '\'' + ", messageId=" + messageId + ", syncTs=" + syncTs
                + ", syncTime=" + BundleFormatter.formatTime(syncTs) + ")")
    }
}
