/*
 * Passes each emitted CounterState straight to the fragment's updateScrollFab, in emission order,
 * with no filtering or conversion.
 */
package me.lordedex.feature.chats.presentation.channels.channel_feed

import kotlinx.coroutines.flow.FlowCollector
import model.CounterState

internal class ChannelEventHandler(
	private val fragment: ChannelFeedFragment,
) : FlowCollector<CounterState> {
	override suspend fun emit(value: CounterState) {
		fragment.updateScrollFab(value)
	}
}
