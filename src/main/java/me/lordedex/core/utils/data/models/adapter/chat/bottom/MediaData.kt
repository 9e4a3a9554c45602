/*
 * Holds one media entry with its type constant, added value, path, optional duration and optional
 * bitmap; type defaults to image.
 */
package me.lordedex.core.utils.data.models.adapter.chat.bottom

import android.graphics.Bitmap

data class MediaData(
    val type: Int = TYPE_IMAGE,
    val added: String,
    val path: String,
    val duration: Long? = null,
    val image: Bitmap? = null
) {

    override fun toString(): String {
        return "MediaData(type=$type, added=$added, path=$path, duration=$duration, image=$image)"
    }

    companion object {
        /**
         * type stores one of these two constants, but nothing here rejects other values.
         */
        const val TYPE_IMAGE = 0
        const val TYPE_VIDEO = 1
    }


}
