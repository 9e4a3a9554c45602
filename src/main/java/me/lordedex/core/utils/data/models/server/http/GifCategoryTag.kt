package me.lordedex.core.utils.data.models.server.http

import com.squareup.moshi.JsonClass

/**
 * Both fields are required; parsing fails if either one is missing or null.
 */
@JsonClass(generateAdapter = true)
data class GifCategoryTag(
    val searchterm: String,
    val name: String
)
