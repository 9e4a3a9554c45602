/*
 * Forwards share data to the receiver's shareMedia; the receiver must be a ChannelFeedFragment or
 * the cast throws.
 */
package me.lordedex.feature.chats.presentation.channels.channel_feed

import model.ShareData as ShareMediaModel

internal class ShareEventHandler(private val receiver: Any) : (ShareMediaModel) -> Unit {
    override fun invoke(shareData: ShareMediaModel) {
        (receiver as ChannelFeedFragment).shareMedia(shareData)
    }
}
