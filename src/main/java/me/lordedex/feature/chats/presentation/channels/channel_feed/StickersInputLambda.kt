/*
 * Pushes loaded stickers to the input view: an empty list sends the empty input state, otherwise a
 * StickersLoaded event carrying the list.
 */
package me.lordedex.feature.chats.presentation.channels.channel_feed

import kotlinx.coroutines.CoroutineScope
import me.lordedex.core.utils.data.models.adapter.stickers.StickerDialogDisplayableItem
import me.lordedex.feature.chats.presentation.views.inputview.InputViewEvent

class StickersInputLambda(
    private val stickers: List<StickerDialogDisplayableItem>,
    private val viewModel: ChannelFeedViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend operator fun invoke(scope: CoroutineScope) {

        // Emptiness is checked first, so StickersLoaded never carries an empty list.
        if (stickers.isEmpty()) viewModel.sendEmptyInputState()
        else viewModel.sendInputState(InputViewEvent.StickersLoaded(stickers))
    }
}
