package me.lordedex.feature.chats.presentation.chat

import android.content.Intent
import android.media.MediaRecorder
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull
import java.io.File
import me.lordedex.R
import me.lordedex.core.utils.arch.Event
import me.lordedex.core.utils.data.models.GifEntity
import me.lordedex.core.utils.data.models.adapter.contacts.ContactModel
import me.lordedex.core.utils.data.models.adapter.stickers.StickerDialogDisplayableItem
import me.lordedex.core.utils.data.models.db.conversations.Conversation
import me.lordedex.core.utils.data.models.db.message.FileEntity
import me.lordedex.core.utils.data.models.db.message.MessageEntity
import me.lordedex.core.utils.data.models.db.message.MessageType
import me.lordedex.core.utils.data.models.db.profile.ShortProfile
import me.lordedex.core.utils.data.models.ui.universal_messages.UniversalMessageHelper
import me.lordedex.core.utils.data.models.ui.universal_messages.UniversalMessageParser
import po.BaseViewModel
import logging.Logger
import qm.ResourceManager
import vp.CallRepository
import vp.ChatRepository
import vp.MessageRepository
import cr.ReplyState
import dp.DialogData
import vo.AddToGroupState
import wq.ChatUiState
import wq.FileEvent
import wq.ShareEvent
import zo.ChatEvent

class ChatFragmentViewModel(
    private val chatRepository2: MessageRepository,
    private val chatRepository: ChatRepository,
    private val resources: ResourceManager,
    private val callRepository: CallRepository,
) : BaseViewModel<ChatFragmentViewModel.UiAction>() {

    private var audioFile: File? = null
    private var recordingPath: String? = null
    private var conversation: Conversation? = null
    private lateinit var groupMembers: Flow<List<ShortProfile>>

    private val chatId: String
    private val uiState: MutableLiveData<ChatUiState>
    private var formatDate: MutableLiveData<ReplyState>
    private val addToGroupState: MutableLiveData<AddToGroupState>
    private val eventFlow: Flow<ChatEvent>
    var confirmEvent: MutableLiveData<Event<Boolean>>
        private set
    private val fileEvent: MutableLiveData<Event<FileEvent>>
    private var lastMessageId: String = ""
    private val actionEvent: MutableLiveData<Event<DialogData>>
    private val lazyValue: Lazy<*>
    private lateinit var gifPagingFlow: Flow<PagingData<GifEntity>>

            }
        }
    }

    }


    fun hideInputPanel() {
        setInputPanelVisible(false)
    }


    sealed interface ChatAction {
        class TextAction(val text: String) : ChatAction

        class PositionAction(val position: Int) : ChatAction
    }
}
