/*
 * Mutable record of user, message, pid and sync ids plus integer sid and syncType, serialized by
 * Gson.
 */
package me.lordedex.core_utils.data.models.wrapper

import com.google.gson.Gson

data class SyncDeleteSingleConversation(
    var userId: String = "",
    var sid: Int = 0,
    var syncType: Int = 0,
    var msgId: String = "",
    var pid: String = "",
    var syncId: String = ""
) {
    fun toJson(): String {
        return Gson().toJson(this)
    }
}
