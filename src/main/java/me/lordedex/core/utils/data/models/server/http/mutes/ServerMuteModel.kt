/*
 * Three required strings mapped to JSON keys of the same names, read and written by
 * ServerMuteModelJsonAdapter.
 */
package me.lordedex.core.utils.data.models.server.http.mutes

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ServerMuteModel(
    @Json(name = "target") val target: String,
    @Json(name = "timeCreate") val timeCreate: String,
    @Json(name = "type") val type: String,
)
