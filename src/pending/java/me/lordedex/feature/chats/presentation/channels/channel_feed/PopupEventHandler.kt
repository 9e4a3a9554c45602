package me.lordedex.feature.chats.presentation.channels.channel_feed

import popup.PopupData

/**
 * The receiver must be a ChannelFeedFragment; any other type throws ClassCastException on invoke.
 */
internal class PopupEventHandler(private val receiver: Any) : (PopupData) -> Unit {
    override fun invoke(p0: PopupData) {
        (receiver as ChannelFeedFragment).processPopupEvent(p0)
    }
}
