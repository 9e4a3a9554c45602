/*
 * Three optional strings default to null, and unlike UpdateChannelData this class has no JsonClass
 * annotation.
 */
package me.lordedex.core.utils.data.models.server.http.groups

data class UpdateGroupData(
    val name: String? = null,
    val description: String? = null,
    val avatar: String? = null
)
