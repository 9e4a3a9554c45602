/*
 * Bundles what a sticker-pack dialog shows: the pack id, the button label, the display item, an
 * optional name and an ownership flag.
 */
package me.lordedex.core.utils.data.models.adapter.stickers

data class StickersDialogData(
    val stickerPackId: String,
    val buttonText: String,
    val stickerPackDisplayableItem: StickerDialogDisplayableItem,
    val stickerPackName: String? = "",
    val isMine: Boolean = false
)
