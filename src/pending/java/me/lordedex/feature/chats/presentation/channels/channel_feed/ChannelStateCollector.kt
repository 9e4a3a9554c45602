package me.lordedex.feature.chats.presentation.channels.channel_feed

import kotlinx.coroutines.flow.Flow

internal class ChannelStateCollector(
	private val flow: Flow<List<feed.DisplayableChannelItem>>,
	private val fragment: ChannelFeedFragment,
) {
	/**
	 * Suspends until the flow completes or the calling coroutine is cancelled.
	 */
	suspend operator fun invoke() {
		flow.collect(ListUpdateCollector(fragment))
	}
}
