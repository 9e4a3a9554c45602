/*
 * Collector that takes each page of raw messages, converts it with the view model's mapMessages,
 * and forwards the result to the wrapped downstream collector.
 */
package me.lordedex.feature.chats.presentation.channels.channel_feed

import androidx.paging.PagingData
import kotlinx.coroutines.flow.FlowCollector
import me.lordedex.core.utils.data.models.adapter.channels.DisplayableChannelItem
import me.lordedex.core.utils.data.models.db.message.Message

class MessagesPagingFlowCollector(
    private val collector: FlowCollector<PagingData<DisplayableChannelItem>>,
    private val viewModel: ChannelFeedViewModel
) : FlowCollector<PagingData<Message>> {

    override suspend fun emit(value: PagingData<Message>) {

        // Emits exactly one output page per input page, in the same order.
        collector.emit(viewModel.mapMessages(value))
    }
}
