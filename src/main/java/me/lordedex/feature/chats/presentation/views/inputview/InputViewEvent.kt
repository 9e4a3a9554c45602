package me.lordedex.feature.chats.presentation.views.inputview

import media.MediaItem
import me.lordedex.core.utils.data.models.adapter.stickers.StickerDialogDisplayableItem
import me.lordedex.core.utils.data.models.db.message.Message

/**
 * What a screen's view model tells its input view to do.
 */
sealed class InputViewEvent {
    object Resume : InputViewEvent()
    object Recording : InputViewEvent()
    object Idle : InputViewEvent()
    object Reset : InputViewEvent()
    object Sending : InputViewEvent()
    object Empty : InputViewEvent()
    object Cancel : InputViewEvent()
    object Send : InputViewEvent()
    object ReplyChanged : InputViewEvent()
    data class UpdateState(val change: InputState.() -> InputState) : InputViewEvent()
    data class Editing(val message: Message) : InputViewEvent()
    data class EditMessage(val message: Message) : InputViewEvent()
    data class SetEditMessage(val message: Message) : InputViewEvent()
    data class MediaGalleryLoaded(val items: List<MediaItem>) : InputViewEvent()
    data class StickersLoaded(val items: List<StickerDialogDisplayableItem>) : InputViewEvent()
    data class Stickers(val items: List<StickerDialogDisplayableItem>) : InputViewEvent()
}
