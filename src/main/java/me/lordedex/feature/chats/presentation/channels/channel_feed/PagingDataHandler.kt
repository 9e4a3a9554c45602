/*
 * Submits every emitted PagingData of channel items to the fragment's submitMessages, so each new
 * value reaches the fragment in the order the flow emits it.
 */
package me.lordedex.feature.chats.presentation.channels.channel_feed

import androidx.paging.PagingData
import me.lordedex.core.utils.data.models.adapter.channels.DisplayableChannelItem
import kotlinx.coroutines.flow.FlowCollector

internal class PagingDataHandler(
	private val fragment: ChannelFeedFragment,
) : FlowCollector<PagingData<DisplayableChannelItem>> {
	override suspend fun emit(value: PagingData<DisplayableChannelItem>) {
		fragment.submitMessages(value)
	}
}
