/*
 * Hands each PagingData of channel items to the fragment through one PagingDataHandler, suspending
 * until the flow ends or is cancelled.
 */
package me.lordedex.feature.chats.presentation.channels.channel_feed

import androidx.paging.PagingData
import me.lordedex.core.utils.data.models.adapter.channels.DisplayableChannelItem
import kotlinx.coroutines.flow.Flow

internal class PagingDataCollector(
	private val flow: Flow<PagingData<DisplayableChannelItem>>,
	private val fragment: ChannelFeedFragment,
) {
	suspend operator fun invoke() {
		flow.collect(PagingDataHandler(fragment))
	}
}
