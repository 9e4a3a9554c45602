/*
 * An immutable GIF record that is read and written through TinyGifJsonAdapter.
 */
package me.lordedex.core.utils.data.models.server

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TinyGif(
    val url: String,
    val preview: String,
    val dims: List<Int>,
    val size: Int
)
