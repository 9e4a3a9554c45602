package me.lordedex.feature.chats.presentation.chat

import android.media.MediaPlayer
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import java.io.File
import me.lordedex.core.utils.arch.Event
import me.lordedex.core.utils.data.models.GroupCallInfo
import me.lordedex.core.utils.data.models.adapter.chat.base.DisplayableChatItem
import me.lordedex.core.utils.data.models.db.message.Message
import me.lordedex.feature.chats.presentation.views.inputview.InputViewEvent
import viewmodel.BaseViewModel
import logging.Logger
import groups.GroupRepository
import repository.MessageRepository
import repository.ChatRepository
import repository.ProfileRepository
import repository.CallRepository
import config.BuildInfo
import resource.ResourceManager
import gif.GifRepository
import state.ChatStatus
import state.HeaderState
import screen.ViewState
import scroll.ScrollPosition
import util.createPager
import util.isValidVoiceFile

@HiltViewModel
class ChatFragmentViewModel @Inject constructor(
    val resources: ResourceManager,
    private val buildInfo: BuildInfo,
    private val gifRepository: GifRepository,
    private val chatRepository2: MessageRepository,
    private val chatRepository3: ChatRepository,
    private val groupRepository: GroupRepository,
    private val contactRepo: ProfileRepository,
    private val callRepo: CallRepository
) : BaseViewModel<ChatFragmentViewModel.UiAction>() {

    private val _headerState = MutableLiveData(HeaderState())

    private val chatStatus = MutableLiveData<ChatStatus>()

    private var recipientId: String? = null

    private lateinit var groupCallInfoFlow: kotlinx.coroutines.flow.g_2<GroupCallInfo>

    fun stopVoicePlayback() {
        mediaPlayer?.let {
            // Does nothing when there is no player or it is not playing.
            if (it.isPlaying) {
                pausePlayer()
                updatePlaybackProgress()
            }
        }
    }

}
