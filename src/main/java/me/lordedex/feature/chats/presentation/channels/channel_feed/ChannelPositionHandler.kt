/*
 * Forwards each emitted position unchanged to the sink's onPosition, in the order the values are
 * received.
 */
package me.lordedex.feature.chats.presentation.channels.channel_feed

import feed.PositionSink
import kotlinx.coroutines.flow.FlowCollector

internal class ChannelPositionHandler(
	private val sink: PositionSink,
) : FlowCollector<Int> {
	override suspend fun emit(value: Int) {
		sink.onPosition(value)
	}
}
