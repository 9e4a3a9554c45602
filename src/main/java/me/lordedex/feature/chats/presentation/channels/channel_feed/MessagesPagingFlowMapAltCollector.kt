/*
 * Sits between an upstream page flow and the downstream collector, and passes each page through
 * the view model's insertDateSeparatorBefore.
 */
package me.lordedex.feature.chats.presentation.channels.channel_feed

import androidx.paging.PagingData
import kotlinx.coroutines.flow.FlowCollector
import me.lordedex.core.utils.data.models.adapter.channels.DisplayableChannelItem

class MessagesPagingFlowMapAltCollector(
    private val collector: FlowCollector<PagingData<DisplayableChannelItem>>,
    private val model: ChannelFeedViewModel
): FlowCollector<PagingData<DisplayableChannelItem>> {
    override suspend fun emit(value: PagingData<DisplayableChannelItem>) {
        // Only the transformed page is emitted, and the original page is never sent on.
        collector.emit(model.insertDateSeparatorBefore(value))
    }
}
