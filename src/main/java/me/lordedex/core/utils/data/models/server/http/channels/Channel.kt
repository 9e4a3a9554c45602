/*
 * Holds one channel decoded by Moshi. Pid, subject and subscribersCount are required and non-null,
 * while the other four fields may be missing or null.
 */
package me.lordedex.core.utils.data.models.server.http.channels

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Channel(
    @Json(name = "description")
    val description: String?,
    @Json(name = "icon")
    val icon: String?,
    @Json(name = "member")
    val member: Boolean?,
    @Json(name = "pid")
    val pid: String,
    @Json(name = "subject")
    val subject: String,
    @Json(name = "subscribersCount")
    val subscribersCount: Int,
    @Json(name = "avatarFileId")
    val avatarFileId: String?
)
