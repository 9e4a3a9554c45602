/*
 * Shows a local image by sending a ShowPager event that carries the given data.
 */
package me.lordedex.feature.chats.presentation.user_info

import me.lordedex.feature.chats.presentation.chat.full_screen_pager.FullScreenPagerViewData

internal suspend fun UserInfoViewModel.showFullScreenImage(data: FullScreenPagerViewData) {
    sendEvent(ViewEvent.ShowPager(data))
}
