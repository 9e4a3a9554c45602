/*
 * Makes a toolbar click behave exactly like the fragment's own back-press handling.
 */
package me.lordedex.feature.chats.presentation.channels.channel_feed

/** Forwards toolbar clicks to [ChannelFeedFragment]. */
class ToolbarClickHandler(private val fragment: ChannelFeedFragment) : () -> Unit {
    override fun invoke() {
        fragment.handleBackPress()
    }
}
