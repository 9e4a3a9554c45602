/*
 * Drives the phone-number step of registration by turning UI events into states that are published
 * through a conflated channel. Each edit of the country code or the number re-checks the pair
 * through ProfileRepository. On confirm or a call-permission result, it asks the repository for an
 * SMS or a call verification and maps the outcome to a validation state or an error. The init
 * block restores the country from an already registered number, passes this object to
 * LordedexMeWrapper.setSmsRequestCallBack and then follows country updates. The mutable
 * countryCode and phoneNumber are written by events and the country flow, and read whenever a
 * request is built.
 */
package me.lordedex.feature.chats.presentation.register.via_phone

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import androidx.lifecycle.viewModelScope

import com.zalrebex.pinngleme.core.wrapper.LordedexMeWrapper
import com.zalrebex.pinngleme.core.wrapper.SMSRequestCallBack

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import me.lordedex.core.utils.arch.ServiceResult

import remoteconfig.RemoteConfig

import resources.ResourceManager

import res.R

import registration.RegistrationRepository

import logging.Logger

import repository.ProfileRepository

import analytics.AnalyticsTracker

@HiltViewModel
class RegistrationViaPhoneViewModel @Inject constructor(
    private val resourceManager: ResourceManager,
    private val registrationRepository: RegistrationRepository,
    private val remoteConfig: RemoteConfig,
) : ViewModel(), SMSRequestCallBack {
    companion object {
        /**
         * This counter lives in the companion object, so every instance of this ViewModel shares
         * it and ids keep rising across instances; each showError call takes the next value.
         */
        private var errorIdCounter = 0L
    }

    sealed class State {
        object Idle : State()

        data class CountryCodeEntered(val code: String) : State()

        // errorId keeps repeated errors with the same text distinct
        data class Error(val error: String, val errorId: Long) : State()

        data class NeedOpenValidation(val phoneNumber: String, val useCalls: Boolean) : State()

        data class NumberValidated(val isValid: Boolean) : State()
    }


    sealed class Event {

        data class NumberChanged(val number: String) : Event()

        data class CountryCodeChanged(val countryCode: String) : Event()

        data class ErrorDismissed(val error: String) : Event()

        object Confirm : Event()

        data class CallPermissionResult(val isGranted: Boolean) : Event()

    }

    /**
     * With CONFLATED, only the newest state that has not yet been received is kept, so a fast
     * burst of setNewState calls may reach the UI as just its last state.
     */
    private val stateChannel = Channel<State>(Channel.CONFLATED)

    /**
     * distinctUntilChanged compares the data classes by value, so two NumberValidated(false) in a
     * row reach the UI once; Error states get past this only because their errorId differs.
     */
    val state = stateChannel.receiveAsFlow().distinctUntilChanged()

    /**
     * Stays empty until init, the country flow or a CountryCodeChanged event sets it; while it is
     * empty, every validity check returns false.
     */
    var countryCode = ""
    private var phoneNumber = ""

    init {
        // Idle is queued first, so the UI has a state even when no registered number is stored.
        setNewState(State.Idle)
        viewModelScope.launch {
            val localRegisteredPhoneNumber = registrationRepository.getRegisteredPhoneNumber()
            if (localRegisteredPhoneNumber.isNotEmpty()) {
                val localRegisteredCountry =
                    registrationRepository.getCountryByPhoneNumber(localRegisteredPhoneNumber)

                countryCode = localRegisteredCountry.code.toString()
                Logger.debug("-> country: $localRegisteredCountry code: $countryCode")

                setNewState(State.CountryCodeEntered(countryCode))
            }
            // The callback is set and the country flow is subscribed only after the
            // registered-number lookup above returns, because all three steps run in order inside
            // one coroutine.
            LordedexMeWrapper.setSmsRequestCallBack(this@RegistrationViaPhoneViewModel)
            subscribeToCountryUpdates()
        }
    }

    fun isRemoteValidationEnabled(): Boolean {
        return remoteConfig.isCallVerificationEnabled()
    }

    private fun goValidatePin(
        isCallVerification: Boolean = false,
    ) {
        AnalyticsTracker.trackEvent("login_via_phone", "Entered number")
        // The code and the number are joined with no separator, so "44" and "7911123456" become
        // "447911123456"; this joined string is also what NeedOpenValidation carries.
        val fullNumber = (countryCode + phoneNumber)
        Logger.info("-> validate pin with number: $fullNumber")

        viewModelScope.launch(Dispatchers.IO) {
            // A call is used only when the caller asks for one and remote config allows it; if
            // permission was granted but the flag is off, an SMS is sent and the state reports
            // useCalls false.
            val useCalls = isCallVerification && isRemoteValidationEnabled()
            val response = if (useCalls) {
                registrationRepository.requestCallVerification(fullNumber)
            } else {
                registrationRepository.requestSmsVerification(fullNumber)
            }

            // The request runs on IO, but state changes and error mapping are switched back to
            // Main.
            withContext(Dispatchers.Main) {
                if (response.isOk) {
                    Logger.debug("#SMS >> ok, NeedOpenValidation")
                    setNewState(
                        State.NeedOpenValidation(fullNumber, useCalls = useCalls)
                    )
                } else {
                    Logger.debug("#SMS >> error, show message ${response.message}")
                    handleSmsMessage(response.message)
                }
            }

        }
    }

    private fun isValidPhoneNumber(number: String, code: String): Boolean {
        Logger.debug("-> number: $number code: $code")
        // If either part is empty, false is returned without consulting ProfileRepository.
        if (code.isNotEmpty() && number.isNotEmpty()) {
            return ProfileRepository.isValidNumber(code, number)
        } else {
            return false
        }
    }

    /**
     * A denied call permission still sends the request, just as an SMS, if the number is valid.
     */
    private fun onPermissionDenied() {
        Logger.debug("-> denied")
        runIfValid {
            goValidatePin()
        }
    }

    private fun onPermissionGranted() {
        runIfValid {
            goValidatePin(true)
        }
    }

    private fun onCountryCodeChanged(newCountryCode: String) {
        // An empty code is dropped, and an unchanged one emits nothing, so validity is recomputed
        // only when the code really changes.
        if (newCountryCode.isEmpty()) return

        if (newCountryCode != countryCode) {
            countryCode = newCountryCode
            val isValid = isValidPhoneNumber(
                number = phoneNumber,
                code = countryCode
            )
            setNewState(
                State.NumberValidated(
                    isValid = isValid
                )
            )
        } // the same country code is ignored
    }

    private fun onErrorDismissed(error: String) {
        Logger.debug("-> args: error: $error")
    }

    private fun onNumberChanged(value: String) {
        Logger.debug("-> args: s: $value")

        // This result is only logged; the emitted state checks validity again after phoneNumber is
        // stored.
        val codeNumberIsValid = isValidPhoneNumber(value, countryCode)
        Logger.debug("-> code: $countryCode number: $value is valid: $codeNumberIsValid")
        phoneNumber = value
        setNewState(
            State.NumberValidated(
                isValid = isValidPhoneNumber(
                    number = phoneNumber,
                    code = countryCode
                )
            )
        )
    }

    private fun onCallPermissionResult(isGranted: Boolean) {
        if (isGranted) onPermissionGranted()
        else onPermissionDenied()
    }

    /**
     * The code and number are read once here; if they are invalid, the block is skipped and a
     * localized invalid-number error is shown instead.
     */
    private fun runIfValid(block: () -> Unit) {
        val code = countryCode
        val number = phoneNumber
        if (isValidPhoneNumber(number, code)) {
            block.invoke()
        } else {
            Logger.info("-> code/phone number: $code/$number not valid - do nothing")
            showError(resourceManager.getString(R.string.error_inalid_number))
        }
    }

    private fun setNewState(newState: State) {
        // Sending happens in a coroutine in viewModelScope, so the state is queued to the channel
        // rather than handed over before this method returns.
        viewModelScope.launch {
            stateChannel.send(newState)
        }
    }

    private fun subscribeToCountryUpdates() {
        viewModelScope.launch {
            // collectLatest skips null countries; each non-null one overwrites countryCode
            // directly, without the equality check in onCountryCodeChanged, and does not recompute
            // NumberValidated.
            registrationRepository.observeCountry()
                .collectLatest { country ->
                    if (country != null) {
                        countryCode = country.code.toString()
                        setNewState(State.CountryCodeEntered(countryCode))
                    }
                }
        }
    }

    private fun handleSmsMessage(message: String?) {
        Logger.warning("-> args: message: $message")
        // Null or blank messages end here, with no analytics event and no error state.
        if (message.isNullOrBlank()) return

        AnalyticsTracker.trackEvent("login_via_phone", message)

        if (resourceManager.isLocationProhibitedMessage(message)) {
            showError(resourceManager.getString(R.string.locationHasProhibited))
        } else if (resourceManager.isCommonErrorMessage(message)) {
            showError(resourceManager.getCommonErrorMessage())
        } else {
            // A message matching neither check is only logged, so the UI gets no error for it.
            Logger.warning("-> implement message: $message here if needed")
        }
    }

    private fun showError(error: String) {
        setNewState(State.Error(error, errorId = errorIdCounter++))
    }

    private fun onSubmit() {
        runIfValid {
            goValidatePin()
        }
    }

    /**
     * This is the single entry point for UI events; ErrorDismissed only logs and leaves the state
     * unchanged.
     */
    fun onEvent(event: Event) {
        Logger.debug("registrationViaPhone -> $event")
        when (event) {
            is Event.CountryCodeChanged -> onCountryCodeChanged(event.countryCode)
            is Event.NumberChanged -> onNumberChanged(event.number)
            is Event.ErrorDismissed -> onErrorDismissed(event.error)
            is Event.CallPermissionResult -> onCallPermissionResult(event.isGranted)
            Event.Confirm -> onSubmit()
        }
    }

    /**
     * This callback comes from LordedexMeWrapper and is moved onto Main before any state is set. It
     * always reports SMS, so useCalls is false.
     */
    override fun onSmsResult(serviceResult: ServiceResult<String>, number: String) {
        viewModelScope.launch(Dispatchers.Main) {
            // The branching mirrors the result handling in goValidatePin, except that the number
            // comes from the callback rather than being built from countryCode and phoneNumber.
            if (serviceResult.isOk) {
                Logger.debug("#SMS >> ok, NeedOpenValidation")
                setNewState(State.NeedOpenValidation(number, useCalls = false))
            } else {
                Logger.debug("#SMS >> error, show message ${serviceResult.message}")
                handleSmsMessage(serviceResult.message)
            }
        }
    }
}
