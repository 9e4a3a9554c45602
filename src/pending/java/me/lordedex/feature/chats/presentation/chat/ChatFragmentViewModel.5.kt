package me.lordedex.feature.chats.presentation.chat

import android.media.MediaPlayer
import android.os.CountDownTimer
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.ExperimentalPagingApi
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import common.DateFormatter
import logging.Logger
import me.lordedex.core.utils.arch.Event
import me.lordedex.core.utils.data.models.GroupCallInfo
import me.lordedex.core.utils.data.models.adapter.chat.ItemType
import me.lordedex.core.utils.data.models.adapter.chat.base.DisplayableChatItem
import me.lordedex.core.utils.data.models.adapter.chat.bottom.MediaData
import me.lordedex.core.utils.data.models.db.group.GroupEntity
import me.lordedex.core.utils.data.models.db.message.FileEntity
import me.lordedex.core.utils.data.models.db.message.MessageView
import me.lordedex.core.utils.data.models.db.profile.ProfileBlockedState
import me.lordedex.core.utils.data.models.db.profile.ProfileEntity
import me.lordedex.core.utils.ui.dialog.mute.MuteOption
import me.lordedex.feature.chats.presentation.views.inputview.InputViewEvent
import network.ConnectionState
import provider.ResourceManager
import repository.ChatRepository
import repository.ContactRepository
import repository.ProfileRepository
import res.R
import state.AudioState
import state.ChatActionEvent
import state.ChatState
import state.HeaderState
import state.NavigationEvent
import viewmodel.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

class ChatFragmentViewModel(
    private val chatRepository: ChatRepository,
    private val contactRepository: ContactRepository,
    private val profileRepository: ProfileRepository,
    private val resources: ResourceManager,
    private val dateFormatter: DateFormatter,
    private val chatId: String
) :
    BaseViewModel<ChatFragmentViewModel.ViewState>() {
    private val headerState = MutableLiveData<HeaderState>()
    private val connectionState = MutableLiveData<ConnectionState>()
    private var typingEvent = MutableLiveData<Event<Boolean>>()
    private val navigationEvents = MutableLiveData<Event<NavigationEvent>>()
    private val errorEvents = MutableLiveData<Event<String>>()
    private val inputState = MutableLiveData<InputViewEvent>()
    private var groupCallInfoFlow: Flow<GroupCallInfo>? = null
    private val chatState = MutableLiveData<ChatState>()
    private var audioPath: String? = null
    private val audioState = MutableLiveData<AudioState>()
    private val actionEvents = MutableLiveData<Event<ChatActionEvent>>()
    private val muteDialogEvents = MutableLiveData<Event<Pair<MuteOption, String>>>()
    private var currentPosition = 0
    private var lastMessageId: String? = null
    private lateinit var chatItemsFlow: Flow<PagingData<DisplayableChatItem>>
    private var countDownTimer: CountDownTimer? = null
    private var draftCount = 0
    private var lastPosition = 0
    private var loadMessages = 0
    private var lastItemCount = 0
    private var inCall = false
    private var mediaPlayer: MediaPlayer? = null
    private var pendingId: Int? = null

    interface ChatAction {
        class PositionAction(val position: Int) : ChatAction
        class TextAction(val string: String) : ChatAction
    }

    // Appends the labelled send date below the given text.
    private fun appendDate(text: CharSequence, timeMillis: Long): String {
        val label = resources.getString(R.string.message_date_label)
        // The pattern gives the day, the full month name and then the 24-hour time, and the result
        // is placed on a new line after the label.
        val date = dateFormatter.format("d MMMM, HH:mm", timeMillis)
        return "$text\n$label $date"
    }

}
