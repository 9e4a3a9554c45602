/*
 * Sends media items one at a time and attaches the caption only to the last one.
 */
package me.lordedex.feature.chats.presentation.channels.channel_feed

import media.MediaItem

suspend fun sendMultipleMediaLambda(mediaList: ArrayList<MediaItem>, caption: String, model: ChannelFeedViewModel) {
    val lastIndex = mediaList.size - 1
    // For an empty list lastIndex is -1, so nothing is sent.
    if (lastIndex < 0) return

    for (i in 0..lastIndex) {
        val last = i == lastIndex
        val description = if (last) caption else ""
        // Each send finishes before the next starts. For example, three items are sent with "",
        // "", and then the caption.
        model.sendMediaWithComment(mediaList[i], description)
    }
}
