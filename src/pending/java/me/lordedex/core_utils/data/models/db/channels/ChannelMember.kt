/*
 * Holds a member's nullable display fields, including an avatar file id.
 */
package me.lordedex.core_utils.data.models.db.channels

data class ChannelMember(
    val nickname: String?,
    val firstName: String?,
    val lastName: String?,
    val avatarFileId: String?,
    val username: String?
)
