package me.lordedex.feature.chats.presentation.chat

import androidx.paging.PagingData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import me.lordedex.core.utils.data.models.adapter.chat.base.DisplayableChatItem
import me.lordedex.core.utils.data.models.db.message.MessageView

/**
 * Each collect gets a new MessagesPagedCollector, so every PagingData emitted passes through
 * mapPagingData, the stored messages becoming the conversation's rows.
 */
class MessagesPagedFlow(
    private val upstream: Flow<PagingData<MessageView>>,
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
