/*
 * Forwards dialog data to the receiver's openDialog; a receiver other than a ChannelFeedFragment
 * makes the cast throw ClassCastException.
 */
package me.lordedex.feature.chats.presentation.channels.channel_feed

import dialogs.DialogData as DialogDataTextWithButtons

internal class DialogEventHandler(private val receiver: Any) : (DialogDataTextWithButtons) -> Unit {
    override fun invoke(dialogData: DialogDataTextWithButtons) {
        (receiver as ChannelFeedFragment).openDialog(dialogData)
    }
}
