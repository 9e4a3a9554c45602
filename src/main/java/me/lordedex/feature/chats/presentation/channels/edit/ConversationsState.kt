package me.lordedex.feature.chats.presentation.channels.edit

import android.graphics.drawable.Drawable
import android.net.Uri
import me.lordedex.core.utils.arch.Event

/**
 * What the channel's edit screen shows: the channel's name, description, link and avatar, which
 * field is being edited, the link's check (null until checked), whether the edits may be saved,
 * a pending request for the camera or gallery (Uri.EMPTY the gallery) and an error to show once.
 */
data class ConversationsState(
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val name: String? = null,
    val editedName: String? = null,
    val description: String? = null,
    val link: String? = null,
    val avatar: String? = null,
    val avatarUrl: String? = null,
    val avatarColor: Int = 0,
    val fileIdUrl: String? = null,
    val fileBaseUrl: String? = null,
    val avatarUri: Event<Uri>? = null,
    val isNameEditing: Boolean = false,
    val isDescriptionEditing: Boolean = false,
    val isLinkEditing: Boolean = false,
    val isNameFocused: Boolean = false,
    val isLinkFocused: Boolean = false,
    val successLink: Boolean? = null,
    val linkIcon: Drawable? = null,
    val saveEnabled: Boolean = false,
    val shouldHideKeyboard: Boolean = false,
    val isClosed: Boolean = false,
    val isHidden: Boolean = false,
)
