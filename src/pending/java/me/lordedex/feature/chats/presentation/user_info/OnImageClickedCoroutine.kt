/*
 * Opens a local image file full screen, using its formatted last-modified time as the description,
 * and sends the pager event on the main thread.
 */
package me.lordedex.feature.chats.presentation.user_info

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import me.lordedex.feature.chats.presentation.chat.full_screen_pager.FullScreenPagerViewData

internal suspend fun UserInfoViewModel.onImageClicked(text: String, filePath: String) {
    val f = File(filePath)
    // File.lastModified returns 0 for a missing file, so the time still formats.
    val time = getFormattedTime(f.lastModified())

    val data = FullScreenPagerViewData(
        mediaPath = filePath,
        title = text,
        description = time,
        profileId = profileId,
        isLocalFile = true
    )
    withContext(Dispatchers.Main) {
        showFullScreenImage(data)
    }
}
