package me.lordedex.feature.chats.presentation.chat

import android.media.MediaRecorder
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.map
import dp.NavCommand
import gt.MediaItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.g_2
import kotlinx.coroutines.launch
import logging.Logger
import me.lordedex.core.utils.arch.Event
import me.lordedex.core.utils.data.models.GifCategoryEntity
import me.lordedex.core.utils.data.models.GroupCallInfo
import me.lordedex.core.utils.data.models.adapter.chat.ChatLocationItem
import me.lordedex.core.utils.data.models.adapter.chat.base.DisplayableChatItem
import me.lordedex.core.utils.data.models.adapter.chat.base.DisplayableMessageChatItem
import me.lordedex.core.utils.data.models.adapter.stickers.StickerDialogDisplayableItem
import me.lordedex.core.utils.data.models.adapter.stickers.StickersDialogData
import me.lordedex.core.utils.data.models.db.message.FileEntity
import me.lordedex.core.utils.data.models.db.message.Message
import me.lordedex.core.utils.data.models.db.message.MessageView
import me.lordedex.feature.chats.presentation.views.inputview.InputViewEvent
import po.BaseViewModel
import qp.PlayerIcons
import vp.ChatInteractor
import vp.ChatRepository
import vp.ContactsRepository
import wp.AppPreferences
import wq.ChatDialog
import wq.InputState
import wq.PlayerState
import zo.ChatInfo

class ChatFragmentViewModel(
	private val chatRepository: ChatRepository,
	private val contactsRepository: ContactsRepository,
	private val preferences: AppPreferences,
	private val chatInfo: g_2<ChatInfo>,
	private val gifCategories: g_2<List<GifCategoryEntity>>,
	private val stickerItems: g_2<List<StickerDialogDisplayableItem>>,
	chatInteractorLazy: Lazy<ChatInteractor>,
) : BaseViewModel<ChatFragmentViewModel.Navigator>() {

	@Volatile
	private var isRecording: Boolean = false
	private var mediaRecorder: MediaRecorder? = null
	private var recordedFilePath: String? = null
	private var pendingJob: Job? = null
	private var scrollPosition: Int = 0
	private var currentSearchQuery: String? = null
	private var isSelectionMode: Boolean = false
	private var playbackSpeedUp: Boolean = false
	private var currentDuration: Long = 0L
	private var pausedPosition: Int? = null
	private var lastMessageId: String? = null
	private val inputState = MutableLiveData<InputState>()
	private val title = MutableLiveData<String>()
	private val stickersDialog = MutableLiveData<Event<StickersDialogData>>()
	private val refreshEvent = MutableLiveData<Event<Unit>>()
	private var keyboardEvent = MutableLiveData<Event<Boolean>>()
	private val dialogEvent = MutableLiveData<Event<ChatDialog>>()
	private val progressEvent = MutableLiveData<Event<Boolean>>()
	private val toastEvent = MutableLiveData<Event<String>>()
	private val inputViewEvent = MutableLiveData<InputViewEvent>()
	private lateinit var groupCallInfo: g_2<GroupCallInfo>
	private val playerState = MutableLiveData<PlayerState>()
	private var opponentName: String? = null
	private var playingMessageId: String? = null
	private val navigationEvent = MutableLiveData<Event<NavCommand>>()
	/**
	 * Resolved on first access, not when the view model is built.
	 */
	private val chatInteractor: ChatInteractor by chatInteractorLazy
	private val selectedMessageIds = HashSet<String>()

	interface ChatAction {
		class PositionAction(val TAG: Int) : ChatAction

		class TextAction(val string: String) : ChatAction
	}

	private fun doFullScreenMedia(item: DisplayableMessageChatItem, view: View) {
		Logger.debug("-> args: item: $item")
		item.msgId?.let { messageId ->
			viewModelScope.launch(Dispatchers.IO) {
				chatRepository.getFileByMessageId(messageId)?.let { file ->
					openFullScreenMedia(item.messageText ?: "", file.tsCreation, file.chatWith, item.isIncoming, file)
				} ?: run {
					Logger.warn("-> file is NULL here for item: $item\nshow menu as fallback state")
					showMessageMenu(item, view, "-> no file in item: $item\nshow menu as fallback state")
				}
			}
		} ?: run {
			Logger.warn("-> messageId here is NULL for item: $item\nshow menu as fallback state")
			showMessageMenu(item, view, "-> no messageId in item: $item\nshow menu as fallback state")
		}
	}

	private fun openLocation(item: ChatLocationItem) {
		viewModelScope.launch(Dispatchers.IO) {
			handleLocationItem(item)
		}
	}

	private fun resumePlayer() {
		viewModelScope.launch {
			// With no stored paused position the player is not touched, but the state below is
			// still set to playing.
			pausedPosition?.let { position ->
				mediaPlayer?.seekTo(position)
				mediaPlayer?.start()
				isPlayerPaused = false
			}
			// setValue is allowed here because viewModelScope runs on the main dispatcher by
			// default. The IO coroutines in this class use postValue instead.
			playerState.setValue(
				currentPlayerState().copy(
					messageId = playingMessageId,
					iconRes = PlayerIcons.pause,
					isPlaying = true,
					isSpeedUp = playbackSpeedUp,
				)
			)
		}
	}

	private suspend fun makeMessageFromBottomMediaItem(item: MediaItem, comment: String) {
		val isImage = item.isImage
		Logger.debug("-> args: item: $item is image: $isImage comment: $comment")
		val replyMessageId = replyHolder().current()?.messageEntity?.msgId
		if (isImage) {
			chatRepository.sendImage(chatId(), item.path, comment, replyMessageId)
		} else {
			chatRepository.sendFile(chatId(), item.path, comment, replyMessageId)
		}
		// The reply id is read again for every item, so what clearReply leaves in the holder
		// decides whether later items of the same batch are also sent as replies.
		if (!replyMessageId.isNullOrEmpty()) {
			clearReply()
		}
	}

	private fun setMenuVisible(visible: Boolean) {
		// postValue lets this be called from any thread. The new value reaches observers later, on
		// the main thread.
		inputState.postValue(currentInputState().copy(isMenuVisible = visible))
	}

	// Downloads the file only when it has neither a local nor a remote path, or when its remote path is not an http link.
	private suspend fun fetchFileIfNeeded(entity: FileEntity) {
		// A null remote path never triggers a download on its own: `null == false` is false, so a
		// file with only a local path is left as it is.
		if ((entity.fileLocalPath.isNullOrEmpty() && entity.fileRemotePath.isNullOrEmpty()) ||
			entity.fileRemotePath?.startsWith("http") == false
		) {
			chatRepository.downloadFile(entity)
		} else {
			Logger.debug("-> here not fetching file: $entity")
		}
	}

	private suspend fun mapPagingData(pagingData: PagingData<MessageView>): PagingData<DisplayableChatItem> =
		pagingData.map { chatRepository.toDisplayableItem(it) }

	private fun editMessage(messageId: String?) {
		if (messageId == null) return
		viewModelScope.launch(Dispatchers.IO) {
			// An unknown id posts nothing, so the input view stays as it is.
			chatRepository.getMessage(messageId)?.let { message ->
				inputViewEvent.postValue(InputViewEvent.Edit(message))
			}
		}
	}

	private suspend fun sendAsReply(rawMessage: Message, sourceMessage: Message) {
		Logger.debug("-> args: rawMessage: $rawMessage, sourceMessage: $sourceMessage")
		// Readdresses the copy to this chat as sent by the current user, replying to the source
		// message.
		rawMessage.messageEntity.apply {
			msgTo = chatId()
			chatWith = chatId()
			msgFrom = chatRepository.getOwnId()
			msgIdToReply = sourceMessage.messageEntity.msgId
		}
		// The source gif, if any, is re-keyed to the new message's id. A source without a gif
		// leaves rawMessage with none.
		rawMessage.gifEntity = sourceMessage.gifEntity?.apply {
			msgId = rawMessage.messageEntity.msgId
		}
		Logger.debug("-> updated message: \n$rawMessage")
		chatRepository.sendMessage(rawMessage)
	}

	private fun sendBottomMediaItems(items: ArrayList<MediaItem>, comment: String) {
		viewModelScope.launch(Dispatchers.IO) {
			// Items are sent one after another on a single coroutine, so a failure on one item
			// stops the rest of the batch.
			items.forEach { makeMessageFromBottomMediaItem(it, comment) }
		}
	}

	private suspend fun sendWithoutReply(message: Message) {
		Logger.debug("-> here we got NO reply data and send message without modification:\n$message")
		// This starts a separate coroutine and returns at once, so callers neither wait for the
		// send nor see its errors.
		viewModelScope.launch(Dispatchers.IO) {
			chatRepository.sendMessage(message)
		}
	}
}
