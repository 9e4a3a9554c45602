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
import common.fileServerUrl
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
    private var callConversationId: String? = null
    private var currentPosition = 0
    private var lastMessageId: String? = null
    private var callRoomId: String? = null
    private lateinit var chatItemsFlow: Flow<PagingData<DisplayableChatItem>>
    private var countDownTimer: CountDownTimer? = null
    private var draftCount = 0
    private var lastPosition = 0
    private var loadMessages = 0
    private var lastItemCount = 0
    private var inCall = false
    private var canDeleteForAll = false
    private var mediaPlayer: MediaPlayer? = null
    private var pendingId: Int? = null
    private var isMediaPlaying = false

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

    private fun getFileIdAndDownloadFile(fileEntity: FileEntity) {
        viewModelScope.launch(Dispatchers.IO) {
            val response = chatRepository.getFileId(
                fileServerUrl(), buildFilePath(fileEntity.bucketId, fileEntity.msgId), true
            )
            // The download starts only when the server returns a non-empty file id; a null or
            // empty body is dropped without any notice.
            if (!response.body.isNullOrEmpty()) {
                chatRepository.downloadFile(response.body!!, fileEntity.msgId)
            }
        }
    }

    private fun setGroupData(
        group: GroupEntity,
        topic: String? = null,
    ) {
        Logger.debug("-> args: group: $group")
        viewModelScope.launch(Dispatchers.IO) {
            // While a call is active, the group does not replace the room and conversation ids.
            if (!inCall) {
                val groupId = group.groupId
                callRoomId = groupId
                callConversationId = groupId
                canDeleteForAll = true
                getOpponentRepository(groupId, topic)
            }
        }
    }

    private fun setOpponentData(profileEntity: ProfileEntity, fullName: String) {
        Logger.debug("-> args: profileEntity: $profileEntity")
        viewModelScope.launch(Dispatchers.IO) {
            // During a call the current chat id, room id and conversation id are left alone, so
            // the call keeps its ids; the header, typing and media updates below still run.
            if (!inCall) {
                val idProfile = profileEntity.idProfile
                setCurrentChatId(idProfile)
                callRoomId = idProfile
                callConversationId = idProfile
                awaitPendingState()
                canDeleteForAll = true
            }
            headerState.postValue(
                currentHeaderState.copy(
                    profileStatus = profileEntity.fullName(), title = fullName
                )
            )
            typingEvent.postValue(Event(profileEntity.isTyping))
            // Media playing is false only when the opponent is both in the contact list and not
            // blocked; any other combination gives true.
            val isMediaPlaying =
                !(profileEntity.isInMyContactList && profileEntity.isBlocked != ProfileBlockedState.BLOCKED.ordinal)
            setMediaPlaying(isMediaPlaying)
        }
    }

    private fun handleMessageItem(msgId: String?, type: Int?) {
        // A missing or empty message id or a null type is logged and ignored. Otherwise the type
        // is read as an ItemType ordinal.
        if (msgId.isNullOrEmpty() || type == null) {
            Logger.warn("-> messageId: $msgId, itemType: $type")
            return
        }
        val itemType = ItemType.fromOrdinal(type)
        viewModelScope.launch {
            launchMessageItem(itemType, msgId)
        }
    }

}
