/*
 * Carries a sender id and a recipient id, and serializes them to JSON with Gson.
 */
package me.lordedex.core_utils.data.models.server

import com.google.gson.Gson

class RequestOnlineStatus(idFrom: String, idTo: String) {
    val from: String = idFrom
    val to: String = idTo
    fun toJson(): String {
        val gson = Gson()
        return gson.toJson(this)
    }
}
