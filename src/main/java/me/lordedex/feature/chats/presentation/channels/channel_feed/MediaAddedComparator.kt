/*
 * Orders media newest first: comparing b.added to a.added reverses natural order, so an item added
 * at 5 sorts before one added at 3.
 */
package me.lordedex.feature.chats.presentation.channels.channel_feed

import me.lordedex.core.utils.data.models.adapter.chat.bottom.MediaData

class MediaAddedComparator : Comparator<MediaData> {

    override fun compare(a: MediaData, b: MediaData): Int {

        return compareValues(b.added, a.added)
    }
}
