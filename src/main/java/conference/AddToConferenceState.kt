package conference

import me.lordedex.core.utils.data.models.db.profile.ShortProfile

/**
 * The sheet that adds people to a conference call: whether it shows, whom it offers and how many
 * more may join.
 */
data class AddToConferenceState(
    val visible: Boolean = false,
    val availableProfiles: List<ShortProfile>,
    val freeConferenceCommunicatorSlots: Int,
) {
    val isVisible: Boolean get() = visible
}
