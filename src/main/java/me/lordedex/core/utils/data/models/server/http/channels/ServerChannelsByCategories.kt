/*
 * Pairs a category name with the channels listed under it.
 */
package me.lordedex.core.utils.data.models.server.http.channels

data class ServerChannelsByCategories(
        val category: String,
        val channels: List<ServerChannel>
)
