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
import vp.ChatInteractor
import vp.ChatRepository
import vp.ContactsRepository
import wp.AppPreferences
import wq.ChatDialog
import wq.InputState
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
	private var currentDuration: Long = 0L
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
	private var opponentName: String? = null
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

	private fun setMenuVisible(visible: Boolean) {
		// postValue lets this be called from any thread. The new value reaches observers later, on
		// the main thread.
		inputState.postValue(currentInputState().copy(isMenuVisible = visible))
	}
}
