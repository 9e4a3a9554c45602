/*
 * Holds one FullGif and one TinyGif; its adapter requires both.
 */
package me.lordedex.core.utils.data.models.server

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GifMedia(
    val gif: FullGif,
    val tinygif: TinyGif
)
