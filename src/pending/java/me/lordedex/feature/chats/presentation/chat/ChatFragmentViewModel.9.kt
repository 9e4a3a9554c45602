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


    fun onBackPressed(needExitFromScreen: Boolean) {
        Logger.info("-> onBack, needExitFromScreen: $needExitFromScreen")
        viewModelScope.launch {
            // While the scroll-down button shows, back never leaves the chat. It scrolls to the
            // bottom when no reply is pending, or clears the reply, and then stops all playback.
            if (uiState.f()?.scrollDownVisible == true) {
                getUiState().msgId ?: run {
                    sendAction(UiAction.ScrollBottom)


                }
                getUiState().msgId?.let {

                    clearReply()
                }
                stopAll()
            } else {
                // With no reply pending, the chat exits only when needExitFromScreen is true, but
                // release runs either way. With a reply pending, back only clears the reply.
                getUiState().msgId ?: run {
                    if (needExitFromScreen) {
                        sendAction(UiAction.ExitChat)
                    }
                    release()
                }
                getUiState().msgId?.let {

                    clearReply()

                }
            }
        }

    }

    fun showError(errorContent: String) {
        Logger.debug("-> args: errorContent: $errorContent")
        uiState.o(
            getUiState().copy(
                showErrorContent = null
            )
        )
    }



    fun onAdapterDataChanged(positionStart: Int, countItems: Int, pageSize: Int) {

        Logger.debug("-> args: positionStart: $positionStart, countItems: $countItems pageSize: 20")

        // Reacts only to changes that start at the top and add fewer than 20 items, and only while
        // pageSize is at most 1.
        if (positionStart == 0 && countItems < 20) {
            Logger.info("-> onAdapterDataChanged scroll to zero position start $positionStart countItems = $countItems")
            if (pageSize <= 1) {
                scrollToBottom()
                onMessagesSeen()
            }
        }
    }


    }

    fun getLocalizedStrings(): Map<String, String> {
        return chatRepository2.getLocalizedStrings()
    }

}
