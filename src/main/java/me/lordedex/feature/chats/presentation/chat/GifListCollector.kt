package me.lordedex.feature.chats.presentation.chat

import androidx.paging.PagingData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import me.lordedex.core.utils.data.models.GifEntity
import me.lordedex.feature.chats.presentation.views.inputview.InputView

// Feeds the gif list flow into the input view; a newer value cancels the previous handling.
internal class GifListCollector(
    private val flow: Flow<PagingData<GifEntity>>,
    private val view: InputView,
) {
    /**
     * Suspends until the flow completes or the calling coroutine is cancelled; one handler serves
     * every value.
     */
    suspend fun collect() {
        flow.collectLatest(GifListItemHandler(view)::emit)
    }
}
