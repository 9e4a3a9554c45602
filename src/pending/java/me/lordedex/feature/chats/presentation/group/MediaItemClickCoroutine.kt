/*
 * Emits an OpenFullScreen navigation action that carries the given pager data through the view
 * model's emitNavigation.
 */
package me.lordedex.feature.chats.presentation.group

import kotlinx.coroutines.CoroutineScope
import me.lordedex.feature.chats.presentation.chat.full_screen_pager.FullScreenPagerViewData

internal class MediaItemClickCoroutine(
    private val data: FullScreenPagerViewData,
    private val viewModel: GroupInfoViewModel
) {
    suspend operator fun invoke(coroutineScope: CoroutineScope) {
        viewModel.emitNavigation(GroupInfoViewModel.ViewAction.OpenFullScreen(data))
    }
}
