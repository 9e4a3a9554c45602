package me.lordedex.feature.chats.presentation.chat

import androidx.paging.PagingData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import me.lordedex.core.utils.data.models.adapter.chat.base.DisplayableChatItem

/**
 * Each collect gets a new MessagesPagedCollector, so every PagingData emitted passes through
 * mapMessagesPage.
 */
class MessagesPagedFlow(
    private val upstream: Flow<PagingData<DisplayableChatItem>>,
    private val model: ChatFragmentViewModel,
) : Flow<PagingData<DisplayableChatItem>> {
    override suspend fun collect(collector: FlowCollector<PagingData<DisplayableChatItem>>) =
        upstream.collect(
            MessagesPagedCollector(
                downstream = collector,
                model = model
            )
        )
}
