package me.lordedex.feature.chats.presentation.chat

import androidx.paging.PagingData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import me.lordedex.core.utils.data.models.adapter.chat.base.DisplayableChatItem

/**
 * Same wrapping as MessagesPagedFlow, except that every PagingData passes through
 * insertDateSeparator instead (a date row between two days).
 */
class MessagesMappedFlow(
    private val upstream: Flow<PagingData<DisplayableChatItem>>,
    private val model: ChatFragmentViewModel,
) : Flow<PagingData<DisplayableChatItem>> {
    override suspend fun collect(collector: FlowCollector<PagingData<DisplayableChatItem>>) =
        upstream.collect(
            MessagesMappedCollector(
                downstream = collector,
                model = model
            )
        )
}
