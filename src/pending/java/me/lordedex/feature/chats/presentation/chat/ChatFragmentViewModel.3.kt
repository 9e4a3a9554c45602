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
import me.lordedex.core.utils.data.models.adapter.chat.ItemType
import me.lordedex.core.utils.data.models.adapter.chat.base.DisplayableChatItem
import me.lordedex.core.utils.data.models.db.conversations.Conversation
import me.lordedex.core.utils.data.models.db.message.FileEntity
import me.lordedex.core.utils.data.models.db.message.FileType
import me.lordedex.core.utils.data.models.db.message.StatusDelivery
import me.lordedex.core.utils.data.models.db.message.StatusPreparing
import me.lordedex.core.utils.data.models.ui.AudioMetadata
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



    private suspend fun prepareMetadataByItemType(): AudioMetadata {
        // itemType is stored as an Int, so it is compared with the enum ordinal. Voice items read
        // the draft, and other audio reads audioPath.
        return if (itemType == ItemType.VOICE.ordinal)
            AudioMetadata(loadDraft(), isVoice = true)
        else
            chatRepository.getAudioMetadata(audioPath)
    }

    private fun sendFile(fileEntity: FileEntity, itemType: Int) {
        Logger.debug("-> args: fileEntity: $fileEntity, itemType: $itemType")
        val localPath = fileEntity.fileLocalPath
        // A file with no local path is only logged and never opened.
        if (localPath == null) {
            Logger.info("-> file without local path: $fileEntity")
            return
        }

        // Audio goes to in-app playback, and every other type is opened through a URI built from
        // its extension.
        if (fileEntity.fileType == FileType.AUDIO.type) {
            openAudioFile(fileEntity, itemType)
        } else {
            val extension = resources.getExtension(localPath)
            val uri = resources.getUri(localPath, extension)
            resources.openFile(uri)
        }
    }


}
