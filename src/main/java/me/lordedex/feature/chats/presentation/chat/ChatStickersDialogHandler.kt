/*
 * Forwards stickers dialog data to the fragment, which processes it through processBottomSheet;
 * the handler holds no state beyond the fragment reference.
 */
package me.lordedex.feature.chats.presentation.chat

import me.lordedex.core.utils.data.models.adapter.stickers.StickersDialogData

internal class ChatStickersDialogHandler(
    private val fragment: ChatFragment
) : (StickersDialogData) -> Unit {

    override fun invoke(stickersDialogData: StickersDialogData) {
        handleStickersDialog(stickersDialogData)
    }

    private fun handleStickersDialog(stickersDialogData: StickersDialogData) {
        fragment.processBottomSheet(stickersDialogData)
    }
}
