package me.lordedex.feature.chats.presentation.stickers.list

import com.zalrebex.lordedex.R
import me.lordedex.core.utils.data.models.db.stickers.StickerPackEntity
import resources.ResourceManager

/**
 * A row of the sticker packs list: the pack's name, its sticker count and whether it is the user's.
 */
data class StickerPackItem(
    val stickerPackId: String,
    val name: String,
    val countText: String,
    val isMine: Boolean,
) {
    companion object {
        fun create(entity: StickerPackEntity, resourceManager: ResourceManager, userId: String) = StickerPackItem(
            entity.remoteId,
            entity.name.orEmpty(),
            resourceManager.getQuantityString(R.plurals.stickers_count, entity.countOfStickers),
            entity.isMine,
        )
    }
}

interface StickerPackListener {
    fun onAddClick(stickerPackDisplayableItem: StickerPackItem)
    fun onRemoveClick(stickerPackDisplayableItem: StickerPackItem)
    fun onItemClick(item: StickerPackItem)
}
