package me.lordedex.feature.chats.presentation.chat

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import base.BaseViewModel
import dialogs.DialogAction
import events.ChatEvent
import info.ChatInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import logging.Logger
import me.lordedex.core.utils.arch.Event
import me.lordedex.core.utils.data.models.db.profile.ShortProfile
import media.MediaSourceFactory
import media.buildGroupUrl
import media.buildUrl
import repository.CallRepository
import repository.MessageRepository
import repository.ProfileRepository
import res.R
import resources.ResourceManager
import state.UiState
import sync.ConversationSync

class ChatFragmentViewModel(
    private val chatRepository: MessageRepository,
    private val callRepository: CallRepository,
    private val contactRepository: ProfileRepository,
    private val resourceManager: ResourceManager,
    private val mediaFactory: MediaSourceFactory,
    private val dataRepository: ConversationSync,
) : BaseViewModel<ChatFragmentViewModel.ViewAction>() {

    private var currentJob: Job? = null
    private var lastPosition = 0
    private var nextPosition: Int? = null
    private var isActive = false

    private var groupMembers: Flow<List<ShortProfile>>? = null

    val uiState = MutableLiveData<UiState>()

    var groupDate = MutableLiveData<ChatInfo>()

    private var itemPosition = 0

    private val dialogAction = MutableLiveData<Event<DialogAction>>()
    val eventAction: MutableLiveData<Event<ChatEvent>> = MutableLiveData()

    private val dateFormatter: Lazy<Any>

    private val closeDialog = MutableLiveData<Event<Unit>>()

    private fun resolveMediaUrl(
        value: String,
        contentType: String
    ) = if (value.contains("gid")) {
        buildGroupUrl(value, contentType)
    } else {
        buildUrl(value, contentType)
    }

}
