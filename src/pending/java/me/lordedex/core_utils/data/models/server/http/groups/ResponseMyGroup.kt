/*
 * Group summary that carries a member count instead of a member list; avatarFileId is non-null.
 */
package me.lordedex.core_utils.data.models.server.http.groups

data class ResponseMyGroup(
    val avatarFileId: String,
    val description: String,
    val gid: String,
    val membersCount: Int,
    val subject: String
)
