package me.lordedex.feature.chats.presentation.profile

import android.net.Uri
import com.zalrebex.lordedex.R
import me.lordedex.core.utils.arch.Event
import me.lordedex.core.utils.data.models.db.profile.NumberEntity

/**
 * What the profile screen shows: the user's names, username, numbers and avatar, whether it is
 * being edited, and a picture to take or pick once.
 */
data class ProfileUiData(
    override val isLoading: Boolean = false,
    override val error: String? = null,
    val avatarRes: Int = -1,
    val avatarUri: String? = null,
    val avatarColor: Int? = null,
    val isAvatarsEmpty: Boolean = true,
    val balance: String? = null,
    val username: String? = null,
    val firstName: String? = null,
    val lastName: String? = null,
    val shortName: String? = null,
    val email: String? = null,
    val numbers: List<NumberEntity> = emptyList(),
    val canChangeAvatar: Boolean = false,
    val isInEdit: Boolean = false,
    val editIconRes: Int = R.drawable.button_view_mode,
    val backIconRes: Int = R.drawable.title_view_mode,
    val imageEvent: Event<Uri>? = null,
) : BaseUiData
