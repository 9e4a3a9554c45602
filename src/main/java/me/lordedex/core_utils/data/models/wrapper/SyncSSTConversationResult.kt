/*
 * Holds a sync type code and sync id, serialized by Gson.
 */
package me.lordedex.core_utils.data.models.wrapper

import com.google.gson.Gson

data class SyncSSTConversationResult(
    val syncType: Int = 0,
    val syncId: String = ""
) {
    fun toJson(): String {
        return Gson().toJson(this)
    }
}
