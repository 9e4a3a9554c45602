/*
 * Holds a group's details as read from JSON, and only avatarFileId may be null.
 */
package me.lordedex.core.utils.data.models.server.http.groups

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ResponseGroupDetails(
    val avatarFileId : String?,
    val description : String,
    val gid : String,
    val members: List<String>,
    val subject: String

)
