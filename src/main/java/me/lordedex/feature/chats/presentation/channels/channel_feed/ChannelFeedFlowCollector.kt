/*
 * Adapts an integer flow into a CounterState flow: each collection runs the upstream flow through
 * an UnreadCountCollector that wraps the downstream collector.
 */
package me.lordedex.feature.chats.presentation.channels.channel_feed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import model.CounterState

class ChannelFeedFlowCollector(private val flow: Flow<Int>) : Flow<CounterState> {

    override suspend fun collect(collector: FlowCollector<CounterState>) {
        flow.collect(UnreadCountCollector(collector))
    }
}
