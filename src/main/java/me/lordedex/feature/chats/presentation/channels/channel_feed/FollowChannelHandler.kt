package me.lordedex.feature.chats.presentation.channels.channel_feed

/** Asks [ChannelFeedViewModel] to follow the channel. */
class FollowChannelHandler(private val viewModel: ChannelFeedViewModel) : () -> Unit {
    override fun invoke() {
        // No argument is passed, so the view model supplies the channel itself.
        viewModel.followChannel()
    }
}
