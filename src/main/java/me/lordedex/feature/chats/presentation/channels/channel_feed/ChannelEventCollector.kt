/*
 * Feeds each CounterState from the flow into the fragment's scroll button update, suspending until
 * the flow ends or is cancelled.
 */
package me.lordedex.feature.chats.presentation.channels.channel_feed

import kotlinx.coroutines.flow.Flow
import model.CounterState

internal class ChannelEventCollector(
	private val flow: Flow<CounterState>,
	private val fragment: ChannelFeedFragment,
) {
	suspend operator fun invoke() {
		flow.collect(ChannelEventHandler(fragment))
	}
}
