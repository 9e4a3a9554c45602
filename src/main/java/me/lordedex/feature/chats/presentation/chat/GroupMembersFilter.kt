/*
 * Drops the current user's own profile from each emitted member list and forwards the remaining
 * profiles, in their original order, to the downstream collector. A list holding only the user, or
 * an empty list, is forwarded as an empty list.
 */
package me.lordedex.feature.chats.presentation.chat

import kotlinx.coroutines.flow.FlowCollector
import me.lordedex.core.utils.data.models.db.profile.ShortProfile
import repository.ChatRepository

class GroupMembersFilter(
    private val downstream: FlowCollector<List<ShortProfile>>,
    private val model: ChatFragmentViewModel,
) : FlowCollector<List<ShortProfile>> {
    override suspend fun emit(value: List<ShortProfile>) {
        val otherMembers: ArrayList<ShortProfile> = arrayListOf()
        value.forEach {
            // getMyId is fetched again for every profile; only exact id matches are removed, so
            // other profiles are kept even if they appear more than once.
            if (it.idProfile != model.getChatRepositoryOf().getMyId()) {
                otherMembers.add(it)
            }
        }
        downstream.emit(value = otherMembers)
    }
}

/** The conversation's chat repository, for the helpers written beside the view model. */
internal fun ChatFragmentViewModel.getChatRepositoryOf(): ChatRepository = chatRepository
