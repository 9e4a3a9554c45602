/*
 * Turns a tapped group item into a full-screen media view, using the message text as its
 * description and opening the pager on the main thread.
 */
package me.lordedex.feature.chats.presentation.user_info

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import me.lordedex.core.utils.data.models.adapter.group.DisplayableGroupItem
import me.lordedex.core.utils.data.models.adapter.group.MediaItem
import me.lordedex.feature.chats.presentation.chat.full_screen_pager.FullScreenPagerViewData

internal suspend fun UserInfoViewModel.onMediaItemClick(item: DisplayableGroupItem) {
    (item as? MediaItem ?: return).let { mediaItem ->
        val description = mediaItem.messageText
        // A non-MediaItem, or an item with no file entity or file id, ends here silently, so
        // nothing opens.
        val mediaId = mediaItem.fileEntity?.fileId ?: return
        // The message id may be null when the file entity has none.
        val data = FullScreenPagerViewData(
            mediaId = mediaId,
            description = description,
            profileId = profileId,
            messageId = mediaItem.fileEntity?.msgId
        )
        withContext(Dispatchers.Main) {
            showFullScreenMedia(data)
        }
    }
}
