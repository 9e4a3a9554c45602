package repository

import com.google.i18n.phonenumbers.PhoneNumberUtil
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import me.lordedex.core.utils.data.models.adapter.reg_countries.Country
import registration.RegistrationRepository

/**
 * The countries a number can belong to, with their calling codes; the chosen one goes to the
 * registration.
 */
class CountryRepository @Inject constructor(private val registrationRepository: RegistrationRepository) {

    private val phoneNumberUtil = PhoneNumberUtil.getInstance()

    suspend fun getAllCountries(): List<Country> = withContext(Dispatchers.Default) {
        phoneNumberUtil.supportedRegions
            .map { region ->
                val name = Locale("", region).displayCountry
                val code = phoneNumberUtil.getCountryCodeForRegion(region)
                Country(name = name, code = code, phoneNumber = "+$code", dynamicText = name, iso = region)
            }
            .sortedBy { it.name }
    }

    /**
     * Countries whose name starts with the text, or whose code does.
     */
    suspend fun searchCountries(text: String): List<Country> {
        val query = text.trim().removePrefix("+")
        return getAllCountries().filter { country ->
            country.name.startsWith(query, ignoreCase = true) || country.code.toString().startsWith(query)
        }
    }

    fun selectCountry(country: Country) = registrationRepository.selectCountry(country)
}
