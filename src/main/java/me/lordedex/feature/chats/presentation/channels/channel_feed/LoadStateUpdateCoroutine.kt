/*
 * Shows the empty state exactly when the messages adapter holds zero items, then hides the
 * progress indicator.
 */
package me.lordedex.feature.chats.presentation.channels.channel_feed

internal fun LoadStateUpdateCoroutine(fragment: ChannelFeedFragment) {
    val binding = fragment.getBindingOrNull()

    if (binding != null) {
        val visible = fragment.messagesAdapter.itemCount != 0
        fragment.showEmptyState(!visible)
    }

    fragment.viewModel.setProgressVisible(false)
}
