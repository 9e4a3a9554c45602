/*
 * Wraps the list of GIF category tags; Moshi codegen generates its adapter.
 */
package me.lordedex.core.utils.data.models.server.http

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GifCategoryResponse(
    val tags: List<GifCategoryTag>
)
