/*
 * Turns a popup menu choice into a no-argument callback that passes the item and its payload to
 * the fragment's view model.
 */
package me.lordedex.feature.chats.presentation.channels.channel_feed

import me.lordedex.core.utils.ui.dialog.popup.PopupMenuItem

internal class ChannelActionLambda(
    private val fragment: ChannelFeedFragment,
    private val tab: PopupMenuItem,
    private val payload: Any
) : () -> Unit {
    override fun invoke() {
        fragment.viewModel.onMenuItemSelected(tab, payload)
    }
}
