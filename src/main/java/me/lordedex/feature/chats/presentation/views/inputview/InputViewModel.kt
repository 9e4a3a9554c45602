package me.lordedex.feature.chats.presentation.views.inputview

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import logging.Logger
import media.MediaItem
import me.lordedex.core.utils.data.models.GifEntity
import me.lordedex.core.utils.data.models.db.message.Message
import me.lordedex.core.utils.data.models.db.message.MessageEntity
import me.lordedex.core.utils.data.models.db.message.MessageType
import me.lordedex.core.utils.data.models.db.message.StatusPreparing

/**
 * The input view's state: the typed text, the open panel, the picked media, the message being
 * edited; what is sent or asked for goes to the screen's [InputListener].
 */
class InputViewModel : ViewModel() {

    private val state = MutableLiveData(InputState())
    private var listener: InputListener? = null
    private var mode = InputViewMode.DEFAULT
    private var messageText = ""
    private var typingStatus = TypingStatus.DEFAULT
    private var editing: Message? = null
    private val selectedMedia = ArrayList<MediaItem>()

    private val current get() = state.value ?: InputState()

    internal fun update(change: InputState.() -> InputState) {
        state.value = current.change()
    }

    fun state(): LiveData<InputState> = state

    fun getListener(): InputListener? = listener

    /** A channel's input offers no location (its feed posts none). */
    fun setup(mode: InputViewMode, listener: InputListener, mentionEnabled: Boolean, mentionResolveMap: Map<String, String>) {
        Logger.d("-> setup mode=%s mentions=%s (%d names)", mode, mentionEnabled, mentionResolveMap.size)
        this.mode = mode
        this.listener = listener
        update { copy(isLocationVisible = mode != InputViewMode.CHANNEL) }
    }

    fun onResume() {
        state.value = current
    }

    fun setMessageText(text: String) {
        messageText = text
    }

    /** Send shows for a text or picked media, the record button otherwise; typing goes out when it changes. */
    fun onMessageTextChanged(text: String) {
        messageText = text
        val hasContent = text.isNotBlank() || selectedMedia.isNotEmpty()
        if (current.isSendVisible != hasContent) {
            update { copy(isSendVisible = hasContent, isRecordVisible = !hasContent) }
        }
        val status = if (text.isBlank()) TypingStatus.STOPPED else TypingStatus.TYPING
        if (status != typingStatus) {
            typingStatus = status
            listener?.onTypingStatus(status)
        }
    }

    fun onMessageSelectionChanged(selStart: Int, selEnd: Int) {
        Logger.v("-> selection %d..%d", selStart, selEnd)
    }

    /** The keyboard takes the place of an open panel. */
    fun onInputFocusChanged(hasFocus: Boolean, text: String) {
        messageText = text
        if (hasFocus && current.bottomState != BottomState.HIDDEN) update { copy(bottomState = BottomState.HIDDEN) }
    }

    fun onTextApplied() {
        update { copy(text = null) }
    }

    fun setDraftMessage(draftMessage: String) {
        messageText = draftMessage
        update { copy(text = draftMessage) }
    }

    fun canSend(): Boolean = messageText.isNotBlank() || selectedMedia.isNotEmpty() || editing != null

    /**
     * An edited message goes with its new text, picked media with the text as their caption, else
     * the text as a message; an empty text is not sent.
     */
    fun send() {
        val listener = listener ?: return
        val edited = editing
        when {
            edited != null -> {
                if (messageText.isBlank()) return
                edited.messageEntity.messageText = messageText
                edited.messageEntity.isEditMessage = true
                listener.onMessageReady(edited)
            }
            selectedMedia.isNotEmpty() -> listener.onGifsRequested(messageText to ArrayList(selectedMedia))
            messageText.isBlank() -> return
            else -> listener.onMessageReady(textMessage(messageText))
        }
        editing = null
        selectedMedia.clear()
        messageText = ""
        typingStatus = TypingStatus.STOPPED
        update {
            copy(text = "", isEditMode = false, selectedCount = 0, isSendVisible = false, isRecordVisible = true,
                bottomState = BottomState.HIDDEN)
        }
    }

    fun startEditing(edit: EditMessage) {
        editing = edit.message
        messageText = edit.text.toString()
        update { copy(isEditMode = true, text = messageText, bottomState = BottomState.HIDDEN) }
    }

    fun onEditRemove() {
        editing = null
        messageText = ""
        update { copy(isEditMode = false, text = "") }
    }

    private fun toggle(panel: BottomState) {
        update { copy(bottomState = if (bottomState == panel) BottomState.HIDDEN else panel) }
    }

    fun closePanel(): Boolean {
        if (current.bottomState == BottomState.HIDDEN) return false
        update { copy(bottomState = BottomState.HIDDEN) }
        return true
    }

    fun onSticker() = toggle(BottomState.STICKER)

    fun onMedia() = toggle(BottomState.MEDIA)

    fun onGifs() {
        toggle(BottomState.GIF)
        if (current.bottomState == BottomState.GIF) listener?.onGifsOpened()
    }

    fun onFile() = toggle(BottomState.FILE)

    fun onContacts() = toggle(BottomState.CONTACTS)

    fun onLocation() = toggle(BottomState.LOCATION)

    fun onSchedule() {
        Logger.d("-> scheduled sending is not offered")
    }

    fun openFiles() {
        update { copy(bottomState = BottomState.HIDDEN) }
        listener?.onAttachmentPicked()
    }

    fun openContacts() {
        update { copy(bottomState = BottomState.HIDDEN) }
        listener?.onContactsRequested()
    }

    fun openCamera() {
        update { copy(bottomState = BottomState.HIDDEN) }
        listener?.onCameraRequested()
    }

    fun openLocation() {
        update { copy(bottomState = BottomState.HIDDEN) }
        listener?.onLocation()
    }

    /** A picked item is unpicked by a second click; send carries the picked items. */
    fun onMediaItemClicked(item: MediaItem) {
        if (!selectedMedia.remove(item)) selectedMedia.add(item)
        val picked = selectedMedia.isNotEmpty()
        update { copy(selectedCount = selectedMedia.size, isSendVisible = picked || messageText.isNotBlank(), isRecordVisible = !picked && messageText.isBlank()) }
    }

    fun loadMoreMedia() {
        Logger.v("-> the gallery is loaded whole")
    }

    fun onGifSelected(gif: GifEntity) {
        val entity = MessageEntity(msgId = "", type = MessageType.GIF.ordinal, statusPreparing = StatusPreparing.WAITING)
        listener?.onMessageReady(Message(entity, null, gif))
        update { copy(bottomState = BottomState.HIDDEN) }
    }

    fun searchGifs(query: String) {
        listener?.onSearchChanged(query, false)
    }

    fun loadFirstGifTab() {
        listener?.onGifSearchClosed()
    }

    fun loadSecondGifTab() {
        listener?.onGifsOpened()
    }

    fun loadGifCategory(tag: String, isCategory: Boolean) {
        listener?.onSearchChanged(tag, isCategory)
    }

    fun onStickerSelected(stickerId: String) {
        listener?.onStickerSelected(stickerId)
    }

    fun onStickersSearchClick() {
        Logger.d("-> sticker search is the sticker store's")
    }

    fun onStickersAddClick() {
        Logger.d("-> stickers are added in the sticker store")
    }

    fun startRecording() {
        listener?.onRecordingChanged(true)
    }

    fun finishRecording() {
        listener?.onRecordingChanged(false)
    }

    fun discardRecording() {
        update { copy(stopRecording = null) }
        listener?.onCancel()
    }

    fun onRecordingCancelled() {
        listener?.onCancel()
    }

    fun stopActiveRecording() {
        listener?.onStopRequested()
    }

    private fun textMessage(text: String) =
        Message(MessageEntity(msgId = "", messageText = text, statusPreparing = StatusPreparing.WAITING), null)
}
