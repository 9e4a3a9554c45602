/*
 * Collects a flow of paged chat items and submits each PagingData to the fragment.
 */
package me.lordedex.feature.chats.presentation.chat

import androidx.paging.PagingData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import me.lordedex.core.utils.data.models.adapter.chat.base.DisplayableChatItem

internal class ChatResumedCollectAction(
    private val fragment: ChatFragment,
    private val flow: Flow<PagingData<DisplayableChatItem>>
) {

    suspend fun collect() {
        // collectLatest drops work on an older page snapshot once a newer one is emitted.
        flow.collectLatest {
            fragment.forwardSubmitItems(it)
        }
    }
}
