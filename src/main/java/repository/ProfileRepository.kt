package repository

import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import me.lordedex.core.utils.arch.ServiceResult
import me.lordedex.core.utils.data.models.adapter.contacts.ContactModel
import kotlinx.coroutines.flow.Flow
import me.lordedex.core.utils.data.models.db.profile.NumberEntity
import me.lordedex.core.utils.data.models.db.profile.Profile
import me.lordedex.core.utils.data.models.db.profile.ProfileBlockedState
import me.lordedex.core.utils.data.models.db.profile.ProfileEntity
import me.lordedex.core.utils.data.models.db.profile.ShortProfile
import me.lordedex.core.utils.data.models.server.ServerVirtualNumber

/**
 * The signed-in user's profile, kept on the server and in the local database.
 */
interface ProfileRepository {

    suspend fun getUserId(): String

    suspend fun getCurrentUserId(): String

    /**
     * The signed-in user's profile as the local database holds it.
     */
    suspend fun getCurrentProfile(): Profile?

    /**
     * Asks the server for a user's profile and stores it; null when the server has none.
     */
    suspend fun fetchProfileFromServer(userId: String): ProfileEntity?

    /**
     * Brings the signed-in user's names from the server into the local profile.
     */
    suspend fun syncProfile()

    /**
     * Brings the signed-in user's avatar file id from the server into the local profile.
     */
    suspend fun syncAvatar()

    suspend fun getCurrentJid(): String

    /**
     * The profiles the user has blocked, as the local database holds them.
     */
    fun blockedProfiles(): Flow<List<ProfileEntity>>

    /**
     * Takes the number off the backend's blocked list; throws when the backend refuses.
     */
    suspend fun unblockUser(userId: String)

    suspend fun setBlockedState(jidId: String, state: ProfileBlockedState)

    /**
     * Sends the user's names and avatar (a file path, or empty for none) to the server.
     */
    suspend fun editProfile(firstName: String, lastName: String, avatarPath: String): Boolean

    suspend fun fetchProfile()

    /**
     * The stored profile of the Lordedex user with this number (a user's id is the number), if any.
     */
    suspend fun getProfileByNumber(number: String): ProfileEntity?

    /** The profile id of the person a contact message names: its stored profile's, else its own id or first number. */
    suspend fun getContactId(contact: ContactModel): String?

    /** Asks the engine for the person's online status (it comes back as the profile's last online time). */
    suspend fun requestOnlineStatus(profileId: String)

    suspend fun fetchBalance()

    suspend fun getBalance(): String?

    /**
     * The user's virtual numbers from the server; onError gets the server's error, or null when
     * they came.
     */
    suspend fun getVirtualNumbers(onError: (String?) -> Unit): List<ServerVirtualNumber>

    /**
     * Sets a virtual number's state (a VirtualNumberState's ordinal) on the server; onResult gets
     * whether it was set and, if not, the error.
     */
    suspend fun setVirtualNumberState(numberId: Int, state: Int, onResult: (Boolean, String) -> Unit)

    suspend fun validatePurchase(sku: String, purchaseToken: String): ServiceResult<Any>

    /** The avatar file of the signed-in user's stored profile. */
    suspend fun getAvatarPath(): String?

    /** The stored profile id of the user with the jid; null when none is stored. */
    suspend fun getProfileId(jid: String): String?

    suspend fun saveProfile(profile: ProfileEntity)

    /** The stored username and names of the user with the jid; allowEmpty also stores blank ones. */
    suspend fun updateProfile(jid: String, nickname: String?, firstName: String?, lastName: String?, allowEmpty: Boolean)

    /** Stores the avatar file as the signed-in user's avatar. */
    suspend fun updateAvatar(avatarPath: String)

    /** Asks the backend whether the username is free (no user's profile goes by it). */
    suspend fun checkShortName(shortName: String): ServiceResult<Boolean>

    /** Deletes the signed-in user's account on the backend and signs out on success. */
    suspend fun deleteAccount(): ServiceResult<String>

    /** Signs the user out of this device: the saved token and profile are forgotten. */
    suspend fun logout()

    suspend fun validateBazaarPurchase(
        packageName: String,
        sku: String,
        purchaseToken: String,
        price: String,
        currency: String
    ): ServiceResult<Any>

    companion object {

        /**
         * Whether the number is a valid one of the country with this calling code.
         */
        fun isValidNumber(code: String, number: String): Boolean = try {
            val util = PhoneNumberUtil.getInstance()
            util.isValidNumber(util.parse("+" + code.trimStart('+') + number, null))
        } catch (e: NumberParseException) {
            false
        }
    }

    /**
     * The Lordedex users stored on the device: isHasNumber keeps those with a phone number,
     * isFilteredProfiles leaves out the user and the blocked.
     */
    suspend fun getProfiles(isHasNumber: Boolean, isFilteredProfiles: Boolean): List<ShortProfile>

    /**
     * The stored profiles of the ids that have a name.
     */
    suspend fun getShortProfiles(ids: Set<String>): List<ShortProfile>

    /** The stored profiles of the ids, with their numbers. */
    suspend fun getProfiles(ids: List<String>): List<Profile>

    /** The stored profile of the id, with its numbers. */
    suspend fun getProfileById(profileId: String): Profile?

    /** The profile is marked as one of the user's contacts. */
    suspend fun addToContacts(profileId: String)

    /** The phone numbers of the profile. */
    suspend fun getNumbersFor(profileId: String): List<NumberEntity>
}
