package me.lordedex.feature.chats.presentation.channels.channel_feed

import popup.BaseTabFragment

/**
 * Tab and payload are fixed at construction and forwarded on invoke.
 */
internal class ChannelActionLambda(
    private val fragment: ChannelFeedFragment,
    private val tab: BaseTabFragment,
    private val payload: Any?
) : () -> Unit {
    override fun invoke() {
        fragment.getViewModel().onChannelAction(tab, payload)
    }
}
