/*
 * Shows stored media by sending the same ShowPager event as showFullScreenImage.
 */
package me.lordedex.feature.chats.presentation.user_info

import me.lordedex.feature.chats.presentation.chat.full_screen_pager.FullScreenPagerViewData

internal suspend fun UserInfoViewModel.showFullScreenMedia(data: FullScreenPagerViewData) {
    sendEvent(ViewEvent.ShowPager(data))
}
