/*
 * Holds one GIF entry with its list of dimensions, a preview string, a size and a url.
 */
package me.lordedex.core.utils.data.models.server

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FullGif(
    val dims: List<Int>,
    val preview: String,
    val size: Int,
    val url: String,
)
