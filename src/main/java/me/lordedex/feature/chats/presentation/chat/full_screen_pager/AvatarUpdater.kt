package me.lordedex.feature.chats.presentation.chat.full_screen_pager

/**
 * Propagates the profile avatar path to the view model.
 *
 * Called from [InitUiLoader] only when [FullScreenPagerViewData.isProfile] is `true`
 * and a local avatar path exists. Stores the avatar path, sets
 * [FullScreenPagerViewModel.isDirectImage] and sends the avatar path through
 * [FullScreenPagerViewModel.searchQueryChannel].
 */
internal class AvatarUpdater(
    private val model: FullScreenPagerViewModel,
    private val data: FullScreenPagerViewData,
) {
    suspend operator fun invoke() {
        model.localMediaPath = data.localAvatarPath
        model.isDirectImage = true

        // Path and directImage are set before sending, so the receiver already sees them; send may
        // suspend.
        model.searchQueryChannel.send(data.localAvatarPath!!)
    }
}
