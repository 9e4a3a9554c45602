/*
 * Sends an invite of the type decoded from its integer code to the chosen search item's id.
 */
package me.lordedex.feature.chats.presentation.users

import logging.Logger
import me.lordedex.core.utils.arch.Event
import me.lordedex.core.utils.data.models.adapter.user_search.DisplayableUserSearchItem
import invite.InviteType

suspend fun MultipleSelectUsersViewModel.inviteChosen(inviteTypeInt: Int, item: DisplayableUserSearchItem) {
    val inviteType = InviteType.fromInt(inviteTypeInt)
    val conversation = chatRepository.inviteUser(inviteType, item.id)
    // A null conversation means the invite failed, so it is logged with the type and item and a
    // generic error is shown.
    if (conversation == null) {
        Logger.error("-> failed invite type: $inviteType user: $item")
        showError(null)
    } else {
        // On success, the conversation is handed to callPopupEvent wrapped in an Event.
        callPopupEvent.postValue(Event(conversation))
    }
}
