package me.lordedex.feature.chats.presentation.channels.channel_feed

/** Forwards refresh requests to the view model of [ChannelFeedFragment]. */
class RefreshHandler(private val fragment: ChannelFeedFragment) : () -> Unit {
    override fun invoke() {
        // Reads viewModel on each call, so the fragment's current instance is used.
        fragment.viewModel.onRefresh()
    }
}
