/*
 * Keeps the registration-by-email state for RegistrationViaEmailFragment. onEmailChanged checks
 * each input against Patterns.EMAIL_ADDRESS, keeps only matching addresses, and switches the Next
 * button between enabled with the success colour and disabled with grey. onNextClicked posts a
 * loading state and calls registerByEmail in viewModelScope. On success it clears loading and runs
 * the caller's callback with the email; on failure validateEmail turns the message into an
 * on-screen error. The init block sets the first UiState, which every later copy depends on.
 */
package me.lordedex.feature.chats.presentation.register.via_email

import android.util.Patterns
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import me.lordedex.core.utils.arch.Event
import me.lordedex.core.utils.arch.ServiceResultEnum
import resources.ResourceManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import com.zalrebex.lordedex.R
import registration.RegistrationRepository
import analytics.AnalyticsTracker
import logging.Logger
import me.lordedex.core.utils.ui.base.UiState

@HiltViewModel
class RegistrationViaEmailViewModel @Inject constructor(
    private val resourceManager: ResourceManager,
    private val registrationRepository: RegistrationRepository
) : ViewModel() {
    private val uiLiveData = MutableLiveData<UiState>()
    val uiStateLiveData: LiveData<UiState>
        get() = uiLiveData

    private val _eventLiveData = MutableLiveData<Event<String>>()
    val eventLiveData: LiveData<Event<String>>
        get() = _eventLiveData

    private var email = ""

    init {
        uiLiveData.value = UiState(
            buttonTextColor = resourceManager.getColor(R.color.gray)
        )
    }

    /**
     * The non-null assertion holds only because init assigns a value before any other method runs.
     */
    private fun getCurrentUiState(): UiState = uiLiveData.value!!

    // Shows an error for a known failure message of the registration request.
    private fun validateEmail(message: String?) {
        Logger.info("-> args: message: $message")

        // A null or blank failure message only ends loading and shows no error.
        if (message.isNullOrBlank()) {
            setLoading(flag = false)
            return
        }

        AnalyticsTracker.trackEvent("login_via_email", message)

        resourceManager.run {
            // Only the two recognised failure messages produce a visible error; any other message
            // is logged and only ends loading.
            when {
                isEmailErrorMessage(message) ->
                    showError(errorMessage = getString(R.string.error_email_empty))

                isCommonErrorMessage(message) ->
                    showError(errorMessage = getCommonErrorMessage())

                else -> {
                    Logger.info("-> implement message: $message here if needed")
                    setLoading(flag = false)
                }
            }
        }
    }

    private fun showError(errorMessage: String?) {
        Logger.debug("-> args: errorMessage: $errorMessage")
        // postValue applies the state later on the main thread. A copy made before a pending post
        // lands starts from the older state.
        uiLiveData.postValue(
            getCurrentUiState().copy(
                isLoading = false,
                errorMessage = errorMessage
            )
        )
    }

    private fun setLoading(flag: Boolean) {
        uiLiveData.postValue(
            getCurrentUiState().copy(
                isLoading = flag
            )
        )
    }

    /**
     * The colour follows the validity check, so the button text turns to the success colour
     * exactly when the email pattern matches.
     */
    private fun getButtonColor(enabled: Boolean): Int =
        if (enabled) resourceManager.getColor(R.color.success) else resourceManager.getColor(R.color.gray)

    fun clearError(errorContent: String) {
        Logger.debug("-> args: errorContent: $errorContent")
        // setValue applies the change immediately and must be called on the main thread.
        uiLiveData.value = getCurrentUiState().copy(errorMessage = null)
    }

    fun onNextClicked(onSuccessAction: (String) -> Unit) {
        setLoading(flag = true)
        // email stays empty until some input has matched the pattern, and in that case no request
        // is sent.
        if (email.isNotEmpty()) {
            viewModelScope.launch {
                AnalyticsTracker.trackEvent("login_via_email", "Entered email")
                val serviceResultModel = registrationRepository.registerByEmail(email = email)
                Logger.debug("-> result: status: ${serviceResultModel.status}")
                // Only SUCCESS and FAILED change the state; other statuses leave it as it is.
                when (serviceResultModel.status) {
                    ServiceResultEnum.SUCCESS -> {
                        setLoading(flag = false)
                        // The callback runs inside the viewModelScope coroutine, which is on the
                        // main thread, so the fragment can navigate from it.
                        onSuccessAction.invoke(email)
                    }

                    ServiceResultEnum.FAILED -> {
                        validateEmail(serviceResultModel.message)
                    }

                    else -> {
                        // do nothing
                    }
                }
            }
        }
    }

    fun onEmailChanged(email: String) {
        // The matcher decides both whether the email is stored and how the button looks.
        val isValid = Patterns.EMAIL_ADDRESS.matcher(email).matches()
        if (isValid) {
            this.email = email
        }

        // The state is written synchronously, so the fragment sees the button change on the same
        // edit.
        uiLiveData.value = getCurrentUiState().copy(
            isNextEnabled = isValid,
            buttonTextColor = getButtonColor(enabled = isValid)
        )
    }
}
