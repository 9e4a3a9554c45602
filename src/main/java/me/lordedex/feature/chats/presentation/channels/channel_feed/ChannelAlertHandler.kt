/*
 * Hands each collected navigation command to the fragment's handleNavigation, one at a time, in
 * the order the flow emits them.
 */
package me.lordedex.feature.chats.presentation.channels.channel_feed

import kotlinx.coroutines.flow.FlowCollector

internal class ChannelAlertHandler(
	private val fragment: ChannelFeedFragment,
) : FlowCollector<ChannelFeedViewModel.NavigationCommand> {
	override suspend fun emit(value: ChannelFeedViewModel.NavigationCommand) {
		fragment.handleNavigation(value)
	}
}
