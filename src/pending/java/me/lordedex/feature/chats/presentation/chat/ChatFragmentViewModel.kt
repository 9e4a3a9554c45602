package me.lordedex.feature.chats.presentation.chat

import android.media.MediaPlayer
import android.media.MediaRecorder
import android.os.CountDownTimer
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingData
import androidx.paging.cachedIn
import an.VersionUtils
import co.createPager
import co.isExistingFile
import co.unsafeLazy
import cr.InputPanelState
import dp.DialogEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.io.File
import java.util.HashSet

import logging.Logger
import me.lordedex.core.utils.arch.Event
import me.lordedex.core.utils.data.models.GifCategoryEntity
import me.lordedex.core.utils.data.models.GifEntity
import me.lordedex.core.utils.data.models.GroupCallInfo
import me.lordedex.core.utils.data.models.adapter.chat.base.DisplayableChatItem
import me.lordedex.core.utils.data.models.adapter.stickers.StickerDialogDisplayableItem
import me.lordedex.core.utils.data.models.adapter.stickers.StickersDialogData
import me.lordedex.core.utils.data.models.db.conversations.Conversation
import me.lordedex.core.utils.data.models.db.message.FileEntity
import me.lordedex.core.utils.data.models.db.profile.ShortProfile
import me.lordedex.core.utils.data.models.ui.AudioMetadata
import me.lordedex.core.utils.ui.dialog.mute.MuteOption
import me.lordedex.feature.chats.presentation.pick_recipient.PickRecipientMode
import me.lordedex.feature.chats.presentation.views.inputview.InputViewEvent
import me.lordedex.feature.chats.presentation.views.inputview.InputViewMode
import mo.CloseEvent
import po.BaseViewModel
import po.XmppStatusProvider
import qm.ResourceManager
import qp.R
import tm.DateUtils
import tm.MediaUtils
import tm.ShareOutUtils
import vh.Session
import vo.ListState
import vp.CallInteractor
import vp.CallRepository
import vp.ChatRepository
import vp.MessageDateFormatter
import vp.ProfileRepository
import wl.CallState
import wp.GifRepository
import wq.AudioPlayerState
import wq.ChatToolbarState
import wq.ContactRequestState
import wq.ConversationInfo
import wq.FileAction
import wq.InfoMessage
import xp.PositionKeeper
import zo.ChatEvent

class ChatFragmentViewModel(
    xmppStatusProvider: XmppStatusProvider,
    private val callRepository: CallRepository,
    private val profileRepository: ProfileRepository,
    private val callInteractor: CallInteractor,
    private val dateUtils: DateUtils,
    private val versionUtils: VersionUtils,
    private val mediaUtils: MediaUtils,
    private val shareOutUtils: ShareOutUtils,
    private val positionKeeper: PositionKeeper
) : BaseViewModel<ChatFragmentViewModel.UiAction>(xmppStatusProvider) {
    /**
     * Volatile so writes become visible to other threads without locking.
     */
    @Volatile
    private var isRecording = false
    private var callConversationId: String? = null
    private var callRoomId: String? = null
    private var chatItemsFlow: Flow<PagingData<DisplayableChatItem>>? = null
    private var scrollOffset = 0
    private var currentChatId: String? = null
    private var canDeleteForAll = false
    private var fileSize: Long = 0
    private var getOpponentRepository = false
    private var membersFlow: Flow<List<ShortProfile>>? = null

    /**
     * Read once when the view model is created, so later session changes are not seen here.
     */
    private val chatId = Session.getInstance().id
    private var typingStatus = InputViewMode.DEFAULT
    private val uiState = MutableLiveData<ChatToolbarState>()
    private var formatDate = MutableLiveData<InputPanelState>()
    private val headerState = MutableLiveData<ListState>()
    /**
     * A conflated channel keeps only the newest undelivered event, so rapid events replace each
     * other until collected. receiveAsFlow hands each event to a single collector.
     */
    private val eventChannel = Channel<ChatEvent>(Channel.CONFLATED)
    private val eventFlow: Flow<ChatEvent> = eventChannel.receiveAsFlow()
    private val titleLiveData = MutableLiveData<String>()
    private val stickersDialogEvent = MutableLiveData<Event<StickersDialogData>>()
    private var confirmEvent = MutableLiveData<Event<Boolean>>()
    private val fileEvent = MutableLiveData<Event<FileAction>>()
    private val booleanEvents = MutableLiveData<Event<Boolean>>()
    private val errorEvents = MutableLiveData<Event<String>>()
    private var groupCallInfoFlow: Flow<GroupCallInfo> = callRepository.getGroupCallInfo()
    private val contactRequests = MutableLiveData<ContactRequestState>()
    private var lastMessageId = ""
    private val chatState = MutableLiveData<AudioPlayerState>()
    private val infoEvents = MutableLiveData<Event<InfoMessage>>()
    private val muteDialogEvents = MutableLiveData<Event<Pair<MuteOption, String>>>()
    private var audioPath = ""
    private var itemType = -1
    private var playingMessageId = ""
    private val closeEventLiveData = MutableLiveData<Event<CloseEvent>>()
    private val dialogEvents = MutableLiveData<Event<DialogEvent>>()

    private val dateFormatter: Lazy<MessageDateFormatter> = unsafeLazy {
        MessageDateFormatter(uiState, resourceManager)
    }

    /**
     * Kotlin's default lazy is synchronized, so the typing flow is created once even with
     * concurrent first access.
     */
    private val typingFlow: Lazy<Flow<String>> = lazy {
        chatRepository.getTypingFlow(chatId)
    }

    /**
     * distinctUntilChanged skips repeated equal conversations before they are wrapped in
     * ConversationInfo.
     */
    private val callerScope: Lazy<Flow<ConversationInfo>> = lazy {
        chatRepository.getConversationFlow(chatId).distinctUntilChanged().map { ConversationInfo(it) }
    }

    /**
     * cachedIn keeps loaded pages in viewModelScope, so a new collector reuses them instead of
     * reloading. flowOn moves the upstream work off the main thread.
     */
    private var gifPagingFlow: Flow<PagingData<GifEntity>> =
        createPager { gifRepository.getGifPagingSource(resourceManager.getLanguageCode()) }
            .flow
            .cachedIn(viewModelScope)
            .flowOn(Dispatchers.Default)
    private val stickerItems: Flow<List<StickerDialogDisplayableItem>> = chatRepository.getStickers()
    private val scrollToBottom = MutableLiveData<Event<Unit>>()

    /**
     * Conflated like eventChannel, so only the newest undelivered action survives, and each action
     * reaches a single collector.
     */
    private val actionEvents = Channel<ChatAction>(Channel.CONFLATED)
    private val uiEvents = actionEvents.receiveAsFlow()

    /**
     * Actions carry either input text or a list position.
     */
    sealed interface ChatAction {
        class TextAction(val text: String) : ChatAction
        class PositionAction(val position: Int) : ChatAction
    }

    init {
        uiState.value = ChatToolbarState(resourceManager.getDrawable(R.drawable.ic_avatar_placeholder))
        formatDate.value = InputPanelState()
        chatState.value = AudioPlayerState()
        headerState.value = ListState(items = emptyList(), selectedCount = 0)
    }

    private fun pausePlayer() {
        // viewModelScope runs on the main dispatcher, so LiveData.value can be set here directly.
        viewModelScope.launch {
            mediaPlayer?.pause()
            pendingId = mediaPlayer?.currentPosition
            // This flag stops updatePlaybackProgress from polling, and pendingId keeps the paused
            // position.
            getOpponentRepository = true
            chatState.value = audioState.copy(
                messageId = playingMessageId,
                playIcon = R.drawable.ic_play,
                isPaused = true,
                inCall = inCall
            )
        }
    }

    private fun showAudioProgress(
        description: AudioMetadata?,
        from: Long,
        total: Int,
    ) {
        // Launched on viewModelScope so the LiveData value is set on the main thread.
        viewModelScope.launch {
            chatState.value = audioState.copy(audioMetadata = description, position = from, duration = total)
        }
    }

    // Reads the player position after 333 ms unless playback is paused
    private fun updatePlaybackProgress() {
        // Polling stops once playback is paused or the player is released.
        if (!getOpponentRepository && mediaPlayer != null) {
            viewModelScope.launch {
                // 333 ms gives about three progress updates per second.
                delay(333)
                lastPosition = mediaPlayer?.currentPosition ?: 0
                refreshPlaybackState()
            }
        }
    }
}
