package me.lordedex.feature.chats.presentation.chat

import android.media.MediaPlayer
import android.media.MediaRecorder
import android.os.CountDownTimer
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.insertSeparators
import call.CallState
import common.R
import header.HeaderState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import livedata.SingleLiveEvent
import logging.Logger
import manager.ChatManager
import me.lordedex.core.utils.data.models.adapter.chat.DateItem
import me.lordedex.core.utils.data.models.adapter.chat.base.DisplayableChatItem
import me.lordedex.core.utils.data.models.db.conversations.Conversation
import me.lordedex.core.utils.data.models.db.message.FileEntity
import me.lordedex.core.utils.data.models.db.message.StatusDelivery
import me.lordedex.core.utils.data.models.db.message.StatusPreparing
import media.MediaSourceFactory
import navigation.NavigationEvent
import repository.CallRepository
import repository.ChatRepository
import repository.MessageRepository
import repository.ProfileRepository
import resources.ResourceManager
import state.ConversationsState
import viewmodel.BaseViewModel

class ChatFragmentViewModel(
    private val chatRepository2: MessageRepository,
    private val callRepo: CallRepository,
    private val contactRepo: ProfileRepository,
    private val resources: ResourceManager,
    private val chatRepository3: ChatRepository,
    private val chatManager: ChatManager,
    private val chatRepository: MediaSourceFactory
) : BaseViewModel<ChatAction>() {


    // UI state and nav
    private val callState = MutableLiveData<CallState>()




}
