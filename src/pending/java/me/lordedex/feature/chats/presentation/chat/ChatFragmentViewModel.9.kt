/*
 * Builds the chat screen's view model from message, call, profile, audio and build-info
 * dependencies; its one method of its own passes localized strings through from the message
 * repository.
 */
package me.lordedex.feature.chats.presentation.chat

import appinfo.BuildInfo
import audio.AudioPlayer
import base.BaseViewModel
import repository.CallRepository
import repository.MessageRepository
import repository.ProfileRepository

class ChatFragmentViewModel(
    private val chatRepository2: MessageRepository,
    private val callRepo: CallRepository,
    private val contactRepo: ProfileRepository,
    private val audioPlayer: AudioPlayer,
    private val buildInfo: BuildInfo
) : BaseViewModel<ChatFragmentViewModel.UiAction>() {

    /**
     * Does no caching here, so each call asks the message repository again.
     */
    fun getLocalizedStrings(): Map<String, String> {
        return chatRepository2.getLocalizedStrings()
    }

}
