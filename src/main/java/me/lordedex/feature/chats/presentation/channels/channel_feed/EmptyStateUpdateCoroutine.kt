/*
 * Hides the empty-state view, but only while the fragment still has a binding.
 */
package me.lordedex.feature.chats.presentation.channels.channel_feed

internal fun EmptyStateUpdateCoroutine(fragment: ChannelFeedFragment) {
    fragment.getBindingOrNull()?.let {
        fragment.showEmptyState(false)
    }
}
