package me.lordedex.feature.chats.presentation.views.inputview

import media.MediaItem
import me.lordedex.core.utils.data.models.db.message.Message

/**
 * What the input view asks of its screen.
 */
interface InputListener {
    fun onStickerSelected(stickerId: String)
    fun onError(errorString: String)
    fun onRecordingChanged(recording: Boolean)
    fun onGifsOpened()
    fun onMessageReady(message: Message)
    fun onContactsRequested()
    fun onSearchChanged(searchString: String, init: Boolean)
    fun onGifsRequested(pair: Pair<String, ArrayList<MediaItem>>)
    fun onGifSearchClosed()
    fun onCameraRequested()
    fun onTypingStatus(typingStatus: TypingStatus)
    fun onStopRequested()
    fun onCameraAction(result: suspend (Boolean) -> Unit)
    fun onOpenGallery()
    fun onSourcePicked(source: String)
    fun onAttachmentPicked()
    fun onCancel()
    fun onOpenFile()
    fun onVoiceAction(result: suspend (Boolean) -> Unit)
    fun onSendClicked()
    fun onClose()
    fun onLocation()
    fun onOpenChatInfo()
}
