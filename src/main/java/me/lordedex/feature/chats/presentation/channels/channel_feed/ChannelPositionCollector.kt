/*
 * Streams every integer position from the flow into the given PositionSink, suspending until
 * collection ends or is cancelled.
 */
package me.lordedex.feature.chats.presentation.channels.channel_feed

import feed.PositionSink
import kotlinx.coroutines.flow.Flow

internal class ChannelPositionCollector(
	private val flow: Flow<Int>,
	private val sink: PositionSink,
) {
	suspend operator fun invoke() {
		flow.collect(ChannelPositionHandler(sink))
	}
}
