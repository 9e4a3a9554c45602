package me.lordedex.feature.chats.presentation.chat

import androidx.paging.PagingData
import kotlinx.coroutines.flow.FlowCollector
import me.lordedex.feature.chats.presentation.views.inputview.InputView

internal class GifListItemHandler(
    private val view: InputView,
) : FlowCollector<PagingData<Any>> {
    /**
     * Each emitted PagingData goes straight to InputView.submitGifs without transformation or
     * caching.
     */
    override suspend fun emit(value: PagingData<Any>) {
        this.view.submitGifs(value)
    }
}
