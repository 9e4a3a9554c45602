/*
 * Holds a sync request string and its type under a numeric sync id.
 */
package me.lordedex.core_utils.data.models.db.sync

data class SyncMessageEntity(
    var syncId: Int = 0,
    var request: String? = "",
    var type: String = ""
)
