/*
 * Finishes group creation on the view model: stops loading, clears the creating flag, then opens
 * the group's chat, returning the view model itself.
 */
package me.lordedex.feature.chats.presentation.users

import me.lordedex.core.utils.data.models.db.conversations.Conversation

internal suspend fun createGroupFromDataCoroutine(viewModel: MultipleSelectUsersViewModel, group: Conversation) =
            viewModel.apply {
                viewModel.apply {
                    setLoading(false)
                    // With ?.copy, a null groupDetailsValueOf leaves the group details null.
                    groupDetailsOf.value = groupDetailsValueOf?.copy(isCreating = false)
                    goToChatOf(group)
                }
            }
