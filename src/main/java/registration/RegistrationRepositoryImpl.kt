package registration

import android.content.Context
import android.os.Build
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.zalrebex.pinngleme.LordedexMeEngine
import com.zalrebex.pinngleme.core.HTTPServices
import com.zalrebex.pinngleme.core.model.registr.RegistrationInfo
import dagger.hilt.android.qualifiers.ApplicationContext
import engine.EngineApi
import java.util.Locale
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext
import logging.Logger
import me.lordedex.core.utils.arch.ServiceResult
import me.lordedex.core.utils.arch.ServiceResultEnum
import me.lordedex.core.utils.data.DataClientApi
import me.lordedex.core.utils.data.models.adapter.reg_countries.Country
import me.lordedex.core.utils.data.models.server.RegistrationResult
import me.lordedex.core.utils.data.models.server.ServerUser
import utils.JidUtils

/**
 * Registration over the backend's verification API: the server sends a PIN to the number
 * (pn/getverify4 through receiveCallOrSmsFromServer), the PIN is checked and the account's
 * password set with pn/setverify; the account is then kept by DataClientApi and the engine
 * started with it.
 */
@Singleton
class RegistrationRepositoryImpl @Inject constructor(
    @ApplicationContext private val context: Context,
    private val dataClientApi: DataClientApi,
    private val engineApi: EngineApi,
) : RegistrationRepository {

    private val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
    private val phoneNumberUtil = PhoneNumberUtil.getInstance()
    private val selectedCountry = MutableStateFlow<Country?>(null)

    override suspend fun getRegisteredPhoneNumber(): String = preferences.getString(KEY_PHONE_NUMBER, "").orEmpty()

    override suspend fun getCountryByPhoneNumber(phoneNumber: String): Country {
        val number = phoneNumberUtil.parse("+" + phoneNumber.trimStart('+'), null)
        val region = phoneNumberUtil.getRegionCodeForNumber(number).orEmpty()
        return Country(
            name = Locale("", region).displayCountry,
            code = number.countryCode,
            phoneNumber = number.nationalNumber.toString(),
            dynamicText = "",
            iso = region
        )
    }

    override fun observeCountry(): Flow<Country?> = selectedCountry

    override fun selectCountry(country: Country) {
        selectedCountry.value = country
    }

    override suspend fun requestSmsVerification(phoneNumber: String) = requestPin(phoneNumber, byCall = false)

    override suspend fun requestCallVerification(phoneNumber: String) = requestPin(phoneNumber, byCall = true)

    override suspend fun requestSms(phoneNumber: String) = requestPin(phoneNumber, byCall = false)

    private suspend fun requestPin(phoneNumber: String, byCall: Boolean): ServiceResult<String> = call {
        HTTPServices.receiveCallOrSmsRegister(
            JidUtils.normalizePhone(phoneNumber), byCall, byCall, !byCall, Locale.getDefault().language, versionCode(), Build.VERSION.RELEASE, ""
        )?.let { result ->
            ServiceResult<String>(status = result.status.toResultEnum(), message = result.message).also { it.body = result.body }
        }
    }

    /**
     * A number the server did not know before the PIN was checked belongs to a new user.
     */
    override suspend fun register(pin: String, phone: String?, mail: String?): ServiceResult<RegistrationResult> = call {
        val number = phone?.let(JidUtils::normalizePhone) ?: return@call failed(MAIL_NOT_SUPPORTED)
        val known = HTTPServices.isLordedexMeNumber(number)?.body == true
        val password = UUID.randomUUID().toString()
        HTTPServices.setVerifyNew(number, password, pin, versionCode(), Build.VERSION.RELEASE, "")?.let { result ->
            ServiceResult.mockResult(
                result.status.toResultEnum(),
                RegistrationResult(username = number, accessToken = password, isNewUser = !known),
                result.message.orEmpty()
            )
        }
    }

    /**
     * The account goes to DataClientApi for the app's start and to the engine's configuration,
     * from which the engine and the HTTP services sign in.
     */
    override suspend fun saveAccount(username: String?, accessToken: String?) {
        preferences.edit().putString(KEY_PHONE_NUMBER, username).apply()
        dataClientApi.setCurrentProfileId(username)
        dataClientApi.setToken(accessToken)
        val info = RegistrationInfo().apply {
            userId = username
            password = accessToken
        }
        LordedexMeEngine.getInstance().registrationService.saveUserRegistrationValues(info, username.orEmpty(), "", "", true)
    }

    /**
     * A running engine keeps the account it started with; stopped and started again, it signs in
     * with the account just saved.
     */
    override suspend fun completeRegistration() {
        dataClientApi.setNeedOpenFinishRegistration(false)
        withContext(Dispatchers.IO) {
            LordedexMeEngine.getInstance().stop()
            engineApi.start()
        }
    }

    override suspend fun registerByEmail(email: String): ServiceResult<String> = failed(MAIL_NOT_SUPPORTED)

    override suspend fun resendMail(mail: String): ServiceResult<String> = failed(MAIL_NOT_SUPPORTED)

    override suspend fun cancelCall(phoneNumber: String): ServiceResult<String> = failed(CALL_CANCEL_NOT_SUPPORTED)

    override suspend fun skip(): ServiceResult<ServerUser> = registerGuest()

    override suspend fun registerGuest(): ServiceResult<ServerUser> = failed(GUEST_NOT_SUPPORTED)

    override suspend fun registerSocial(type: SocialType, token: String): RegistrationResult =
        throw UnsupportedOperationException("$type sign-in has no endpoint in the backend API")

    override suspend fun saveCredentials(username: String?, accessToken: String?) = saveAccount(username, accessToken)

    override suspend fun storeUsername(username: String?) {
        dataClientApi.setCurrentProfileId(username)
    }

    override suspend fun syncProfile() = fetchProfile(getRegisteredPhoneNumber())

    override suspend fun fetchProfile(username: String) {
        withContext(Dispatchers.IO) {
            runCatching { HTTPServices.getUserProfile(username) }
                .onFailure { Logger.warn(it, "-> profile of %s", username) }
        }
    }

    private suspend fun <T> call(request: suspend () -> ServiceResult<T>?): ServiceResult<T> = withContext(Dispatchers.IO) {
        try {
            request() ?: failed(EMPTY_RESPONSE)
        } catch (e: Exception) {
            Logger.warn(e, "-> request failed")
            failed(e.message ?: e.javaClass.simpleName)
        }
    }

    private fun <T> failed(message: String) = ServiceResult<T>(status = ServiceResultEnum.FAILED, message = message)

    private fun Enum<*>.toResultEnum() = ServiceResultEnum.valueOf(name)

    private fun versionCode(): String = runCatching {
        context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode.toString()
    }.getOrDefault("0")

    companion object {
        private const val PREFERENCES = "registration_account"
        private const val KEY_PHONE_NUMBER = "phone_number"
        private const val EMPTY_RESPONSE = "Empty response"
        private const val MAIL_NOT_SUPPORTED = "Registration by mail is not offered by the server"
        private const val GUEST_NOT_SUPPORTED = "Guest registration is not offered by the server"
        private const val CALL_CANCEL_NOT_SUPPORTED = "Cancelling the verification call is not offered by the server"
    }
}
