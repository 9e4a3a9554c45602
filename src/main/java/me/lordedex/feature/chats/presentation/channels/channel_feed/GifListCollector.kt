/*
 * Suspends while feeding each GIF paging snapshot to the input view; collectLatest cancels an
 * unfinished submit once a newer snapshot arrives.
 */
package me.lordedex.feature.chats.presentation.channels.channel_feed

import androidx.paging.PagingData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import me.lordedex.core.utils.data.models.GifEntity
import me.lordedex.feature.chats.presentation.views.inputview.InputView

internal suspend fun GifListCollector(flow: Flow<PagingData<GifEntity>>, inputView: InputView) {
    flow.collectLatest { pagingData ->
        inputView.submitGifs(pagingData)
    }
}
