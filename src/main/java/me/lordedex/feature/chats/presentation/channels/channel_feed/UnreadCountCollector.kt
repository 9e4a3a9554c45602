package me.lordedex.feature.chats.presentation.channels.channel_feed

import kotlinx.coroutines.flow.FlowCollector
import model.CounterState

/** Each unread count goes on as the scroll-to-bottom button's state. */
class UnreadCountCollector(private val collector: FlowCollector<CounterState>) : FlowCollector<Int> {

    override suspend fun emit(value: Int) {
        collector.emit(CounterState(value))
    }
}
