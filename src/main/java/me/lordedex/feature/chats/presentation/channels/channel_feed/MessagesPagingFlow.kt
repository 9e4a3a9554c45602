/*
 * Wraps a flow of paged messages so that every page goes through MessagesPagingFlowCollector
 * before it reaches the downstream collector.
 */
package me.lordedex.feature.chats.presentation.channels.channel_feed

import androidx.paging.PagingData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import me.lordedex.core.utils.data.models.adapter.channels.DisplayableChannelItem
import me.lordedex.core.utils.data.models.db.message.Message

class MessagesPagingFlow(
    private val upstream: Flow<PagingData<Message>>,
    private val model: ChannelFeedViewModel
): Flow<PagingData<DisplayableChannelItem>> {
    override suspend fun collect(collector: FlowCollector<PagingData<DisplayableChannelItem>>) {
        // Every collect starts its own upstream collection with a new wrapper, so no state is
        // shared between collectors.
        upstream.collect(MessagesPagingFlowCollector(collector, model))
    }
}
