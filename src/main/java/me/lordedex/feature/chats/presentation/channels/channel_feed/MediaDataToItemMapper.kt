/*
 * Stateless singleton function that converts each MediaData into a MediaItem through
 * MediaItem.from, so it can be passed straight to map.
 */
package me.lordedex.feature.chats.presentation.channels.channel_feed

import media.MediaItem
import me.lordedex.core.utils.data.models.adapter.chat.bottom.MediaData

object MediaDataToItemMapper : (MediaData) -> MediaItem {

    override fun invoke(media: MediaData): MediaItem {

        return MediaItem.from(media)
    }
}
