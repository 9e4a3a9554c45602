/*
 * Collects lists of sticker items and, for each emitted list, builds a ListUpdateCollector that
 * holds the fragment and that list.
 */
package me.lordedex.feature.chats.presentation.channels.channel_feed

import kotlinx.coroutines.flow.Flow
import me.lordedex.core.utils.data.models.adapter.stickers.StickerDialogDisplayableItem

internal class ChannelStateCollector(
	private val flow: Flow<List<StickerDialogDisplayableItem>>,
	private val fragment: ChannelFeedFragment,
) {
	suspend operator fun invoke() {
		flow.collect { ListUpdateCollector(fragment, it) }
	}
}
