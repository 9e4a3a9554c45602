/*
 * Pairs a to value with a msgId and serializes the pair to a JSON string using a Moshi instance
 * built on each call.
 */
package me.lordedex.core.utils.data.models.server

import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi

@JsonClass(generateAdapter = true)
data class MessageSeen(
        var to: String,
        var msgId: String
) {
    fun toJson(): String = Moshi.Builder().build().adapter(MessageSeen::class.java).toJson(this)
}
