/*
 * Names a recipient and a message id that is marked seen, sent as Gson-built JSON.
 */
package me.lordedex.core_utils.data.models.server

import com.google.gson.Gson

data class MessageSeen(var to: String, var msgId: String) {

    fun toJson(): String {
        val gson = Gson()
        return gson.toJson(this)
    }
}
