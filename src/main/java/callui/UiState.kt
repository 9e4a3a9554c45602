package callui

import android.graphics.drawable.Drawable
import presentation.UiData

/**
 * What the call screen shows: the call's status and name, the state of its buttons (mute, speaker,
 * video, hold) and the icon of the sound's route; rendered whole at each call event.
 */
data class UiState(
    val statusText: String,
    val displayName: String,
    val title: String,
    val subtitle: String?,
    val duration: String?,
    val isReceivingVideo: Boolean,
    val isSendingVideo: Boolean = false,
    val speakerPhoneIsOn: Boolean = false,
    val showAvatar: Boolean = true,
    val showDisplayName: Boolean = true,
    val showStatus: Boolean = true,
    val isOnHold: Boolean = false,
    val isHoldPressed: Boolean = false,
    val isMuted: Boolean = false,
    val isGroup: Boolean = false,
    val btnMenuIcon: Int? = null,
    val avatar: Drawable? = null,
    override val isLoading: Boolean = false,
    override val error: String? = null,
) : UiData
