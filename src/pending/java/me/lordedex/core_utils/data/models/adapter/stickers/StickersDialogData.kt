/*
 * Holds the data for one sticker pack dialog, wrapping the pack's display item with its id, name,
 * button label and ownership flag.
 */
package me.lordedex.core_utils.data.models.adapter.stickers

data class StickersDialogData(
    val stickerPackId: String,
    val buttonText: String,
    val stickerPackDisplayableItem: StickerDialogDisplayableItem,
    val stickerPackName: String? = "",
    val isMine: Boolean = false,
) {
    /**
     * Gives the same text format a data class would generate, listing all five properties.
     */
    override fun toString(): String {
        return "StickersDialogData(stickerPackId=$stickerPackId, buttonText=$buttonText, stickerPackDisplayableItem=$stickerPackDisplayableItem, stickerPackName=$stickerPackName, isMine=$isMine)"
    }
}
