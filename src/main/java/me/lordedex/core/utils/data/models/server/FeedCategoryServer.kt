/*
 * Holds one feed category as read from the server, with its file id and nested subcategories, and
 * exposes channel count, name and id through FeedCategory.
 */
package me.lordedex.core.utils.data.models.server

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import me.lordedex.core.utils.data.models.adapter.channels.FeedCategory

@JsonClass(generateAdapter = true)
data class FeedCategoryServer(
    @Json(name = "fileId") val fileId: String,
    @Json(name = "channelsCount") override val channelsCount: Long,
    @Json(name = "subcategories") val subcategoryServers: List<FeedSubcategoryServer>,
    @Json(name = "name") override val name: String,
    @Json(name = "id") override val id: Long,
) : FeedCategory
