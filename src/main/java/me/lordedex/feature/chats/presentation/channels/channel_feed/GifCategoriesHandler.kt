/*
 * Passes each emitted list of GIF categories, as a whole, to the input view that it reaches
 * through the fragment's binding at emit time.
 */
package me.lordedex.feature.chats.presentation.channels.channel_feed

import kotlinx.coroutines.flow.FlowCollector
import me.lordedex.core.utils.data.models.GifCategoryEntity

internal class GifCategoriesHandler(
	private val fragment: ChannelFeedFragment,
) : FlowCollector<List<GifCategoryEntity>> {
	override suspend fun emit(value: List<GifCategoryEntity>) {
		fragment.binding.vInput.setGifCategories(value)
	}
}
