package me.lordedex.feature.chats.presentation.channels.channel_feed

import kotlinx.coroutines.flow.FlowCollector

internal class GifCategoriesHandler(
	private val fragment: ChannelFeedFragment,
) : FlowCollector<List<gifs.GifCategory?>?> {
	/**
	 * A null list or null entries are passed to the panel unchanged. The binding is read each time
	 * a value arrives.
	 */
	override suspend fun emit(value: List<gifs.GifCategory?>?) {
		fragment.binding.inputPanel.setGifsCategories(value)
	}
}
