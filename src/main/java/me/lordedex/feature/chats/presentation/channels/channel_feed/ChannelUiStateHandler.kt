/*
 * Shows each collected view effect by passing it to the fragment's showEffect, once per emission,
 * in emission order.
 */
package me.lordedex.feature.chats.presentation.channels.channel_feed

import kotlinx.coroutines.flow.FlowCollector

internal class ChannelUiStateHandler(
	private val fragment: ChannelFeedFragment,
) : FlowCollector<ChannelFeedViewModel.ViewEffect> {
	override suspend fun emit(value: ChannelFeedViewModel.ViewEffect) {
		fragment.showEffect(value)
	}
}
