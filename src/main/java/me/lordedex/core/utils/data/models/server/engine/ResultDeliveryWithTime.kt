/*
 * Pairs a message id with an epoch timestamp and parses that pair from a JSON string using the
 * Moshi adapter generated for this class.
 */
package me.lordedex.core.utils.data.models.server.engine

import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi

@JsonClass(generateAdapter = true)
data class ResultDeliveryWithTime(
    var msgId: String,
    var epochTime: Long
) {
    companion object {
        @JvmStatic
        fun fromJson(json: String?): ResultDeliveryWithTime? {
            // Null input returns null before any Moshi work.
            if (json == null) {
                return null
            }
            // A new Moshi instance and adapter are built on every call.
            val moshi = Moshi.Builder().build().adapter(ResultDeliveryWithTime::class.java)
            return moshi.fromJson(json)
        }
    }
}
