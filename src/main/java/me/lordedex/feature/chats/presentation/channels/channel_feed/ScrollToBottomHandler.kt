package me.lordedex.feature.chats.presentation.channels.channel_feed

/** Asks [ChannelFeedViewModel] to scroll the feed to the bottom. */
class ScrollToBottomHandler(private val viewModel: ChannelFeedViewModel) : () -> Unit {
    override fun invoke() {
        // Only forwards the request; the view model performs the scroll.
        viewModel.scrollToBottom()
    }
}
