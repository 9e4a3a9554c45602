package blockeduser

import me.lordedex.core.utils.data.models.db.profile.ProfileEntity
import me.lordedex.core.utils.data.models.db.profile.ProfileNamePriority
import utils.JidUtils

/**
 * A blocked profile as its row shows it.
 */
object ProfileMapper {

    /**
     * The signed-in user's own profile is named by its number only.
     */
    fun map(profile: ProfileEntity, currentJid: String): UiState {
        val id = JidUtils.normalize(profile.idProfile)
        val name = if (id == JidUtils.normalize(currentJid)) id else profile.fullName(ProfileNamePriority.CONTACT_BOOK).ifBlank { id }
        return UiState(id = id, name = name)
    }
}
