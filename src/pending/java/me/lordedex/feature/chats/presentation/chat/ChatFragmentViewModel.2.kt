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


    private fun playLocalSong() {
        val file = File(audioPath)

        // Only an existing, non-empty file gets played. An existing player is reused, and a new
        // one is created only when none exists yet.
        if (file.exists() && file.length() > 0) {
            if (mediaPlayer == null) mediaPlayer = MediaPlayer()
            prepareAudioPlayback()
        } else {
            Logger.debug("-> Song Local file not exists: $audioPath")
            // setValue on LiveData must be called on the main thread, so this method must not be
            // called from a background coroutine.
            uiState.value =
                getUiState().copy(
                    errorMessage = resources.getString(R.string.audio_playback_error)
                )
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

    private fun prepareAudioPlayback() {
        viewModelScope.launch(Dispatchers.IO) {
            // A metadata failure does not abort. A null value instead leads to the error branch
            // below, after the data source is set.
            val metadata = try {
                prepareMetadata()
            } catch (e: Exception) {
                Logger.error("-> Prepare metadata failed")
                null
            }

            // A data source failure is the only case that stops before the metadata check.
            try {
                mediaPlayer?.setDataSource(getChatTitle())
            } catch (e: Exception) {
                Logger.error("-> Set dataSource  failed, currentSongLocalPath: ${getChatTitle()}")
                applyStatusText(resources.getString(R.string.audio_playback_error))
                return@launch
            }

            // Playback is prepared only with metadata and a nonzero last fetch time.
            if (metadata != null && getLastFetchTime() != 0L) {
                prepareMediaPlayerFor(metadata, getLastFetchTime())
            } else {
                Logger.warn(
                    "-> Prepare audio playback failed, metadata: $metadata, " +
                            "currentSongSize: ${getLastFetchTime()}"
                )
                applyStatusText(resources.getString(R.string.audio_playback_error))
            }
        }
    }

}
