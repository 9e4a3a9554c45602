/*
 * Sorts media newest first: the arguments are swapped in compareValues, so larger added values
 * come earlier.
 */
package me.lordedex.feature.chats.presentation.chat

import me.lordedex.core.utils.data.models.adapter.chat.bottom.MediaData

class MediaAddedComparator : Comparator<MediaData> {
    override fun compare(o1: MediaData, o2: MediaData): Int =
        compareValues(o2.added, o1.added)
}
