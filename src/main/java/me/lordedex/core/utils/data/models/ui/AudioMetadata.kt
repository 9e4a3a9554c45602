/*
 * Mutable holder for an audio item's name, singer, album, cover bitmap and two display flags.
 */
package me.lordedex.core.utils.data.models.ui

import android.graphics.Bitmap

data class AudioMetadata(
    var name:String? = null,
    var singer:String? = null,
    var album:String? = null,
    var avatar: Bitmap? = null,
    var isShowDateMsg: Boolean = false,
    var isVoice: Boolean = false
)
