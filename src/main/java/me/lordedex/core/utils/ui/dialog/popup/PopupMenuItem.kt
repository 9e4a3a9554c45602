package me.lordedex.core.utils.ui.dialog.popup

import androidx.annotation.DrawableRes

/**
 * One entry of a popup menu: what it does, its text and an optional icon.
 */
data class PopupMenuItem(
    val type: PopupMenuItemType,
    val title: String,
    @DrawableRes val icon: Int = 0,
)

enum class PopupMenuItemType {
    AUDIO_CALL,
    LORDEDEX_CALL,
    VIDEO_CALL,
    PHONE,
    SPEAKER,
    HEAD_SET,
    HOLD,
    RESUME,
    MINIMIZE,
    FOLLOW,
    UNFOLLOW,
    INFO,
    REPORT,
    EDIT,
    DELETE,
    DELETE_FOR_ALL,
    DELETE_ONLY_MY,
    FORWARD,
    DELETE_CHANNEL,
    ADD,
    COPY,
    REPLY,
    SHARE,
    RESEND,
    DOWNLOAD_MEDIA,
    MUTE
}
