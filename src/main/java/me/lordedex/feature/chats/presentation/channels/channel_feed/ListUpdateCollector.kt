/*
 * Hands a newly emitted sticker list straight to the fragment for display.
 */
package me.lordedex.feature.chats.presentation.channels.channel_feed

import me.lordedex.core.utils.data.models.adapter.stickers.StickerDialogDisplayableItem

internal fun ListUpdateCollector(fragment: ChannelFeedFragment, items: List<StickerDialogDisplayableItem>) {
    fragment.submitStickers(items)
}
