/*
 * Holds a next string and a list of GifResult items.
 */
package me.lordedex.core.utils.data.models.server

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GifResponse(
    val next: String,
    val results: List<GifResult>
)
