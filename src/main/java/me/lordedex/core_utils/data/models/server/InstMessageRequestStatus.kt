/*
 * Holds a sender id and a suffixed recipient address, serialized to JSON with Gson.
 */
package me.lordedex.core_utils.data.models.server

import com.google.gson.Gson

class InstMessageRequestStatus  (
    idFrom: String,
    idTo: String
) {
    val from: String = idFrom
    val to: String = "$idTo@msg.messenger.example"

    fun toJson(): String {
        return Gson().toJson(this)
    }
}
