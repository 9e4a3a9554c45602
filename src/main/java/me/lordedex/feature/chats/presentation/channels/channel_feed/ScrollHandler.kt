/*
 * Passes a scroll-to-bottom request, smooth or instant, to the receiver cast as a
 * ChannelFeedFragment.
 */
package me.lordedex.feature.chats.presentation.channels.channel_feed

internal class ScrollHandler(private val receiver: Any) : (Boolean) -> Unit {
    override fun invoke(smooth: Boolean) {
        (receiver as ChannelFeedFragment).scrollToBottom(smooth)
    }
}
