/*
 * Holds a channel member's optional display fields, which Moshi reads and writes as one JSON
 * object.
 */
package me.lordedex.core.utils.data.models.db.channels

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ChannelMember(
        val nickname: String?,
        val firstName: String?,
        val lastName: String?,
        val avatarFileId: String?,
        val username: String?
)
