/*
 * Drives a full-screen pager over chat media. It picks the media messages to page through, tracks
 * the current page's message and file, and turns file entities into ExoPlayer media sources or
 * local files for sharing, saving and forwarding. Data flows from processViewData, which loads the
 * media message flow and start index, to changePage, which collects that flow to set
 * currentMessage, currentFile and the self-authorship flag. Files without a valid local path are
 * downloaded, cached and written back through the repository. UI state and one-shot events go out
 * through two LiveData objects, and one player helper serves all playback calls until the
 * ViewModel is cleared.
 */
package me.lordedex.feature.chats.presentation.chat.full_screen_pager

import android.content.Context
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.viewModelScope
import cache.CacheInteractor
import com.google.android.exoplayer2.source.MediaSource
import com.zalrebex.lordedex.R
import dagger.hilt.android.lifecycle.HiltViewModel
import extensions.decodeBase64 as decode
import ids.IdUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import javax.inject.Inject
import logging.Logger
import media.MediaSourceFactory
import me.lordedex.core.utils.data.models.db.message.FileEntity
import me.lordedex.core.utils.data.models.db.message.MessageType
import me.lordedex.core.utils.data.models.db.message.MessageWithProfile
import me.lordedex.feature.chats.presentation.pick_recipient.PickRecipientMode
import me.lordedex.core.utils.ui.dialog.popup.PopupMenuItem
import me.lordedex.core.utils.ui.dialog.popup.PopupMenuItemType
import pager.FullScreenPagerEvent
import pager.FullScreenPagerUiState
import repository.ChannelRepository
import repository.MessageRepository
import repository.ProfileRepository
import resources.ResourceManager
import usecase.OwnerUseCase
import utils.ExoPlayerUtils
import utils.MediaFileUtils
import utils.MessageKeys
import utils.ShareOutUtils

/**
 * Hilt-injected ViewModel whose mutable fields hold the current page; the internal members are
 * also read and written by the top-level extension functions and by DeleteMessageHandler.
 */
@HiltViewModel
class FullScreenPagerViewModel @Inject constructor(
    internal val chatRepository: MessageRepository,
    internal val channelRepository: ChannelRepository,
    internal val resourceManager: ResourceManager,
    private val cacheInteractor: CacheInteractor,
    private val profileRepository: ProfileRepository,
    private val exoPlayerUtils: ExoPlayerUtils,
    private val mediaUtils: MediaSourceFactory,
    private val shareOutUtils: ShareOutUtils,
    private val ownerUseCase: OwnerUseCase,
) : ViewModel() {

    /**
     * Set by changePage for each page, or by doCachingWork only while still null;
     * downloadCurrentMedia reads it.
     */
    internal var currentFile: FileEntity? = null
    internal var currentMessage: MessageWithProfile? = null
    /**
     * Index of the shown page, copied into every posted UI state and event.
     */
    internal var currentPosition: Int = 0
    private var isMessageFromSelf: Boolean = false
    private var thumbnailBytes: ByteArray? = null
    /**
     * Start page recorded by processViewData; shareAction returns to it.
     */
    internal var lastPosition: Int = 0
    /**
     * True when processViewData got a local path, in which case no message flow is loaded and
     * currentMessage stays null.
     */
    internal var isDirectImage: Boolean = false
    internal var localMediaPath: String? = null
    /**
     * Starts visible, so the first toggleControls call posts false.
     */
    private var areControlsVisible: Boolean = true

    /**
     * Empty until processViewData replaces it; changePage collecting the empty flow finishes
     * without setting a message.
     */
    internal var messagesFlow: Flow<List<MessageWithProfile>> = emptyFlow()

    /**
     * Rendezvous channel: send suspends until a collector takes the value, and receiveAsFlow hands
     * each id to only one collector.
     */
    internal val searchQueryChannel = Channel<String>()
    private val searchQueryFlow = searchQueryChannel.receiveAsFlow()

    internal val uiStateLiveData = MutableLiveData<FullScreenPagerUiState>()
    internal val eventLiveData = MutableLiveData<FullScreenPagerEvent>()

    private var cachedFilePath: String? = null

    /**
     * Cancelled before each new page collection so only the latest page's collector updates the
     * current message.
     */
    private var pageJob: Job? = null

    init {
        // The listener reads currentPosition when playback ends, so the Stopped state names the
        // page shown at that moment.
        exoPlayerUtils.setOnPlaybackEndListener {
            uiStateLiveData.postValue(FullScreenPagerUiState.Stopped(currentPosition))
        }
    }

    /**
     * Posts Loading, then resolves a local path for the passed file on IO; action runs on the main
     * dispatcher only when a path is found, and a failed download posts an Error event instead.
     */
    fun doCachingWork(file: FileEntity, action: (String) -> Unit) {
        Logger.d("-> doCachingWork for ${file.fileName}")
        postLoadingEvent()
        if (currentFile == null) {
            currentFile = file
        }
        val entity = currentFile
        if (entity != null) {
            Logger.d("-> file entity here: $entity")
            viewModelScope.launch {
                cachedFilePath = withContext(Dispatchers.IO) {
                    getShareOutLocalFilePath(file)
                }
                val path = cachedFilePath
                if (path != null) {
                    action(path)
                }
            }
        } else {
            Logger.w("-> no file entity here")
        }
    }

    /**
     * Tries the local path, then the remote one; if both fail, asks the backend for a fresh remote
     * path, re-reads the file and tries once more, returning null if the re-read finds nothing.
     */
    suspend fun prepareAndGetMediaSource(file: FileEntity): MediaSource? {
        val mediaSource = createMediaSource(file)
        if (mediaSource != null) {
            return mediaSource
        }
        val updatedFile = fetchRemotePathForFile(file) ?: return null
        return createMediaSource(updatedFile)
    }

    fun getMessagesFlow(): Flow<List<MessageWithProfile>> = messagesFlow

    fun getThumbnailBytes() = thumbnailBytes

    fun getLastPosition() = lastPosition

    fun getPageEvents(): LiveData<FullScreenPagerEvent> = eventLiveData

    fun getSearchQueryFlow(): Flow<String> = searchQueryFlow

    /**
     * Hands the message's msgFrom value to block on the main dispatcher.
     */
    fun loadMessageContent(messageWithProfile: MessageWithProfile, block: (String) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            val title = messageWithProfile.message.messageEntity.msgFrom
            withContext(Dispatchers.Main) {
                block(title)
            }
        }
    }

    /**
     * Consecutive equal states are dropped, so repeated posts of an equal state reach observers
     * once.
     */
    fun getUiState(): LiveData<FullScreenPagerUiState> = uiStateLiveData.distinctUntilChanged()

    fun getPlaybackEvents(): Flow<ExoPlayerUtils.PlaybackEvent> = exoPlayerUtils.playbackEvents()

    /**
     * A non-null local path means a single direct image. The message flow is then never loaded,
     * and paging and menu actions have no current message. The data read are the built
     * FullScreenPagerViewData's: its chatId (else the opened message's conversation), its fileMsgId's
     * page among the media messages, its localAvatarPath; PageChanged tells the screen they are set.
     */
    fun processViewData(viewData: FullScreenPagerViewData) {
        viewModelScope.launch {
            localMediaPath = viewData.localAvatarPath
            isDirectImage = viewData.localAvatarPath != null
            if (!isDirectImage) {
                // Without a chatId the opened message is looked up; if it is missing, an empty
                // conversation id is used.
                val chatWith = viewData.chatId ?: chatRepository.getMessage(viewData.fileMsgId.orEmpty())?.messageEntity?.chatWith.orEmpty()
                messagesFlow = chatRepository.getMediaMessages(chatWith)
                // first() suspends for the first emitted list; indexOf gives -1 when fileMsgId is
                // absent, which is coerced to page 0. Example: ids [a, b, c] with c opened gives
                // 2; a missing id gives 0.
                currentPosition = messagesFlow.first().map(MessageFileIdExtractor).indexOf(viewData.fileMsgId).coerceAtLeast(0)
            }
            // For a direct image currentPosition is left untouched, so the start page is its
            // current value.
            lastPosition = currentPosition
            postPageChanged()
        }
    }

    fun isMessageFromSelf(): Boolean {
        return isMessageFromSelf
    }

    fun handleMenuItem(menuItem: PopupMenuItem) {
        viewModelScope.launch(Dispatchers.IO) {
            // No current message, as with a direct image, means no action and nothing sent.
            val msgId = currentMessage?.message?.messageEntity?.msgId ?: return@launch
            when (menuItem.type) {
                // Both delete types go to DeleteMessageHandler, which gets this ViewModel; every
                // other type is handled by the repository by message id.
                PopupMenuItemType.DELETE_FOR_ALL, PopupMenuItemType.DELETE_ONLY_MY -> DeleteMessageHandler(menuItem, this@FullScreenPagerViewModel)()
                else -> chatRepository.handleMenuAction(menuItem, msgId)
            }
            // Suspends this IO coroutine until a collector of the search query flow receives the
            // id.
            searchQueryChannel.send(msgId)
        }
    }

    /**
     * Only logs the text and runs onFinishAction; no Error event is posted.
     */
    fun showErrorAndFinish(errorContent: String, onFinishAction: () -> Unit) {
        Logger.d("-> args: errorContent: $errorContent")
        onFinishAction.invoke()
    }

    fun downloadCurrentMedia(context: Context, onResult: (Boolean) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            var saveType = MediaFileUtils.SAVE_IMAGE
            var mediaPath: String? = null
            // A direct image is always saved as an image from its local path; otherwise the
            // current file is resolved, downloading it if needed.
            if (isDirectImage) {
                mediaPath = localMediaPath
            } else {
                val file = currentFile
                if (file != null) {
                    mediaPath = getShareOutLocalFilePath(file)
                    saveType = when (currentMessage?.message?.messageEntity?.getMessageType()) {
                        MessageType.IMAGE -> MediaFileUtils.SAVE_IMAGE
                        MessageType.VIDEO -> MediaFileUtils.SAVE_VIDEO
                        else -> 2
                    }
                }
            }

            // The result reports only that a path was found before saveToGallery ran.
            var result = false
            if (mediaPath != null) {
                MediaFileUtils.saveToGallery(context, saveType, mediaPath)
                result = true
            }

            withContext(Dispatchers.Main) {
                onResult(result)
            }
        }
    }

    fun changePage(position: Int) {
        // Pausing and resetting before the switch keeps the previous page's media from playing on.
        exoPlayerUtils.pause()
        exoPlayerUtils.reset()
        currentPosition = position
        // Captured locally so the new collector uses the flow that exists at call time, even if
        // processViewData replaces it later.
        val messagesFlow = messagesFlow
        val scope = viewModelScope
        pageJob?.cancel()
        pageJob = scope.launch(scope.coroutineContext) {
            // The collector keeps running, so each new emission re-reads the same index; a list
            // shorter than position + 1 leaves the current message unchanged.
            messagesFlow.collect { messages ->
                val message = messages.getOrNull(position) ?: return@collect
                currentMessage = message
                currentFile = message.message.fileEntity
                checkMessageAuthor(message)
            }
        }
    }

    fun seekTo(position: Long) {
        // Progress tracking is restarted in viewModelScope after each seek.
        exoPlayerUtils.seekTo(position)
        exoPlayerUtils.trackProgress(viewModelScope)
    }

    fun shareCurrentMedia() {
        Logger.log("-> start sharing")
        viewModelScope.launch(Dispatchers.IO) {
            // Loading is posted when no message is set yet, but sharing still proceeds with
            // whatever type resolves below.
            if (currentMessage == null) {
                withContext(Dispatchers.Main) {
                    postLoadingEvent()
                }
            }
            Logger.d(currentMessage.toString())
            val type = if (isDirectImage) {
                MessageType.IMAGE
            } else {
                currentMessage?.message?.messageEntity?.getMessageType()
            }
            var path: String? = null
            // Images use their stored local path without downloading; videos go through
            // getShareOutLocalFilePath, which may download; other types leave path null.
            when (type) {
                MessageType.IMAGE -> {
                    path = if (isDirectImage) {
                        localMediaPath
                    } else {
                        currentMessage?.message?.fileEntity?.fileLocalPath
                    }
                }
                MessageType.VIDEO -> {
                    val fileEntity = currentMessage?.message?.fileEntity
                    Logger.log("-> process video, fileEntity = $fileEntity")
                    if (fileEntity != null) {
                        path = getShareOutLocalFilePath(fileEntity)
                    }
                }
                else -> Logger.d("-> incorrect file type")
            }
            // A null path from any branch posts the share-failed error instead of a Share event.
            if (path == null) {
                showError(resourceManager.getString(R.string.error_share_failed))
            } else {
                val intent = shareOutUtils.createShareIntent(path)
                Logger.i("share intent: $intent")
                eventLiveData.postValue(FullScreenPagerEvent.Share(intent))
            }
        }
    }

    fun setThumbnailBytes(bytes: ByteArray?) {
        thumbnailBytes = bytes
    }

    fun setMessageFromSelf(isFromSelf: Boolean) {
        isMessageFromSelf = isFromSelf
    }

    fun setPlaybackState(isPlaying: Boolean) {
        // The posted state carries currentPosition, and playWhenReady is set to match it.
        val newUiState = if (isPlaying) {
            FullScreenPagerUiState.Playing(currentPosition)
        } else {
            FullScreenPagerUiState.Paused(currentPosition)
        }
        exoPlayerUtils.setPlayWhenReady(isPlaying)
        uiStateLiveData.postValue(newUiState)
    }

    fun toggleControls() {
        areControlsVisible = !areControlsVisible
        eventLiveData.postValue(FullScreenPagerEvent.ControlsVisibility(areControlsVisible))
    }

    fun postPageChanged() {
        eventLiveData.postValue(FullScreenPagerEvent.PageChanged(currentPosition))
    }

    fun postPageDisplayed() {
        eventLiveData.postValue(FullScreenPagerEvent.PageDisplayed(currentPosition))
    }

    fun postAutoPlayEvent() {
        eventLiveData.postValue(FullScreenPagerEvent.AutoPlay(currentPosition))
    }

    fun forwardCurrentMessage(onSuccess: (PickRecipientMode) -> Unit) {
        val messageEntity = currentMessage?.message
        if (messageEntity != null) {
            val msgId = messageEntity.messageEntity.msgId
            Logger.d("-> args: msgId: $msgId")
            // Channel messages are forwarded as the whole message, other messages by id only.
            val pickRecipientMode = if (messageEntity.messageEntity.isFromChannel()) {
                PickRecipientMode.ForwardFromChannel(messageEntity)
            } else {
                PickRecipientMode.Forward(msgId)
            }
            onSuccess.invoke(pickRecipientMode)
        } else {
            // A null current message, as with a direct image, posts an Error event and no callback
            // runs.
            showError("No existing message for forward")
            Logger.e("Message have to be not null at the moment.")
        }
    }

    fun stopPlayback() {
        // Stops, disables auto-play and resets the player before posting Stopped for the current
        // page.
        exoPlayerUtils.stop()
        exoPlayerUtils.setPlayWhenReady(false)
        exoPlayerUtils.reset()
        uiStateLiveData.postValue(FullScreenPagerUiState.Stopped(currentPosition))
    }

    override fun onCleared() {
        // Frees the shared player before the ViewModel scope goes away.
        exoPlayerUtils.release()
        super.onCleared()
    }

    internal fun checkMessageAuthor(messageWithProfile: MessageWithProfile) {
        // Runs asynchronously, so isMessageFromSelf() may still report the previous page's value
        // right after a page change.
        viewModelScope.launch(Dispatchers.IO) {
            val ownId = profileRepository.getCurrentUserId()
            val messageEntity = messageWithProfile.message.messageEntity
            // Direct and group messages compare the sender with the current user id; channel
            // messages ask whether the user owns the channel in chatWith.
            val isFromSelf = if (!messageEntity.isFromChannel()) {
                messageEntity.msgFrom == ownId
            } else {
                ownerUseCase.isOwner(messageEntity.chatWith)
            }
            setMessageFromSelf(isFromSelf)
        }
    }

    private fun showError(message: String? = null) {
        // With no message the default text is two resource strings joined by a newline.
        val errorMessage = message ?: (resourceManager.getString(R.string.error_default) + "\n" + resourceManager.getString(R.string.error_try_again))
        eventLiveData.postValue(FullScreenPagerEvent.Error(errorMessage))
    }

    private fun postLoadingEvent() {
        eventLiveData.postValue(FullScreenPagerEvent.Loading(currentPosition))
    }

    private suspend fun createMediaSource(fileEntity: FileEntity): MediaSource? {
        var mediaSource: MediaSource? = null
        // A valid local path is tried first; the remote URI is used only when that gives no source
        // and a non-empty remote path exists, and the request carries the repository cookie string
        // and the file's chatWith.
        FileEntity.toValidLocalPath(fileEntity.fileLocalPath)?.let { validPath ->
            val uri = Uri.parse(validPath)
            mediaSource = mediaUtils.createFromLocalUri(uri)
        }
        if (mediaSource == null && !(fileEntity.fileRemotePath.isNullOrEmpty())) {
            val remoteUri = Uri.parse(fileEntity.fileRemotePath)
            return mediaUtils.createFromRemoteUri(remoteUri, chatRepository.getCookieString(), fileEntity.chatWith)
        }
        Logger.d("-> Create media source failed, local path ${fileEntity.fileLocalPath}, remote path ${fileEntity.fileRemotePath}, fileId:${fileEntity.fileId}")
        return mediaSource
    }

    private suspend fun fetchRemotePathForFile(fileEntity: FileEntity): FileEntity? {
        // The ownerFileId decides whether the channel or the chat repository fetches the path; the
        // updated file is then always re-read by msgId from the chat repository.
        if (IdUtils.isChannelId(fileEntity.ownerFileId)) {
            channelRepository.fetchFileRemotePath(fileEntity)
        } else {
            chatRepository.fetchFileRemotePath(fileEntity)
        }
        val file = chatRepository.getUpdatedFile(fileEntity.msgId)
        Logger.i("-> updated file $file")
        return file
    }

    private fun resolveFileId(ownerFileId: String, msgId: String): String {
        Logger.d("-> args: ownerFileId: $ownerFileId, msgId: $msgId")
        // The id's prefix selects the key builder, for example an id starting with "gid" uses
        // groupKey; any other prefix falls back to defaultKey.
        return if (ownerFileId.startsWith("gid")) {
            MessageKeys.groupKey(ownerFileId, msgId)
        } else if (ownerFileId.startsWith("pid")) {
            MessageKeys.peerKey(ownerFileId, msgId)
        } else {
            MessageKeys.defaultKey(ownerFileId, msgId)
        }
    }

    internal suspend fun doCachingWorkAndGetLocalPath(file: FileEntity): String? {
        // A file id is requested only when none is stored, keyed by the file's bucketId and msgId;
        // the entity is mutated in place on success.
        if (file.fileId.isEmpty()) {
            val randomId = MessageKeys.newId()
            val key = resolveFileId(file.bucketId, file.msgId)
            val result = chatRepository.requestFileId(randomId, key, true)
            // An empty response body leaves fileId empty, and the download below still runs with
            // it.
            if (result.body.isNullOrEmpty()) {
                Logger.d("-> fileId: is Empty here: response: $result")
            } else {
                Logger.d("-> fileId: ${result.body}")
                file.fileId = result.body.orEmpty()
            }
        }
        return downloadFileByFileId(file)
    }

    private suspend fun getShareOutLocalFilePath(file: FileEntity): String? {
        // A valid stored path returns at once with no IO; otherwise the downloaded path is checked
        // again and discarded if invalid.
        val isFilePathValid = IdUtils.isValidPath(file.fileLocalPath)
        if (isFilePathValid) {
            return file.fileLocalPath
        }
        return withContext(Dispatchers.IO) {
            val localPath = doCachingWorkAndGetLocalPath(file)
            if (IdUtils.isValidPath(localPath)) localPath else null
        }
    }

    private suspend fun downloadFileByFileId(file: FileEntity): String? {
        val fileId = file.fileId
        val ownerFileId = file.ownerFileId
        val msgId = file.msgId
        val chatWith = file.chatWith
        // At most one of chatRoomId and peerJid is set, chosen by prefix; for example chatWith
        // "gid42" gives chatRoomId "gid42" and peerJid null, and any other prefix leaves both
        // null.
        val chatRoomId = if (chatWith.startsWith("gid")) chatWith else null
        val peerJid = if (chatWith.startsWith("pid")) chatWith else null
        Logger.d("-> args: fileId: $fileId, ownerFileId: $ownerFileId, msgId: $msgId")
        val fileResponse = chatRepository.downloadFile(fileId, chatRoomId, peerJid)
        // A missing response posts the default Error event; a failed cache save below returns null
        // without an event.
        if (fileResponse == null) {
            Logger.d("-> no file received here")
            showError()
            return null
        }
        val responseBody = fileResponse.first
        val filename = MediaFileUtils.buildFileName(fileResponse.second, file.fileType)
        // The file name comes from the response's second value and the entity's file type; the
        // body is stored under fileId.
        val localPath = cacheInteractor.saveFile(filename, fileId, responseBody)
        if (localPath.isEmpty()) {
            Logger.d("-> cache failed to save response for file: $fileId")
            return null
        }
        // The new path is written both to the in-memory entity and to the repository, so later
        // calls find a valid local path and skip the download.
        file.fileLocalPath = localPath
        chatRepository.updateFileLocalPath(ownerFileId, msgId, fileId, localPath)
        return localPath
    }
}

// Handles the first emitted list after a page change, then cancels the collecting scope.
private suspend fun FullScreenPagerViewModel.collectPageChanges(flow: Flow<List<MessageWithProfile>>, scope: CoroutineScope) {
    flow.collect { messages ->
        if (messages.isNotEmpty() && currentPosition < messages.size) {
            val message = messages[currentPosition]
            currentMessage = message
            checkMessageAuthor(message)
            currentFile = message.message.fileEntity
            // The preview is decoded from base64, and a null preview clears any earlier thumbnail.
            setThumbnailBytes(message.message.fileEntity?.previewBase64?.decode())

            // The message type is stored as an ordinal, so the PageChanged UI state is set only
            // for video pages; setting value directly requires the main thread.
            if (message.message.messageEntity.type == MessageType.VIDEO.ordinal)
                uiStateLiveData.value = FullScreenPagerUiState.PageChanged(currentPosition)

            eventLiveData.value = FullScreenPagerEvent.PageChanged(currentPosition, message)
        }

        scope.cancel("collectOnce")
    }
}

private suspend fun FullScreenPagerViewModel.shareAction() {
    // Returns to the start page recorded by processViewData, re-collecting its message.
    changePage(getLastPosition())
}
