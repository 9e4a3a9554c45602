/*
 * A category with its id, name, totalCount and Channel list, marked for a Moshi-generated adapter.
 */
package me.lordedex.core.utils.data.models.server.http.channels

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ServerResponseCategory(
        val channels: List<Channel>,
        val id: Int,
        val name: String,
        val totalCount: Int
)
