/*
 * Drives a channel feed screen: initChannel binds the channel id once, starts server sync and
 * seen-marking on IO, and observes the channel so that each stored change runs initUI, which
 * writes a ConversationsState into uiLiveData. The message list is a Pager over the local database
 * with a remote mediator, mapped to display items and interleaved with ads, built once and cached
 * in viewModelScope. User actions (menu picks, clicks, sends, voice recording, media and GIF
 * picks) mostly launch coroutines that call the repositories and answer through LiveData events,
 * conflated channels or NavigationCommand values. channelId, selectedItem, the media offsets and
 * the recorder, timer and voice file are shared between these paths, and channelId must be set
 * before almost any of them run. The block at the end exposes these members under the names the
 * screen reads and calls.
 */
package me.lordedex.feature.chats.presentation.channels.channel_feed

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.Intent
import android.media.MediaRecorder
import android.net.Uri
import android.os.CountDownTimer
import android.os.Environment
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.View
import androidx.annotation.StringRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.ExperimentalPagingApi
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import androidx.paging.insertSeparators
import androidx.paging.map
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.lordedex.core.utils.arch.Event
import me.lordedex.core.utils.data.models.GifCategoryEntity
import me.lordedex.core.utils.data.models.GifEntity
import me.lordedex.core.utils.data.models.adapter.DownloadInfo
import me.lordedex.core.utils.data.models.adapter.channels.ChannelContactItem
import me.lordedex.core.utils.data.models.adapter.channels.ChannelMessagesDateItem
import me.lordedex.core.utils.data.models.adapter.channels.ChannelMessagesListItem
import me.lordedex.core.utils.data.models.adapter.channels.DisplayableChannelItem
import me.lordedex.core.utils.data.models.adapter.chat.ItemType
import me.lordedex.core.utils.data.models.adapter.chat.bottom.MediaData
import me.lordedex.core.utils.data.models.adapter.contacts.ContactModel
import me.lordedex.core.utils.data.models.adapter.stickers.StickerDialogDisplayableItem
import me.lordedex.core.utils.data.models.db.channels.ChannelEntity
import me.lordedex.core.utils.data.models.db.conversations.ConversationType
import me.lordedex.core.utils.data.models.db.message.FileEntity
import me.lordedex.core.utils.data.models.db.message.FileType
import me.lordedex.core.utils.data.models.db.message.Message
import me.lordedex.core.utils.data.models.db.message.MessageType
import me.lordedex.core.utils.data.models.db.message.StatusDelivery
import me.lordedex.core.utils.data.models.db.message.StatusPreparing
import me.lordedex.core.utils.data.models.server.ReportAction
import me.lordedex.core.utils.data.models.ui.LikeState
import me.lordedex.core.utils.ui.base.BaseViewModel
import me.lordedex.feature.chats.presentation.chat.full_screen_pager.FullScreenPagerViewData
import me.lordedex.feature.chats.presentation.pick_recipient.PickRecipientMode
import me.lordedex.feature.chats.presentation.users.SelectionOptions
import me.lordedex.feature.chats.presentation.views.inputview.InputViewEvent
import ads.NativeAdPool
import dialog.DialogTypes
import dialogs.DialogData
import gif.GifRepository
import logging.Logger
import media.MediaItem as SelectedMedia
import mediator.ChannelMessagesMediator
import me.lordedex.core.utils.ui.dialog.popup.PopupMenuItemFactory
import model.CounterState
import model.ShareData
import javax.inject.Provider
import me.lordedex.core.utils.ui.dialog.popup.PopupMenuItemType as PopupMenuAction
import me.lordedex.core.utils.ui.dialog.popup.PopupMenuData
import me.lordedex.core.utils.ui.dialog.popup.PopupMenuGravity
import me.lordedex.core.utils.ui.dialog.popup.PopupMenuItem
import registration.RegModel
import repository.ChannelRepository
import repository.MessageRepository
import repository.ProfileRepository
import resources.ResourceManager
import resources.R
import state.ConversationsState
import utils.DateUtils
import utils.ShareOutUtils
import usecase.DownloadMediaUseCase
import usecase.OwnerUseCase
import utils.createPager
import utils.fileExists
import utils.isFileReadable
import version.VersionUtils
import xmpp.XmppStatusProvider
import xmpp.XmppViewModel
import java.io.File
import javax.inject.Inject
import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.lifecycle.map
import channelfeed.ChannelUiData
import java.io.IOException

/**
 * Hilt builds this view model; xmppStatusProvider is a plain constructor parameter that only
 * reaches the XmppViewModel base, and the type argument limits sendNavigation to the
 * NavigationCommand set declared at the bottom.
 */
@HiltViewModel
class ChannelFeedViewModel @Inject constructor(
    xmppStatusProvider: XmppStatusProvider,
    internal val chatRepository: MessageRepository,
    internal val channelRepository: ChannelRepository,
    internal val profileRepository: ProfileRepository,
    private val gifRepository: GifRepository,
    internal val resourceManager: ResourceManager,
    private val dateUtils: DateUtils,
    private val versionUtils: VersionUtils,
    internal val shareOutUtils: ShareOutUtils,
    private val mediatorProvider: Provider<ChannelMessagesMediator>,
    private val popupMenuItemFactory: PopupMenuItemFactory,
    private val downloadMediaUseCase: DownloadMediaUseCase,
    private val ownerUseCase: OwnerUseCase,
    internal val nativeAdPool: NativeAdPool,
) : XmppViewModel<ChannelFeedViewModel.NavigationCommand>(xmppStatusProvider) {

    companion object {
        /**
         * Pattern for the "Received:" line of full-screen images: day without leading zero, full
         * month name, then 24-hour time, so a timestamp renders like "5 March, 14:07".
         */
        const val FULL_FORMAT = "d MMMM, HH:mm"

        /**
         * Sixty seconds in milliseconds; it is both the MediaRecorder max duration (as Int) and
         * the CountDownTimer length, so the timer's onFinish lines up with the recorder's own
         * limit.
         */
        private const val MAX_RECORDER_DURATION = 60_000L
        /**
         * One countdown tick per second; onTick turns the remaining milliseconds into whole
         * seconds.
         */
        private const val COUNT_INTERVAL = 1000L
    }

    /**
     * Only read by isLoadMoreEnabled; it starts false.
     */
    private var allowLoadMore = false
    /**
     * Item whose popup menu was last opened; showItemMenu writes it from an IO coroutine, and the
     * EDIT and FORWARD menu actions and deleteMessage read it later, so those act on the item of
     * the last menu, not on the item passed to onMenuItemSelected.
     */
    internal var selectedItem: DisplayableChannelItem? = null
    /**
     * Set by startCountdown and set back to null when the countdown finishes; stopVoiceRecording,
     * cancelVoiceRecording and onCleared cancel it.
     */
    private var voiceTimer: CountDownTimer? = null
    /**
     * File the current voice note is written to; created in startVoiceRecording, deleted and
     * cleared when recording stops without sending, and read by sendVoiceRecording.
     */
    private var voiceFile: File? = null
    /**
     * Assigned only after prepare() and start() both succeeded, so clearVoiceRecorder never stops
     * a recorder that never started; clearVoiceRecorder releases it and sets this back to null.
     */
    private var mediaRecorder: MediaRecorder? = null
    /**
     * Set back to false after a sticker message has been sent.
     */
    private var isSendingSticker = false

    /**
     * Set once by initChannel, but onMenuItemSelected overwrites it with the channel id of the
     * chosen item; reading it before initChannel throws UninitializedPropertyAccessException,
     * which also holds for counterFlow and getPagingMessagesFlow.
     */
    internal lateinit var channelId: String

    /**
     * Built on first use by getPagingMessagesFlow so every read of messages returns the same
     * cached chain instead of a new Pager.
     */
    private lateinit var pagingMessagesFlow: Flow<PagingData<DisplayableChannelItem>>

    /**
     * Job collecting the channel from the repository, kept so onCleared can cancel it by name.
     */
    private var channelJob: Job? = null

    /**
     * Paging cursors into the device's media and document queries; collectMediaItems advances each
     * by the number of rows it returned (20 images returned means the next call asks from offset
     * 20), and resetOffsets sets all four back to 0.
     */
    private var imageMediaOffset = 0
    private var videoMediaOffset = 0
    private var imageDocumentOffset = 0
    private var videoDocumentOffset = 0

    /**
     * Read once from the RegModel singleton when the view model is built; the GIF search, trending
     * and category calls send it.
     */
    private val userId: String = RegModel.getInstance().userId

    /**
     * Conflated channel: only the newest unread effect is kept, so if two effects are sent before
     * the collector reads, the first is dropped; receiveAsFlow hands each effect to one collector
     * only.
     */
    private val viewEffectChannel = Channel<ViewEffect>(Channel.CONFLATED)
    val viewEffectFlow: Flow<ViewEffect> = viewEffectChannel.receiveAsFlow()

    /**
     * Shared by the channel menu, the message menu and the delete menu; the PopupMenuData gravity
     * and anchor tell them apart.
     */
    protected val popupMenuLiveData = MutableLiveData<Event<PopupMenuData>>()
    private val openPickerLiveData = MutableLiveData<Event<Unit>>()
    private val filePickerLiveData = MutableLiveData<Event<Unit>>()
    private val reportLiveData = MutableLiveData<Event<Boolean>>()
    /**
     * Holds the screen state; init gives it a value before anything else runs, which getUiState's
     * !! relies on.
     */
    private val uiLiveData = MutableLiveData<ConversationsState>()
    private val dialogLiveData = MutableLiveData<Event<DialogData>>()
    private val scrollToBottomLiveData = MutableLiveData<Event<Boolean>>() //true if need to invoke extra call of scrollTo() for safety
    internal val shareLiveData = MutableLiveData<Event<ShareData>>()
    private val reloadLiveData = MutableLiveData<Event<Unit>>()

    /**
     * Conflated so only the newest unread input event survives; shareIn with replay 1 starts on
     * first collection and gives a late collector the last event again.
     */
    private val inputStateChannel = Channel<InputViewEvent>(Channel.CONFLATED)
    val inputStateFlow: SharedFlow<InputViewEvent> =
        inputStateChannel.receiveAsFlow().shareIn(viewModelScope, SharingStarted.Lazily, 1)

    private val itemOpenedLiveData = MutableLiveData<Event<Unit>>()

    /**
     * Starts as trending GIFs queried with the device language; setGifPager replaces the whole
     * flow, so a collector must read this property again to see a new search, recent or trending
     * list.
     */
    var gifsPagingFlow: Flow<PagingData<GifEntity>> =
        createPager { gifRepository.getTrendingGifs(resourceManager.getLanguage()) }
            .flow
            .cachedIn(viewModelScope)
            .flowOn(Dispatchers.IO)
        private set

    /**
     * distinctUntilChanged drops a category list equal to the one just emitted.
     */
    val gifCategoriesFlow: Flow<List<GifCategoryEntity>> = gifRepository.getCategories().distinctUntilChanged()

    /**
     * Rendezvous channel with no buffer: a send suspends until the collector of getUnreadCountFlow
     * receives the value.
     */
    protected val unreadCountChannel = Channel<Int>()

    /**
     * Lazy because it needs channelId; the first read must come after initChannel, and every later
     * read returns the same flow.
     */
    val counterFlow: Flow<CounterState> by lazy {
        ChannelFeedFlowCollector(channelRepository.observeCounter(channelId))
    }

    /**
     * Message ids already handed to processLoadDataByMsgId; add returns false for an id seen
     * before, so each message is checked at most once for this view model's life, however often
     * updateItems sees it.
     */
    private val imageMessageIdsForDownload: HashSet<String> = HashSet()

    /**
     * Each read calls the repository again and returns the flow it gives.
     */
    val stickerFlow: Flow<List<StickerDialogDisplayableItem>>
        get() = chatRepository.getStickerItems()

    val messageMetaDataMap: Map<String, String>
        get() = chatRepository.getMetaDataMap()

    /**
     * The screen starts with the progress indicator shown; onAdapterDataChanged hides it once the
     * list reports data.
     */
    init {
        uiLiveData.value = ConversationsState(isProgressVisible = true)
    }

    /**
     * Requires the item's file and a non-empty remote path, and throws otherwise; the name falls
     * back to "fileId.fileType", so id "a1" with type "mp4" and no stored name downloads as
     * "a1.mp4", and the description string is channel_video whatever the file type.
     */
    @SuppressLint("MissingPermission")
    private fun downloadMedia(item: DisplayableChannelItem) {
        val file = requireNotNull(item.file) { "File is NULL for item $item" }

        Logger.info("-> downloadMedia, file entity $file")

        val filepath = file.fileRemotePath?.takeIf { it.isNotEmpty() }
            ?: throw IllegalArgumentException("file does NOT have remote path")

        val defaultFileName = file.fileId + "." + file.fileType
        val fileName = file.fileName.takeIf { it.isNotEmpty() } ?: defaultFileName

        downloadMediaUseCase.invoke(
            DownloadInfo(
                Uri.parse(filepath),
                fileName,
                resourceManager.getString(R.string.channel_video),
            )
        )
    }

    /**
     * A null id does nothing; the message is loaded on IO and, only if found, sent to the input as
     * an EditMessage event on the main dispatcher that viewModelScope uses.
     */
    private fun editMessage(messageId: String?) {
        if (messageId == null) {
            return
        }

        viewModelScope.launch {
            val message = withContext(Dispatchers.IO, EditMessageLoadLambda(this@ChannelFeedViewModel, messageId))

            if (message != null) {
                sendInputState(InputViewEvent.EditMessage(message))
            }
        }
    }

    /**
     * Switches to Main so the Exit command is sent from the main thread even when called from an
     * IO coroutine.
     */
    internal suspend fun exit() {
        withContext(Dispatchers.Main) {
            sendNavigation(NavigationCommand.Exit)
        }
    }

    /**
     * Swaps in a new cached GIF flow; the previous flow stays cached in viewModelScope until the
     * scope ends.
     */
    private fun <T : Any> setGifPager(pager: Pager<T, GifEntity>) {
        gifsPagingFlow = pager.flow.cachedIn(viewModelScope).flowOn(Dispatchers.IO)
    }

    private fun showChannelInfo() {
        sendNavigation(NavigationCommand.ShowInfo)
    }

    /**
     * Appends the formatted time on a new line, so "Hi" at a timestamp of 5 March 14:07 becomes
     * "Hi\nReceived: 5 March, 14:07".
     */
    private fun formatReceivedText(text: CharSequence, time: Long): String {
        val receivedTime = dateUtils.format(FULL_FORMAT, time)

        return "$text\nReceived: $receivedTime"
    }

    /**
     * Items without a source message are dropped without feedback; otherwise the recipient picker
     * opens in channel-forward mode with that message.
     */
    private fun forwardItem(item: DisplayableChannelItem) {
        Logger.debug("-> args: msgId: ${item.messageId}")

        val sourceMessage = item.sourceMessage ?: return

        val mode = PickRecipientMode.ForwardFromChannel(sourceMessage)

        sendNavigation(NavigationCommand.ForwardTo(mode))
    }

    /**
     * && binds tighter than ||, so a download starts when both paths are empty or when a remote
     * path exists and does not start with "http"; a null remote path makes remoteIsNotHttp false,
     * so a file with a local path and no remote path is left alone.
     */
    private suspend fun downloadIfNeeded(fileEntity: FileEntity) {
        val noLocalPath = fileEntity.fileLocalPath.isNullOrEmpty()
        val noRemotePath = fileEntity.fileRemotePath.isNullOrEmpty()
        val remoteIsNotHttp = fileEntity.fileRemotePath?.startsWith("http") == false

        if (noLocalPath && noRemotePath || remoteIsNotHttp) {
            channelRepository.downloadVideo(fileEntity)
        }
    }

    /**
     * Fetches the next page of images, videos, image documents and video documents in that order
     * and concatenates them; each call moves all four offsets, so repeated calls return later rows
     * until resetOffsets.
     */
    private fun collectMediaItems(): List<MediaData> {
        val imageMedia = resourceManager.getMedia(true, imageMediaOffset)
        imageMediaOffset += imageMedia.size

        val videoMedia = resourceManager.getMedia(false, videoMediaOffset)
        videoMediaOffset += videoMedia.size

        val imageDocuments = resourceManager.getDocuments(true, imageDocumentOffset)
        imageDocumentOffset += imageDocuments.size

        val videoDocuments = resourceManager.getDocuments(false, videoDocumentOffset)
        videoDocumentOffset += videoDocuments.size

        val result = ArrayList<MediaData>()

        result.addAll(imageMedia)
        result.addAll(videoMedia)
        result.addAll(imageDocuments)
        result.addAll(videoDocuments)

        return result
    }

    /**
     * Launches initUI on viewModelScope's main dispatcher for each channel emitted by
     * observeChannel.
     */
    private fun onChannelLoaded(channel: ChannelEntity) {
        viewModelScope.launch {
            initUI(channel)
        }
    }

    /**
     * itemType holds an ItemType ordinal; image, text, stream file and video rows open the file
     * view, both location kinds show message info, and any other type is ignored.
     */
    private fun onMessageItemClicked(item: ChannelMessagesListItem, view: View?) {
        when (item.itemType) {
            ItemType.IMG.ordinal,
            ItemType.TEXT.ordinal,
            ItemType.STREAM_FILE.ordinal,
            ItemType.VIDEO.ordinal -> openFileItem(item, view)

            ItemType.LOCATION_TXT.ordinal,
            ItemType.LOCATION.ordinal -> handleMessageInfo(item)
        }
    }

    /**
     * Ten items per page with no placeholders; a fresh mediator comes from the Provider on each
     * call and is bound to the channel, the paging source reads the local database, and cachedIn
     * keeps loaded pages across collectors in viewModelScope.
     */
    @OptIn(ExperimentalPagingApi::class)
    private fun createMessagesPagingFlow(channelId: String): Flow<PagingData<Message>> {
        val config = PagingConfig(pageSize = 10, enablePlaceholders = false)

        val mediator = mediatorProvider.get().apply {
            setChannelId(channelId)
        }

        return Pager(
            config = config,
            remoteMediator = mediator,
            pagingSourceFactory = { channelRepository.getMessagesPagingSource(channelId) },
        )
            .flow
            .cachedIn(viewModelScope)
            .flowOn(Dispatchers.IO)
    }

    /**
     * Only a VIDEO row whose file is neither marked downloaded nor present at its local path goes
     * on to downloadIfNeeded; every other row with a file is just logged.
     */
    private suspend fun processLoadDataByMessage(message: Message, messageItem: DisplayableChannelItem) {
        val file = message.fileEntity

        if (file == null) {
            Logger.verbose("-> file entity null here - do nothing")
            return
        }

        if (!file.isDownloaded && !fileExists(file.fileLocalPath)) {
            if (messageItem.itemType == ItemType.VIDEO.ordinal) {
                downloadIfNeeded(file)
            }
        } else {
            Logger.debug("-> ready or in progress item: $messageItem")
        }
    }

    /**
     * Looks the message up again by id, since the display item alone is not used for the file
     * check; a missing message ends the call.
     */
    private suspend fun processLoadDataByMsgId(messageId: String, messageItem: DisplayableChannelItem) {
        val message = chatRepository.getMessage(messageId)

        if (message == null) {
            Logger.verbose("-> message null here - do nothing")
            return
        }

        processLoadDataByMessage(message, messageItem)
    }

    /**
     * Throws the same way as reading channelId directly if initChannel has not run.
     */
    internal fun currentChannelId(): String {
        return channelId
    }

    /**
     * Requires a message id and throws without one; putting the message back to WAITING and
     * NOT_DELIVERED is what marks it for sending again.
     */
    private fun resendMessage(item: DisplayableChannelItem) {
        val messageId = requireNotNull(item.messageId) { "messageId has not to be NULL here" }

        viewModelScope.launch(Dispatchers.IO) {
            chatRepository.updateStatusPreparing(messageId, StatusPreparing.WAITING)
            chatRepository.updateStatusDelivery(messageId, StatusDelivery.NOT_DELIVERED)
        }
    }

    /**
     * Runs on IO because getShareOutLocalFilePath may download; returns null when no local file
     * can be had.
     */
    internal suspend fun getShareFileIntent(file: FileEntity): Intent? {
        return withContext(Dispatchers.IO) {
            getShareOutLocalFilePath(file)?.let { localPath ->
                shareOutUtils.createFileShareIntent(localPath, file.fileType)
            }
        }
    }

    /**
     * A null text is shared as an empty string.
     */
    internal fun getShareTextIntent(message: Message): Intent {
        Logger.info("-> $message")

        return shareOutUtils.createTextShareIntent(message.messageEntity.messageText.orEmpty())
    }

    /**
     * Returns the stored local path at once if the file exists; otherwise shows progress,
     * downloads, hides progress, and checks the same entity's fileLocalPath again, returning null
     * unless that field now names an existing file.
     */
    internal suspend fun getShareOutLocalFilePath(file: FileEntity): String? {
        if (fileExists(file.fileLocalPath)) {
            return file.fileLocalPath
        }

        setProgressVisible(true)
        channelRepository.downloadFile(file)
        setProgressVisible(false)

        return if (fileExists(file.fileLocalPath)) file.fileLocalPath else null
    }

    /**
     * Sends on Main; with the conflated channel, an event not yet read is replaced by the newest
     * one.
     */
    internal fun sendInputState(state: InputViewEvent) {
        viewModelScope.launch(Dispatchers.Main) {
            inputStateChannel.send(state)
        }
    }

    /**
     * Empties the input both through the input event stream and through a ResetInput navigation
     * command.
     */
    private fun clearInput() {
        sendEmptyInputState()
        sendNavigation(NavigationCommand.ResetInput)
    }

    internal fun sendEmptyInputState() {
        sendInputState(InputViewEvent.Empty)
    }

    /**
     * Sends the files one after another in a single IO coroutine, each with the same comment, so
     * one failure stops the rest.
     */
    private fun sendMediaFiles(files: ArrayList<SelectedMedia>, comment: String) {
        viewModelScope.launch(Dispatchers.IO) {
            files.forEach { sendMediaWithComment(it, comment) }
        }
    }

    /**
     * Launches a send so callers on any thread can emit; see viewEffectChannel for what happens
     * when effects pile up.
     */
    private fun sendViewEffect(effect: ViewEffect) {
        viewModelScope.launch {
            viewEffectChannel.send(effect)
        }
    }

    /**
     * With 5 subscribers and the user as owner, the count shown is 4; the Long is narrowed with
     * toInt before choosing the plural form, and isEditable is true for owner, admin or isMine.
     */
    internal suspend fun initUI(channel: ChannelEntity) {
        Logger.info("-> args: channel: $channel")

        val isOwner = ownerUseCase.isOwner(channel.channelId)

        val subscribersCount = channel.subscribersCount
        // the owner is not shown among the subscribers
        val viewedSubscribers = if (isOwner) subscribersCount - 1L else subscribersCount

        // Set, not posted: initUI runs on the main thread, where a progress change after it copies the state it sets.
        uiLiveData.value =
            getUiState().copy(
                channelName = channel.name,
                subscribersCount = resourceManager.getQuantityString(R.plurals.subscribers, viewedSubscribers.toInt()),
                icon = channel.icon,
                iconId = channel.fileIdUrl,
                muteStatus = channelRepository.getMuteStatus(),
                isMember = channel.isMember,
                isEditable = isOwner || channel.isAdmin || channel.isMine,
                draftMessage = channel.draftMessage,
            )
    }

    /**
     * Throws when the item has no source message; the clipboard manager may be null, in which case
     * nothing is copied but the done message still shows.
     */
    private fun copyMessageText(item: DisplayableChannelItem) {
        Logger.debug("-> $item")

        val rawMessage = requireNotNull(item.sourceMessage) { "channel message is null here for $item" }

        val clip = ClipData.newPlainText(
            "Message",
            rawMessage.messageEntity.messageText,
        )

        resourceManager.getClipboardManager()?.setPrimaryClip(clip)

        sendViewEffect(ViewEffect.ShowStringRes(R.string.doneText))
    }

    /**
     * stop() throws when the recorder has recorded no usable data, so it has its own catch and
     * reset() and release() still run; the outer catch covers those two, and the field is cleared
     * in every case.
     */
    private fun clearVoiceRecorder() {
        try {
            mediaRecorder?.run {
                try {
                    stop()
                } catch (e: Exception) {
                    Logger.exception(e, "internalClearRecorder failed: ${e.message}")
                }
                reset()
                release()
            }
        } catch (e: Exception) {
            Logger.exception(e, "internalClearRecorder failed: ${e.message}")
        }

        mediaRecorder = null
    }

    /**
     * Text rows share the message text; all other rows share the file, which may first be
     * downloaded; nothing is posted when no intent can be built.
     */
    private fun shareItem(item: DisplayableChannelItem): Job {
        val type = ItemType.fromOrdinal(item.itemType)

        return viewModelScope.launch {
            val intent = if (type == ItemType.TEXT) {
                item.sourceMessage?.let { getShareTextIntent(it) }
            } else {
                item.file?.let { getShareFileIntent(it) }
            }

            if (intent != null) {
                shareLiveData.postValue(Event(ShareData(intent)))
            }
        }
    }

    /**
     * Opens user selection scoped to this channel's id.
     */
    private fun openUserSelection() {
        sendNavigation(
            NavigationCommand.OpenUserSelection(
                SelectionOptions.ChannelOptions(channelId = channelId)
            )
        )
    }

    /**
     * The dialog id tells the answer apart from the other confirmations built below, which share
     * the same button texts.
     */
    private fun showDeleteChannelDialog() {
        dialogLiveData.postValue(
            Event(
                DialogData(
                    id = DialogTypes.Type.DELETE_CHANNEL,
                    title = resourceManager.getString(R.string.confirm_delete_channel_new),
                    message = null,
                    positiveText = resourceManager.getString(R.string.delete_anyway),
                    negativeText = resourceManager.getString(R.string.string_cancel),
                )
            )
        )
    }

    private fun showDeleteMessageForAllDialog() {
        dialogLiveData.postValue(
            Event(
                DialogData(
                    id = DialogTypes.Type.DELETE_MESSAGE_FOR_ALL,
                    title = resourceManager.getString(R.string.deleted_msg),
                    message = null,
                    positiveText = resourceManager.getString(R.string.delete_anyway),
                    negativeText = resourceManager.getString(R.string.string_cancel),
                )
            )
        )
    }

    private fun showDeleteOnlyForMeDialog() {
        dialogLiveData.postValue(
            Event(
                DialogData(
                    id = DialogTypes.Type.DELETE_MESSAGE_ONLY_FOR_ME,
                    title = resourceManager.getString(R.string.deleted_msg),
                    message = null,
                    positiveText = resourceManager.getString(R.string.delete_anyway),
                    negativeText = resourceManager.getString(R.string.string_cancel),
                )
            )
        )
    }

    /**
     * A row that is not a contact, or has no contact model, logs and shows the connection error; a
     * contact whose profile id resolves to null on IO also shows the error, otherwise the profile
     * opens.
     */
    private fun doContactScreen(item: DisplayableChannelItem) {
        val contactModel = (item as? ChannelContactItem)?.contactModel

        val job = contactModel?.let { contact ->
            viewModelScope.launch {
                val profileId = withContext(Dispatchers.IO, ProfileIdLambda(this@ChannelFeedViewModel, contact))

                if (profileId == null) {
                    doError()
                } else {
                    sendNavigation(NavigationCommand.OpenProfile(profileId, contact))
                }
            }
        }

        if (job == null) {
            Logger.critical("-> Open Contact screen failed, item = $item")
            doError()
        }
    }

    /**
     * The set's add both checks and records the id in one step, so only a first sighting reaches
     * processLoadDataByMsgId; rows without an id are skipped.
     */
    private suspend fun loadDataForMessage(messageItem: DisplayableChannelItem) {
        val messageId = messageItem.messageId

        if (messageId != null && imageMessageIdsForDownload.add(messageId)) {
            processLoadDataByMsgId(messageId, messageItem)
        }

        Logger.info("imageMessagesForDownload = ${imageMessageIdsForDownload.size}")
    }

    /**
     * Posts a copy with progress hidden and the message set; postValue lets it run from IO
     * coroutines, and the copy is taken from the state as it is at call time.
     */
    internal fun doError(errorContent: String = resourceManager.getString(R.string.error_connect)) {
        uiLiveData.postValue(
            getUiState().copy(
                isProgressVisible = false,
                msgInfoMessage = errorContent,
            )
        )
    }

    /**
     * Resolves the title from the channel whose id is in `from` on IO, falling back to an empty
     * title, then sends the full-screen command on Main.
     */
    private fun showFullScreenImage(
        item: ChannelMessagesListItem,
        file: FileEntity,
        text: CharSequence,
        time: Long,
        from: String,
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            val channelName = channelRepository.getChannelById(from)?.name ?: run {
                Logger.debug("-> not found channel name by id: $from")
                ""
            }

            val viewData = FullScreenPagerViewData(
                title = channelName,
                messageText = formatReceivedText(text, time),
                fileId = file.fileId,
                chatId = channelId,
                fileMsgId = file.msgId,
                channelMessageItem = item,
            )

            withContext(Dispatchers.Main) {
                sendNavigation(NavigationCommand.OpenFullScreen(viewData))
            }
        }
    }

    /**
     * Posts the item-opened event first, exposed as pauseVideoEvent; a row without a file gets its
     * popup menu instead of the full-screen view.
     */
    private fun openFileItem(item: ChannelMessagesListItem, view: View?) {
        Logger.debug("-> args: item: $item")

        itemOpenedLiveData.postValue(Event(Unit))

        val file = item.file

        if (file == null) {
            Logger.warning("-> no file in item: $item\nshow menu as fail back state")
            showItemMenu(item, view)
        } else {
            showFullScreenImage(
                item = item,
                file = file,
                text = item.description,
                time = file.tsCreation,
                from = file.chatWith,
            )
        }
    }

    /**
     * Uses setValue, so it must run on the main thread, as it does when reached from
     * onMenuItemSelected.
     */
    private fun showReportDialog() {
        reportLiveData.value = Event(true)
    }

    private fun showLeaveChannelDialog() {
        dialogLiveData.postValue(
            Event(
                DialogData(
                    id = DialogTypes.Type.LEAVE_CHANNEL,
                    title = resourceManager.getString(R.string.channel_leave_alert),
                    message = null,
                    positiveText = resourceManager.getString(R.string.delete_anyway),
                    negativeText = resourceManager.getString(R.string.string_cancel),
                )
            )
        )
    }

    /**
     * Picks video or image sending from the item's flag; both target the current channel with the
     * same comment.
     */
    internal suspend fun sendMediaWithComment(item: SelectedMedia, comment: String) {
        Logger.debug("-> args: item: $item, comment: $comment")

        if (item.isVideo) {
            chatRepository.sendVideo(currentChannelId(), item.path, comment)
        } else {
            chatRepository.sendImage(currentChannelId(), item.path, comment)
        }
    }

    /**
     * A null or blank info string shows the connection error instead of opening the info screen.
     */
    private fun handleMessageInfo(item: ChannelMessagesListItem) {
        Logger.debug("-> args: item: $item")

        val msgInfo = item.msgInfo
        if (msgInfo.isNullOrBlank()) {
            doError()
        } else {
            sendNavigation(NavigationCommand.ShowMessageInfo(msgInfo))
        }
    }

    /**
     * Maps each Message through MapMessageFunction with the channel repository.
     */
    internal fun mapMessages(pagingData: PagingData<Message>): PagingData<DisplayableChannelItem> {
        return pagingData.map(MapMessageFunction(channelRepository))
    }

    /**
     * Empties the input and the media offsets before opening the chat addressed to this channel's
     * id.
     */
    private fun navigateToChat() {
        sendEmptyInputState()
        resetOffsets()
        sendNavigation(NavigationCommand.OpenChat(currentChannelId()))
    }

    /**
     * Only the membership flag changes; everything else is copied from the current state.
     */
    internal fun setFollowingState(isFollowed: Boolean) {
        uiLiveData.postValue(getUiState().copy(isMember = isFollowed))
    }

    internal fun sendViewState() = uiLiveData.postValue(getUiState())

    /**
     * The draft is cleared from the state first; with register false only the media offsets reset
     * and the screen stays, with register true all messages are marked seen on IO before Exit is
     * sent.
     */
    fun onBack(register: Boolean) {
        Logger.debug("-> ")

        viewModelScope.launch {
            uiLiveData.postValue(getUiState().copy(draftMessage = null))

            if (!register) {
                resetOffsets()
            } else {
                withContext(Dispatchers.IO) {
                    chatRepository.markAllMessagesSeen(channelId)
                }

                sendNavigation(NavigationCommand.Exit)
            }
        }
    }

    fun openChat() {
        navigateToChat()
    }

    fun getItemOpenedLiveData(): LiveData<Event<Unit>> = itemOpenedLiveData

    fun onItemClicked(item: DisplayableChannelItem, view: View?) {
        val type = ItemType.fromOrdinal(item.itemType)
        Logger.debug("-> args: item: $item type: $type")

        if (item is ChannelMessagesListItem) {
            onMessageItemClicked(item, view)
        } else if (item is ChannelContactItem) {
            doContactScreen(item)
        }
    }

    /**
     * The launch reuses viewModelScope's own context, so it runs on the main dispatcher; every
     * channel the repository emits calls onChannelLoaded, which in turn launches initUI.
     */
    open fun observeChannel(idChannel: String) {
        Logger.info("-> args: idChannel: $idChannel")

        val channelFlow = channelRepository.observeChannel(idChannel)
        val scope = viewModelScope

        channelJob = scope.launch(scope.coroutineContext) {
            channelFlow.collect { channel -> onChannelLoaded(channel) }
        }
    }

    /**
     * Does nothing for a row without a file; the download runs on IO.
     */
    open fun onDownloadFileBtnClicked(item: ChannelMessagesListItem, position: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            val fileEntity = item.file ?: return@launch

            channelRepository.downloadFile(fileEntity)
        }
    }

    fun getUiLiveData(): LiveData<ConversationsState> = uiLiveData

    /**
     * The argument is only logged; the call clears msgInfoMessage, so the shown error goes away,
     * and it uses setValue, so it must run on the main thread.
     */
    fun setErrorMessage(errorContent: String) {
        Logger.debug("-> args: errorContent: $errorContent")

        uiLiveData.value = getUiState().copy(msgInfoMessage = null)
    }

    fun getFilePickerLiveData(): LiveData<Event<Unit>> = filePickerLiveData

    /**
     * The picker opens only while external storage is mounted; otherwise a fixed error text is
     * shown.
     */
    fun openFilePicker() {
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            filePickerLiveData.postValue(Event(Unit))
        } else {
            doError("External storage is unavailable")
        }
    }

    /**
     * The timer is stopped and the recorder released before the file is used, so the recording is
     * finished when it is sent; without sending, the file is deleted and forgotten.
     */
    open fun stopVoiceRecording(sendVoiceRecording: Boolean) {
        Logger.debug("-> args: sendFile: $sendVoiceRecording")

        voiceTimer?.cancel()

        vibrate(100L)
        clearVoiceRecorder()

        if (sendVoiceRecording) {
            sendVoiceRecording()
        } else {
            voiceFile?.delete()
            voiceFile = null
        }
    }

    /**
     * A null source shows file_not_found; otherwise the media screen opens for it.
     */
    fun onMediaSourceReceived(source: String?) {
        if (source == null) {
            doError(resourceManager.getString(R.string.file_not_found))
        } else {
            sendMediaFromSource(source)
        }
    }

    /**
     * The draft is stored only when the state says the user can write to the channel.
     */
    fun updateDraftMessage(currentInputMessage: String) {
        if (uiLiveData.value?.isEditable == true) {
            viewModelScope.launch(Dispatchers.IO) {
                channelRepository.updateDraftMessage(channelId, currentInputMessage)
            }
        }
    }

    /**
     * The state is marked followed before the server call, so the screen updates at once whatever
     * the call returns.
     */
    fun followChannel() {
        viewModelScope.launch {
            setFollowingState(true)

            withContext(Dispatchers.IO) {
                channelRepository.followChannel(channelId)
            }
        }
    }

    /**
     * first is the comment and second the chosen files; an empty list sends nothing, and the list
     * is copied before the IO coroutine reads it.
     */
    fun onMediaSelected(pair: Pair<String, ArrayList<SelectedMedia>>) {
        Logger.debug("-> args: selectedBottomMedia: $pair")

        val files = pair.second

        if (files.size > 0) {
            sendMediaFiles(ArrayList(files), pair.first)
        }
    }

    /**
     * Asks the repository to refresh categories for this user; gifCategoriesFlow carries any new
     * list.
     */
    fun updateGifCategories() {
        viewModelScope.launch {
            gifRepository.updateCategories(userId)
        }
    }

    fun forwardMessage(message: DisplayableChannelItem) {
        forwardItem(message)
    }

    /**
     * Tells the repository the conversation is open, on IO.
     */
    fun onStartFragment() {
        viewModelScope.launch(Dispatchers.IO) {
            chatRepository.onConversationOpened(channelId)
        }
    }

    /**
     * Builds the channel menu from the stored channel, anchored at the top; no menu appears when
     * the channel is not found.
     */
    fun onToolbarClicked() {
        viewModelScope.launch(Dispatchers.IO) {
            val channel = channelRepository.getChannelById(channelId)

            if (channel != null) {
                val menuItems = popupMenuItemFactory.createChannelMenu(channel)

                popupMenuLiveData.postValue(
                    Event(PopupMenuData(items = menuItems, gravity = PopupMenuGravity.TOP))
                )
            }
        }
    }

    /**
     * A null list is sent as an empty sticker list.
     */
    fun sendStickerList(list: List<StickerDialogDisplayableItem>?) {
        sendInputState(InputViewEvent.Stickers(list ?: emptyList()))
    }

    /**
     * On Oreo and above a one-shot effect with default amplitude is used, below it the older
     * duration call; the cast throws if the service returned is not a Vibrator.
     */
    open fun vibrate(milliseconds: Long) {
        val vibrator = resourceManager.getSystemService("vibrator") as Vibrator

        if (versionUtils.isOreoOrAbove()) {
            vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            vibrator.vibrate(milliseconds)
        }
    }

    fun getReloadLiveData(): MutableLiveData<Event<Unit>> = reloadLiveData

    fun getMenuLiveData(): LiveData<Event<PopupMenuData>> = popupMenuLiveData

    /**
     * item may be a channel row or something else; when it is a DisplayableChannelItem its channel
     * id replaces channelId. COPY, SHARE, RESEND and DOWNLOAD_MEDIA throw without a displayable
     * item, EDIT and FORWARD use selectedItem instead, FORWARD with none returns, and any unlisted
     * type throws.
     */
    fun onMenuItemSelected(menuItem: PopupMenuItem, item: Any) {
        Logger.debug("-> args: menuItem: $menuItem, item = $item")

        fun requireItem(displayable: DisplayableChannelItem?): DisplayableChannelItem =
            checkNotNull(displayable) { "displayable must not to be NULL here!" }

        val displayable = item as? DisplayableChannelItem

        channelId = displayable?.channelId ?: channelId

        when (menuItem.type) {
            PopupMenuAction.FOLLOW -> followChannel()
            PopupMenuAction.UNFOLLOW -> showLeaveChannelDialog()
            PopupMenuAction.INFO -> showChannelInfo()
            PopupMenuAction.REPORT -> showReportDialog()
            PopupMenuAction.EDIT -> editMessage(selectedItem?.messageId)
            PopupMenuAction.DELETE -> showDeleteMenu()
            PopupMenuAction.DELETE_FOR_ALL -> showDeleteMessageForAllDialog()
            PopupMenuAction.DELETE_ONLY_MY -> showDeleteOnlyForMeDialog()
            PopupMenuAction.FORWARD -> {
                val selected = selectedItem ?: return
                forwardItem(selected)
            }
            PopupMenuAction.DELETE_CHANNEL -> showDeleteChannelDialog()
            PopupMenuAction.ADD -> openUserSelection()
            PopupMenuAction.COPY -> copyMessageText(requireItem(displayable))
            PopupMenuAction.SHARE -> shareItem(requireItem(displayable))
            PopupMenuAction.RESEND -> resendMessage(requireItem(displayable))
            PopupMenuAction.DOWNLOAD_MEDIA -> downloadMedia(requireItem(displayable))

            else -> {
                throw UnsupportedOperationException("-> not implemented behaviour for: $menuItem")
            }
        }
    }

    /**
     * Returns an empty list when external storage is not mounted, leaving the offsets unchanged.
     */
    open fun getMediaItems(): List<MediaData> {
        val isMounted = Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
        Logger.debug("-> external mounted: $isMounted")

        return if (isMounted) collectMediaItems() else ArrayList()
    }

    /**
     * The chain is the database pager, then MessagesPagingFlow and MessagesPagingFlowMap, then
     * insertAds on each PagingData, with distinctUntilChanged on top; it is built on the first
     * call and returned as is after that.
     */
    open fun getPagingMessagesFlow(): Flow<PagingData<DisplayableChannelItem>> {
        if (!::pagingMessagesFlow.isInitialized) {
            pagingMessagesFlow = MessagesPagingFlowMap(MessagesPagingFlow(createMessagesPagingFlow(channelId), this), this)
                .map { insertAds(it) }
                .distinctUntilChanged()
        }

        return pagingMessagesFlow
    }

    /**
     * Only a successful report is shown to the user; a failure passes without feedback.
     */
    fun reportChannel(type: ReportAction, description: String) {
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                channelRepository.reportChannel(channelId, type, description)
            }

            if (result.isOk) {
                sendViewEffect(ViewEffect.ShowStringRes(R.string.channel_reported))
            }
        }
    }

    fun getReportLiveData(): LiveData<Event<Boolean>> = reportLiveData

    /**
     * The flag tells the screen whether to scroll once more for safety, as the existing field
     * comment says.
     */
    fun scrollToBottom(invokeSafeCall: Boolean = true) {
        Logger.info("-> scrollToBottom")
        scrollToBottomLiveData.postValue(Event(invokeSafeCall))
    }

    /**
     * Replaces the GIF flow with search results; isCategory is passed through to the repository
     * with the user id.
     */
    fun searchGifs(searchString: String, isCategory: Boolean) {
        setGifPager(createPager { gifRepository.searchGifs(searchString, isCategory, userId) })
    }

    /**
     * Runs on viewModelScope's main dispatcher; a failed result shows the connection error.
     */
    fun sendContact(userId: String, isGroupChat: Boolean) {
        Logger.info("-> sendContacts, userSearchItemId: $userId")

        viewModelScope.launch {
            val result = chatRepository.sendContact(userId, isGroupChat, channelId)

            if (result.isFailure) {
                doError()
            }
        }
    }

    /**
     * One coroutine prepares the message, clears the draft and then either edits or sends.
     */
    open fun sendMessage(message: Message) {
        Logger.info("-> args: rawMessage: $message")
        // the input's message goes to the channel of the screen
        message.messageEntity.apply { chatWith = channelId; msgTo = channelId }

        viewModelScope.launch {
            chatRepository.prepareForSending(message)

            channelRepository.updateDraftMessage(channelId, null)

            if (message.messageEntity.isEditMessage) {
                Logger.info("-> edit message: \n$message")
                channelRepository.editMessage(message.messageEntity)
            } else {
                Logger.info("-> updated message: \n$message")
                chatRepository.sendMessage(message)
            }
        }

        // onAdapterDataChanged will call scroll again if extra call of scrollToBottom is needed
        scrollToBottom(false)
    }

    /**
     * Any exception from caching is logged and shown as the connection error; doError posts, so it
     * can run in this IO coroutine.
     */
    open fun cacheFileByURI(uri: Uri) {
        Logger.info("-> args: uri: $uri")

        viewModelScope.launch(Dispatchers.IO) {
            try {
                chatRepository.cacheFileByUri(uri, channelId)
            } catch (e: Exception) {
                Logger.exception(e)
                doError()
            }
        }
    }

    /**
     * Later calls return at once, so the first id sticks; the IO coroutine runs its four steps in
     * order, while observeChannel starts right away without waiting for them.
     */
    open fun initChannel(newChannelId: String) {
        if (::channelId.isInitialized) {
            return
        }

        Logger.info("channelId = $newChannelId")
        channelId = newChannelId

        viewModelScope.launch(Dispatchers.IO) {
            chatRepository.onConversationOpened(newChannelId)
            chatRepository.markAllMessagesSeen(newChannelId)
            syncChannelMessagesWithServer(newChannelId)
            chatRepository.updateConversation(newChannelId)
        }

        observeChannel(newChannelId)
    }

    /**
     * Next collectMediaItems call starts from the first rows again.
     */
    fun resetOffsets() {
        imageMediaOffset = 0
        videoMediaOffset = 0
        imageDocumentOffset = 0
        videoDocumentOffset = 0
    }

    /**
     * Replaces the GIF flow with trending GIFs queried with the user id.
     */
    fun loadTrendingGifs() {
        setGifPager(createPager { gifRepository.getTrendingGifs(userId) })
    }

    /**
     * Releases the recorder and stops the timer but keeps voiceFile; the Cancel event tells the
     * input to leave recording mode.
     */
    fun cancelVoiceRecording() {
        clearVoiceRecorder()
        sendInputState(InputViewEvent.Cancel)
        voiceTimer?.cancel()
    }

    /**
     * from and to are LikeState ordinals; the local state is set to `to` before the server call, a
     * null or failed result only logs and leaves it there, and a successful body writes the
     * server's counts with missing fields as 0.
     */
    open fun setLikeStateByMessageId(item: DisplayableChannelItem, from: Int, to: Int) {
        val messageId = item.messageId ?: return

        viewModelScope.launch(Dispatchers.IO) {
            updateLocalLikeState(messageId, to)

            val result = channelRepository.setLikeState(messageId, from, to)

            val fromLikeState = LikeState.fromOrdinal(from)
            val toLikeState = LikeState.fromOrdinal(to)

            if (result == null) {
                Logger.critical("-> failed to set like state from/to: $fromLikeState/$toLikeState for message with ID: $messageId")
                return@launch
            }

            if (!result.isOk) {
                Logger.critical("-> failed to set like state from/to: $fromLikeState/$toLikeState for message with ID: $messageId")
                return@launch
            }

            val body = result.body

            if (body != null) {
                Logger.debug("-> success to set like state from/to: $fromLikeState/$toLikeState for message with ID: $messageId \nresult: $body")

                setLikeCounts(
                    messageId,
                    body.likes ?: 0L,
                    body.dislikes ?: 0L,
                    body.currentLikeState ?: 0,
                )
            } else {
                Logger.critical("-> body is null when set like state from/to: $fromLikeState/$toLikeState for message with ID: $messageId")
            }
        }
    }

    /**
     * A separator is asked for before every item, including the first, and none after the last;
     * itemCount is captured per PagingData, so each new PagingData numbers its ad slots from 0
     * again, and a null ad means no separator at that slot.
     */
    protected fun insertAds(data: PagingData<DisplayableChannelItem>): PagingData<DisplayableChannelItem> {
        var itemCount = 0

        return data.insertSeparators { _, after ->
            if (after == null) null else nativeAdPool.getAdItem(itemCount++)
        }
    }

    /**
     * Places a date header before the first item and between two neighbours whose formatted dates
     * differ, labelled with the later item's date; items dated 3, 3, 4 March get "3 March" on top
     * and "4 March" before the third.
     */
    internal fun insertDateSeparatorAfter(data: PagingData<DisplayableChannelItem>): PagingData<DisplayableChannelItem> {
        return data.insertSeparators { before, after ->
            if (before != null && after == null) {
                return@insertSeparators null
            }

            if (after == null) {
                return@insertSeparators null
            }

            val afterDate = resourceManager.formatDate(after.dateTS)
            val beforeDate = before?.let { resourceManager.formatDate(it.dateTS) }

            if (beforeDate != afterDate) {
                ChannelMessagesDateItem(dateString = afterDate, dateTS = after.dateTS)
            } else {
                null
            }
        }
    }

    /**
     * Labels a boundary with the earlier item's date and adds nothing before the first item or
     * after the last; items dated 4, 4, 3 March get one "4 March" separator between the second and
     * third. before!! holds because beforeDate is only non-null when before is.
     */
    internal fun insertDateSeparatorBefore(data: PagingData<DisplayableChannelItem>): PagingData<DisplayableChannelItem> {
        return data.insertSeparators { before, after ->
            if (after == null) {
                return@insertSeparators null
            }

            val beforeDate = before?.let { resourceManager.formatDate(it.dateTS) }
            val afterDate = resourceManager.formatDate(after.dateTS)

            if (beforeDate == null) {
                return@insertSeparators null
            }

            if (afterDate != beforeDate) {
                ChannelMessagesDateItem(dateString = beforeDate, dateTS = before!!.dateTS)
            } else {
                null
            }
        }
    }

    fun getShareLiveData(): LiveData<Event<ShareData>> = shareLiveData

    /**
     * Never null, since init sets a value before any caller can run.
     */
    protected fun getUiState(): ConversationsState {
        return uiLiveData.value!!
    }

    /**
     * Deletes and then clears membership, in that order, on IO, then leaves the screen on Main.
     */
    fun deleteChannel() {
        Logger.debug("-> ")

        viewModelScope.launch(Dispatchers.IO) {
            channelRepository.deleteChannel(channelId)
            channelRepository.updateMembership(channelId, false)

            withContext(Dispatchers.Main) {
                exit()
            }
        }
    }

    /**
     * Stops the countdown and the channel collection; viewModelScope itself is cancelled by the
     * ViewModel base when cleared.
     */
    override fun onCleared() {
        super.onCleared()

        voiceTimer?.cancel()
        channelJob?.cancel("onCleared")
    }

    /**
     * Uses selectedItem, so it acts on the row whose menu was opened last; a null or empty id only
     * logs.
     */
    fun deleteMessage(deleteForEveryone: Boolean) {
        Logger.debug("deleteMessage() called with: deleteForEveryone = $deleteForEveryone")

        val messageId = selectedItem?.messageId

        if (!messageId.isNullOrEmpty()) {
            viewModelScope.launch(Dispatchers.IO) {
                channelRepository.deleteMessage(messageId, deleteForEveryone)
            }
        } else {
            Logger.error("-> Delete message id null or empty id:$selectedItem")
        }
    }

    protected open fun isLoadMoreEnabled(): Boolean {
        return allowLoadMore
    }

    /**
     * The delete menu's entries depend on whether the user can write to the channel; it is
     * centered rather than anchored.
     */
    fun showDeleteMenu() {
        val items = popupMenuItemFactory.createDeleteMenu(getUiState().isEditable)

        popupMenuLiveData.postValue(
            Event(PopupMenuData(items = items, gravity = PopupMenuGravity.CENTERED))
        )
    }

    fun getDialogLiveData(): LiveData<Event<DialogData>> = dialogLiveData

    /**
     * Each call wraps the same channel, so values are split among collectors rather than copied to
     * each.
     */
    fun getUnreadCountFlow(): Flow<Int> = unreadCountChannel.receiveAsFlow()

    /**
     * A missing sticker hides progress and empties the input; otherwise a message is built from
     * the sticker with the owner id and this channel and sent, all on IO.
     */
    open fun doAndSaveStickerMessageFromId(stickerId: String) {
        Logger.debug("-> args: localId: $stickerId")

        viewModelScope.launch(Dispatchers.IO) {
            val stickerEntity = chatRepository.getSticker(stickerId)

            if (stickerEntity == null) {
                Logger.warning("-> no sticker[$stickerId]] in DB")

                setProgressVisible(false)
                sendEmptyInputState()
            } else {
                val message = Message.fromStickerEntity(
                    stickerEntity,
                    chatRepository.getOwnerId(),
                    channelId,
                )

                chatRepository.sendMessage(message)

                isSendingSticker = false
            }
        }
    }

    /**
     * Leaves on IO, then exits on Main.
     */
    fun leaveChannel() {
        viewModelScope.launch(Dispatchers.IO) {
            channelRepository.leaveChannel(channelId)

            withContext(Dispatchers.Main) {
                exit()
            }
        }
    }

    /**
     * The message type of the source is resolved on IO before the media screen is opened.
     */
    open fun sendMediaFromSource(source: String) {
        viewModelScope.launch(Dispatchers.IO) {
            sendNavigation(NavigationCommand.OpenMedia(source, chatRepository.getMessageType(source)))
        }
    }

    /**
     * Runs every row through loadDataForMessage sequentially in one IO coroutine.
     */
    fun updateItems(list: List<DisplayableChannelItem>) {
        Logger.info("Need to update items, count = ${list.size}")

        viewModelScope.launch(Dispatchers.IO) {
            list.forEach { loadDataForMessage(it) }
        }
    }

    /**
     * Replaces the GIF flow with recently used GIFs.
     */
    fun loadRecentGifs() {
        setGifPager(createPager { gifRepository.getRecentGifs() })
    }

    /**
     * selectedItem is written before the menu is built, so the later menu action finds the same
     * row; the menu is anchored at view.
     */
    fun showItemMenu(item: DisplayableChannelItem, view: View?) {
        viewModelScope.launch(Dispatchers.IO) {
            selectedItem = item

            val menuItems = getMessageMenuItems(item)

            popupMenuLiveData.postValue(Event(PopupMenuData(anchorView = view, items = menuItems)))
        }
    }

    /**
     * Marks every message of the current channel seen, on IO.
     */
    fun makeAllMessagesSeen() {
        viewModelScope.launch(Dispatchers.IO) {
            chatRepository.markAllMessagesSeen(channelId)
        }
    }

    fun getScrollToBottomLiveData(): LiveData<Event<Boolean>> = scrollToBottomLiveData

    /**
     * A null path shows the connection error; otherwise the repository builds a message from the
     * file for this channel.
     */
    open fun makeMessageFromFilePath(filePath: String?) {
        Logger.debug("-> args: filePath: $filePath")

        if (filePath == null) {
            Logger.debug("-> receive null path for file")
            doError()
        } else {
            viewModelScope.launch(Dispatchers.IO) {
                chatRepository.makeMessageFromFilePath(filePath, channelId)
            }
        }
    }

    /**
     * Only rows whose file has a local path are shared; the MIME type is derived from that path.
     */
    fun shareFileItem(item: ChannelMessagesListItem, position: Int) {
        with(resourceManager) {
            val fileLocalPath = item.file?.fileLocalPath ?: return

            startShare(getContentUri(fileLocalPath, getMediaMime(fileLocalPath)))
        }
    }

    /**
     * Merges the next page of all four media groups and sorts them by their added time, oldest
     * first, before sending them to the input.
     */
    open fun doMediaGalleryForInput() {
        Logger.debug("-> ")

        viewModelScope.launch(Dispatchers.IO) {
            val files = getMediaItems()
                .asSequence()
                .sortedWith(compareBy { it.added })
                .map { SelectedMedia.from(it) }
                .toList()

            sendInputState(InputViewEvent.MediaGalleryLoaded(files))
        }
    }

    /**
     * Loads on IO and sends on Main; a null sticker list arrives as an empty one.
     */
    open fun doMyStickersForInput() {
        viewModelScope.launch(Dispatchers.IO) {
            val stickers = chatRepository.getMyStickers()

            withContext(Dispatchers.Main) {
                sendStickerList(stickers)
            }
        }
    }

    /**
     * MediaRecorder needs the source before the format, the format before the encoder, and the
     * output file before prepare(), which is why the setters run in this order; the result is 16
     * kHz mono AAC in an MPEG-4 file named by the current time.
     */
    open fun startVoiceRecording() {
        val outputDir = chatRepository.getMediaFolder(
            currentChannelId(),
            ConversationType.CHANNEL,
            MessageType.VOICE,
        )

        if (!outputDir.exists()) {
            if (!outputDir.mkdirs()) {
                Logger.error("-> failed to create folders for: $outputDir")
                return
            }
        } else {
            Logger.debug("-> folders exist for: $outputDir")
        }

        // A millisecond time as name keeps two recordings in the same folder apart.
        voiceFile = File(outputDir, "${System.currentTimeMillis()}.${FileType.AUDIO.type}")

        val recorder = MediaRecorder().apply {
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            setAudioSamplingRate(16000)
            setAudioChannels(1)

            setOnErrorListener { _, what, extra ->
                Logger.error("-> onError what = $what extra = $extra")
            }

            // The File overload of setOutputFile exists from Oreo on; older versions get the
            // absolute path.
            if (versionUtils.isOreoOrAbove()) {
                setOutputFile(voiceFile)
            } else {
                setOutputFile(voiceFile?.absolutePath)
            }

            setMaxDuration(MAX_RECORDER_DURATION.toInt())

            // A failing prepare() is logged; a failing start() just yields false.
            val isStarted = try {
                prepare()

                try {
                    start()
                    true
                } catch (e: Exception) {
                    false
                }
            } catch (e: IOException) {
                Logger.exception(e, "Record voice prepare() failed: ${e.message}")
                false
            }

            // On failure, cancelVoiceRecording clears the field's recorder, which is not this one,
            // so this recorder is released here; the return leaves startVoiceRecording itself, so
            // mediaRecorder is only set after a successful start.
            if (isStarted) {
                startCountdown()
            } else {
                Logger.verbose("-> voice recording start failed")

                cancelVoiceRecording()
                doError()
                release()
                return
            }
        }

        mediaRecorder = recorder
    }

    /**
     * May be called from any thread; the change is applied later on Main.
     */
    fun setProgressVisible(needProgress: Boolean) {
        Logger.info("-> args: needProgress: $needProgress")

        // Set on the main thread to the state as it is then: a copy posted from here could land after initUI set the channel and wipe it.
        viewModelScope.launch(Dispatchers.Main) { uiLiveData.value = getUiState().copy(isProgressVisible = needProgress) }
    }

    /**
     * Forwards to makeMessageFromFilePath, which shows the connection error for a null path.
     */
    open fun onFilePathReceived(filePath: String?) {
        Logger.debug("-> args: filePath: $filePath")

        makeMessageFromFilePath(filePath)
    }

    /**
     * The return inside let leaves the whole method when the file cannot be read, so job is null
     * only when voiceFile is; in both failure cases dlg_retry is shown, and the message is built
     * on IO.
     */
    open fun sendVoiceRecording() {
        setProgressVisible(true)

        Logger.debug("-> ")

        val file = voiceFile

        val job = file?.let {
            if (!isFileReadable(it)) {
                doError(resourceManager.getString(R.string.dlg_retry))
                return
            }

            viewModelScope.launch(Dispatchers.IO) {
                chatRepository.makeMessageFromFilePath(it.absolutePath, channelId)
            }
        }

        if (job == null) {
            doError(resourceManager.getString(R.string.dlg_retry))
            Logger.error("-> voice recording file is null here")
        }
    }

    /**
     * A small insert at the top while the first or second row is visible counts as a new message:
     * positionStart 0, itemCount 3, firstVisible 0 scrolls and marks all seen, while itemCount 15
     * does not; progress is hidden either way.
     */
    fun onAdapterDataChanged(positionStart: Int, itemCount: Int, firstVisible: Int?) {
        Logger.info("-> onAdapterDataChanged scroll to zero position start $positionStart countItems = $itemCount first = $firstVisible")

        if (firstVisible != null) {
            if (positionStart == 0 && itemCount < 10 && firstVisible <= 1) {
                scrollToBottom()
                makeAllMessagesSeen()
            }
        }

        Logger.info("doProgress -> false")
        setProgressVisible(false)
    }

    /**
     * onFinish sends the Send input event so the recording made so far goes out; onTick warns only
     * when the remaining seconds, truncated by integer division, are a non-zero multiple of ten,
     * so a tick at 49_998 ms reads 49 and gives no warning.
     */
    open fun startCountdown() {
        object : CountDownTimer(MAX_RECORDER_DURATION, COUNT_INTERVAL) {
            override fun onFinish() {
                Logger.debug("-> ")

                sendViewEffect(ViewEffect.ShowText("Reached max voice record duration - send already recorded file"))

                sendInputState(InputViewEvent.Send)

                voiceTimer = null
            }

            override fun onTick(msLeft: Long) {
                val secondsLeft = msLeft / 1000

                // warn every ten seconds
                if (secondsLeft % 10 == 0L && secondsLeft > 0L) {
                    sendViewEffect(ViewEffect.ShowText("$secondsLeft sec. left to the maximum record duration"))
                }
            }
        }.also { voiceTimer = it }.start()
    }

    /**
     * Open so a subclass can replace the sync used by initChannel and onRefresh.
     */
    open suspend fun syncChannelMessagesWithServer(channelId: String) {
        channelRepository.syncChannelMessagesWithServer(channelId)
    }

    /** A refresh asks the server for the channel's newest posts again; the feed pages them from the database. */
    fun onRefresh() {
        viewModelScope.launch(Dispatchers.IO) { syncChannelMessagesWithServer(channelId) }
    }

    /**
     * Stores the counts and state returned by the server after a successful like change.
     */
    protected open suspend fun setLikeCounts(
        messageId: String,
        likes: Long,
        dislikes: Long,
        likeState: Int,
    ) {
        channelRepository.updateLikes(messageId, likes, dislikes, likeState)
    }

    /**
     * Writes the wanted state before the server answers, so the row changes at once.
     */
    protected open suspend fun updateLocalLikeState(messageId: String, likeState: Int) {
        channelRepository.setLocalLikeState(messageId, likeState)
    }

    /**
     * The message menu's entries depend on whether the user can write to the channel.
     */
    open suspend fun getMessageMenuItems(item: DisplayableChannelItem): List<PopupMenuItem> {
        return popupMenuItemFactory.createMessageMenu(item, getUiState().isEditable)
    }

    // What the channel's feed screen reads and calls, over the members above.

    val uiData: LiveData<ChannelUiData> = uiLiveData.map { state ->
        ChannelUiData(
            title = state.channelName,
            subtitle = state.subscribersCount,
            avatarUrl = state.iconId,
            avatarPreview = state.icon,
            isFollowing = state.isMember,
            canWrite = state.isEditable,
            // no channel is blocked on this device
            isBlocked = false,
            draftMessage = state.draftMessage,
            isProgressVisible = state.isProgressVisible,
            errorMessage = state.msgInfoMessage,
        )
    }
    /**
     * Same shared input stream, with the last event replayed to a new collector.
     */
    val inputState: Flow<InputViewEvent> get() = inputStateFlow
    val popupEvent: LiveData<Event<PopupMenuData>> get() = popupMenuLiveData
    val chooseFileEvent: LiveData<Event<Unit>> get() = filePickerLiveData
    val reportEvent: LiveData<Event<Boolean>> get() = reportLiveData
    val dialogEvent: LiveData<Event<DialogData>> get() = dialogLiveData
    val shareEvent: LiveData<Event<ShareData>> get() = shareLiveData
    val scrollToBottomEvent: LiveData<Event<Boolean>> get() = scrollToBottomLiveData
    /**
     * Exposes openPickerLiveData.
     */
    val openSettingsEvent: LiveData<Event<Unit>> get() = openPickerLiveData
    /**
     * Fires each time openFileItem runs, before the full-screen view or fallback menu.
     */
    val pauseVideoEvent: LiveData<Event<Unit>> get() = itemOpenedLiveData
    val stickers: Flow<List<StickerDialogDisplayableItem>> get() = stickerFlow
    /**
     * Each read goes through getPagingMessagesFlow, so all reads after the first get the same
     * flow.
     */
    val messages: Flow<PagingData<DisplayableChannelItem>> get() = getPagingMessagesFlow()
    /**
     * Reading it before initChannel throws, since counterFlow needs channelId.
     */
    val scrollFabState: Flow<CounterState> get() = counterFlow
    val effects: Flow<ViewEffect> get() = viewEffectFlow
    val gifCategories: Flow<List<GifCategoryEntity>> get() = gifCategoriesFlow
    // a post's row follows its stored post through the paging, none is updated by its position
    val updatedItemPosition: Flow<Int> = emptyFlow()

    /**
     * Only the first call binds a channel; later calls return at once.
     */
    fun loadChannel(channelId: String) = initChannel(channelId)

    /**
     * Refreshes the GIF categories.
     */
    fun onViewReady() = updateGifCategories()

    /**
     * Replaces the GIF flow with trending GIFs; it sends no message.
     */
    fun sendCurrentInput() = loadTrendingGifs()

    /**
     * Overload by parameter type: this one saves the text as the channel draft, and only when the
     * user can write.
     */
    fun sendInputState(currentInputMessage: String) = updateDraftMessage(currentInputMessage)

    /**
     * Marks all messages of the channel seen.
     */
    fun onPauseFragment() = makeAllMessagesSeen()

    fun onRecordPermissionGranted() = startVoiceRecording()

    fun cancelRecording() = cancelVoiceRecording()

    /**
     * Stops with sending false, so the voice file is deleted.
     */
    fun onVoiceStopped() = stopVoiceRecording(false)

    fun onSourceSelected(source: String) = onMediaSourceReceived(source)

    /**
     * Only logs; nothing else happens.
     */
    fun onLocationPermissionGranted() {
        Logger.debug("-> a location is not posted in a channel")
    }

    fun onPhotoTaken(path: String) = onFilePathReceived(path)

    fun onScrollBottomClicked() = scrollToBottom()

    /**
     * Goes through updateItems, so a row is checked for download only the first time its id is
     * seen.
     */
    fun onItemSelected(item: DisplayableChannelItem) = updateItems(listOf(item))

    /**
     * Opens the message menu for the row and makes it selectedItem.
     */
    fun showFallbackMenu(item: DisplayableChannelItem, view: View?) = showItemMenu(item, view)

    /**
     * Clears the shown error; the text is only logged.
     */
    fun handleErrorContent(errorContent: String) = setErrorMessage(errorContent)

    /**
     * Sealed, so a when over these commands in the screen can be exhaustive.
     */
    sealed interface NavigationCommand : BaseViewModel.NavigationCommand {
        object Exit : NavigationCommand

        object ResetInput : NavigationCommand

        object ShowInfo : NavigationCommand

        class OpenFullScreen(val data: FullScreenPagerViewData) : NavigationCommand

        class OpenMedia(val source: String, val messageType: MessageType) : NavigationCommand

        class OpenUserSelection(val options: SelectionOptions) : NavigationCommand

        class ForwardTo(val mode: PickRecipientMode) : NavigationCommand

        class ShowMessageInfo(val msgInfo: String) : NavigationCommand

        class OpenProfile(val profileId: String, contactModel: ContactModel) : NavigationCommand

        class OpenChat(val sendTo: String) : NavigationCommand
    }

    /**
     * Either a string resource id or a ready text; both travel through viewEffectChannel.
     */
    sealed interface ViewEffect {
        class ShowStringRes(@StringRes val messageId: Int) : ViewEffect

        class ShowText(val string: String) : ViewEffect
    }
}
