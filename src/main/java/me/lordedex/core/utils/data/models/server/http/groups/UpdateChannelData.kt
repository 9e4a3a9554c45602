/*
 * Holds four optional strings, each defaulting to null, that Moshi reads and writes through
 * UpdateChannelDataJsonAdapter.
 */
package me.lordedex.core.utils.data.models.server.http.groups

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UpdateChannelData(
    val name: String? = null,
    val description: String? = null,
    val avatar: String? = null,
    val link: String? = null
)
