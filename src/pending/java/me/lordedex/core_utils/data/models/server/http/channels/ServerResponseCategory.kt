/*
 * Holds one named category with its channel list and a separately stored totalCount.
 */
package me.lordedex.core_utils.data.models.server.http.channels

data class ServerResponseCategory (
    val channels: List<Channel>,
    val id: Int,
    val name: String,
    val totalCount: Int
)
