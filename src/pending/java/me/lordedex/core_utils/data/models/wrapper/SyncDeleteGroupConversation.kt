/*
 * Mutable record of sync type, message, room and sync ids plus a keep flag, serialized by Gson.
 */
package me.lordedex.core_utils.data.models.wrapper

import com.google.gson.Gson

data class SyncDeleteGroupConversation(
    var syncType: Int = 0,
    var msgId: String = "",
    var roomId: String = "",
    var syncId: String = "",

    var keep: Boolean = true
) {
    fun toJson(): String {
        return Gson().toJson(this)
    }
}
