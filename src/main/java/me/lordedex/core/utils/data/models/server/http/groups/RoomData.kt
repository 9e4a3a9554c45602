/*
 * Carries a room's avatar, which may be absent and defaults to null.
 */
package me.lordedex.core.utils.data.models.server.http.groups

data class RoomData(
    val avatar: String? = null
)
