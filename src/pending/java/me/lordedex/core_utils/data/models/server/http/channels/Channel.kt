/*
 * Describes one channel: membership, pid and subscriber count are always present, while text and
 * image fields may be null.
 */
package me.lordedex.core_utils.data.models.server.http.channels

data class Channel(val description: String?,
                   val icon: String?,
                   val member: Boolean,
                   val pid: String,
                   val subject: String?,
                   val subscribersCount: Int,
                   val avatarFileId: String?)
