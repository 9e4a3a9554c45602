/*
 * Records the last sync of one type from one source, and toString also prints syncTs through
 * formatDateTime.
 */
package me.lordedex.core.utils.data.models.db.sync

import utils.formatDateTime

data class LastSyncData(
    val type: SyncType,
    val sourceId: String,
    val messageId: String?,
    val syncTs: Long
) {

    override fun toString(): String =
        "LastSyncData(type=$type, sourceId='$sourceId', messageId=$messageId, syncTs=$syncTs, " +
                "syncTime=${(syncTs.formatDateTime())})"
}
