package chat

import android.content.Intent
import androidx.annotation.DrawableRes
import me.lordedex.core.utils.data.models.adapter.chat.ItemType

/** The conversation's toolbar: whom it is with, their state, a call going on, the stored draft. */
data class ToolbarData(
    val name: String = "",
    val subtitle: String? = null,
    val avatar: Any? = null,
    val isLoading: Boolean = false,
    val isConferenceActive: Boolean = false,
    val draft: String? = null,
)

/** The badge over the scroll-down button: how many messages arrived below. */
data class UnreadBadgeState(val visible: Boolean, val count: String?)

/** A voice message playing: its progress and length. */
data class VoicePlayerState(val progress: Int, val durationText: String?, val path: String?)

/** The player bar over the conversation for a song or voice message playing: which message, paused or not, during a call or not. */
data class MiniPlayerState(
    val visible: Boolean = false,
    val title: String = "",
    val singer: String = "",
    @DrawableRes val iconRes: Int = 0,
    val path: String? = null,
    val duration: Int = 0,
    val progress: Int = 0,
    val cover: Any? = null,
    val messageId: String? = null,
    val isPaused: Boolean = false,
    val inCall: Boolean = false,
)

/** A message's file shared out of the app. */
data class ShareState(val intent: Intent, val type: ItemType)

/** The bar offered when the other side is no contact of the user's. */
sealed class UnknownContactEvent {
    data class Show(val visible: Boolean) : UnknownContactEvent()
}
