/*
 * Turns the group's first members into displayable user rows and appends them to the caller's
 * list. For each member it looks up the profile by id and formats its last-online time. The caller
 * owns the list, so any existing items stay ahead of the new rows.
 */
package me.lordedex.feature.chats.presentation.group

import me.lordedex.core.utils.data.models.adapter.group.DisplayableGroupItem
import me.lordedex.core.utils.data.models.adapter.group.UserItem
import me.lordedex.core.utils.data.models.db.group.Group

/**
 * Recebe o Group, adiciona até 5 membros como UserItem na lista fornecida.
 */
internal suspend fun GroupInfoViewModel.loadGroupMembers(
    group: Group,
    list: MutableList<DisplayableGroupItem>
) {
    // This caps the count at five: a group of 3 members gives 3, a group of 8 gives 5, and an
    // empty group gives 0, so the loop never runs.
    val memberCount = if (group.memberEntities.size >= 5) 5 else group.memberEntities.size
    if (memberCount > 0) {
        for (i in 0 until memberCount) {
            val idProfile = group.memberEntities[i].idProfile
            // If the lookup returns null or has no profileEntity, that member is skipped, so the
            // list can gain fewer rows than memberCount.
            val profile = profileRepository.getProfileById(idProfile)?.profileEntity
            if (profile != null) {
                list.add(
                    UserItem.fromProfileToGroupUserItem(
                        profile,
                        resourceManager.formatLastOnline(profile.lastOnlineTS, false)
                    )
                )
            }
        }
    }
}
