package me.lordedex.feature.chats.presentation.channels.channel_feed

/** Forwards toolbar clicks to [ChannelFeedFragment]. */
class ToolbarTitleClickHandler(private val fragment: ChannelFeedFragment) : () -> Unit {
    /**
     * A toolbar title click is handled the same way as a back press.
     */
    override fun invoke() {
        fragment.handleBackPress()
    }
}
