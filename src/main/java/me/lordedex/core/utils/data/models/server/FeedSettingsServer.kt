/*
 * Pairs a country string with categories kept in a Set, so equal category entries appear only
 * once.
 */
package me.lordedex.core.utils.data.models.server

import com.squareup.moshi.Json
import me.lordedex.core.utils.data.models.server.http.FeedSettingsCategoryServer

data class FeedSettingsServer(
    @Json(name = "country") val country: String,
    @Json(name = "categories") val categories: Set<FeedSettingsCategoryServer>,
)
