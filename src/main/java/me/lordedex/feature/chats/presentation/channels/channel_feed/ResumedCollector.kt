/*
 * Renders each input-view event on the fragment; collectLatest cancels an unfinished render when a
 * newer event arrives.
 */
package me.lordedex.feature.chats.presentation.channels.channel_feed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import me.lordedex.feature.chats.presentation.views.inputview.InputViewEvent

internal suspend fun ResumedCollector(flow: Flow<InputViewEvent>, fragment: ChannelFeedFragment) {
    flow.collectLatest { event ->
        fragment.renderInputState(event)
    }
}
