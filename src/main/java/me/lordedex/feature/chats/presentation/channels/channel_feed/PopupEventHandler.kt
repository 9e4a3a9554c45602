/*
 * Forwards popup data to the receiver's showPopup; a receiver that is not a ChannelFeedFragment
 * makes the cast throw ClassCastException.
 */
package me.lordedex.feature.chats.presentation.channels.channel_feed

import me.lordedex.core.utils.ui.dialog.popup.PopupMenuData as PopupData

internal class PopupEventHandler(private val receiver: Any) : (PopupData) -> Unit {
    override fun invoke(popup: PopupData) {
        (receiver as ChannelFeedFragment).showPopup(popup)
    }
}
