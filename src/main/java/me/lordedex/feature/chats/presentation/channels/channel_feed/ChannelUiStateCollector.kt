/*
 * Routes every view effect from the flow to the fragment through one ChannelUiStateHandler,
 * suspending until the flow ends or is cancelled.
 */
package me.lordedex.feature.chats.presentation.channels.channel_feed

import kotlinx.coroutines.flow.Flow

internal class ChannelUiStateCollector(
	private val flow: Flow<ChannelFeedViewModel.ViewEffect>,
	private val fragment: ChannelFeedFragment,
) {
	suspend operator fun invoke() {
		flow.collect(ChannelUiStateHandler(fragment))
	}
}
