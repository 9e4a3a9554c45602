/*
 * Pairs a message id with an epoch timestamp, parsed from JSON by fromJson.
 */
package me.lordedex.core_utils.data.models.server.engine

import com.google.gson.Gson

data class ResultDeliveryWithTime(
    var msgId: String,
    var epochTime: Long,
) {

    companion object {
        @JvmStatic
        fun fromJson(json: String?): ResultDeliveryWithTime? {
            // A null input skips parsing and falls through to return null.
            json?.let {
                return Gson().fromJson(json, ResultDeliveryWithTime::class.java)

            }
            return null
        }
    }

}
