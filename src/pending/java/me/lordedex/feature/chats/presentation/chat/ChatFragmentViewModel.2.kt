package me.lordedex.feature.chats.presentation.chat

import android.media.MediaPlayer
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import java.io.File
import java.util.HashSet
import me.lordedex.core.utils.arch.Event
import me.lordedex.core.utils.data.models.GroupCallInfo
import me.lordedex.core.utils.data.models.adapter.chat.base.DisplayableChatItem
import me.lordedex.core.utils.data.models.adapter.stickers.StickersDialogData
import me.lordedex.core.utils.data.models.db.message.Message
import me.lordedex.core.utils.data.models.db.profile.ShortProfile
import me.lordedex.core.utils.data.models.ui.LordedexImage
import me.lordedex.core.utils.ui.dialog.mute.MuteOption
import me.lordedex.feature.chats.presentation.views.inputview.InputViewEvent
import base.BaseViewModel
import resource.ResourceManager
import res.R
import data.GroupRepository
import data.MediaSourceFactory
import data.SettingsRepository
import repository.CallRepository
import repository.MessageRepository
import call.CallState
import sync.ConversationSync
import events.EventChannel
import logging.Logger
import state.ChatUiState
import state.MiniPlayerState
import state.SongProgressState
import reply.ReplyState
import group.AddToGroupState
import event.ChatEvent
import dialog.DialogData

class ChatFragmentViewModel(
    private val chatRepository: MessageRepository,
    private val callRepo: CallRepository,
    private val resources: ResourceManager,
    private val settingsRepository: SettingsRepository,
    private val contactRepository: CallState,
    private val mediaSourceFactory: MediaSourceFactory,
    private val groupRepository: GroupRepository,
    private val conversationSync: ConversationSync,
    private val chatId: String,
) :
    BaseViewModel<ChatFragmentViewModel.UiAction>() {

    private val chatEventChannel = EventChannel<ChatEvent>()

    private var callConversationId: String? = null


        }
    }

        }
    }

    private suspend fun goToStickerShop() = withContext(
        Dispatchers.Main
    ) {
        // Switching to Main first lets this be called from an IO coroutine.
        clearPendingIds()
        dispatchUiAction(UiAction.Dismiss)
    }

    private fun handleConfCall() {
        // Without a stored conversation id, no call is joined.
        val conversationId = callConversationId ?: return

        viewModelScope.launch(Dispatchers.IO) {

            val callId =
                callRepo.fetchCallId(conversationId)

            getCallManager().joinConfCall(callId) {
                ConfCallCoroutine(conversationId)
            }
        }
    }

}
