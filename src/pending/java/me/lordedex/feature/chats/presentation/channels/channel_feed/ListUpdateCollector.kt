package me.lordedex.feature.chats.presentation.channels.channel_feed

/**
 * Passes every list through unchanged, including an empty one.
 */
internal fun ListUpdateCollector(fragment: ChannelFeedFragment, items: List<Any>) {
    fragment.submitStickers(items)
}
