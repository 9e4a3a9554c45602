/*
 * Holds an id, a list of GifMedia and a Double created value.
 */
package me.lordedex.core.utils.data.models.server

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GifResult(
    val id: String,
    val media: List<GifMedia>,
    val created: Double
)
