package callui

import android.graphics.drawable.Drawable
import me.lordedex.core.utils.data.models.db.profile.ShortProfile
import presentation.UiData

/**
 * What the incoming call's screen shows: who calls (for a group call, its members) and the call's
 * state.
 */
data class IncomingCallUiState(
    val name: String?,
    val statusText: String,
    val isGroupCall: Boolean,
    val participants: List<ShortProfile>?,
    val avatarUrl: Drawable? = null,
    val errorMessage: String? = null,
    override val isLoading: Boolean = false,
) : UiData {
    override val error: String? get() = errorMessage
}
