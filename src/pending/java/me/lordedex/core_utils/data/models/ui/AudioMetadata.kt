/*
 * Mutable audio details plus a Bitmap avatar; every property defaults to null or false.
 */
package me.lordedex.core_utils.data.models.ui

import android.graphics.Bitmap

data class AudioMetadata(
    var name: String? = null,
    var singer: String? = null,
    var album: String? = null,
    var avatar: Bitmap? = null,
    var isShowDateMsg: Boolean = false
)
