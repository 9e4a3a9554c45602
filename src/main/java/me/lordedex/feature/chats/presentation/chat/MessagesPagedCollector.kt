/*
 * Collector behind MessagesPagedFlow: it turns each PagingData of stored MessageView records into
 * display rows through the view model's mapPagingData, then emits that single result downstream.
 */
package me.lordedex.feature.chats.presentation.chat

import androidx.paging.PagingData
import kotlinx.coroutines.flow.FlowCollector
import me.lordedex.core.utils.data.models.adapter.chat.base.DisplayableChatItem
import me.lordedex.core.utils.data.models.db.message.MessageView

class MessagesPagedCollector(
    private val downstream: FlowCollector<PagingData<DisplayableChatItem>>,
    private val model: ChatFragmentViewModel,
) : FlowCollector<PagingData<MessageView>> {
    override suspend fun emit(value: PagingData<MessageView>) {
        downstream.emit(value = model.mapPagingData(value))
    }
}
