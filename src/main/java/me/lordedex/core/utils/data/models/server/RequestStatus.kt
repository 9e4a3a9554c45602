/*
 * Holds a from/to pair and turns itself into a JSON string using Moshi's adapter for this class.
 */
package me.lordedex.core.utils.data.models.server

import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi

@JsonClass(generateAdapter = true)
data class RequestStatus(
    val from: String,
    val to: String
) {
    fun toJson(): String {
        return Moshi.Builder().build().adapter(RequestStatus::class.java).toJson(this)
    }
}
