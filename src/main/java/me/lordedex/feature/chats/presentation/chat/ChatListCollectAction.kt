/*
 * Collects a flow of sticker dialog items and hands each emitted list to the fragment.
 */
package me.lordedex.feature.chats.presentation.chat

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import me.lordedex.core.utils.data.models.adapter.stickers.StickerDialogDisplayableItem

internal class ChatListCollectAction(
    private val fragment: ChatFragment,
    private val flow: Flow<List<StickerDialogDisplayableItem>>
) {

    suspend fun collect() {
        // collectLatest cancels handling of a stale list once a newer one arrives.
        flow.collectLatest {
            fragment.forwardStickers(it)
        }
    }
}
