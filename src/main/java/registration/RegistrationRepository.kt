package registration

import kotlinx.coroutines.flow.Flow
import me.lordedex.core.utils.arch.ServiceResult
import me.lordedex.core.utils.data.models.adapter.reg_countries.Country
import me.lordedex.core.utils.data.models.server.RegistrationResult
import me.lordedex.core.utils.data.models.server.ServerUser

/**
 * Signs the user up or in: by phone number and the PIN the server sends, by mail, by a social
 * network or as a guest; keeps the account it gets.
 */
interface RegistrationRepository {

    suspend fun getRegisteredPhoneNumber(): String

    suspend fun getCountryByPhoneNumber(phoneNumber: String): Country

    fun observeCountry(): Flow<Country?>

    fun selectCountry(country: Country)

    suspend fun requestSmsVerification(phoneNumber: String): ServiceResult<String>

    suspend fun requestCallVerification(phoneNumber: String): ServiceResult<String>

    suspend fun requestSms(phoneNumber: String): ServiceResult<String>

    suspend fun register(pin: String, phone: String?, mail: String?): ServiceResult<RegistrationResult>

    suspend fun saveAccount(username: String?, accessToken: String?)

    suspend fun completeRegistration()

    suspend fun registerByEmail(email: String): ServiceResult<String>

    suspend fun resendMail(mail: String): ServiceResult<String>

    suspend fun cancelCall(phoneNumber: String): ServiceResult<String>

    suspend fun skip(): ServiceResult<ServerUser>

    suspend fun registerGuest(): ServiceResult<ServerUser>

    suspend fun registerSocial(type: SocialType, token: String): RegistrationResult

    suspend fun saveCredentials(username: String?, accessToken: String?)

    suspend fun storeUsername(username: String?)

    suspend fun syncProfile()

    suspend fun fetchProfile(username: String)
}
