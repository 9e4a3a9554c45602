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

    private val _headerState = MutableLiveData(HeaderState())

    private val chatStatus = MutableLiveData<ChatStatus>()

    private var recipientId: String? = null
    private var canDeleteForAll: Boolean = false

    private lateinit var groupCallInfoFlow: kotlinx.coroutines.flow.g_2<GroupCallInfo>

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
