/*
 * Drives one conversation screen. initConversation starts collectors for the conversation, the
 * toolbar subtitle and the opponent's typing. The message list is paged from the chat repository,
 * mapped to displayable rows and given date separators. Most user actions from the fragment
 * (menus, replies, sends, voice recording, audio playback, GIFs, stickers, calls, muting, group
 * additions) hop to a coroutine, call a repository and report back through LiveData, state flows
 * or channels. Many of them share mutable fields: chatId and conversation, the reply target in
 * replyTo and lastMessageId, and the recorder and the single MediaPlayer with their position
 * fields. initConversation must run before the id-based calls, and chatAdapter must be set before
 * date separators are computed.
 */
package me.lordedex.feature.chats.presentation.chat

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.net.Uri
import android.os.CountDownTimer
import android.os.Environment
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.ExperimentalPagingApi
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import androidx.paging.cachedIn
import androidx.paging.insertSeparators
import androidx.paging.map
import adapter.ChatPagedAdapter
import addtogroup.AddToGroupState
import callmodel.CallInfo
import callstate.CallState
import chat.MiniPlayerState
import chat.ShareState
import chat.ToolbarData
import chat.ToolbarData as UiStateValue
import chat.UnknownContactEvent
import chat.UnreadBadgeState
import chat.VoicePlayerState
import com.zalrebex.lordedex.R
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.android.lifecycle.HiltViewModel
import dialogs.DialogData
import extensions.isExistingFile
import extensions.unsafeLazy
import gif.GifRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield
import livedata.asLiveData
import logging.Logger
import me.lordedex.core.utils.arch.Event
import me.lordedex.core.utils.data.models.GifCategoryEntity
import me.lordedex.core.utils.data.models.GroupCallInfo
import me.lordedex.core.utils.data.models.GifEntity
import me.lordedex.core.utils.data.models.adapter.call.CallStatus
import me.lordedex.core.utils.data.models.adapter.chat.ChatGifItem
import me.lordedex.core.utils.data.models.adapter.chat.ChatContactItem
import me.lordedex.core.utils.data.models.adapter.chat.ItemType
import me.lordedex.core.utils.data.models.adapter.chat.ChatLocationItem
import me.lordedex.core.utils.data.models.adapter.chat.DateItem
import me.lordedex.core.utils.data.models.adapter.chat.ChatStickerItem
import me.lordedex.core.utils.data.models.adapter.chat.base.DisplayableChatItem
import me.lordedex.core.utils.data.models.adapter.chat.base.DisplayableMessageChatItem
import me.lordedex.core.utils.data.models.adapter.chat.bottom.MediaData
import me.lordedex.core.utils.data.models.adapter.stickers.StickerDialogDisplayableItem
import me.lordedex.core.utils.data.models.adapter.stickers.StickersDialogData
import me.lordedex.core.utils.data.models.db.conversations.Conversation
import me.lordedex.core.utils.data.models.db.conversations.ConversationType
import me.lordedex.core.utils.data.models.db.group.GroupEntity
import me.lordedex.core.utils.data.models.db.group.GroupMemberEntity
import me.lordedex.core.utils.data.models.db.message.FileEntity
import me.lordedex.core.utils.data.models.db.message.FileType
import me.lordedex.core.utils.data.models.db.message.Message
import me.lordedex.core.utils.data.models.db.message.MessageEntity
import me.lordedex.core.utils.data.models.db.message.MessageType
import me.lordedex.core.utils.data.models.db.message.MessageView
import me.lordedex.core.utils.data.models.db.message.StatusDelivery
import me.lordedex.core.utils.data.models.db.message.StatusPreparing
import me.lordedex.core.utils.data.models.db.profile.Profile
import me.lordedex.core.utils.data.models.db.profile.ProfileBlockedState
import me.lordedex.core.utils.data.models.db.profile.ProfileEntity
import me.lordedex.core.utils.data.models.db.profile.ShortProfile
import me.lordedex.core.utils.data.models.ui.AudioMetadata
import me.lordedex.core.utils.data.models.adapter.contacts.ContactModel
import me.lordedex.core.utils.data.models.ui.LordedexImage
import me.lordedex.core.utils.data.models.ui.universal_messages.UniversalMessageHelper
import me.lordedex.core.utils.data.models.ui.universal_messages.UniversalMessageParser
import kotlinx.coroutines.flow.firstOrNull
import me.lordedex.core.utils.ui.dialog.mute.MuteOption
import me.lordedex.core.utils.ui.dialog.popup.PopupMenuData
import me.lordedex.core.utils.ui.dialog.popup.PopupMenuGravity
import me.lordedex.core.utils.ui.dialog.popup.PopupMenuItem
import me.lordedex.core.utils.ui.dialog.popup.PopupMenuItemType
import me.lordedex.core.utils.ui.dialog.popup.PopupPosition
import me.lordedex.feature.chats.presentation.chat.full_screen_pager.FullScreenPagerViewData
import me.lordedex.feature.chats.presentation.pick_recipient.PickRecipientMode
import me.lordedex.feature.chats.presentation.views.inputview.InputViewEvent
import me.lordedex.feature.chats.presentation.views.inputview.TypingStatus
import media.MediaItem
import media.MediaSourceFactory
import reply.ReplyPreview
import repository.CallRepository
import repository.ChatRepository
import repository.MessageRepository
import repository.ProfileRepository
import repository.StickerRepository
import resources.ResourceManager
import scroll.ScrollState
import state.ChatState
import state.SongProgressState
import state.ContactsAction
import util.isValidVoiceFile
import utils.DateUtils
import utils.createPager
import version.VersionUtils as BuildInfo
import utils.ShareOutUtils
import calls.CallActions
import calls.CallActionsImpl
import java.io.File
import java.io.IOException
import java.text.DateFormat
import java.util.Date
import javax.inject.Inject

/**
 * A conversation: its messages page by page from the database, its toolbar (whom it is with,
 * their state, typing), sending what the input makes through the chat repository (and so the
 * engine), the reply being written, GIFs for the input.
 */
@HiltViewModel
class ChatFragmentViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    internal val chatRepository: ChatRepository,
    private val gifRepository: GifRepository,
    private val stickerRepository: StickerRepository,
    private val mediaSourceFactory: MediaSourceFactory,
    private val coreMessageRepository: MessageRepository,
    private val contactRepo: ProfileRepository,
    private val buildInfo: BuildInfo,
    internal val resourceManager: ResourceManager,
    internal val callState: CallState,
    private val dateUtils: DateUtils,
    private val callRepository: CallRepository,
) : ViewModel() {

    /**
     * Used twice: as the recorder's own limit, cast to Int milliseconds, and as the length of the
     * countdown timer, so the warnings and the recorder's cutoff cover the same 60 000 ms.
     */
    private val MAX_VOICE_RECORD_DURATION: Long = 60000L

    /** The conversation's id, for the helpers written beside the view model. */
    internal fun chatWithId(): String = chatId

    /** A message's text, file or place to share (ShareMediaCoroutine), found by the message's id. */
    internal suspend fun getFileIntent(msgId: String): Intent? =
        getShareOutIntentForText(msgId)

    /**
     * The id passed is a message id. The result is null when the message has no file, or when no
     * local file can be had even after a download.
     */
    internal suspend fun shareFilesFromModel(msgId: String): Intent? = getShareOutIntentForFiles(msgId)

    /**
     * Null when no message has this id; otherwise the intent is built from the message's msgInfo.
     */
    internal suspend fun getLocationIntent(msgId: String): Intent? = getShareOutIntentForLocation(msgId)

    /** Where the user was in the conversation: the first visible message's tag and position. */
    class MessagePositionStore {
        // Written directly by whoever holds the store; nothing in this class reads it back.
        var storedMessagePosition = 0
        // Its setter is private, so only saveMessageTag changes it.
        var storedMessageTag: String? = null
            private set

        fun saveMessageTag(tag: String) {
            storedMessageTag = tag
        }
    }

    /** The screen's ways out. */
    sealed class UiAction {
        object OpenMediaPicker : UiAction()
        data class OpenCamera(val chatId: String, val isUser: Boolean) : UiAction()
        data class OpenChat(val chatId: String) : UiAction()
        data class OpenImage(val messageId: String) : UiAction()
        data class OpenFullScreenPager(val data: FullScreenPagerViewData) : UiAction()
        data class OpenChatInfo(val profileId: String) : UiAction()
        data class OpenVideo(val messageId: String) : UiAction()
        data class OpenMessageInfo(val messageId: String, val chatId: String) : UiAction()
        data class OpenContact(val profileId: String) : UiAction()
        data class OpenPickRecipient(val mode: PickRecipientMode) : UiAction()
        /**
         * One of the two is null. shareLocation fills conversationId to pick a place to send, and
         * handleLocationItem fills initialAddress with a message's msgInfo to show a place.
         */
        data class OpenLocation(val conversationId: String?, val initialAddress: String?) : UiAction()
        /**
         * startCall(type) sends an empty callId, with chatId as the profile id and whether the
         * conversation is a group.
         */
        data class OpenCall(val callId: String, val profileId: String, val type: CallType, val isGroup: Boolean) : UiAction()
        object ExitChat : UiAction()
        object Dismiss : UiAction()
    }

    /**
     * Picks between the audio and video form of OpenCall; startAudioCall and startVideoCall are
     * the callers here.
     */
    enum class CallType { AUDIO, VIDEO }

    /** A short note to the user: a string resource or a text. */
    sealed class ChatAction {
        /**
         * Holds a string resource id, and getPosition hands back that same id; copyTextToBuffer
         * sends R.string.chat_copied this way.
         */
        data class PositionAction(val stringRes: Int) : ChatAction() {
            fun getPosition(): Int {
                return stringRes
            }
        }
        /**
         * Carries text that is already resolved: showError's text and the countdown warnings
         * arrive this way.
         */
        data class StringAction(val text: String) : ChatAction()
    }

    /**
     * Empty until initConversation. Because initConversation returns early when the id equals the
     * current one, calling it first with an empty string starts no collectors.
     */
    private var chatId = ""
    /**
     * One fixed key for trending, search and category refresh, so every GIF call from this screen
     * reads under the same key.
     */
    private val gifCategoriesKey = "chat"
    /**
     * Evaluated on each read, so cacheFileByURI keys its cache by the chat id that is current at
     * the call.
     */
    private val cacheKey: String get() = chatId
    /**
     * Null until the conversation flow emits. onConversationLoaded stores every emission, null
     * included, and isGroupChat, getRecipientId, getGroupId and profileId all read it.
     */
    private var conversation: Conversation? = null

    /**
     * Four offsets for getMediaData, each counting the items already taken from one media query
     * (images, image documents, videos, video documents); resetCounters sets all four back to 0.
     */
    private var loadMessages: Int = 0
    private var draftCount: Int = 0
    private var lastPosition: Int = 0
    private var lastItemCount: Int = 0

    /**
     * Holds a playback position in milliseconds, not a message id: seekAudio and pausePlayer store
     * it, and resumePlayer seeks to it before starting.
     */
    private var pendingId: Int? = null

    /**
     * Set by startCountdownTimer while a recording runs; finishRecording, stopVoiceRecording and
     * onCleared cancel it.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Only the conversation collector is kept here so onCleared can cancel it; the subtitle and
     * typing collectors end with viewModelScope.
     */
    private var conversationJob: Job? = null
    /**
     * One player serves every audio message. playLocalSong creates it on first use and resets it
     * afterwards, openOrPlaySong releases it when another message is chosen, and
     * releaseMediaPlayer lets it go.
     */
    private var mediaPlayer: MediaPlayer? = null

    private var released: Boolean = false

    /**
     * The last status the input reported, DEFAULT included; onTypingStatusFromInput compares
     * against it so it sends only changes.
     */
    private var typingStatus: TypingStatus? = null
    private var inputText = ""
    /**
     * The message being answered. startReply sets it, cancelReply and clearReplyFromModel clear
     * it, and every send path reads its msgId when it starts.
     */
    private var replyTo: DisplayableMessageChatItem? = null
    /**
     * Mirrors the latest value of the typing flow, so isOpponentTyping can answer without
     * collecting.
     */
    private var opponentTyping = false
    /**
     * Filled on the first getMessages call and returned by every later call, whatever id they
     * pass.
     */
    private var messagesFlow: Flow<PagingData<DisplayableChatItem>>? = null
    private lateinit var pagingMessagesFlow: Flow<PagingData<DisplayableChatItem>>

    /** The conversation's list adapter, set by ChatFragment: the date separators are told to it. */
    internal lateinit var chatAdapter: ChatPagedAdapter
    /**
     * Non-null only between startVoiceRecording and releaseRecorder; stopAll takes non-null to
     * mean a recording is under way.
     */
    private var recorder: MediaRecorder? = null
    /**
     * The file the current or last recording writes to; finishRecording deletes and clears it when
     * the recording is dropped.
     */
    private var voiceFile: File? = null

    val messagePositionStore = MessagePositionStore()
    /**
     * Read by getMessagePreview as the id-to-name lookup for universal messages; nothing in this
     * class writes to it.
     */
    val groupProfilesMap = HashMap<String, String>()

    private val uiState = MutableLiveData<UiStateValue>()
    fun getUiState(): LiveData<UiStateValue> = uiState.asLiveData()
    /**
     * The same LiveData object as uiState, typed read-only; getUiState goes through asLiveData
     * instead.
     */
    val toolbarData: LiveData<ToolbarData> = uiState

    /**
     * Events for the input view. They are set with value from the main thread and with postValue
     * from IO coroutines.
     */
    private val inputState = MutableLiveData<InputViewEvent>()
    val inputEvents: LiveData<InputViewEvent> = inputState
    private val _addToGroupState = MutableLiveData(AddToGroupState())
    val addToGroupState: LiveData<AddToGroupState> = _addToGroupState
    /**
     * Created as a MutableLiveData behind a read-only type; the private stickersDialog property
     * casts it back in order to post sticker pack dialogs.
     */
    val stickerPackEvents: LiveData<Event<StickersDialogData>> = MutableLiveData()
    private val _dialogEvents = MutableLiveData<Event<DialogData>>()
    val dialogEvents: LiveData<Event<DialogData>> = _dialogEvents
    val statusText: LiveData<String?> = MutableLiveData()
    private val _searchModeEvents = MutableLiveData<Event<Boolean>>()
    val searchModeEvents: LiveData<Event<Boolean>> = _searchModeEvents
    private val _chooseFileEvents = MutableLiveData<Event<Unit>>()
    val chooseFileEvents: LiveData<Event<Unit>> = _chooseFileEvents
    /**
     * Starts with a default state, so requireMiniPlayerState's non-null assertion holds as long as
     * nothing sets it to null.
     */
    private val _miniPlayerState = MutableLiveData(MiniPlayerState())
    val miniPlayerState: LiveData<MiniPlayerState> = _miniPlayerState
    private val _voicePlayerEvents = MutableLiveData<Event<VoicePlayerState>>()
    val voicePlayerEvents: LiveData<Event<VoicePlayerState>> = _voicePlayerEvents
    private val _muteDialogEvents = MutableLiveData<Event<Pair<MuteOption, String>>>()
    val muteDialogEvents: LiveData<Event<Pair<MuteOption, String>>> = _muteDialogEvents
    /**
     * The default ReplyPreview is the hidden state; resetting to it hides the preview above the
     * input.
     */
    private val _replyPreview = MutableLiveData(ReplyPreview())
    val replyPreview: LiveData<ReplyPreview> = _replyPreview
    val shareEvents: LiveData<Event<ShareState>> = MutableLiveData()
    private val _startCallEvents = MutableLiveData<Event<String>>()
    val startCallEvents: LiveData<Event<String>> = _startCallEvents
    private val _scrollEvents = MutableLiveData<Event<ScrollState>>()
    val scrollEvents: LiveData<Event<ScrollState>> = _scrollEvents
    private val _typingEvents = MutableLiveData<Event<Boolean>>()
    val typingEvents: LiveData<Event<Boolean>> = _typingEvents
    private val _openSettingsEvents = MutableLiveData<Event<Unit>>()
    val openSettingsEvents: LiveData<Event<Unit>> = _openSettingsEvents
    private val _unknownContactState = MutableLiveData<UnknownContactEvent>()
    val unknownContactState: LiveData<UnknownContactEvent> = _unknownContactState

    /**
     * Conflated: only the latest menu waits for the screen, so a second request made before the
     * first is read replaces it. trySend on this channel does not fail while the channel is open.
     */
    private val popups = Channel<PopupMenuData>(Channel.CONFLATED)
    val popupFlow: Flow<PopupMenuData> = popups.receiveAsFlow()
    /**
     * Buffered with the default capacity of 64. trySend returns a failure and drops the note if 64
     * are already waiting, while sendViewEffect suspends instead. receiveAsFlow hands each note to
     * one collector only.
     */
    private val effects = Channel<ChatAction>(Channel.BUFFERED)
    val effectFlow: Flow<ChatAction> = effects.receiveAsFlow()
    /**
     * Buffered like the effects channel. Each action goes to a single collector, so two collectors
     * would split the actions between them.
     */
    private val navigation = Channel<UiAction>(Channel.BUFFERED)
    val navigationFlow: Flow<UiAction> = navigation.receiveAsFlow()
    /**
     * Null until observeProfileText emits; as a StateFlow it re-emits only when the text changes.
     */
    private val subtitles = MutableStateFlow<String?>(null)
    val toolbarSubtitleFlow: Flow<String?> = subtitles
    /**
     * Starts hidden with no count; onAdapterReachedTop puts it back to that state.
     */
    private val unreadBadges = MutableStateFlow(UnreadBadgeState(false, null))
    val unreadBadgeFlow: Flow<UnreadBadgeState> = unreadBadges
    /** The user's sticker packs, for the input's sticker panel. */
    val stickersFlow: Flow<List<StickerDialogDisplayableItem>> = stickerRepository.getMyStickerPacks().map { packs ->
        packs.map { StickerDialogDisplayableItem.fromStickerPackEntity(it, stickerRepository.getPackAvatar()) }
    }
    /**
     * distinctUntilChanged drops consecutive equal category lists, so a refresh that returns the
     * same list does not re-emit.
     */
    private val gifCategories: Flow<List<GifCategoryEntity>> = gifRepository.getCategories().distinctUntilChanged()
    val gifCategoriesFlow: Flow<List<GifCategoryEntity>> = gifCategories

    fun getGifCategories(): Flow<List<GifCategoryEntity>> {
        return gifCategories
    }

    /**
     * Fired by onAttachFileClick when external storage is mounted; it is exposed through
     * getNavigationEvents2.
     */
    private val clearInputEvent = MutableLiveData<Event<Unit>>()

    fun getNavigationEvents2(): LiveData<Event<Unit>> {
        return clearInputEvent
    }

    /** Replaced by each GIF search; the screen collects it again after asking for one. */
    var gifsFlow: Flow<PagingData<GifEntity>> = gifPager { gifRepository.getTrendingGifs(gifCategoriesKey) }
        /**
         * Only the view model replaces it: resetGifSearch, onGifsOpened, searchGifs and loadGifs
         * each swap in a new pager flow.
         */
        private set

    /**
     * Pages of 20, cached in viewModelScope so that a returning collector does not reload, with
     * page loading moved to IO by flowOn.
     */
    private fun <K : Any> gifPager(source: () -> PagingSource<K, GifEntity>) =
        Pager(PagingConfig(pageSize = 20), pagingSourceFactory = source).flow.cachedIn(viewModelScope).flowOn(Dispatchers.IO)

    /**
     * Passing the same id twice does nothing, so calling this on every view creation starts the
     * three collectors (conversation, subtitle, typing) only once per id.
     */
    fun initConversation(chatId: String) {
        if (this.chatId == chatId) return
        this.chatId = chatId
        conversationJob = viewModelScope.launch {
            chatRepository.getConversationFlow(chatId).collect { conversation ->
                onConversationLoaded(conversation)
            }
        }
        viewModelScope.launch {
            // Every profile text the repository emits becomes the toolbar subtitle.
            chatRepository.observeProfileText(chatId).collect { subtitles.value = it }
        }
        viewModelScope.launch {
            chatRepository.getTypingFlow(chatId).collect { typing ->
                opponentTyping = typing
                // setValue works here because viewModelScope collects on the main thread.
                _typingEvents.value = Event(typing)
            }
        }
    }

    /**
     * Keeps any toolbar data already there. Only an empty state gets the loading placeholder,
     * which makes isLoading true until onConversationLoaded replaces the whole value.
     */
    fun loadChat() {
        uiState.value = uiState.value ?: ToolbarData(isLoading = true)
    }

    /**
     * Refreshes the GIF categories each time the view is ready.
     */
    fun onViewReady() = updateGifCategories()

    /** The conversation's rows, the latest first, made once per screen. */
    fun getMessages(conversationId: String): Flow<PagingData<DisplayableChatItem>> = messagesFlow
        ?: Pager(PagingConfig(pageSize = 30)) { chatRepository.getMessages(conversationId) }.flow
            .map { mapPagingData(it) }
            .cachedIn(viewModelScope)
            .also { messagesFlow = it }

    /**
     * Built once: the first conversationId wins, and later calls return the same flow. The chain
     * runs from the repository's message views through MessagesPagedFlow and MessagesMappedFlow,
     * then flowOn IO, then cachedIn.
     */
    fun getMessagesPaged(conversationId: String): Flow<PagingData<DisplayableChatItem>> {
        Logger.debug("-> getMessagesPaged: $conversationId")
        if (!::pagingMessagesFlow.isInitialized) {
            val messageViews = getPagedMessageViews(conversationId)
            val chatItems = MessagesPagedFlow(
                messageViews,
                this
            )

            val datedItems = MessagesMappedFlow(
                chatItems,
                this@ChatFragmentViewModel
            )
            // flowOn moves everything upstream of this point, the two wrapping flows included,
            // onto IO.
            val itemsOnIo =
                datedItems.flowOn(Dispatchers.IO)

            // cachedIn shares one paged stream among collectors and keeps it while the fragment's
            // view is recreated, until viewModelScope is cancelled.
            pagingMessagesFlow = itemsOnIo.cachedIn(viewModelScope)
        }
        return pagingMessagesFlow
    }

    /**
     * Pages of 20 rows with no initial key. The repository query for the same key is the paging
     * source; the messages reach the database through the engine, so no remote mediator is set.
     */
    @OptIn(ExperimentalPagingApi::class)
    private fun getPagedMessageViews(key: String): Flow<PagingData<MessageView>> = Pager(
        PagingConfig(20),
        null,
        null
    ) {
        // The lambda is a factory: the Pager calls it for a fresh source after each invalidation
        // of the previous one.
        chatRepository.getMessages(key)
    }.flow

    /**
     * Called for each adjacent pair, with prev null at the start and next null at the end, so no
     * separator follows the last row. If prev's label is "12 May" and next's is "11 May", a
     * DateItem labelled "12 May" with prev's millis goes between them; two rows of one day give
     * null. chatAdapter must be set before this runs, or the lateinit read throws.
     */
    internal fun insertDateSeparator(pagingData: PagingData<DisplayableChatItem>): PagingData<DisplayableChatItem> =
        pagingData.insertSeparators { prev: DisplayableChatItem?, next: DisplayableChatItem? ->
            if (next == null) return@insertSeparators null

            // Labels are compared as formatted strings, so two times on the same displayed day
            // count as one date.
            val previousHeader = prev?.let { resourceManager.formatDate(it.dateInMillis) }
            val currentHeader  = resourceManager.formatDate(next.dateInMillis)

            // previousHeader is non-null only when prev is. That is why prev can be asserted
            // non-null below, and why the adapter is not told about the first row.
            previousHeader?.let { header ->
                val dateItem = when {
                    currentHeader == header -> null // no separator
                    else -> DateItem(
                        date = header,
                        dateInMillis = prev!!.dateInMillis
                    )
                }
                // The adapter hears of every pair after the first, with a null separator for pairs
                // on the same day.
                chatAdapter.addDateItem(
                    dateItem,
                    next
                )
                dateItem
            }
        }

    /**
     * Emits null for a conversation with no group, and for a group a list of profiles with only
     * their ids filled.
     */
    fun getGroupProfiles(conversationId: String): Flow<List<ShortProfile>?> =
        chatRepository.getGroupFlow(conversationId).map { group ->
            group?.memberEntities?.map { ShortProfile(idProfile = it.idProfile) }
        }

    /**
     * False until the conversation loads, and false for any direct chat.
     */
    fun isGroupChat(): Boolean = conversation?.groupEntity != null

    fun isOpponentTyping(): Boolean = opponentTyping

    /**
     * A message of the user's goes to the conversation, as an answer to the message being
     * replied to if there is one; the list then shows the bottom.
     */
    fun sendMessage(message: Message) {
        // Runs on IO, which is why the scroll below uses the overload that posts.
        viewModelScope.launch(Dispatchers.IO) {
            replyTo?.let {
                Logger.debug("-> here we got reply data: $it \nfor message: $message")
                // The reply is read once at the start, so a reply cleared during the send still
                // goes out as a reply.
                prepareReplyMessage(message, it)

                // Clears replyTo and posts the hidden preview, so the next message is not an
                // answer.
                onReplyMessageSent()
            } ?: run {
                sendMessageWithoutReply(message)
            }
            Logger.debug("message is sent. Scroll to bottom")
            scrollToBottom(false)

        }
    }

    private suspend fun prepareReplyMessage(message: Message, reply: DisplayableMessageChatItem) {
        // The id is written into the entity itself before sending, so the reply link travels with
        // the message.
        message.messageEntity.msgIdToReply = reply.msgId
        sendMessageWithoutReply(message)
    }

    private fun onReplyMessageSent() = clearReplyFromModel()

    /**
     * RawMessageSender receives the message and this view model, and does the sending.
     */
    private suspend fun sendMessageWithoutReply(message: Message) = RawMessageSender(message, this).run()

    /**
     * The send button gives a smooth scroll to position 0.
     */
    fun onSendClicked() = scrollToBottom()

    /**
     * Uses setValue, so it must be called on the main thread; scrollToBottom(Boolean) posts
     * instead.
     */
    fun scrollToBottom() {
        _scrollEvents.value = Event(ScrollState(0, true))
    }

    fun updateInputText(text: String) {
        inputText = text
    }

    /**
     * The checks run in order. Location, contact and sticker rows have their own screens, and an
     * image opens full screen only with an anchor view. Any other row opens its menu when there is
     * an anchor; otherwise nothing happens.
     */
    fun onMessageItemClicked(item: DisplayableMessageChatItem, anchorView: View?) {
        if (item is ChatLocationItem) return openLocation(item)
        if (item is ChatContactItem) return doContactScreen(item)
        if (item is ChatStickerItem) return showStickerDialog(item)
        if (item.itemType == ItemType.IMG && anchorView != null) return doFullScreenMedia(item, anchorView)
        if (anchorView != null) doMenu(item, anchorView, "message clicked")
    }

    /** A message's menu: answer it, copy its text, forward it, delete it. */
    fun showMessageMenu(item: DisplayableMessageChatItem, anchorView: View, reason: String) {
        Logger.d("-> menu: %s", reason)
        // Like doMenu, this records which message the menu is for; reply, copy and the delete
        // dialogs act on lastMessageId.
        lastMessageId = item.msgId ?: ""
        canDeleteForAll = !item.isIncoming
        val entries = buildList {
            add(menuItem(PopupMenuItemType.REPLY, R.string.chat_menu_reply))
            // Copy is offered only for a non-empty text.
            if (!item.messageText.isNullOrEmpty()) add(menuItem(PopupMenuItemType.COPY, R.string.chat_menu_copy))
            add(menuItem(PopupMenuItemType.FORWARD, R.string.chat_menu_forward))
            add(menuItem(PopupMenuItemType.DELETE, R.string.chat_menu_delete))
        }
        popups.trySend(PopupMenuData(entries, item, anchorView))
    }

    /**
     * Resolves titles through the context with no icon, unlike doMenu's items, which are built
     * through resourceManager.
     */
    private fun menuItem(type: PopupMenuItemType, title: Int) = PopupMenuItem(type, context.getString(title))

    // An outgoing message may be deleted for everyone (doMenu sets it for the message whose menu opens)
    private var canDeleteForAll = false

    /**
     * A message that failed to deliver offers only resend and delete. Otherwise the base order is
     * reply, copy (skipped for GIFs and stickers), forward, delete; share then goes in at index 3
     * and edit at index 1. An editable, shareable text gives reply, edit, copy, forward, share,
     * delete. A shareable GIF gives reply, forward, delete, share, since index 3 then appends.
     */
    fun doMenu(chatItem: DisplayableMessageChatItem, view: View?, from: String) {
        Logger.d("-> args: item: $chatItem, from: $from")
        val menuItems = mutableListOf<PopupMenuItem>()
        lastMessageId = chatItem.msgId ?: ""
        // Only outgoing messages may be deleted for everyone.
        canDeleteForAll = !chatItem.isIncoming

        when (chatItem.statusDelivery) {
            StatusDelivery.ERROR -> {
                val resend =
                    PopupMenuItem(PopupMenuItemType.RESEND, resourceManager.getString(R.string.popup_resend), R.drawable.forward)
                val delete =
                    PopupMenuItem(PopupMenuItemType.DELETE, resourceManager.getString(R.string.chat_menu_delete), R.drawable.deletet_file)
                menuItems.add(resend)
                menuItems.add(delete)
            }
            else -> {
                // gifs and stickers have no text to copy
                val isGifOrSticker =
                    chatItem is ChatGifItem || chatItem is ChatStickerItem
                val reply =
                    PopupMenuItem(PopupMenuItemType.REPLY, resourceManager.getString(R.string.chat_menu_reply), R.drawable.ic_reply)
                menuItems.add(reply)
                if (!isGifOrSticker) {
                    val copy =
                        PopupMenuItem(PopupMenuItemType.COPY, resourceManager.getString(R.string.chat_menu_copy), R.drawable.ic_copy)
                    menuItems.add(copy)
                }
                val forward =
                    PopupMenuItem(PopupMenuItemType.FORWARD, resourceManager.getString(R.string.chat_menu_forward), R.drawable.forward)
                val delete =
                    PopupMenuItem(PopupMenuItemType.DELETE, resourceManager.getString(R.string.chat_menu_delete), R.drawable.deletet_file)
                menuItems.add(forward)
                menuItems.add(delete)
                if (chatItem.isSupportShareOut) {
                    val share =
                        PopupMenuItem(PopupMenuItemType.SHARE, resourceManager.getString(R.string.share), R.drawable.ic_share)
                    // Inserted before edit, so index 3 counts from the list without edit.
                    menuItems.add(3, share)
                }
                if (chatItem.isEditable) {
                    val edit = PopupMenuItem(PopupMenuItemType.EDIT, resourceManager.getString(R.string.edit), R.drawable.ic_edit)
                    menuItems.add(1, edit)
                }
            }
        }

        // The popup goes out from a coroutine; on the conflated channel the send never waits.
        viewModelScope.launch {
            val info = PopupMenuData(
                item = chatItem,
                items = menuItems,
                anchorView = view
            )
            popups.send(info)
        }
    }

    /** The conversation's menu over the toolbar: whom it is with, muting it. */
    fun showChatMenu() {
        // The toolbar menu offers adding members only in a group.
        popups.trySend(buildMenuItems(isGroupChat()))
    }

    private fun buildMenuItems(enabled: Boolean): PopupMenuData {
        val list = arrayListOf(
            PopupMenuItem(PopupMenuItemType.INFO, resourceManager.getString(R.string.chats_menu_info), R.drawable.ic_menu_info),
            PopupMenuItem(PopupMenuItemType.MUTE, resourceManager.getString(R.string.chats_menu_mute), R.drawable.ic_menu_mute)
        )
        if (enabled) {
            // A group gets info, add, mute; a direct chat gets info, mute.
            list.add(1, PopupMenuItem(PopupMenuItemType.ADD, resourceManager.getString(R.string.chats_menu_add), R.drawable.ic_menu_add))
        }
        val position = PopupPosition.TOP
        return PopupMenuData(items = list, position = position)
    }


    /**
     * Menu-level items return at once. Message-level items then need the item to be a message with
     * an id, or they are ignored. DELETE opens a second popup, whose choices come back here as
     * DELETE_FOR_ALL or DELETE_ONLY_MY and act on lastMessageId.
     */
    fun onPopupItemClick(menuItem: PopupMenuItem, item: Any, itemType: Int?) {
        when (menuItem.type) {
            PopupMenuItemType.INFO -> return openProfile()
            PopupMenuItemType.MUTE -> return onActionMute()
            PopupMenuItemType.ADD -> return addUserToGroup()
            PopupMenuItemType.DELETE_FOR_ALL -> return removeMessage(true)
            PopupMenuItemType.DELETE_ONLY_MY -> return removeMessage(false)
            else -> Unit
        }
        val message = item as? DisplayableMessageChatItem ?: return
        val msgId = message.msgId ?: return
        when (menuItem.type) {
            PopupMenuItemType.REPLY -> startReply(message)
            PopupMenuItemType.COPY -> copyTextToBuffer(msgId)
            PopupMenuItemType.FORWARD -> forwardMessage(msgId)
            // canDeleteForAll was set when the menu opened, so the dialog matches that message.
            PopupMenuItemType.DELETE -> if (canDeleteForAll) showDeleteOutgoingMessageDialog() else showDeleteDialog()
            PopupMenuItemType.RESEND -> resendMessage(msgId)
            PopupMenuItemType.EDIT -> editMessage(msgId)
            PopupMenuItemType.SHARE -> onMessageItemAction(message)
            else -> Logger.w("-> not offered here: %s", menuItem.type)
        }
    }

    /** The next message sent answers this one; its author and text show above the input. */
    private fun startReply(message: DisplayableMessageChatItem) {
        // The preview looks the message up by lastMessageId, which the menu set for the same
        // message.
        replyTo = message
        createReplyData()
    }

    /**
     * Goes through resetReply, which uses setValue, so this belongs on the main thread; it also
     * forgets lastMessageId.
     */
    fun cancelReply() {
        replyTo = null
        resetReply()
    }

    /**
     * Looks up the answered message by lastMessageId; if the message is missing, the preview is
     * left untouched. The title is the "you" string when the user wrote it, else the author's full
     * name or an empty string. The preview text comes from getReplyTextFromSourceMessage.
     */
    private fun createReplyData() {
        viewModelScope.launch(Dispatchers.IO) {
            val replayObject =
                coreMessageRepository.getMessage(getReplyText())
                    ?: let {
                        Logger.warn("-> message from id: ${getReplyText()} is null here - do nothing")
                        return@launch
                    }

            // The owner id decides between the "you" string and a profile lookup.
            val name = if (replayObject.messageEntity.msgFrom == coreMessageRepository.getOwnerId())
                resourceManager.getString(R.string.chat_reply_you)
            else {
                getOpponentRepository().getProfileById(
                    replayObject.messageEntity.msgFrom
                )?.fullName().also {
                    if (it == null)
                        Logger.error("-> author's name for replay is null here for message:$replayObject")

                } ?: ""
            }

            // The image source is built from the message together with the repository's cookie
            // string.
            val source = LordedexImage.fromMessage(
                message = replayObject,
                cookieString = coreMessageRepository.getCookieString()
            ).buildGlideSource()

            // postValue is used because this runs on IO.
            _replyPreview.postValue(
                ReplyPreview(
                    visible = true,
                    title = name,
                    text = getReplyTextFromSourceMessage(replayObject.messageEntity, replayObject.fileEntity),
                    image = source
                )
            )

            // Tells the input its reply state changed, after the preview has been posted.
            inputState.postValue(InputViewEvent.ReplyChanged)
        }
    }

    /** The id of the message being answered: the one whose menu was opened. */
    private fun getReplyText(): String = lastMessageId

    /**
     * Builds the line shown under the author. Most types show their text when there is one and a
     * type word otherwise. A file with no text shows its file name, e.g. "report.pdf", or the
     * plain file word when it has no name. Universal messages need groupMembers to have been set
     * by getGroupMembers, or the lateinit read throws.
     */
    private suspend fun getReplyTextFromSourceMessage(messageEntity: MessageEntity, replyTo: FileEntity?): String {
        val messageText = messageEntity.messageText
        return when (val messageType = MessageEntity.getMessageType(messageEntity.type)) {
            MessageType.LOCATION -> {
                if (messageText.isNullOrEmpty()) resourceManager.formatLocation(messageEntity.msgInfo) else messageText
            }
            MessageType.TXT -> {
                if (messageText.isNullOrEmpty()) "" else messageText
            }
            MessageType.IMAGE -> {
                if (messageText.isNullOrEmpty()) resourceManager.getString(R.string.image) else messageText
            }
            MessageType.VIDEO -> {
                if (messageText.isNullOrEmpty()) resourceManager.getString(R.string.video) else messageText
            }
            MessageType.STICKER -> {
                resourceManager.getString(R.string.sticker)
            }
            MessageType.VOICE -> {
                resourceManager.getString(R.string.voice_message)
            }
            MessageType.FILE -> {
                if (!messageText.isNullOrEmpty()) {
                    messageText
                } else {
                    val fileName = replyTo?.fileName
                    if (fileName.isNullOrEmpty()) resourceManager.getString(R.string.file) else fileName
                }
            }
            MessageType.UNIVERSAL -> {
                val groupMapping = mutableMapOf<String, String>()
                // firstOrNull waits for the members flow's first list, which becomes an id-to-name
                // map for mention parsing.
                groupMembers.firstOrNull()?.forEach {
                    groupMapping[it.idProfile] = it.displayName()
                }
                // A universal message with no plain text gives an empty string.
                UniversalMessageParser.toPlainString(messageEntity.messageText)?.let { plainString ->
                    UniversalMessageParser.parseStringForPossibleMentions(plainString, groupMapping)
                } ?: ""
            }
            MessageType.CONTACT1 -> {
                ContactModel.fromMsgInfoAsPreviewText(messageEntity.msgInfo) ?: ""
            }
            MessageType.GIF -> {
                resourceManager.getString(R.string.gif)
            }
            else -> {
                Logger.info("-> implement type: $messageType here for: $messageEntity")
                ""
            }
        }
    }

    private fun getMessagePreview(message: MessageEntity): String? {
        // type is stored as an Int, so the branches compare it with enum ordinals.
        return when (message.type) {
            MessageType.UNIVERSAL.ordinal -> {
                UniversalMessageHelper.getPreviewText(message.messageText, groupProfilesMap)
            }
            MessageType.CONTACT1.ordinal -> {
                ContactModel.fromMsgInfoAsPreviewText(message.msgInfo)
            }
            else -> { message.messageText }
        }
    }

    /**
     * Uses setValue, so it must be called on the main thread.
     */
    private fun resetRepliedMessage() {
        _replyPreview.value = ReplyPreview()
    }

    /**
     * Clears lastMessageId as well, so a later reply or delete has no target until a menu opens
     * again.
     */
    private fun resetReply() {
        lastMessageId = ""
        _replyPreview.value = ReplyPreview()
    }

    /**
     * While the toolbar is loading, createProfileScreen gives null and the router sends nothing.
     */
    fun onProfilePressed() {
        viewModelScope.launch {
            router.navigate(createProfileScreen(isLoading()))
        }
    }

    /**
     * Saves the input's text as the conversation's draft, on IO.
     */
    fun updateDraftMessage(currentInputMessage: String) {
        viewModelScope.launch(Dispatchers.IO) {
            coreMessageRepository.updateDraftMessage(chatId, currentInputMessage)
        }
    }

    /**
     * Any failure ends in onFileSelected(null), which shows the no-file-path error through the
     * effects channel, from the IO thread.
     */
    fun cacheFileByURI(uri: Uri) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                coreMessageRepository.cacheFileByUri(uri, cacheKey)
            } catch (e: Exception) {
                Logger.exception(e)
                onFileSelected(null)
            }
        }
    }

    fun onStart() {
        viewModelScope.launch(Dispatchers.IO) {
            // Runs every time the screen starts, on IO.
            coreMessageRepository.onConversationOpened(chatId)
        }
    }

    fun onStop() {
        // Stopping the screen drops any reply in progress.
        cancelReply()
    }

    /**
     * Sends only when the status changes and is not DEFAULT, but always remembers the new status.
     * TYPING then TYPING sends once; DEFAULT then TYPING sends TYPING. The recipient is taken at
     * the call and is empty before the conversation loads.
     */
    fun onTypingStatusFromInput(status: TypingStatus) {
        if (typingStatus != status && status != TypingStatus.DEFAULT) {
            val sendTo = getRecipientId()
            Logger.debug("-> new status: $status old: $typingStatus send to: $sendTo")
            viewModelScope.launch {
                coreMessageRepository.sendTypingStatus(status, sendTo)
            }
        }
        typingStatus = status
    }

    fun updateGifCategories() {
        viewModelScope.launch {
            // Refreshes the categories under the fixed "chat" key.
            gifRepository.updateCategories(gifCategoriesKey)
        }
    }

    private val closeEventLiveData = MutableLiveData<Event<Unit>>()
    /**
     * Hands out the mutable LiveData itself, so callers can set it.
     */
    fun getNavigationEvents4(): MutableLiveData<Event<Unit>> = closeEventLiveData

    /** The screen's ways out go to the navigation flow the fragment collects. */
    private val router = object {
        // A null action, such as the chat info request while loading, is dropped.
        fun navigate(action: UiAction?) {
            if (action != null) navigation.trySend(action)
        }
    }

    /** The chat's info; none while the chat is still loading. */
    private fun createProfileScreen(isLoading: Boolean): UiAction? = if (isLoading) null else UiAction.OpenChatInfo(chatId)

    /**
     * True only when a toolbar state exists and says loading.
     */
    private fun isLoading(): Boolean = uiState.value?.isLoading == true

    fun onMessageSeen(item: DisplayableMessageChatItem) {
        Logger.v("-> seen %s", item.msgId)
        // OnMessageSeenCoroutine receives the item and this view model, and runs in
        // viewModelScope.
        viewModelScope.launch { OnMessageSeenCoroutine(item, this@ChatFragmentViewModel)() }
    }

    fun onVisibleItems(items: List<DisplayableChatItem>) {
        Logger.v("-> %d visible", items.size)
    }

    fun onAdapterReachedTop() {
        // Reaching the top clears the unread badge.
        unreadBadges.value = UnreadBadgeState(false, null)
    }

    /**
     * Acts only on a change at position 0 with fewer than 20 items and a pageSize of 1 or less.
     * (0, 1, 1) scrolls to the bottom and marks messages seen; (0, 1, 30) and (5, 1, 1) do
     * nothing.
     */
    fun onAdapterDataChanged(positionStart: Int, countItems: Int, pageSize: Int) {

        Logger.debug("-> args: positionStart: $positionStart, countItems: $countItems pageSize: 20")

        if (positionStart == 0 && countItems < 20) {
            Logger.info("-> onAdapterDataChanged scroll to zero position start $positionStart countItems = $countItems")
            if (pageSize <= 1) {
                scrollToBottom()
                onMessagesSeen()
            }
        }
    }

    fun onScrollIdle() = Unit

    fun onScreenStarted() = Unit

    fun onScreenPaused() = Unit

    /** Leaving with the input closed: a typing status told stopped. */
    fun stopTyping(isInputClosed: Boolean) {
        // Only a TYPING status turns into STOPPED, and only when the input is closed.
        if (isInputClosed && typingStatus == TypingStatus.TYPING) onTypingStatusFromInput(TypingStatus.STOPPED)
    }

    /** Whether the list is scrolled up from its latest message (the scroll-down button shows); ChatFragment sets it. */
    internal var scrollDownVisible = false

    /**
     * When scrolled up, it scrolls to the bottom if there is no reply or cancels the reply if
     * there is one, and in both cases recording and playback stop. At the bottom with no reply, it
     * exits when asked and frees the recorder and player. At the bottom with a reply, it only
     * cancels the reply, so one back press drops a reply and a second one leaves.
     */
    fun onBackPressed(needExitFromScreen: Boolean) {
        Logger.info("-> onBack, needExitFromScreen: $needExitFromScreen")
        viewModelScope.launch {
            if (scrollDownVisible) {
                replyTo?.msgId ?: run {
                    scrollToBottom()


                }
                replyTo?.msgId?.let {

                    cancelReply()
                }
                stopAll()
            } else {
                replyTo?.msgId ?: run {
                    if (needExitFromScreen) {
                        sendAction(UiAction.ExitChat)
                    }
                    release()
                }
                replyTo?.msgId?.let {

                    cancelReply()

                }
            }
        }

    }

    /** The screen's recorder and player let go on the way out. */
    private fun release() = releaseResources()

    /** OnBackCoroutine's other way: the current chat id forgotten. */
    internal fun invalidateChatId() {
        // Forgets the current chat id; setCurrentChatId sets it again.
        currentChatId = null
    }

    // Appends the labelled send date below the given text.
    internal fun appendDate(text: CharSequence, timeMillis: Long): String {
        // With the text "Hi" the result has two lines: "Hi", then the label, a space and the
        // formatted send time.
        val label = resourceManager.getString(R.string.message_date_label)
        val date = dateUtils.format("d MMMM, HH:mm", timeMillis)
        return "$text\n$label $date"
    }

    /**
     * Any non-null text, empty included, means search mode; null ends it.
     */
    fun onSearchChanged(text: String?) {
        _searchModeEvents.value = Event(text != null)
    }

    fun showError(errorContent: String) {
        Logger.debug("-> args: errorContent: $errorContent")
        // trySend works from any thread; the note is dropped if 64 are already waiting.
        effects.trySend(ChatAction.StringAction(errorContent))
    }

    /**
     * The pager comes from createPager and is cached through setGifPager.
     */
    fun searchGifs(searchString: String, verified: Boolean) {
        setGifPager(createPager {
            gifRepository.searchGifs(searchString, verified, gifCategoriesKey)
        })
    }

    fun resetGifSearch() {
        // Goes back to trending GIFs through gifPager, with loading on IO.
        gifsFlow = gifPager { gifRepository.getTrendingGifs(gifCategoriesKey) }
    }

    fun onGifsOpened() {
        // Opening the panel shows recent GIFs first.
        gifsFlow = gifPager { gifRepository.getRecentGifs() }
    }

    /**
     * setValue, so call this on the main thread.
     */
    fun updateStickers(list: List<StickerDialogDisplayableItem>) {
        inputState.value = InputViewEvent.StickersLoaded(list)
    }

    fun onAddStickerPack(remoteId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // Marks the pack as the user's, by its remote id, on IO.
            stickerRepository.setPackIsMine(remoteId, true)
        }
    }

    /** The sticker picked in the input's panel goes to the conversation as a sticker message. */
    fun doAndSaveStickerMessageFromId(stickerId: String) {
        Logger.d("-> sticker %s", stickerId)
        viewModelScope.launch {
            // An unknown sticker id sends nothing.
            val sticker = stickerRepository.getSticker(stickerId) ?: return@launch
            // Goes through sendMessage, so an active reply is attached.
            sendMessage(Message.fromStickerEntity(sticker, chatRepository.getMyId(), chatId))
        }
    }

    fun onMediaSelected(pair: Pair<String, ArrayList<MediaItem>>) = onBottomMediaSelected(pair)

    /**
     * The first element is the comment for every item. An empty list sends nothing, and the list
     * is copied before the send coroutine reads it.
     */
    fun onBottomMediaSelected(pair: Pair<String, ArrayList<MediaItem>>) {
        Logger.d("-> args: selectedBottomMedia: $pair")
        val list = pair.second
        if (list.size > 0) {
            sendBottomMediaItems(ArrayList(list), pair.first)
        }
    }

    fun onCameraImage(path: String) {
        // The reply id goes with the image, but the reply is not cancelled here.
        viewModelScope.launch { chatRepository.sendImage(chatId, path, "", replyTo?.msgId) }
    }

    fun onFileSelected(path: String?) {
        // A null path shows the no-file-path error.
        path?.let { sendFile(it) } ?: showError(resourceManager.getString(R.string.error_no_file_path))
    }

    private fun sendFile(path: String) {
        // Sent to chatId with no comment, answering the current reply if there is one.
        viewModelScope.launch { chatRepository.sendFile(chatId, path, "", replyTo?.msgId) }
    }

    fun onAttachFileClick() {
        // "mounted" is the value of Environment.MEDIA_MOUNTED. Only then does the screen get its
        // event; otherwise an error shows.
        if (Environment.getExternalStorageState() == "mounted") {
            clearInputEvent.value = Event(Unit)
        } else {
            showError("External storage is unavailable")
        }
    }

    fun onDownloadFileBtnClicked(messageId: String?) {
        // A null id is only logged.
        messageId ?: run { Logger.debug("-> messageId is null here - do nothing"); return }

        viewModelScope.launch(Dispatchers.IO) {
            val entity = chatRepository.getFileByMessageId(messageId) ?: run {
                Logger.debug("-> file entity is null here for messageId $messageId - do nothing"); return@launch
            }

            // Downloads the file entity found by the message id.
            chatRepository.downloadFile(entity)
        }
    }

    fun pickFromStorage() {
        _chooseFileEvents.value = Event(Unit)
    }

    fun openCamera() {
        // The camera is told whether this is a one-to-one chat.
        navigation.trySend(UiAction.OpenCamera(chatId, !isGroupChat()))
    }

    /**
     * The repository decides image or video from the source. Images go through sendImage and
     * everything else through sendFile, addressed to getRecipientId rather than chatId. The reply
     * id is read now, and the reply is cancelled right after the send is launched.
     */
    fun onSourceSelected(source: String) {
        val isImage = coreMessageRepository.getMessageType(source) == MessageType.IMAGE
        val sendTo = getRecipientId()
        Logger.debug("-> args: source: $source image: $isImage sendTo: $sendTo")

        val messageType = if (isImage) {
            MessageType.IMAGE
        } else {
            MessageType.VIDEO
        }
        val messageId = replyTo?.msgId
        viewModelScope.launch(Dispatchers.IO) {
            if (messageType == MessageType.IMAGE) chatRepository.sendImage(sendTo, source, "", messageId)
            else chatRepository.sendFile(sendTo, source, "", messageId)
        }
        messageId?.let { if (it.isNotEmpty()) cancelReply() }
    }

    fun onFileClicked(id: String?, pos: Int) {
        // File and GIF taps both open the image viewer by message id; the position is not used.
        if (id != null) navigation.trySend(UiAction.OpenImage(id))
    }

    fun onGifClicked(id: String?, pos: Int) {
        if (id != null) navigation.trySend(UiAction.OpenImage(id))
    }

    /** The location screen picks the place to send to this conversation. */
    fun shareLocation() {
        navigation.trySend(UiAction.OpenLocation(chatId, null))
    }

    /** A location message opens the location screen on the place its msgInfo holds. */
    private suspend fun handleLocationItem(item: ChatLocationItem) {
        // Reads the stored message again rather than using the row's data.
        val msgInfo = chatRepository.getMessage(item.msgId)?.messageEntity?.msgInfo
        // A null or blank msgInfo names no place, so nothing opens.
        if (msgInfo.isNullOrBlank()) {
            Logger.w("-> Open location screen failed, msgInfo is empty or null")
            return
        }
        navigation.trySend(UiAction.OpenLocation(null, msgInfo))
    }

    /**
     * Cancelling the input drops the recording and deletes its file.
     */
    fun onInputCancelled() = finishRecording(sendFile = false)

    fun onStopRequested() {
        stopAll()
    }

    /** Everything under way stops: a recording is dropped and a playing voice message paused. */
    private fun stopAll() {
        // Only a live recorder is finished; the player is paused either way.
        if (recorder != null) finishRecording(sendFile = false)
        stopVoicePlayback()
    }

    /** Holding the record button records a voice message; letting it go sends it. */
    fun setRecording(recording: Boolean) {
        Logger.d("-> recording %s", recording)
        // Holding the button starts recording; releasing it finishes and sends.
        if (recording) startVoiceRecording() else finishRecording(sendFile = true)
    }

    fun startVoiceRecording() {

        // The folder depends on the recipient, the conversation type and the voice type; an
        // unloaded conversation counts as SINGLE_USER. The stored type is used as an index into
        // ConversationType.values().
        val workDir =
            coreMessageRepository.getMediaFolder(
                getRecipientId(),
                ConversationType.values()[conversation?.conversationEntity?.type ?: ConversationType.SINGLE_USER.ordinal],
                MessageType.VOICE
            )
        // When the folder cannot be made, nothing is recorded and recorder stays null.
        if (!workDir.exists()) {
            val mkResult = workDir.mkdirs()
            if (!mkResult) {
                Logger.error("-> failed to create folders for: $workDir")
                return
            }
        } else {
            Logger.debug("-> file exist for: $workDir")
        }



        // Named by the start time in milliseconds with the audio type as extension, e.g. "12345."
        // followed by FileType.AUDIO.type.
        voiceFile = File(workDir, "${System.currentTimeMillis()}.${FileType.AUDIO.type}")

        Logger.debug("-> file here: ${voiceFile!!.absolutePath}")

        var success = false
        // AAC in an MPEG-4 container, sampled at 16 kHz on one channel.
        val newRecorder = MediaRecorder().apply {
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            setAudioSamplingRate(16000)
            setAudioChannels(1)

            setOnErrorListener { recorder, what, extra ->
                onRecorderError(recorder, what, extra)
            }

            // Newer systems take the File itself; older ones take its absolute path.
            if (buildInfo.isOreoOrAbove()) {
                setOutputFile(voiceFile)
            } else {
                setOutputFile(voiceFile?.absolutePath)
            }
            setMaxDuration(MAX_VOICE_RECORD_DURATION.toInt()) // 60 seconds

            // prepare must succeed before start. A failed prepare is logged, a failed start is
            // only caught, and success stays false in both cases.
            try {
                prepare()
                try {
                    start()
                    success = true
                } catch (e: Exception) {
                    // a failed start is reported below
                }
            } catch (e: IOException) {
                Logger.exception(e, "Record voice prepare() failed: ${e.message}")
            }
        }

        // Stored even on failure, so stopVoiceRecording below can release it.
        recorder = newRecorder
        if (success) {
            startCountdownTimer()
        } else {
            Logger.warning("-> voice recording start failed")
            // A failed start releases the recorder, sets the input idle and cancels any timer.
            stopVoiceRecording()
            // Sets pendingId to 0 and seeks any player there.
            seekAudio(chatId, 0)
        }
    }

    /**
     * The timer is cancelled and the recorder released before the file is used, since stopping the
     * recorder finishes writing the file. Sending hands the file to doVoiceFileEntity; dropping it
     * deletes the file and clears voiceFile. A 100 ms vibration marks either outcome.
     */
    fun finishRecording(sendFile: Boolean) {
        Logger.debug("-> args: sendFile: $sendFile")
        countDownTimer?.cancel()

        vibrate(100)
        releaseRecorder()
        if (sendFile) {
            doVoiceFileEntity()
        } else {
            this.voiceFile?.delete()

            this.voiceFile = null
        }
    }

    /**
     * stop throws when the recorder has no valid data, e.g. when stopped right after start. That
     * is caught so that reset and release still run.
     */
    private fun releaseRecorder() {
        try {
            recorder?.apply {
                try {
                    stop()
                } catch (e: Exception) {
                    Logger.exception(e)
                }
                reset()
                release()
            }
        } catch (e: Exception) {
            Logger.exception(e)
        }
        // Cleared in every case, so the next recording builds a fresh recorder.
        recorder = null
    }

    /**
     * Recorder errors are only logged.
     */
    private fun onRecorderError(recorder: MediaRecorder?, what: Int, extra: Int) {
        Logger.debug("-> onError what = $what extra = $extra")
    }

    // Profile id, else group id, else conversation jid.
    private fun getRecipientId(): String {
        // A direct chat gives the profile id, a group gives its group id, anything else gives the
        // conversation's jid, and before the conversation loads the result is an empty string.
        val recipientId = conversation?.profileEntity?.idProfile
            ?: conversation?.groupEntity?.groupId
            ?: conversation?.conversationEntity?.convJid
            ?: ""
        Logger.info("-> send to: $recipientId")
        return recipientId
    }

    /* SEEK AUDIO METHOD */
    fun seekAudio(chatId: String?, position: Int) {
        // Seeks only for the current chat; other ids are ignored.
        if (chatId == this.chatId) {
            pendingId = position
            // seek the mediaplayer's current position
            mediaPlayer?.seekTo(position)
        }
    }

    fun resetCounters() {
        draftCount = 0
        lastPosition = 0
        loadMessages = 0
        lastItemCount = 0
    }

    fun startCountdownTimer() {
        // Runs for 60 000 ms and ticks each second. The remaining time is floored to seconds, and
        // a note shows when that is a positive multiple of 10: 40 200 ms gives 40 and a note, 39
        // 800 gives 39 and no note, and 0 never gives one.
        countDownTimer = object : CountDownTimer(MAX_VOICE_RECORD_DURATION, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val seconds = millisUntilFinished / 1000
                val shouldInform = (seconds % 10).toInt() == 0 && seconds > 0
                if (shouldInform) {
                    showDialog(ChatAction.StringAction("$seconds sec. left to the maximum record duration"))
                }
            }

            // When time runs out, the user is told, the input is reset and the field is cleared.
            override fun onFinish() {
                Logger.debug("-> ")
                showDialog(ChatAction.StringAction("Reached max voice record duration - send already recorded file"))
                inputState.value = InputViewEvent.Reset
                countDownTimer = null
            }

        }.start()
    }

    /**
     * The recorder is freed but voiceFile is kept.
     */
    fun stopVoiceRecording() {
        releaseRecorder()
        inputState.value = InputViewEvent.Idle
        countDownTimer?.cancel()
    }

    private fun showDialog(action: ChatAction) {
        // Uses trySend, so any thread may call it.
        effects.trySend(action)
    }

    /**
     * Goes by the player bar's visibility, not by the MediaPlayer itself.
     */
    fun isMediaPlaying(): Boolean = _miniPlayerState.value?.visible == true

    /**
     * The position is saved in pendingId for resumePlayer, and the bar switches to the play icon.
     */
    fun pausePlayer() {
        viewModelScope.launch {
            mediaPlayer?.pause()
            pendingId = mediaPlayer?.currentPosition
            isPaused = true
            _miniPlayerState.value = requireMiniPlayerState().copy(
                messageId = playingMessageId,
                iconRes = R.drawable.vois_msg_play,
                isPaused = true,
                inCall = inCall
            )
        }
    }

    fun resumePlayer() {
        viewModelScope.launch {
            // Without a saved position the player is left alone, but the bar still switches to the
            // pause icon.
            pendingId?.let { position ->
                mediaPlayer?.seekTo(position)
                mediaPlayer?.start()
                isPaused = false
            }
            _miniPlayerState.setValue(
                requireMiniPlayerState().copy(
                    messageId = playingMessageId,
                    iconRes = R.drawable.pause,
                    isPaused = false,
                )
            )
        }
    }

    /** The player bar's button: a playing message pauses, a paused one resumes. */
    fun onPlayPauseClicked() = if (mediaPlayer?.isPlaying == true) stopVoicePlayback() else togglePlayback()

    /**
     * True between pausePlayer and resumePlayer; updatePlaybackProgress stops polling while it is
     * set.
     */
    private var isPaused: Boolean = false
    /**
     * The message whose audio the player holds; openOrPlaySong compares it with a new file's
     * message to decide on a reset.
     */
    private var playingMessageId = ""
    /**
     * The last polled position in milliseconds.
     */
    private var playbackPosition = 0
    /**
     * True once prepareMediaPlayer has started the current file; refreshPlaybackState reads false
     * as not yet loaded.
     */
    private var playerPrepared: Boolean = false
    /**
     * The chosen file's size; prepareAudioPlayback refuses a size of 0.
     */
    private var audioSize: Long = 0L

    /**
     * The bar is visible only when there is metadata; the progress is narrowed from Long to Int.
     */
    private fun showAudioProgress(
        description: AudioMetadata?,
        from: Long,
        total: Int,
    ) {
        viewModelScope.launch {
            _miniPlayerState.value = requireMiniPlayerState().copy(
                visible = description != null, title = description?.name.orEmpty(), singer = description?.singer.orEmpty(),
                cover = description?.avatar, path = audioPath, progress = from.toInt(), duration = total
            )
        }
    }

    // Reads the player position after 333 ms unless playback is paused
    private fun updatePlaybackProgress() {
        // Each poll schedules the next one through refreshPlaybackState, so a playing file is
        // polled about three times a second until it stops or is paused.
        if (!isPaused && mediaPlayer != null) {
            viewModelScope.launch {
                delay(333)
                playbackPosition = mediaPlayer?.currentPosition ?: 0
                refreshPlaybackState()
            }
        }
    }

    /**
     * The focused file's playback: a file not yet in the player plays; one playing has its
     * position shown and is polled again; a paused or finished one is left as it is.
     */
    private fun refreshPlaybackState() {
        if (!playerPrepared) {
            togglePlayback()
        } else if (mediaPlayer?.isPlaying == true) {
            // The bar's progress and the voice progress event both take the polled position before
            // the next poll is scheduled.
            _miniPlayerState.value = requireMiniPlayerState().copy(progress = playbackPosition)
            updateSongProgress(playbackPosition)
            updatePlaybackProgress()
        }
    }

    /**
     * viewModelScope dispatches on Main.immediate, so on the main thread the reset below runs at
     * once, before the new file's fields are set. refreshPlaybackState then finds playerPrepared
     * false and mediaPlayer null, and a fresh player is created for the new file.
     */
    private fun openOrPlaySong(fileEntity: FileEntity, musicCurrentTimeStamp: Int) {
        Logger.verbose("-> openOrPlaySong ${fileEntity.fileId} ${fileEntity.fileLocalPath}")
        mediaPlayer?.let {
            val forcePlayerToReset = (it.isPlaying || playerPrepared)
                    && playingMessageId != fileEntity.msgId
            // another message is playing: stop and release its player first
            if (forcePlayerToReset) {
                // Setting the state's value is a LiveData setValue call and must run on the main
                // thread, which viewModelScope provides.
                viewModelScope.launch {
                    playerPrepared = false
                    it.stop()
                    _miniPlayerState.value = requireMiniPlayerState().copy(
                        messageId = playingMessageId,
                        isPaused = isPaused
                    )
                    itemType = 0
                    it.release()
                    mediaPlayer = null
                }
            }
        }
        // A null local path becomes an empty path, which playLocalSong then finds missing.
        audioPath = fileEntity.fileLocalPath ?: ""
        audioSize = fileEntity.fileSize
        playingMessageId = fileEntity.msgId
        fileEntity.tsCreation

        // The Int passed as musicCurrentTimeStamp is stored as itemType; sendFile passes an
        // ItemType ordinal here.
        itemType = musicCurrentTimeStamp
        refreshPlaybackState()
    }

    /**
     * A paused player resumes from pendingId and polling restarts; otherwise the file at audioPath
     * is loaded from the start.
     */
    fun togglePlayback() {
        // if mediaPlayer is instantiated and paused
        if (mediaPlayer != null && isPaused) {
            resumePlayer()
            updatePlaybackProgress()
        } else {
            playLocalSong()
        }
    }

    private fun playLocalSong() {
        val file = File(audioPath)

        // Only an existing, non-empty file gets played. An existing player is reset and reused,
        // and a new one is created only when none exists yet.
        if (file.exists() && file.length() > 0) {
            // reset returns a reused player to the idle state that setDataSource needs.
            if (mediaPlayer == null) mediaPlayer = MediaPlayer() else mediaPlayer?.reset()
            prepareAudioPlayback()
        } else {
            Logger.debug("-> Song Local file not exists: $audioPath")
            // showError sends to the screen's effects, so any thread may call it.
            showError(resourceManager.getString(R.string.audio_playback_error))
        }
    }

    private fun prepareAudioPlayback() {
        // Metadata and the data source are set on IO; prepareMediaPlayer switches back to the main
        // thread.
        viewModelScope.launch(Dispatchers.IO) {
            // A metadata failure becomes null, which leads to the playback error below.
            val metadata = try {
                prepareMetadataByItemType()
            } catch (e: Exception) {
                Logger.error("-> Prepare metadata failed")
                null
            }

            try {
                // If the data source fails, the error shows and the coroutine stops here.
                mediaPlayer?.setDataSource(audioPath)
            } catch (e: Exception) {
                Logger.error("-> Set dataSource  failed, currentSongLocalPath: ${audioPath}")
                showError(resourceManager.getString(R.string.audio_playback_error))
                return@launch
            }

            // Playback is prepared only with metadata and a nonzero song size.
            if (metadata != null && audioSize != 0L) {
                prepareMediaPlayer(metadata)
            } else {
                Logger.warn(
                    "-> Prepare audio playback failed, metadata: $metadata, " +
                            "currentSongSize: ${audioSize}"
                )
                showError(resourceManager.getString(R.string.audio_playback_error))
            }
        }
    }

    private suspend fun prepareMetadataByItemType(): AudioMetadata {
        // itemType is stored as an Int, so it is compared with the enum ordinal. Voice items read
        // the message's owner, and other audio reads audioPath.
        return if (itemType == ItemType.VOICE.ordinal)
            // Voice metadata carries only the owner name and the voice flag.
            AudioMetadata(getOwnerNameForAudioMetadata(), isVoice = true)
        else
            mediaSourceFactory.getAudioMetadata(audioPath)
    }

    /**
     * A file not yet stored locally does nothing.
     */
    private fun sendFile(fileEntity: FileEntity, itemType: Int) {
        Logger.debug("-> args: fileEntity: $fileEntity, itemType: $itemType")
        val localPath = fileEntity.fileLocalPath
        if (localPath == null) {
            Logger.info("-> file without local path: $fileEntity")
            return
        }

        // Audio goes to in-app playback, and every other type is opened through a URI built from
        // its type.
        if (fileEntity.fileType == FileType.AUDIO.type) {
            openOrPlaySong(fileEntity, itemType)
        } else {
            // The MIME type comes from the path, and the content URI is built from both before the
            // file opens outside the app.
            val extension = resourceManager.getMediaMime(localPath)
            val uri = resourceManager.getContentUri(localPath, extension)
            resourceManager.openFile(uri)
        }
    }

    private suspend fun getOwnerNameForAudioMetadata(): String {
        val ownerId = coreMessageRepository.getOwnerId(playingMessageId)
        // A stored owner id is returned as is. Otherwise the sender of the playing message is
        // compared with the current user's id.
        return if (ownerId != null) {
            ownerId
        } else {
            val sender = coreMessageRepository.getMessage(playingMessageId)?.messageEntity?.msgFrom
            if (chatRepository.getMyId() == sender) {
                "You"
            } else {
                "N/A"
            }
        }
    }

    /**
     * Only a playing player is paused, with its position kept for resuming.
     */
    fun stopVoicePlayback() {
        mediaPlayer?.let {
            if (it.isPlaying) {
                pausePlayer()
                updatePlaybackProgress()
            }
        }
    }

    fun closePlayer() {
        // A default state hides the bar; the player keeps its position.
        _miniPlayerState.value = MiniPlayerState()
    }

    /**
     * Same as pressing the profile: nothing happens while the toolbar is loading.
     */
    fun openProfile() = onProfilePressed()

    fun startAudioCall() = startCall(CallType.AUDIO)

    fun startVideoCall() = startCall(CallType.VIDEO)

    private fun startCall(type: CallType) {
        // The call id is empty; the call screen gets chatId as the profile id.
        navigation.trySend(UiAction.OpenCall("", chatId, type, isGroupChat()))
    }

    fun joinConference() {
        // Emits chatId so the screen joins that conversation's conference.
        _startCallEvents.value = Event(chatId)
    }

    fun blockUser() {
        // The block runs in a coroutine, while the dialog closes at once.
        viewModelScope.launch { chatRepository.blockProfile(chatId) }
        closeUnknownContactDialog()
    }

    fun closeUnknownContactDialog() {
        _unknownContactState.value = UnknownContactEvent.Show(false)
    }

    fun addToGroup(profiles: List<String>) = onAddToGroup(profiles)

    /*
     * Add to group scenario
     */
    fun onAddToGroup(selectedProfiles: List<String>) {
        Logger.debug("-> args: selectedProfiles: $selectedProfiles")
        // setInputEnabled forwards to setLoading, so this marks the toolbar as loading until
        // setLoading(false) below.
        setInputEnabled(true)


        viewModelScope.launch(Dispatchers.IO) {
            var error = false
            val groupId = getGroupId()
            // Members are inserted one by one, the count is updated by the number selected, and
            // the reloaded group goes to setGroupData. A missing group id or group only sets
            // error, which is then logged.
            groupId?.let {
                // first, save members data with group id (the engine is told of each as it is saved)
                selectedProfiles.forEach { profileId ->
                    chatRepository.insertGroupMember(
                        GroupMemberEntity(
                            idProfile = profileId,
                            idGroup = groupId
                        )
                    )
                }
                // second, update member count
                chatRepository.updateMemberCount(groupId, selectedProfiles.size)

                // last, get group entity and set group data
                val groupEntity = coreMessageRepository.getGroup(groupId)
                groupEntity?.let {
                    setGroupData(it)
                } ?: run { error = true }
            } ?: run { error = true }

            if (error) {
                Logger.error("-> failed to get group id from source LiveData")
            }

            // Posted, so the loading state clears even after an error.
            setLoading(false)

        }
    }

    fun hideAddToGroup() = closeAddToGroup()

    fun closeAddToGroup() {
        // copy(false) changes only the first property of the state.
        _addToGroupState.value = requireAddToGroupState().copy(false)
    }

    private fun requireAddToGroupState(): AddToGroupState = _addToGroupState.value ?: AddToGroupState()

    /**
     * Kept up to date by observeCallState; startCall, setGroupData and setOpponentData read it.
     */
    private var inCall: Boolean = false

    /**
     * Receives the dialog events LiveData so that call results can open dialogs on this screen.
     */
    internal val callHandler: CallActions = CallActionsImpl(_dialogEvents, resourceManager)

    /**
     * The file is looked up on IO and its action chosen on the main thread; a null id or a missing
     * file is only logged.
     */
    fun startActionFileByExtension(messageId: String?, position: Int) {
        messageId?.let {
            viewModelScope.launch(Dispatchers.IO) {
                val fileEntity: FileEntity? = chatRepository.getFileByMessageId(it)
                fileEntity?.let { entity ->
                    withContext(Dispatchers.Main) {
                        handleFileAction(entity, position)
                    }
                } ?: Logger.d("-> file entity is null here for messageId $it - do nothing")
            }
        } ?: Logger.d("-> messageId is null here - do nothing")
    }

    /**
     * While a call is running, the busy status goes to callHandler. Otherwise the call starts on
     * IO and its result goes to callHandler.
     */
    fun startCall(video: Boolean) {
        // A call is already running: no new one is started
        if (inCall) {
            showCallInProgress()
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            val result: CallInfo = callState.startCall(chatId, video, false)
            callHandler.handle(result)
        }
    }

    /**
     * position is a MuteOption position; failure and success are only logged.
     */
    fun onMuteChosen(position: Int, conversationId: String) {
        Logger.d("-> args: position: ${MuteOption.fromPosition(position)}")
        viewModelScope.launch(Dispatchers.IO) {
            runCatching {
                chatRepository.setMute(conversationId, position, System.currentTimeMillis())
            }.onFailure {
                onMuteFailed(conversationId)
            }.onSuccess {
                onMuteApplied(MuteOption.fromPosition(position), conversationId)
            }
        }
    }

    /**
     * Images and GIFs open the image viewer and videos open the video screen. Any other file goes
     * to sendFile with its item type ordinal, which plays audio in the app and opens everything
     * else outside it.
     */
    private fun handleFileAction(entity: FileEntity, position: Int) {
        when (entity.fileType) {
            FileType.IMAGE.type, FileType.GIF.type -> sendAction(UiAction.OpenImage(entity.msgId))
            FileType.VIDEO.type -> sendAction(UiAction.OpenVideo(entity.msgId))
            else -> sendFile(entity, DisplayableChatItem.itemTypeFromMessageType(entity.msgType).ordinal)
        }
    }

    /**
     * Reported as a BUSY call with no info.
     */
    private fun showCallInProgress() = callHandler.handle(CallInfo(null, CallStatus.BUSY))

    private fun onMuteFailed(conversationId: String) {
        Logger.w("-> mute failed for %s", conversationId)
    }

    private fun onMuteApplied(option: MuteOption, conversationId: String) {
        Logger.d("-> %s muted: %s", conversationId, option)
    }

    internal fun sendAction(action: UiAction) {
        // trySend on the buffered channel, from any thread.
        navigation.trySend(action)
    }

    private fun setLoading(loading: Boolean) {
        // Uses postValue, so any thread may call it; it copies the current state, or a default one
        // when there is none.
        uiState.postValue((uiState.value ?: ToolbarData()).copy(isLoading = loading))
    }

    /**
     * A stored file is shared from where it is. Otherwise the toolbar shows loading during the
     * download and the entity's path is checked again, giving null when it still names no file.
     */
    private suspend fun getShareOutLocalFilePath(file: FileEntity): String? {
        val hasFile = file.fileLocalPath.isExistingFile()
        if (hasFile) {
            return file.fileLocalPath
        } else {
            setLoading(true)
            chatRepository.downloadFile(file)
            setLoading(false)
            return if (file.fileLocalPath.isExistingFile()) file.fileLocalPath else null
        }
    }

    /**
     * This replaces the flow reference only, so existing collectors keep the old pager until they
     * collect gifsFlow again.
     */
    private fun <T : Any> setGifPager(pager: Pager<T, GifEntity>) {
        // Unlike gifPager, this runs page loading on Default.
        gifsFlow = pager.flow.cachedIn(viewModelScope).flowOn(Dispatchers.Default)
    }

    /**
     * The recipient screen opens in forward mode for this message; a null id does nothing.
     */
    private fun forwardMessage(msgId: String?) {
        Logger.d("-> args: " + "msgId: " + msgId)
        if (msgId != null) {
            sendAction(UiAction.OpenPickRecipient(PickRecipientMode.Forward(msgId)))
        }
    }

    private val errorEvents = MutableLiveData<Event<String>>()

    /**
     * All of this chat's messages are marked seen, on IO.
     */
    fun setAllSeen() {
        viewModelScope.launch(Dispatchers.IO) {
            coreMessageRepository.markAllMessagesSeen(chatId)
        }

    }

    fun getErrorEvents(): MutableLiveData<Event<String>> {
        return errorEvents
    }

    fun onPathReceived(path: String?) {
        // A null path is only logged.
        path?.let { makeMessageFromFilePath(it) } ?: run { Logger.debug("-> null path here") }
    }

    fun getGifs(): Flow<PagingData<GifEntity>> {
        return gifsFlow
    }

    private val chatState = MutableLiveData<ChatState>()

    fun getViewState(): LiveData<ChatState> {
        return chatState
    }

    /*
     * Media scenario
     */
    fun getMediaItems(): List<MediaData> {
        // read media only if external storage is mounted
        val mounted = Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
        // Unmounted storage gives an empty list.
        Logger.debug("-> external mounted: $mounted")
        return if (mounted) {
            loadMediaData()
        } else {
            arrayListOf()
        }
    }

    /**
     * Set once by getGroupMembers, and read by the reply preview of universal messages.
     */
    private lateinit var groupMembers: Flow<List<ShortProfile>>

    fun getGroupMembers(convId: String): Flow<List<ShortProfile>> {
        // The first convId wins; later calls get the same flow.
        if (!::groupMembers.isInitialized) {
            val profiles = getGroupProfiles(convId).filterNotNull()
            groupMembers = GroupMembersFlow(
                profiles,
                this
            )
        }
        return groupMembers
    }

    /**
     * Images, then videos, both from offset 0.
     */
    private fun loadMediaData(): List<MediaData> = resourceManager.getMedia(true, 0) + resourceManager.getMedia(false, 0)

    private fun vibrate(milliseconds: Long) {
        // Oreo and above use a one-shot effect at the default amplitude; older systems use the
        // plain duration call.
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        if (buildInfo.isOreoOrAbove()) {
            vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            vibrator.vibrate(milliseconds)
        }
    }

    private val booleanEvents = MutableLiveData<Event<Boolean>>()

    // id of the message the menu was last opened for
    private var lastMessageId: String
        get() = _lastMessageId ?: ""
        set(value) {
            _lastMessageId = value
        }

    /**
     * Backing field, null until the first menu opens; the getter reads null as an empty string,
     * which removeMessage treats as no target.
     */
    private var _lastMessageId: String? = null

    // id of the last message item in the submitted list
    private var lastListMessageId: String = ""

    fun submitChatItems(list: List<DisplayableChatItem>) {
        // Runs on IO, so lastListMessageId changes after this returns. An empty list, or one without
        // message items, leaves it as it was. A last message item with a null msgId sets it to
        // empty.
        viewModelScope.launch(Dispatchers.IO) {
            //get last message item from list and save its messageId in lastListMessageId variable
            list.forEach { item ->
                if (item is DisplayableMessageChatItem) lastListMessageId = item.msgId ?: ""
            }
        }
    }

    /**
     * Posts, so callers on IO may use it; ScrollState(0, ...) aims at position 0.
     */
    fun scrollToBottom(isSmoothScroll: Boolean) {
        Logger.i("-> scrollToBottom, isSmoothScroll = $isSmoothScroll")
        _scrollEvents.postValue(Event(ScrollState(0, isSmoothScroll)))
    }

    fun getLoadingEvents(): MutableLiveData<Event<Boolean>> {
        return booleanEvents
    }

    fun doMediaGalleryForInput() {
        Logger.d("-> ")
        viewModelScope.launch(Dispatchers.IO) {
            // Newest first by date added, each item mapped through MediaDataToItem.
            val data = getMediaItems().asSequence()
                .sortedByDescending { it.added }
                .map(MediaDataToItem)
                .toList()
            inputState.postValue(InputViewEvent.MediaGalleryLoaded(data))
        }
    }

    fun loadGifs() {
        // Trending GIFs through createPager, with loading on Default.
        setGifPager(createPager { gifRepository.getTrendingGifs(gifCategoriesKey) })
    }

    fun doMyStickersForInput() {
        viewModelScope.launch(Dispatchers.IO) {
            val myStickers = coreMessageRepository.getMyStickers()
            // With no stickers, the packs are synced and the list read again, and the result is
            // posted even if it is still empty.
            if (myStickers.isEmpty()) {
                myStickersLoader()
            } else {
                inputState.postValue(InputViewEvent.StickersLoaded(myStickers))
            }
        }
    }

    private suspend fun myStickersLoader() {
        stickerRepository.syncStickerPacks()
        inputState.postValue(InputViewEvent.StickersLoaded(coreMessageRepository.getMyStickers()))
    }

    fun makeMessageFromFilePath(path: String?) {
        // A null or empty path shows the retry error.
        if (path == null || path.isEmpty()) {
            Logger.w("-> receive null path for file")
            showError()
        } else {
            viewModelScope.launch(Dispatchers.IO) {
                coreMessageRepository.makeMessageFromFilePath(path, chatId)
            }
        }
    }

    /**
     * The retry string is used as the error text.
     */
    private fun showError() = showError(resourceManager.getString(R.string.dlg_retry))

    /**
     * Posts the hidden preview, so unlike cancelReply it works from IO; lastMessageId is kept.
     */
    private fun clearReplyFromModel() {
        replyTo = null
        _replyPreview.postValue(ReplyPreview())
    }

    fun sendContacts(userId: String, isGroup: Boolean) {
        Logger.i("-> sendContacts, userSearchItemId: $userId")
        viewModelScope.launch {
            // A failed result shows the retry error; the recipient comes from getRecipientId.
            val res = coreMessageRepository.sendContact(userId, isGroup, getRecipientId())
            if (res.isFailure) showError()
        }
    }

    /**
     * A valid file is saved as a voice message on IO, answering the current reply if there is one
     * and clearing it afterwards. An invalid file, or no file at all, shows the voice message
     * error; job stays null unless the save was launched.
     */
    fun doVoiceFileEntity() {
        Logger.d("-> ")
        var job: Job? = null
        voiceFile?.let { file ->
            if (isValidVoiceFile(file)) {
                Logger.d("-> args: file size: ${file.length()}")
                job = viewModelScope.launch(Dispatchers.IO) {
                    val replyId = replyTo?.msgId
                    val message = Message.fromVoiceFileUri(
                        file.name,
                        file,
                        chatRepository.getMyId(),
                        chatId,
                        replyId
                    )
                    coreMessageRepository.saveMessage(message)
                    // The reply is cleared only when one was attached.
                    if (!replyId.isNullOrEmpty()) clearReplyFromModel()
                }
            } else {
                val exists = file.exists()
                val notEmpty = file.length() > 0
                Logger.w("-> not ok file: ${file.absolutePath} exists: $exists notEmpty: $notEmpty")
                showError(resourceManager.getString(R.string.error_voice_message))
                return
            }
        }
        if (job == null) {
            showError(resourceManager.getString(R.string.error_voice_message))
            Logger.e("-> voice recording file is null here")
        }
    }

    private var pendingCount = 0
    /**
     * The ItemType ordinal of the loaded audio, compared with VOICE.ordinal to pick its metadata.
     */
    private var itemType: Int = 0

    @Volatile
    private var firstInitCompleted: Boolean = false
    // Attachments / compose state
    private var audioPath: String = ""
    private var recordPath: String? = null

    private suspend fun prepareMediaPlayer(
        metadata: AudioMetadata,
        startPosition: Long = 0L
    ) {
        // Without a player this does nothing. Preparing, seeking and starting run on the main thread, with
        // the position narrowed to Int milliseconds.
        val mp = mediaPlayer ?: return
        withContext(Dispatchers.Main) {
            // prepare blocks until the player is ready; seekTo and start follow on the same
            // thread.
            mp.prepare()
            mp.seekTo(startPosition.toInt())
            mp.start()
            // The player holds the focused file now: the player bar shows it and its progress is
            // polled.
            playerPrepared = true
            isPaused = false
            // The bar shows the pause icon while the file plays.
            _miniPlayerState.value = requireMiniPlayerState().copy(iconRes = R.drawable.pause)
            showAudioProgress(metadata, startPosition, mp.duration)
            updatePlaybackProgress()
        }
    }

    /**
     * Every emission is stored, null included. A profile gives a direct-chat toolbar and a group
     * gives a group toolbar; a conversation with neither is only logged.
     */
    private fun onConversationLoaded(conversation: Conversation?) {
        this.conversation = conversation
        if (conversation == null) return
        Logger.debug("-> firstInitCompleted: $firstInitCompleted conversation: $conversation")
        val profileEntity = conversation.profileEntity
        if (profileEntity != null) {
            // Direct chat
            initProfile(profileEntity, conversation.conversationEntity.draftMessage)
            // openChatScreen picks the group screen over the profile screen by the group entity.
        } else {
            // Group chat
            conversation.groupEntity?.let { groupEntity ->
                initGroup(groupEntity, conversation.conversationEntity.draftMessage)
            } ?: Logger.error("-> received null user/group for id: $chatId")
        }
    }

    private fun initProfile(profileEntity: ProfileEntity, draftMessage: String?) {
        // Replaces the whole toolbar state, which also ends the loading placeholder.
        uiState.value = ToolbarData(name = profileEntity.fullName(), avatar = profileEntity.avatarPath, draft = draftMessage)
    }

    private fun initGroup(groupEntity: GroupEntity, draftMessage: String?) {
        // An untitled group shows an empty name.
        uiState.value = ToolbarData(name = groupEntity.title.orEmpty(), draft = draftMessage)
    }

    /**
     * Both kinds of conversation open the same chat info screen with chatId.
     */
    private fun openChatScreen() {
        when {
            // The group check comes first; a group conversation has no profile.
            isGroupChat() -> {
                sendAction(
                    UiAction.OpenChatInfo(
                        chatId
                    )
                )
            }

            conversation?.profileEntity != null -> {
                sendAction(
                    UiAction.OpenChatInfo(
                        chatId
                    )
                )
            }

            else -> Logger.error("-> conversation/profile null here")
        }
    }

    /**
     * Without a name, the toolbar shows the unknown-error string.
     */
    private fun updateUi(name: String = resourceManager.getString(R.string.ERROR_UNKNOWN)) {
        uiState.value = requireUiState().copy(
            name = name
        )
    }

    private fun resendMessage(messageId: String?) {
        // The message is set back to waiting and not delivered, preparing status first, on IO.
        messageId?.let {
            viewModelScope.launch(Dispatchers.IO) {
                coreMessageRepository.updateStatusPreparing(it, StatusPreparing.WAITING)
                coreMessageRepository.updateStatusDelivery(it, StatusDelivery.NOT_DELIVERED)
            }
        }
    }

    private var currentChatId: String? = null
    private var groupCallInfoFlow: Flow<GroupCallInfo>? = null

    private val draftTextFlow = lazy { "" }
    private val trackedIds = HashSet<String>()

    /**
     * Formats the time of its first read, not the time of creation.
     */
    private val dateFormatter =
        lazy { formatDateTimeNoSecs(System.currentTimeMillis()) }

    /**
     * A medium date with a short time, in the default locale.
     */
    private fun formatDateTimeNoSecs(time: Long): String =
        DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(Date(time))

    /**
     * The argument is a message id. The copy happens after a lookup on IO, while the confirmation
     * is sent at once without waiting for it.
     */
    private fun copyTextToBuffer(text: String?) {
        text ?: return

        viewModelScope.launch(Dispatchers.IO) {
            val message =
                coreMessageRepository.getMessage(text) ?: return@launch

            // The clipboard is set from the main thread.
            withContext(Dispatchers.Main) {
                CopyTextCoroutine(message)
            }
        }

        showDialog(ChatAction.PositionAction(R.string.chat_copied))
    }

    /**
     * The plain text is labelled "Message" and is taken from the message entity's text.
     */
    private fun CopyTextCoroutine(message: Message) {
        context.getSystemService(ClipboardManager::class.java)
            .setPrimaryClip(ClipData.newPlainText("Message", message.messageEntity.messageText))
    }

    /**
     * Incoming messages can only be deleted for the user.
     */
    private fun showDeleteDialog() {
        val mode = PopupMenuGravity.CENTERED
        val actionItems = arrayListOf(
            PopupMenuItem(
                PopupMenuItemType.DELETE_ONLY_MY,
                resourceManager.getString(R.string.delete_message)
            )
        )
        val options = PopupMenuData(items = actionItems, gravity = mode)
        viewModelScope.launch { popups.send(options) }

    }

    private fun showDeleteOutgoingMessageDialog() {
        viewModelScope.launch {
            val mode = PopupMenuGravity.CENTERED
            val actionItems = arrayListOf(
                PopupMenuItem(
                    PopupMenuItemType.DELETE_FOR_ALL,
                    resourceManager.getString(R.string.popup_delete_for_all)
                ),
                PopupMenuItem(
                    PopupMenuItemType.DELETE_ONLY_MY,
                    resourceManager.getString(R.string.popup_delete_only_my)
                )
            )
            val options = PopupMenuData(items = actionItems, gravity = mode)
            // Launched so the caller never waits on the popup channel.
            popups.send(options)
        }
    }

    /** A message shared out: its text, file or place to the share sheet. */
    fun onMessageItemAction(item: DisplayableMessageChatItem) {
        viewModelScope.launch(Dispatchers.IO) {
            // The item's id and ItemType ordinal are passed on from IO.
            handleMessageItem(item.msgId, item.itemType.ordinal)
        }
    }

    private fun handleMessageItem(msgId: String?, type: Int?) {
        // A missing id or type is only logged.
        if (msgId.isNullOrEmpty() || type == null) {
            Logger.warn("-> messageId: $msgId, itemType: $type")
            return
        }
        val itemType = ItemType.fromOrdinal(type)
        viewModelScope.launch {
            // ShareMediaCoroutine receives the type, this view model and the id.
            ShareMediaCoroutine(itemType, this@ChatFragmentViewModel, msgId)()
        }
    }

    private fun removeMessage(forEveryone: Boolean) {
        // Acts on the message from the last opened menu; an empty id is only logged.
        if (lastMessageId.isEmpty()) {
            Logger.error("-> Delete message id null or empty id:$lastMessageId")
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            chatRepository
                .deleteMessage(lastMessageId, forEveryone)
        }
    }

    private fun getLazyChatTitle(): String = lazyChatTitle.value

    private fun updateSongProgress(position: Int) {
        // The position is in milliseconds and is shown as minutes and seconds.
        val timeText = dateUtils.format("mm:ss", position.toLong())
        val state = SongProgressState(
            progress = position,
            timeText = timeText,
            chatId = chatId
        )
        // The event carries the progress, its text and the file path.
        _voicePlayerEvents.value = Event(VoicePlayerState(state.progress, state.timeText, audioPath))
    }

    private fun logMessage(message: Message) {
        Logger.info("-> args: message: $message")
    }

    /**
     * This throws NullPointerException if the state was set to null.
     */
    private fun requireMiniPlayerState() =
        _miniPlayerState.value!!

    /**
     * This throws if the reply preview holds no value.
     */
    private fun requireReplyState() = _replyPreview.value!!

    private fun setMenuVisible(visible: Boolean) {
        // The change is a copy function applied to the input's state.
        inputState.postValue(InputViewEvent.UpdateState { copy(isMenuVisible = visible) })
    }

    fun hideInputPanel() {
        setInputPanelVisible(false)
    }

    private fun setInputPanelVisible(visible: Boolean) {
        inputState.postValue(InputViewEvent.UpdateState { copy(isInputVisible = visible) })
    }

    private fun resetInputState() {
        inputState.postValue(InputViewEvent.Reset)
    }

    private val lazyChatTitle: Lazy<String> = unsafeLazy {
        // Read once, on first use.
        resourceManager.getString(R.string.default_group_title)
    }

    init {
        // Initializers and init blocks run in order, so every property above is set when the call
        // state collector starts.
        observeCallState()
    }

    // Created after observeCallState() has run
    private val pendingIds = HashSet<String>()

    /**
     * The toolbar shows the group's title or the default title, a plural member count as the
     * subtitle, and an active conference when callId is not empty. Each update switches to the
     * main thread for setValue.
     */
    private suspend fun collectGroupFlow(room: String, callId: String) {
        chatRepository.getGroupFlow(room).filterNotNull().onEach {
            val name = it.groupEntity.title ?: lazyChatTitle.value
            val status = resourceManager.getQuantityString(
                R.plurals.group_members_count,
                it.memberEntities.size
            )
            withContext(Dispatchers.Main) {
                updateUi(name, status, callId)
            }
        }.collect()
    }

    private fun observeCallState() {
        viewModelScope.launch {
            // Only outgoing, incoming, in-call and ringing count as a running call; any other
            // status clears inCall.
            callState.observeCall().collect { call ->
                inCall = CallStatus.fromOrdinal(call.callEntity.status) in setOf(CallStatus.OUTGOING, CallStatus.INCOMING, CallStatus.IN_CALL, CallStatus.RINGING)
            }
        }
    }

    private fun updateUi(name: String, status: String, callId: String) {
        // Keeps the other toolbar fields and replaces the name, subtitle and conference flag.
        uiState.value = (uiState.value ?: ToolbarData()).copy(name = name, subtitle = status, isConferenceActive = callId.isNotEmpty())
    }

    /**
     * Each unseen message gets its seen status sent to its sender, one at a time, on IO.
     */
    fun onMessagesSeen() {
        viewModelScope.launch(Dispatchers.IO) {
            val messages = coreMessageRepository.getUnseenMessages(chatId)
            Logger.d("-> sendMessageSeenStatus: ${messages.size}")
            for (message: MessageEntity in messages) {
                coreMessageRepository.sendMessageSeenStatus(message.msgFrom, message.msgId, message.chatWith)
            }
        }
    }

    /**
     * Null for a group or an unloaded conversation.
     */
    private val profileId: String?
        get() = conversation?.profileEntity?.idProfile

    /**
     * An unknown profile, or a chat with no profile, sets the toolbar name to the unknown-error
     * string instead of adding a contact.
     */
    fun addToContacts() {
        viewModelScope.launch(Dispatchers.IO) {
            profileId?.let { id ->
                val profile: Profile? = contactRepo.getProfileById(id)
                if (profile == null) {
                    withContext(Dispatchers.Main) { updateUi() }
                    return@launch
                }
                contactRepo.addToContacts(id)
            } ?: withContext(Dispatchers.Main) { updateUi() }
        }
    }

    /**
     * The profile is blocked on IO and the unknown contact dialog is then hidden; without a
     * profile, the toolbar shows the unknown-error name.
     */
    fun blockContact() {
        viewModelScope.launch(Dispatchers.IO) {
            profileId?.let { id ->
                contactRepo.setBlockedState(id, ProfileBlockedState.BLOCKED)
                updateBlockedState(true)
            } ?: withContext(Dispatchers.Main) { updateUi() }
        }
    }

    private fun updateBlockedState(blocked: Boolean) {
        // Only blocking hides the dialog; false changes nothing.
        if (blocked) _unknownContactState.postValue(UnknownContactEvent.Show(false))
    }

    /**
     * Callers rely on uiState already holding a value; if it is empty, this throws.
     */
    private fun requireUiState(): UiStateValue =
        uiState.value!!

    /** A media message opens full screen; without its file, its menu shows instead. */
    private fun doFullScreenMedia(item: DisplayableMessageChatItem, view: View) {
        Logger.debug("-> args: item: $item")
        // With an id and a file, the media opens full screen with the row's text and the file's
        // time and chat; otherwise the menu shows.
        item.msgId?.let { messageId ->
            viewModelScope.launch(Dispatchers.IO) {
                chatRepository.getFileByMessageId(messageId)?.let { file ->
                    openFullScreenMedia(item.messageText ?: "", file.tsCreation, file.chatWith, item.isIncoming, file)
                } ?: run {
                    Logger.warn("-> file is NULL here for item: $item\nshow menu as fallback state")
                    // doMenu may run here on IO, since it sends the popup from its own coroutine.
                    doMenu(item, view, "-> no file in item: $item\nshow menu as fallback state")
                }
            }
        } ?: run {
            Logger.warn("-> messageId here is NULL for item: $item\nshow menu as fallback state")
            doMenu(item, view, "-> no messageId in item: $item\nshow menu as fallback state")
        }
    }

    private fun openFullScreenMedia(text: CharSequence, time: Long, chatWith: String, isIncoming: Boolean, file: FileEntity) {
        viewModelScope.launch(Dispatchers.IO) {
            // ShowFullScreenImageCoroutine receives this view model and the file details.
            ShowFullScreenImageCoroutine(
                isMe = isIncoming, model = this@ChatFragmentViewModel, profileId = chatWith,
                fileEntity = file, sequence = text, timestamp = time
            )()
        }
    }

    private fun openLocation(item: ChatLocationItem) {
        viewModelScope.launch(Dispatchers.IO) {
            // LocationScreenOpener receives the row and this view model.
            LocationScreenOpener(item, this@ChatFragmentViewModel).run()
        }
    }

    /**
     * The reply id is read for each item, and the reply is cancelled after the first send that
     * carries one. With three items and an active reply, the first answers it and the other two go
     * out plain.
     */
    internal suspend fun makeMessageFromBottomMediaItem(item: MediaItem, comment: String) {
        val isImage = item.isImage
        Logger.debug("-> args: item: $item is image: $isImage comment: $comment")
        val replyMessageId = replyTo?.msgId
        if (isImage) {
            chatRepository.sendImage(chatId, item.path, comment, replyMessageId)
        } else {
            chatRepository.sendFile(chatId, item.path, comment, replyMessageId)
        }
        if (!replyMessageId.isNullOrEmpty()) {
            // cancelReply uses setValue, so the call is switched to the main thread.
            withContext(Dispatchers.Main) { cancelReply() }
        }
    }

    // Downloads the file only when it has neither a local nor a remote path, or when its remote path is not an http link.
    private suspend fun fetchFileIfNeeded(entity: FileEntity) {
        // A local path with a null remote path goes to the else branch, since the safe call then
        // gives null rather than false.
        if ((entity.fileLocalPath.isNullOrEmpty() && entity.fileRemotePath.isNullOrEmpty()) ||
            entity.fileRemotePath?.startsWith("http") == false
        ) {
            chatRepository.downloadFile(entity)
        } else {
            Logger.debug("-> here not fetching file: $entity")
        }
    }

    /**
     * Each view becomes a row through the repository.
     */
    internal suspend fun mapPagingData(pagingData: PagingData<MessageView>): PagingData<DisplayableChatItem> =
        pagingData.map { chatRepository.toDisplayableItem(it) }

    /**
     * A null id or an unknown message does nothing; otherwise the input gets the message to edit.
     */
    private fun editMessage(messageId: String?) {
        if (messageId == null) return
        viewModelScope.launch(Dispatchers.IO) {
            chatRepository.getMessage(messageId)?.let { message ->
                inputState.postValue(InputViewEvent.SetEditMessage(message))
            }
        }
    }

    /**
     * The copy is addressed to this chat from the user and points at the source. It takes over the
     * source's GIF, with the GIF's msgId set to the new message's id.
     */
    private suspend fun sendAsReply(rawMessage: Message, sourceMessage: Message) {
        Logger.debug("-> args: rawMessage: $rawMessage, sourceMessage: $sourceMessage")
        rawMessage.messageEntity.apply {
            msgTo = chatId
            chatWith = chatId
            msgFrom = chatRepository.getMyId()
            msgIdToReply = sourceMessage.messageEntity.msgId
        }
        rawMessage.gifEntity = sourceMessage.gifEntity?.apply {
            msgId = rawMessage.messageEntity.msgId
        }
        Logger.debug("-> updated message: \n$rawMessage")
        chatRepository.sendMessage(rawMessage)
    }

    private fun sendBottomMediaItems(items: ArrayList<MediaItem>, comment: String) {
        // Items are sent one after another in a single coroutine.
        viewModelScope.launch(Dispatchers.IO) {
            items.forEach { makeMessageFromBottomMediaItem(it, comment) }
        }
    }

    private suspend fun sendWithoutReply(message: Message) {
        Logger.debug("-> here we got NO reply data and send message without modification:\n$message")
        // Launched into its own coroutine, so the caller does not wait for the send.
        viewModelScope.launch(Dispatchers.IO) {
            chatRepository.sendMessage(message)
        }
    }

    private fun sendViewEffect(action: ChatAction) {
        // Unlike trySend, send suspends until the buffer has room.
        viewModelScope.launch {
            effects.send(action)
        }
    }

    /** The mute dialog opens on the conversation's current mute. */
    private fun onActionMute() {
        // The current mute is read and posted together with the chat id, on IO.
        viewModelScope.launch(Dispatchers.IO) {
            val muteOption = getMuteOption(getCurrentChatId())
            _muteDialogEvents.postValue(Event(muteOption to getCurrentChatId()))
        }
    }

    private suspend fun getMuteOption(conversationId: String): MuteOption = chatRepository.getMute(conversationId)

    private fun getCurrentChatId(): String = chatId

    private suspend fun setMuteOption(option: MuteOption, targetId: String) {
        Logger.debug("-> args: position: $option")
        chatRepository.setMute(targetId, option, System.currentTimeMillis())
    }

    /**
     * Each part starts where the previous call stopped and moves its offset on. If the first call
     * finds 10 images, the next image query starts at 10; resetCounters starts over.
     */
    private fun getMediaData(): List<MediaData> {
        val fullImage = resourceManager.getMedia(true, draftCount)
        draftCount += fullImage.size

        val documentImage = resourceManager.getDocuments(true, lastPosition)
        lastPosition += documentImage.size

        val fullVideo = resourceManager.getMedia(false, loadMessages)
        loadMessages += fullVideo.size

        val documentVideo = resourceManager.getDocuments(false, lastItemCount)
        lastItemCount += documentVideo.size
        val list = mutableListOf<MediaData>()
        list.addAll(fullImage)
        list.addAll(documentImage)
        list.addAll(fullVideo)
        list.addAll(documentVideo)

        return list
    }

    val contactsAction: MutableLiveData<ContactsAction> = MutableLiveData()

    private suspend fun getMuteFromDB(conversationId: String): MuteOption? =
        withContext(viewModelScope.coroutineContext + Dispatchers.IO) {
            coreMessageRepository.getMute(conversationId)
        }

    private fun sendFileMessage(
        text: CharSequence,
        timestamp: Long,
        recipientId: String,
        isGroup: Boolean,
        file: FileEntity
    ) {
        // Sent to recipientId with the text as comment and no reply id.
        viewModelScope.launch(Dispatchers.IO) {
            chatRepository.sendFile(recipientId, file.fileLocalPath.orEmpty(), text.toString(), null)
        }
    }

    private fun setContactsAction(value: Boolean) {
        // true opens the contacts picker state; false closes it.
        contactsAction.postValue(ContactsAction.ContactRequestState(value))
    }

    /**
     * The candidates are the user's contacts minus current members and minus the user: contacts A,
     * B, C with members B and the user give A, C. The list is posted in an AddToGroupState with
     * true. Both setInputEnabled calls run before the launched work.
     */
    private fun addUserToGroup() {
        Logger.debug("-> add user here we must")
        setInputEnabled(true)

        viewModelScope.launch(Dispatchers.IO) {
            val contactsList = contactRepo.getProfiles(true, true)
                .toMutableList()
            val groupId = getGroupId()
            if (groupId != null) {
                val group = chatRepository.getGroupFlow(groupId).first()
                if (group != null) {
                    Logger.debug("-> in list size: ${contactsList.size}")
                    val ownerId = chatRepository.getMyId()
                    // Drop contacts that are already members of the group
                    for (member in group.memberEntities) {
                        // Each pass removes at most one match and breaks at once, so the shifted
                        // indices are never read.
                        for (i in 0 until contactsList.size) {
                            val memberId = member.idProfile
                            val contactId = contactsList[i].idProfile
                            Logger.debug("-> ID's group: $memberId list: $contactId groupMember: $member")
                            if (memberId == contactId) {
                                contactsList.removeAt(i)
                                break
                            }
                        }
                    }
                    // Drop the owner as well
                    for (i in 0 until contactsList.size) {
                        if (ownerId == contactsList[i].idProfile) {
                            contactsList.removeAt(i)
                            break
                        }
                    }
                    Logger.debug("-> out list size: ${contactsList.size}")
                    _addToGroupState.postValue(AddToGroupState(true, contactsList))
                } else {
                    Logger.debug("-> failed load group with ID: $groupId")
                }
            } else {
                Logger.error("-> failed to get group id from source livedata")
            }
        }
        setInputEnabled(false)
    }

    private fun logMuteError(conversationId: String) {
        Logger.debug("-> Mute conversation error,convId: $conversationId")
    }

    /**
     * Null outside a group or before loading.
     */
    private fun getGroupId(): String? = conversation?.groupEntity?.groupId

    /**
     * enabled is passed straight to setLoading, so true means loading.
     */
    fun setInputEnabled(enabled: Boolean) = setLoading(enabled)

    fun openContacts() = setContactsAction(true)

    fun cancelContactSelection() = setContactsAction(false)

    /** The contact picked from the people list goes to the conversation as a contact message. */
    fun onContactSelected(id: String, isAppUser: Boolean) {
        Logger.debug("-> contact: $id app user: $isAppUser")
        // The picker is closed before the contact is sent, and a group chat sends it as a group
        // contact.
        setContactsAction(false)
        sendContacts(id, isGroupChat())
    }

    private var callConversationId: String? = null
    private var callRoomId: String? = null
    private var mediaPlaying = false

    private fun getFileIdAndDownloadFile(fileEntity: FileEntity) {
        viewModelScope.launch(Dispatchers.IO) {
            // The file id is requested from the file server by the bucket/message path; an empty
            // body downloads nothing.
            val response = coreMessageRepository.requestFileId(
                chatRepository.getFileServerUrl(), buildFilePath(fileEntity.bucketId, fileEntity.msgId), true
            )
            if (!response.body.isNullOrEmpty()) {
                chatRepository.downloadFile(response.body!!, fileEntity.msgId)
            }
        }
    }

    /** The key the file server keeps a message's file under: its bucket, then the message's id. */
    private fun buildFilePath(bucketId: String, msgId: String): String = "$bucketId/$msgId"

    private fun setGroupData(
        group: GroupEntity,
        topic: String? = null,
    ) {
        Logger.debug("-> args: group: $group")
        viewModelScope.launch(Dispatchers.IO) {
            // Nothing changes while a call runs. Otherwise the group id becomes the call room and
            // call conversation, and deleting for everyone is allowed.
            if (!inCall) {
                val groupId = group.groupId
                callRoomId = groupId
                callConversationId = groupId
                canDeleteForAll = true
                getOpponentRepository(groupId, topic)
            }
        }
    }

    /** Where the conversation's people are looked up (the group's and its topic's alike). */
    internal fun getOpponentRepository(groupId: String? = null, topic: String? = null): ProfileRepository = contactRepo

    /**
     * Outside a call, the profile id becomes the current chat and call target. The toolbar and
     * typing state are posted; mediaPlaying is false only for a contact in the list who is not
     * blocked.
     */
    private fun setOpponentData(profileEntity: ProfileEntity, fullName: String) {
        Logger.debug("-> args: profileEntity: $profileEntity")
        viewModelScope.launch(Dispatchers.IO) {
            if (!inCall) {
                val idProfile = profileEntity.idProfile
                setCurrentChatId(idProfile)
                callRoomId = idProfile
                callConversationId = idProfile
                // yield lets work already queued run before canDeleteForAll changes.
                awaitPendingState()
                canDeleteForAll = true
            }
            uiState.postValue(
                (uiState.value ?: ToolbarData()).copy(
                    subtitle = profileEntity.fullName(), name = fullName
                )
            )
            _typingEvents.postValue(Event(profileEntity.isTyping))
            val isMediaPlaying =
                !(profileEntity.isInMyContactList && profileEntity.isBlocked != ProfileBlockedState.BLOCKED.ordinal)
            setMediaPlaying(isMediaPlaying)
        }
    }

    /** The chat the screen stands for; without an id, back to the conversation's own. */
    internal fun setCurrentChatId(id: String = chatId) {
        // With no argument, chatId is used.
        currentChatId = id
    }

    /** Lets the work already pending on the dispatcher run first. */
    private suspend fun awaitPendingState() = yield()

    private fun setMediaPlaying(playing: Boolean) {
        mediaPlaying = playing
    }

    /**
     * Pending ids are cleared and the screen dismissed on the main thread.
     */
    private suspend fun goToStickerShop() = withContext(
        Dispatchers.Main
    ) {
        clearPendingIds()
        sendAction(UiAction.Dismiss)
    }

    private fun clearPendingIds() = pendingIds.clear()

    private fun handleConfCall() {
        // Needs a call conversation from setGroupData or setOpponentData; without one it does
        // nothing.
        val conversationId = callConversationId ?: return

        viewModelScope.launch(Dispatchers.IO) {

            val callId =
                callRepository.getLocalParticipantId(conferenceId = conversationId)

            // The conference starts with the local participant id and runs ConfCallCoroutine for
            // this conversation.
            callHandler.startConference(callId) {
                ConfCallCoroutine(conversationId, this@ChatFragmentViewModel)()
            }
        }
    }

    private fun doContactScreen(item: ChatContactItem) {
        val contact = item.contactModel
        // A row without a contact sets the toolbar name to the unknown-error string.
        if (contact == null) {
            Logger.warning("-> Open Contact screen failed, contactModel is null")
            updateUi()
            return
        }

        viewModelScope.launch(Dispatchers.IO) {
            val contactEntity = contactRepo.getContactId(contact)
            withContext(Dispatchers.Main) {
                // Opens a chat with the contact found for the card, if there is one.
                contactEntity?.let { sendAction(UiAction.OpenChat(it)) }
            }
        }
    }

    /**
     * An unknown pack shows nothing. Otherwise the dialog gets the pack's remote id, a plural
     * sticker count, its display item, its name, and whether it is already the user's.
     */
    private fun showStickerDialog(item: ChatStickerItem) {
        Logger.debug("-> args: item: $item")
        val oldPackId = item.stickerPackOldId
        viewModelScope.launch(Dispatchers.IO) {
            val stickerPack = stickerRepository.getStickerPack(oldPackId) ?: return@launch
            val displayableItem = StickerDialogDisplayableItem.fromStickerPackEntity(
                stickerPack,
                stickerRepository.getPackAvatar()
            )
            stickersDialog.postValue(
                Event(
                    StickersDialogData(
                        stickerPack.stickerPackEntity.remoteId,
                        resourceManager.getQuantityString(R.plurals.stickers_count, stickerPack.stickers.size),
                        displayableItem,
                        stickerPack.stickerPackEntity.name,
                        stickerRepository.isMine(stickerPack.stickerPackEntity.remoteId)
                    )
                )
            )
        }
    }

    /**
     * Casts the read-only events back to the MutableLiveData they were created as.
     */
    private val stickersDialog: MutableLiveData<Event<StickersDialogData>>
        get() = stickerPackEvents as MutableLiveData<Event<StickersDialogData>>

    /**
     * The input is reset and any reply dropped before the recipient's chat opens.
     */
    private fun openChat() {
        resetInputState()
        cancelReply()
        sendAction(UiAction.OpenChat(getRecipientId()))
    }

    private fun loadProfiles(id: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // Runs on IO for the given conversation id.
            UpdateUnreadCounter(id)
        }
    }

    /** The conversation's unread count (with its last message) brought up to its stored messages. */
    private suspend fun UpdateUnreadCounter(id: String) = coreMessageRepository.updateConversation(id)

    private suspend fun requestOpponentOnlineStatus() {
        // Waits 600 ms before asking for the opponent's online status.
        delay(600L)
        contactRepo.requestOnlineStatus(chatId)
    }

    /**
     * The parameter named chatId holds a message id.
     */
    private suspend fun getShareOutIntentForFiles(chatId: String): Intent? = withContext(Dispatchers.IO) {
        var intent: Intent? = null
        val file = chatRepository.getFileByMessageId(chatId)
        if (file == null) {
            Logger.warn("-> file is NULL here for msgId: $chatId")
        } else {
            Logger.log("-> $file")
            val path = getShareOutLocalFilePath(file)
            if (path == null) {
                Logger.warn("-> broken fileLocalPath: ${file.fileLocalPath}")
            } else {
                intent = getShareOutUtils().createFileShareIntent(path, file.fileType)
            }
        }
        intent
    }

    /**
     * The location intent is built from msgInfo; the result is null when the message is missing.
     */
    private suspend fun getShareOutIntentForLocation(msgId: String): Intent? = withContext(Dispatchers.IO) {
        (chatRepository.getMessage(msgId))?.also {
            Logger.log("-> $it")
        }?.let { message ->
            getShareOutUtils().buildLocationIntent(message.messageEntity.msgInfo)
        }.also {
            if (it == null) {
                Logger.warn("-> message is NULL here for msgId: $msgId")
            }
        }
    }

    private suspend fun getShareOutIntentForText(
        chatId: String
    ) : Intent? = withContext(Dispatchers.IO) {
        // The parameter named chatId holds a message id. The text comes from getMessagePreview, so
        // universal and contact messages are shared as preview text.
        val result = (chatRepository.getMessage(chatId))?.also {
            Logger.log("-> $it")
        }?.let { message ->
            getMessagePreview(message.messageEntity)?.let { getShareOutUtils().createTextShareIntent(it) }
        }
        if (result == null) {
            Logger.warn("-> message is NULL here for msgId: $chatId")
        }
        result
    }

    /**
     * A new helper for each call, bound to the application context.
     */
    private fun getShareOutUtils() = ShareOutUtils(context)

    companion object {
        private const val MAX_GROUP_SIZE = 50
    }

    override fun onCleared() {
        // The timer is cancelled and the conversation collector stopped before the recorder and
        // player are freed.
        countDownTimer?.cancel()
        conversationJob?.cancel("onCleared")
        releaseResources()
        Logger.i("onCleared: ${ChatFragmentViewModel::class.simpleName}")
        super.onCleared()
    }

    /** The recorder and the player let go when the screen's model is cleared. */
    private fun releaseResources() {
        // The recorder is released first, then the player.
        releaseRecorder()
        releaseMediaPlayer()
    }

    private fun releaseMediaPlayer() {
        // Set before the player is touched, even when there is no player.
        released = true
        mediaPlayer?.let {
            // A failure to stop or release is logged, and mediaPlayer then keeps its reference.
            try {
                if (it.isPlaying) it.stop()
                it.release()
                mediaPlayer = null
            } catch (ex: Exception) {
                Logger.exception(ex)
            }

        }
    }

}
