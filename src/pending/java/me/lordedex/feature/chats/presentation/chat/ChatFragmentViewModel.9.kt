package me.lordedex.feature.chats.presentation.chat

import android.media.MediaPlayer
import android.os.CountDownTimer
import android.os.Environment
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.x_2
import androidx.paging.PagingData
import androidx.paging.cachedIn
import appinfo.BuildInfo
import audio.AudioPlayer
import base.BaseViewModel
import dialogs.DialogEvent
import header.HeaderState
import java.io.File
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import logging.Logger
import me.lordedex.core.utils.arch.Event
import me.lordedex.core.utils.data.models.GifCategoryEntity
import me.lordedex.core.utils.data.models.GifEntity
import me.lordedex.core.utils.data.models.adapter.chat.base.DisplayableChatItem
import me.lordedex.core.utils.data.models.adapter.chat.bottom.MediaData
import me.lordedex.core.utils.data.models.db.group.GroupMemberEntity
import me.lordedex.core.utils.data.models.db.message.Message
import me.lordedex.core.utils.data.models.db.message.MessageType
import me.lordedex.core.utils.data.models.db.profile.ShortProfile
import me.lordedex.core.utils.ui.dialog.mute.MuteOption
import media.MediaUtils
import pl.f1_2
import repository.CallRepository
import repository.MessageRepository
import repository.ProfileRepository
import state.ChatState
import state.ChatUiState
import state.ShareEvent

class ChatFragmentViewModel(
    private val chatRepository2: MessageRepository,
    private val callRepo: CallRepository,
    private val contactRepo: ProfileRepository,
    private val audioPlayer: AudioPlayer,
    private val buildInfo: BuildInfo
) : BaseViewModel<ChatFragmentViewModel.UiAction>() {

    private val headerState: x_2<HeaderState>




    fun getLocalizedStrings(): Map<String, String> {
        return chatRepository2.getLocalizedStrings()
    }

}
