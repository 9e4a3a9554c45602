/*
 * A chat screen view model that holds message, call, profile, resource, media and sync
 * dependencies, and chooses which URL builder formats a media value.
 */
package me.lordedex.feature.chats.presentation.chat

import base.BaseViewModel
import media.MediaSourceFactory
import media.buildGroupUrl
import media.buildUrl
import repository.CallRepository
import repository.MessageRepository
import repository.ProfileRepository
import resources.ResourceManager
import sync.ConversationSync

class ChatFragmentViewModel(
    private val chatRepository: MessageRepository,
    private val callRepository: CallRepository,
    private val contactRepository: ProfileRepository,
    private val resourceManager: ResourceManager,
    private val mediaFactory: MediaSourceFactory,
    private val dataRepository: ConversationSync,
) : BaseViewModel<ChatFragmentViewModel.ViewAction>() {

    /**
     * The check is a case-sensitive substring match anywhere in the value, so "x-gid-1" goes to
     * buildGroupUrl while "GID1" goes to buildUrl; both builders receive the content type
     * unchanged.
     */
    private fun resolveMediaUrl(
        value: String,
        contentType: String
    ) = if (value.contains("gid")) {
        buildGroupUrl(value, contentType)
    } else {
        buildUrl(value, contentType)
    }

}
