/*
 * Lists the rooms in an engine sync; -1 marks an unset type or time.
 */
package me.lordedex.core_utils.data.models.server.engine

data class EngineSyncMessage(
    val rooms: List<String>,
    val syncType: Int = -1,
    val syncTime: Long = -1,
)
