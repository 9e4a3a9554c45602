package me.lordedex.feature.chats.presentation.chat

import android.media.MediaPlayer
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import java.io.File
import me.lordedex.core.utils.arch.Event
import me.lordedex.core.utils.data.models.GroupCallInfo
import me.lordedex.core.utils.data.models.adapter.chat.ChatGifItem
import me.lordedex.core.utils.data.models.adapter.chat.ChatStickerItem
import me.lordedex.core.utils.data.models.adapter.chat.base.DisplayableChatItem
import me.lordedex.core.utils.data.models.adapter.chat.base.DisplayableMessageChatItem
import me.lordedex.core.utils.data.models.db.message.Message
import me.lordedex.core.utils.data.models.db.message.StatusDelivery
import me.lordedex.feature.chats.presentation.views.inputview.InputViewEvent
import viewmodel.BaseViewModel
import logging.Logger
import groups.GroupRepository
import repository.MessageRepository
import repository.ChatRepository
import repository.ProfileRepository
import repository.CallRepository
import config.BuildInfo
import resource.ResourceManager
import gif.GifRepository
import menu.DialogInfo
import menu.MenuAction
import menu.MenuItem
import menu.MenuSide
import res.R
import state.ChatStatus
import state.HeaderState
import screen.ViewState
import scroll.ScrollPosition
import util.createPager
import util.isValidVoiceFile

@HiltViewModel
class ChatFragmentViewModel @Inject constructor(
    val resources: ResourceManager,
    private val buildInfo: BuildInfo,
    private val gifRepository: GifRepository,
    private val chatRepository2: MessageRepository,
    private val chatRepository3: ChatRepository,
    private val groupRepository: GroupRepository,
    private val contactRepo: ProfileRepository,
    private val callRepo: CallRepository
) : BaseViewModel<ChatFragmentViewModel.UiAction>() {

    interface ChatAction {
        class TextAction(val string: String) : ChatAction
        class PositionAction(val position: Int) : ChatAction
    }

    private val _headerState = MutableLiveData(HeaderState())
    private val booleanEvents = MutableLiveData<Event<Boolean>>()

    // id of the message the menu was last opened for
    private var lastMessageId: String
        get() = _lastMessageId ?: ""
        set(value) {
            _lastMessageId = value
        }

    private var _lastMessageId: String? = null
    private val uiState = MutableLiveData<ViewState>()
    private val chatStatus = MutableLiveData<ChatStatus>()
    private val scrollEvents = MutableLiveData<Event<ScrollPosition>>()
    private val chatActions = Channel<ChatAction>()

    private var chatId: String? = null
    private var recipientId: String? = null
    private var canDeleteForAll: Boolean = false

    private lateinit var groupCallInfoFlow: kotlinx.coroutines.flow.g_2<GroupCallInfo>

    override fun doMediaGalleryForInput() {
        Logger.d("-> ")
        viewModelScope.launch(Dispatchers.IO) {
            // Items are sorted newest first. postValue is used because this runs on IO.
            val data = mediaItems().asSequence()
                .sortedByDescending { it.date }
                .map { it.toItem() }
                .toList()
            inputEvents.postValue(InputViewEvent.MediaGalleryLoaded(data))
        }
    }

    fun submitChatItems(list: List<DisplayableChatItem>) {
        // Runs on IO, so lastMessageId changes after this returns. An empty list, or one without
        // message items, leaves it as it was. A last message item with a null msgId sets it to
        // empty.
        viewModelScope.launch(Dispatchers.IO) {
            //get last message item from list and save its messageId in lastMessageId variable
            list.forEach { item ->
                if (item is DisplayableMessageChatItem) lastMessageId = item.msgId ?: ""
            }
        }
    }

    fun scrollToBottom(isSmoothScroll: Boolean) {
        Logger.i("-> scrollToBottom, isSmoothScroll = $isSmoothScroll")
        // postValue lets this be called from any thread; position 0 is the bottom target here.
        scrollEvents.postValue(Event(ScrollPosition(0, isSmoothScroll)))
    }

    fun doMenu(chatItem: DisplayableMessageChatItem, view: View?, from: String) {
        Logger.d("-> args: item: $chatItem, from: $from")
        val menuItems = mutableListOf<MenuItem>()
        lastMessageId = chatItem.msgId ?: ""
        canDeleteForAll = chatItem.isIncoming

        when (chatItem.statusDelivery) {
            // A message that failed to deliver offers only resend and delete.
            StatusDelivery.ERROR -> {
                val resend =
                    MenuItem(MenuAction.RESEND, resources.getString(R.string.resend), R.drawable.ic_forward)
                val delete =
                    MenuItem(MenuAction.DELETE, resources.getString(R.string.delete), R.drawable.ic_delete)
                menuItems.add(resend)
                menuItems.add(delete)
            }
            else -> {
                // gifs and stickers have no text to copy
                val isGifOrSticker =
                    chatItem is ChatGifItem || chatItem is ChatStickerItem
                val reply =
                    MenuItem(MenuAction.REPLY, resources.getString(R.string.reply), R.drawable.ic_reply)
                menuItems.add(reply)
                if (!isGifOrSticker) {
                    val copy =
                        MenuItem(MenuAction.COPY, resources.getString(R.string.copy), R.drawable.ic_copy)
                    menuItems.add(copy)
                }
                val forward =
                    MenuItem(MenuAction.FORWARD, resources.getString(R.string.forward), R.drawable.ic_forward)
                val delete =
                    MenuItem(MenuAction.DELETE, resources.getString(R.string.delete), R.drawable.ic_delete)
                menuItems.add(forward)
                menuItems.add(delete)
                if (chatItem.isSupportShareOut) {
                    val share =
                        MenuItem(MenuAction.SHARE, resources.getString(R.string.share), R.drawable.ic_share)
                    // Share is added before edit, so index 3 is counted on the list without edit.
                    // With copy the list becomes reply, copy, forward, share, delete. For a gif or
                    // sticker it becomes reply, forward, delete, share. Index 3 is always in range
                    // because reply, forward and delete are already there.
                    menuItems.add(3, share)
                }
                if (chatItem.isEditable) {
                    val edit = MenuItem(MenuAction.EDIT, resources.getString(R.string.edit), R.drawable.ic_edit)
                    // Edit is added last so it lands right after reply and shifts the rest down by
                    // one, e.g. reply, edit, copy, forward, share, delete.
                    menuItems.add(1, edit)
                }
            }
        }

        viewModelScope.launch {
            val side = if (isIncomingFor()) MenuSide.LEFT else MenuSide.RIGHT
            val info = DialogInfo(
                item = chatItem,
                itemType = chatItem.itemType,
                menuItems = menuItems,
                view = view,
                side = side
            )
            menuSender().send(info)
        }
    }

    fun loadGifs() {
        submitMediaScreen(createPager { gifRepository.load() })
    }

    override fun doMyStickersForInput() {
        viewModelScope.launch(Dispatchers.IO) {
            val myStickers = chatRepository2.loadMyStickers()
            // An empty result starts a load instead of posting an empty list.
            if (myStickers.isEmpty()) {
                myStickersLoader()
            } else {
                inputEvents.postValue(InputViewEvent.StickersLoaded(myStickers))
            }
        }
    }

    /**
     * Hands out the mutable LiveData itself, so callers can post to it as well.
     */
    fun getLoadingEvents(): MutableLiveData<Event<Boolean>> {
        return booleanEvents
    }

    private var voiceFile: File? = null

    override fun makeMessageFromFilePath(path: String?) {
        // Nothing is sent for a null or empty path; only an error is shown.
        if (path == null || path.isEmpty()) {
            Logger.w("-> receive null path for file")
            showError()
        } else {
            viewModelScope.launch(Dispatchers.IO) {
                chatRepository2.sendFile(path, currentChatId())
            }
        }
    }

    fun searchGifs(searchString: String, verified: Boolean) {
        submitMediaScreen(createPager {
            gifRepository.search(searchString, verified, gifLanguage())
        })
    }

    fun sendContacts(userId: String, isGroup: Boolean) {
        Logger.i("-> sendContacts, userSearchItemId: $userId")
        viewModelScope.launch {
            val res = chatRepository2.resolveChatTarget(userId, isGroup, currentRecipientId())
            // Only failure is handled here; a successful result produces nothing from this call.
            if (res.isFailure) showError()
        }
    }

    override fun doVoiceFileEntity() {
        Logger.d("-> ")
        // Used only as a flag: it stays null when voiceFile is null, and that triggers the error
        // below.
        var job: Job? = null
        voiceFile?.let { file ->
            if (isValidVoiceFile(file)) {
                Logger.d("-> args: file size: ${file.length()}")
                job = viewModelScope.launch(Dispatchers.IO) {
                    val replyId = chatHelper.current()?.messageEntity?.msgId
                    val message = Message.fromVoiceFileUri(
                        file.name,
                        file,
                        chatRepository2.currentUserId(),
                        currentChatId(),
                        replyId
                    )
                    chatRepository2.save(message)
                    // The reply is cleared only after the message is saved, and only when one was
                    // set.
                    if (!replyId.isNullOrEmpty()) clearReplyFromModel()
                }
            } else {
                val exists = file.exists()
                val notEmpty = file.length() > 0
                Logger.w("-> not ok file: ${file.absolutePath} exists: $exists notEmpty: $notEmpty")
                showError(resources.getString(R.string.error_voice_message))
                // This returns from doVoiceFileEntity, not just from the let block, so the
                // null-file error below is not shown a second time.
                return
            }
        }
        if (job == null) {
            showError(resources.getString(R.string.error_voice_message))
            Logger.e("-> voice recording file is null here")
        }
    }

    private var pendingId: Int? = null

    private var mediaPlayer: MediaPlayer? = null

    fun stopVoicePlayback() {
        mediaPlayer?.let {
            // Does nothing when there is no player or it is not playing.
            if (it.isPlaying) {
                pausePlayer()
                updatePlaybackProgress()
            }
        }
    }

}
