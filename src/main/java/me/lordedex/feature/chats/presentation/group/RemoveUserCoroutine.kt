/*
 * Removes the selected user from the current group, first clearing the selection. It then writes
 * the removal through three chat repository calls, ending with a copy of the group that no longer
 * lists that member.
 */
package me.lordedex.feature.chats.presentation.group

import logging.Logger

internal suspend fun GroupInfoViewModel.removeUserCoroutine() {
    val selectedUser = this.selectedUser
    if (selectedUser == null) {
        Logger.log("-> removeUserItem null")
        return
    }
    // The selection is cleared before the group check, so it is used up even when no group is
    // loaded and the removal stops.
    this.selectedUser = null

    val currentState = currentGroup
    if (currentState == null) {
        Logger.log("-> UserItem null")
        return
    }

    // Filtering by idProfile drops every entry with that id, not only the first one.
    val updatedMembers = currentState.memberEntities.filter { member -> member.idProfile != selectedUser.idProfile }

    Logger.log("-> updatedMembers $updatedMembers")

    val updatedGroup = currentState.copy(
        memberEntities = updatedMembers
    )

    chatRepository.updateMemberList(groupId, selectedUser.idProfile)
    chatRepository.removeGroupMember(groupId, selectedUser.idProfile)
    chatRepository.updateGroup(updatedGroup)
}
