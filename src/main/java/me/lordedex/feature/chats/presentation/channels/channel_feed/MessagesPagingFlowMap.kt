/*
 * Wraps a flow of displayable pages so that every page gets date separators from the view model's
 * insertDateSeparatorAfter before it is passed downstream.
 */
package me.lordedex.feature.chats.presentation.channels.channel_feed

import androidx.paging.PagingData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import me.lordedex.core.utils.data.models.adapter.channels.DisplayableChannelItem

class MessagesPagingFlowMap(
    private val upstream: Flow<PagingData<DisplayableChannelItem>>,
    private val model: ChannelFeedViewModel
): Flow<PagingData<DisplayableChannelItem>> {
    override suspend fun collect(collector: FlowCollector<PagingData<DisplayableChannelItem>>) {
        // Nothing runs until a downstream collector starts, and each collector gets its own
        // wrapper.
        upstream.collect(MessagesPagingFlowMapCollector(collector, model))
    }
}
