/*
 * Passes the mute option, paired with its string argument as one Pair, unchanged to the fragment's
 * processMuteDialog.
 */
package me.lordedex.feature.chats.presentation.chat

import me.lordedex.core.utils.ui.dialog.mute.MuteOption

internal class ChatMuteDialogHandler(
    private val fragment: ChatFragment
) : (Pair<MuteOption, String>) -> Unit {

    override fun invoke(args: Pair<MuteOption, String>) {
        handleMuteDialog(args)
    }

    private fun handleMuteDialog(args: Pair<MuteOption, String>) {
        fragment.processMuteDialog(args)
    }
}
