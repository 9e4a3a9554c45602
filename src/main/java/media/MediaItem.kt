package media

import me.lordedex.core.utils.data.models.adapter.chat.bottom.MediaData

/**
 * A picture or video of the device's gallery, offered in the input's media panel.
 */
data class MediaItem(val data: MediaData) {

    val path: String get() = data.path

    val isVideo: Boolean get() = data.type == MediaData.TYPE_VIDEO

    val isImage: Boolean get() = data.type == MediaData.TYPE_IMAGE

    companion object {
        fun from(data: MediaData) = MediaItem(data)
    }
}
