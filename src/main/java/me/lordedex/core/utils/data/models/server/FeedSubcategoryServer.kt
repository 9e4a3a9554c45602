/*
 * Holds one server subcategory with its channel count, name and id, served through FeedCategory
 * like a category but with no file id or children.
 */
package me.lordedex.core.utils.data.models.server

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import me.lordedex.core.utils.data.models.adapter.channels.FeedCategory

@JsonClass(generateAdapter = true)
data class FeedSubcategoryServer(
    @Json(name = "channelsCount") override val channelsCount: Long,
    @Json(name = "name") override val name: String,
    @Json(name = "id") override val id: Long,
) : FeedCategory
