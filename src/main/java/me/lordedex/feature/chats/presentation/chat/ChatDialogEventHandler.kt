/*
 * Forwards each dialog payload, the dialogs package's DialogData under a local alias, straight to
 * the fragment's processDialogEvent without inspecting it.
 */
package me.lordedex.feature.chats.presentation.chat

import dialogs.DialogData as DialogDataTextWithButtons

internal class ChatDialogEventHandler(
    private val fragment: ChatFragment
) : (DialogDataTextWithButtons) -> Unit {

    override fun invoke(dialogData: DialogDataTextWithButtons) {
        handleDialogEvent(dialogData)
    }

    private fun handleDialogEvent(dialogData: DialogDataTextWithButtons) {
        fragment.processDialogEvent(dialogData)
    }
}
