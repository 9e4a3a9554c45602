package me.lordedex.feature.chats.presentation.channels.channel_feed

import chat.ShareMediaModel

/**
 * The receiver is cast per call; anything but ChannelFeedFragment throws ClassCastException.
 */
internal class ShareEventHandler(private val receiver: Any) : (ShareMediaModel) -> Unit {
    override fun invoke(p0: ShareMediaModel) {
        (receiver as ChannelFeedFragment).processShareEvent(p0)
    }
}
