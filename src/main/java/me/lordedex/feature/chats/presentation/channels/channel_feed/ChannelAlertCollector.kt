/*
 * Forwards every navigation command from the flow to the fragment, using one ChannelAlertHandler
 * for the whole collection.
 */
package me.lordedex.feature.chats.presentation.channels.channel_feed

import kotlinx.coroutines.flow.Flow

internal class ChannelAlertCollector(
	private val flow: Flow<ChannelFeedViewModel.NavigationCommand>,
	private val fragment: ChannelFeedFragment,
) {
	suspend operator fun invoke() {
		flow.collect(ChannelAlertHandler(fragment))
	}
}
