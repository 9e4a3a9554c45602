package selection

import me.lordedex.core.utils.data.models.db.profile.Profile

/**
 * The new group's details as its dialog shows them: title, description, avatar and the members.
 */
data class GroupDetails(
    val title: String = "",
    val isVisible: Boolean = false,
    val description: String = "",
    val avatarPath: String? = null,
    val profiles: List<Profile> = emptyList(),
    val isAvatarLoading: Boolean = false,
)
