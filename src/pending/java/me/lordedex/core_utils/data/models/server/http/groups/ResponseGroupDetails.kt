/*
 * Holds one group's details, including its members as a list of strings; avatarFileId may be null.
 */
package me.lordedex.core_utils.data.models.server.http.groups

data class ResponseGroupDetails(
    val avatarFileId: String?,
    val description: String,
    val gid: String,
    val members: List<String>,
    val subject: String
)
