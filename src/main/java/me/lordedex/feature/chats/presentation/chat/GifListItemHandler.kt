/*
 * Acts as a flow collector for paged GIF entities, passing each emitted PagingData unchanged to
 * the wrapped InputView's submitGifs.
 */
package me.lordedex.feature.chats.presentation.chat

import androidx.paging.PagingData
import kotlinx.coroutines.flow.FlowCollector
import me.lordedex.core.utils.data.models.GifEntity
import me.lordedex.feature.chats.presentation.views.inputview.InputView

internal class GifListItemHandler(
    private val view: InputView,
) : FlowCollector<PagingData<GifEntity>> {
    override suspend fun emit(value: PagingData<GifEntity>) {
        this.view.submitGifs(value)
    }
}
