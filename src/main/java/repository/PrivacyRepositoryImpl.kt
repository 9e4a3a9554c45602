package repository

import com.zalrebex.pinngleme.core.HTTPServices
import javax.inject.Inject
import logging.Logger
import me.lordedex.core.utils.data.models.db.LordedexDB
import me.lordedex.core.utils.data.models.db.profile.ProfileBlockedState
import me.lordedex.core.utils.data.models.db.profile.ProfileEntity

/**
 * The blocked list of the backend (v2/getBlockedNumbers) mirrored in the profiles' blocked state.
 */
class PrivacyRepositoryImpl @Inject constructor(private val database: LordedexDB) : PrivacyRepository {

    override suspend fun refreshBlockedCount() {
        val numbers = runCatching { HTTPServices.getBlockedNumbers() }
            .onFailure { Logger.warn(it, "-> blocked numbers") }
            .getOrNull()?.body ?: return
        val profiles = database.profileDAO()
        profiles.clearBlockedList()
        numbers.forEach { number ->
            profiles.insertIgnore(ProfileEntity(idProfile = number, firstName = "", lastName = ""))
            profiles.setProfileBlockedState(number, ProfileBlockedState.BLOCKED.ordinal)
        }
    }

    override suspend fun getBlockedCount(): Int = database.profileDAO().getBlockedCount()
}
