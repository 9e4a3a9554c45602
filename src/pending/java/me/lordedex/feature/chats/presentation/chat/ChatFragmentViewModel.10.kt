package me.lordedex.feature.chats.presentation.chat

import android.os.CountDownTimer
import android.os.Environment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import me.lordedex.core.utils.arch.Event
import me.lordedex.core.utils.data.models.adapter.chat.base.DisplayableMessageChatItem
import me.lordedex.core.utils.data.models.adapter.stickers.StickersDialogData
import me.lordedex.core.utils.data.models.db.conversations.Conversation
import me.lordedex.core.utils.data.models.db.message.FileEntity
import me.lordedex.core.utils.data.models.db.message.MessageEntity
import me.lordedex.core.utils.data.models.db.profile.Profile
import me.lordedex.core.utils.data.models.db.profile.ProfileBlockedState
import me.lordedex.core.utils.ui.dialog.mute.MuteOption
import me.lordedex.feature.chats.presentation.views.inputview.InputViewEvent
import gt.MediaItem
import po.BaseViewModel
import qp.R
import qm.ResourceManager
import vp.ChatRepository
import vp.MessageRepository
import vp.CallRepository
import xl.CallResult
import xp.ConversationSync
import an.BuildInfo
import wq.UiState
import wq.ContactRequest
import wq.NavigationEvent
import vo.HeaderState
import mo.DialogEvent
import zo.ChatEvent
import logging.Logger

/**
 * Each instance serves the single conversation given by chatId. Every repository call here is made
 * for that id.
 */
class ChatFragmentViewModel(
    private val messageRepository: MessageRepository,
    private val callRepository: CallRepository,
    val conversationSync: ConversationSync,
    private val chatId: String,
) : BaseViewModel<ChatFragmentViewModel.UiAction>() {

    private val uiState = MutableLiveData<UiState>()
    private val headerState = MutableLiveData<HeaderState>()

    private val eventFlow: kotlinx.coroutines.flow.g_2<ChatEvent> = MutableSharedFlow<ChatEvent>()

    private val stickersDialogEvent = MutableLiveData<Event<StickersDialogData>>()
    val contactRequests = MutableLiveData<ContactRequest>()
    private val navigationEvents = MutableLiveData<Event<NavigationEvent>>()
    private val dialogEvents = MutableLiveData<Event<DialogEvent>>()


    sealed interface ChatAction {
        class PositionAction(val position: Int) : ChatAction
        class TextAction(val text: String) : ChatAction
    }

    private var contactSaved: Boolean = false

    private var isReady: Boolean = false

    val headerStateData: LiveData<HeaderState>
        get() = headerState

    val dialogEventsData: LiveData<Event<DialogEvent>>
        get() = dialogEvents

    val navigationEventsData: LiveData<Event<NavigationEvent>>
        get() = navigationEvents

    val events: kotlinx.coroutines.flow.g_2<ChatEvent>
        get() = eventFlow

    val stickersDialogEventData: LiveData<Event<StickersDialogData>>
        get() = stickersDialogEvent

    fun onMessageItemAction(item: DisplayableMessageChatItem) {
        viewModelScope.launch(Dispatchers.IO) {
            handleMessageItem(item)
        }
    }

}
