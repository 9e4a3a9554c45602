/*
 * Carries only an optional avatar string, which defaults to null when omitted.
 */
package me.lordedex.core_utils.data.models.server.http.groups

data class RoomData(
    val avatar: String? = null
)
