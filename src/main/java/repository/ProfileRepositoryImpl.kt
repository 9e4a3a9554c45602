package repository

import android.content.Context
import com.zalrebex.lordedex.R
import com.zalrebex.pinngleme.LordedexMeEngine
import com.zalrebex.pinngleme.core.HTTPServices
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger
import me.lordedex.core.utils.arch.ServiceResult
import me.lordedex.core.utils.arch.ServiceResultEnum
import me.lordedex.core.utils.data.DataClientApi
import me.lordedex.core.utils.data.models.adapter.contacts.ContactModel
import me.lordedex.core.utils.data.models.db.LordedexDB
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import me.lordedex.core.utils.data.models.db.profile.NumberEntity
import me.lordedex.core.utils.data.models.db.profile.Profile
import me.lordedex.core.utils.data.models.db.profile.ShortProfile
import me.lordedex.core.utils.data.models.server.ServerVirtualNumber
import me.lordedex.core.utils.data.models.db.profile.ProfileBlockedState
import utils.JidUtils
import me.lordedex.core.utils.data.models.db.profile.ProfileEntity

/**
 * The signed-in user's profile and balance over the backend API (v2/profileGet, v2/profileEdit,
 * v2/getuserbalance and the store purchase checks).
 */
@Singleton
class ProfileRepositoryImpl @Inject constructor(
    @ApplicationContext private val context: Context,
    private val dataClientApi: DataClientApi,
    private val database: LordedexDB,
) : ProfileRepository {

    @Volatile
    private var balance: String? = null

    override suspend fun getUserId(): String = dataClientApi.currentProfileId().orEmpty()

    override suspend fun getCurrentUserId(): String = getUserId()

    override suspend fun getCurrentProfile(): Profile? = database.profileDAO().getFullProfileByUid(getUserId())

    override suspend fun getShortProfiles(ids: Set<String>): List<ShortProfile> =
        database.profileDAO().getMultipleShortProfilesByIds(ids)

    override suspend fun getProfiles(ids: List<String>): List<Profile> = database.profileDAO().getProfilesByIds(ids)

    override suspend fun getProfileById(profileId: String): Profile? = getProfiles(listOf(profileId)).firstOrNull()

    override suspend fun addToContacts(profileId: String) = database.profileDAO().addToContacts(profileId, true)

    override suspend fun getNumbersFor(profileId: String): List<NumberEntity> = database.profileDAO().getNumbersByProfileId(profileId)

    override suspend fun getProfiles(isHasNumber: Boolean, isFilteredProfiles: Boolean): List<ShortProfile> {
        val me = getUserId()
        return database.profileDAO().getAllProfilesSortFirstNameAscending(true)
            .filter { !isHasNumber || !it.numberEntities.isNullOrEmpty() }
            .map { it.profileEntity }
            .filter { !isFilteredProfiles || (it.idProfile != me && it.isBlocked == ProfileBlockedState.NON_BLOCKED.ordinal) }
            .map { ShortProfile(it.idProfile, it.firstName, it.lastName, it.phoneBookFirstName, it.phoneBookLastName, it.nickname, it.avatarPath, it.avatarFileId) }
    }

    override suspend fun fetchProfileFromServer(userId: String): ProfileEntity? = withContext(Dispatchers.IO) {
        val serverProfile = runCatching { HTTPServices.getUserProfile(userId)?.body }
            .onFailure { Logger.warn(it, "-> profile") }
            .getOrNull() ?: return@withContext null
        val profiles = database.profileDAO()
        val entity = profiles.getProfileEntityByUid(userId)?.apply {
            firstName = serverProfile.firstName.orEmpty()
            lastName = serverProfile.lastName.orEmpty()
            avatarFileId = serverProfile.img
        } ?: ProfileEntity(
            idProfile = userId,
            uid = userId,
            isLordedex = true,
            firstName = serverProfile.firstName.orEmpty(),
            lastName = serverProfile.lastName.orEmpty(),
            avatarFileId = serverProfile.img,
        )
        if (entity.id == 0L) entity.id = profiles.insertIgnore(entity) else profiles.update(entity)
        entity
    }

    override suspend fun syncProfile() {
        fetchProfileFromServer(getUserId())
    }

    override suspend fun syncAvatar() {
        val userId = getUserId()
        val img = runCatching { withContext(Dispatchers.IO) { HTTPServices.getUserProfile(userId)?.body?.img } }.getOrNull()
        val entity = database.profileDAO().getProfileEntityByUid(userId) ?: return
        if (img != null && img != entity.avatarFileId) database.profileDAO().update(entity.apply { avatarFileId = img })
    }

    override suspend fun editProfile(firstName: String, lastName: String, avatarPath: String): Boolean = withContext(Dispatchers.IO) {
        val result = HTTPServices.editUserProfile(firstName, lastName, avatarPath)
        Logger.debug("-> profile edit: %s", result)
        result?.body == true
    }

    override suspend fun fetchProfile() {
        withContext(Dispatchers.IO) {
            fetchProfileFromServer(getUserId())
        }
    }

    override suspend fun getCurrentJid(): String = JidUtils.toJid(getUserId())

    override fun blockedProfiles(): Flow<List<ProfileEntity>> = database.profileDAO().getBlockedProfilesFlow()

    override suspend fun unblockUser(userId: String) = withContext(Dispatchers.IO) {
        val result = HTTPServices.removeBlockedNumbers(listOf(JidUtils.normalize(userId)))
            ?: throw IOException("no answer from the server")
        if (!result.isOk) throw IOException(result.message)
    }

    override suspend fun setBlockedState(jidId: String, state: ProfileBlockedState) =
        database.profileDAO().setProfileBlockedState(JidUtils.normalize(jidId), state.ordinal)

    override suspend fun fetchBalance() {
        withContext(Dispatchers.IO) {
            runCatching { HTTPServices.getUserBalance()?.body }
                .onFailure { Logger.warn(it, "-> balance") }
                .getOrNull()
                ?.let { userBalance ->
                    balance = String.format(Locale.US, "%.2f %s", userBalance.balance ?: 0.0, userBalance.currencyCode.orEmpty())
                }
        }
    }

    override suspend fun getBalance(): String? = balance

    override suspend fun getVirtualNumbers(onError: (String?) -> Unit): List<ServerVirtualNumber> {
        val result = withContext(Dispatchers.IO) {
            runCatching { HTTPServices.getVirtualNumbers() }.onFailure { Logger.warn(it, "-> virtual numbers") }.getOrNull()
        }
        onError(if (result?.isOk == true) null else result?.getErrorMessage() ?: context.getString(R.string.error_default))
        return result?.body.orEmpty()
    }

    override suspend fun setVirtualNumberState(numberId: Int, state: Int, onResult: (Boolean, String) -> Unit) {
        val result = withContext(Dispatchers.IO) {
            runCatching { HTTPServices.setVirtualNumberState(numberId, state) }.onFailure { Logger.warn(it, "-> virtual number state") }.getOrNull()
        }
        onResult(result?.isOk == true, result?.getErrorMessage() ?: context.getString(R.string.error_default))
    }

    override suspend fun getProfileByNumber(number: String): ProfileEntity? =
        database.profileDAO().getProfileEntityByUid(number)

    override suspend fun getContactId(contact: ContactModel): String? =
        (contact.profileId ?: contact.phoneNumbers?.firstNotNullOfOrNull { it.phoneNumber })
            ?.let { getProfileByNumber(it)?.idProfile ?: it }

    override suspend fun requestOnlineStatus(profileId: String) =
        LordedexMeEngine.getInstance().messagingService.requestOnlineStatus(JidUtils.toJid(profileId))

    override suspend fun validatePurchase(sku: String, purchaseToken: String): ServiceResult<Any> = withContext(Dispatchers.IO) {
        val result = HTTPServices.validateGooglePurchase(context.packageName, sku, purchaseToken)
        ServiceResult(status = ServiceResultEnum.valueOf(result?.status?.name ?: FAILED), message = result?.message)
    }

    override suspend fun validateBazaarPurchase(
        packageName: String,
        sku: String,
        purchaseToken: String,
        price: String,
        currency: String
    ): ServiceResult<Any> = withContext(Dispatchers.IO) {
        val result = HTTPServices.validatePurchase(packageName, sku, purchaseToken, price, currency)
        ServiceResult(status = ServiceResultEnum.valueOf(result?.status?.name ?: FAILED), message = result?.message)
    }

    override suspend fun getAvatarPath(): String? = getCurrentProfile()?.profileEntity?.avatarPath

    override suspend fun getProfileId(jid: String): String? =
        database.profileDAO().getProfileEntityByUid(JidUtils.normalize(jid))?.idProfile

    override suspend fun saveProfile(profile: ProfileEntity) = database.profileDAO().update(profile)

    override suspend fun updateProfile(jid: String, nickname: String?, firstName: String?, lastName: String?, allowEmpty: Boolean) {
        val profiles = database.profileDAO()
        val id = JidUtils.normalize(jid)
        if (allowEmpty) profiles.updateProfileCredentialsAllowEmpty(id, nickname, firstName, lastName)
        else profiles.updateProfileCredentials(id, nickname, firstName, lastName)
    }

    override suspend fun updateAvatar(avatarPath: String) {
        database.profileDAO().updateAvatarById(avatarPath, getUserId())
    }

    /** A username is free while the backend finds no user's profile by it. */
    override suspend fun checkShortName(shortName: String): ServiceResult<Boolean> = withContext(Dispatchers.IO) {
        val found = runCatching { HTTPServices.getUserProfile(shortName) }.onFailure { Logger.warn(it, "-> nickname") }.getOrNull()
        ServiceResult(if (found != null && !found.isOk) ServiceResultEnum.SUCCESS else ServiceResultEnum.FAILED, found?.message)
    }

    override suspend fun deleteAccount(): ServiceResult<String> = withContext(Dispatchers.IO) {
        val result = runCatching { HTTPServices.deleteAccount(getUserId()) }
            .onFailure { Logger.warn(it, "-> delete account") }
            .getOrNull() ?: ServiceResult()
        if (result.isOk) logout()
        result
    }

    override suspend fun logout() {
        dataClientApi.setToken(null)
        dataClientApi.setCurrentProfileId(null)
    }

    private companion object {
        val FAILED = ServiceResultEnum.FAILED.name
    }
}
