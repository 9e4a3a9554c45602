/*
 * Pushes a loaded group into the info screen's UI state, building texts and drawables through the
 * resource manager. Its counts and admin flag come from the caller, not from the group. It returns
 * the same group so a caller can keep using it.
 */
package me.lordedex.feature.chats.presentation.group

import me.lordedex.R
import me.lordedex.core.utils.data.models.db.group.Group

/**
 * Because the new state is a copy of currentUiState, fields not set here keep their old values. A
 * null title or description becomes an empty string, and progress, edit mode, search, mute and
 * blocking are all reset to off. photoUrl is cleared, the drawer photo uses the second avatar
 * color derived from conversationId, and isAdmin picks the action icon.
 */
internal suspend fun GroupInfoViewModel.updateGroupUi(
    group: Group,
    conversationId: String,
    membersCount: Int,
    onlineCount: Int,
    isAdmin: Boolean
): Group {
    // Atualiza o estado do grupo
    _uiState.value = currentUiState.copy(
        conversationTitle = group.groupEntity.title ?: "",
        conversationId = conversationId,
        description = group.groupEntity.description ?: "",
        isAdmin = isAdmin,
        editIcon = resourceManager.getDrawable(R.drawable.ic_group_edit),
        circleBorderAdmin = resourceManager.getDrawable(R.drawable.ic_group_badge),
        groupMembersText = resourceManager.getQuantityString(R.plurals.group_members_count, membersCount),
        onlineMembersText = resourceManager.getString(R.string.group_online_count, onlineCount),
        isProgressVisible = false,
        toolbarColor = android.R.color.transparent,
        isMuted = false,
        avatarPlaceholder = resourceManager.getDrawable(R.drawable.ic_group_placeholder),
        photoPlaceholder = resourceManager.getDrawable(R.drawable.ic_group_placeholder),
        statusBarColor = android.R.color.transparent,
        isEditMode = false,
        isSearchVisible = false,
        drawerPhoto = colorUtils.getAvatarColors(conversationId).second,
        photoUrl = null,
        isBlocked = false,
        actionIcon = if (isAdmin) R.drawable.ic_group_admin_action else R.drawable.ic_group_member_action
    )
    // The group is returned unchanged, since only the UI state is updated.
    return group
}
