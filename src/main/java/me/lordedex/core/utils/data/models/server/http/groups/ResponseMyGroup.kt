/*
 * Holds a group summary with a member count, where avatar and description may be null.
 */
package me.lordedex.core.utils.data.models.server.http.groups

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ResponseMyGroup(
    val avatarFileId: String?,
    val description: String?,
    val gid: String,
    val membersCount: Int,
    val subject: String
)
