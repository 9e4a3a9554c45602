/*
 * Sends each picked media item as its own message, in list order, through
 * makeMessageFromBottomMediaItem.
 */
package me.lordedex.feature.chats.presentation.chat

import media.MediaItem

internal suspend fun ChatFragmentViewModel.sendMultipleMediaFiles(mediaList: ArrayList<MediaItem>, caption: String) {
    val size = mediaList.size
    // An empty list sends nothing. With three items, indexes 0 and 1 get empty text and index 2
    // gets the caption.
    for (index in 0 until size) {
        val mediaItem = mediaList[index]
        // Only the last file carries the caption
        val messageText = if (index == size - 1) caption else ""
        makeMessageFromBottomMediaItem(mediaItem, messageText)
    }
}
