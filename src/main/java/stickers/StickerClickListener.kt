package stickers

/**
 * Told the id of the sticker chosen in a sticker list.
 */
fun interface StickerClickListener {
    fun onStickerClick(stickerId: String)
}
