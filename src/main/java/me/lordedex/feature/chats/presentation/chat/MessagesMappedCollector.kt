/*
 * Collector used by MessagesMappedFlow: it passes each PagingData it receives through the view
 * model's insertDateSeparator and emits the result downstream, once for each upstream value.
 */
package me.lordedex.feature.chats.presentation.chat

import androidx.paging.PagingData
import kotlinx.coroutines.flow.FlowCollector
import me.lordedex.core.utils.data.models.adapter.chat.base.DisplayableChatItem

class MessagesMappedCollector(
    private val downstream: FlowCollector<PagingData<DisplayableChatItem>>,
    private val model: ChatFragmentViewModel,
) : FlowCollector<PagingData<DisplayableChatItem>> {
    override suspend fun emit(value: PagingData<DisplayableChatItem>) {
        downstream.emit(value = model.insertDateSeparator(value))
    }
}
