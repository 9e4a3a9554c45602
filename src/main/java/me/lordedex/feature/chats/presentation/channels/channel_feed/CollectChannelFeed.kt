/*
 * Collects GIF category lists from the flow and passes each one to a single GifCategoriesHandler
 * bound to the fragment.
 */
package me.lordedex.feature.chats.presentation.channels.channel_feed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import me.lordedex.core.utils.data.models.GifCategoryEntity

suspend fun ChannelFeedFragment.collectChannelFeed(flow: Flow<List<GifCategoryEntity>>) {
    // collectLatest cancels an unfinished emit when a newer list arrives.
    flow.collectLatest(GifCategoriesHandler(this)::emit)
}
