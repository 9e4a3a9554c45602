/*
 * One image or video entry. Its type takes TYPE_IMAGE or TYPE_VIDEO, and duration and bitmap are
 * optional.
 */
package me.lordedex.core_utils.data.models.adapter.chat.bottom

import android.graphics.Bitmap

data class MediaData(val type: Int = TYPE_IMAGE,
				val added: String,
				val path: String,
				val duration: Long? = null,
				val image: Bitmap? = null) {

	companion object {
		const val TYPE_IMAGE = 0
		const val TYPE_VIDEO = 1
	}
}
