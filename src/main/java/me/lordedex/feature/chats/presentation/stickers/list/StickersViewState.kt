package me.lordedex.feature.chats.presentation.stickers.list

/**
 * What the sticker packs screen shows besides the packs: progress, an error, the mode message and
 * the title.
 */
data class StickersViewState(
    val isProgress: Boolean = false,
    val errorMessage: String? = null,
    val modeMessage: String? = null,
    val title: String = "",
)
