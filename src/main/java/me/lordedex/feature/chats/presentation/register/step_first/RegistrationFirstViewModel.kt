/*
 * Drives the first registration step, where a user signs up with a Facebook or Google token or
 * skips as a guest, and reports progress and errors through a single UiState LiveData. When the
 * screen has no usable token, the Facebook and Google login calls emit one-shot events asking it
 * to run the provider's sign-in, and the screen hands the resulting token back. Registration then
 * saves credentials, syncs the profile and refreshes auth info before calling the caller's
 * callback on the main thread. Any failure ends as an errorMessage in UiState, which
 * onErrorDismissed clears.
 */
package me.lordedex.feature.chats.presentation.register.step_first

import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.facebook.AccessToken
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import logging.debug
import logging.logError
import logging.logThis
import me.lordedex.core.utils.arch.Event
import resources.ResourceManager
import com.zalrebex.lordedex.R
import registration.RegistrationRepository
import registration.SocialType
import analytics.AnalyticsTracker

@HiltViewModel
internal class RegistrationFirstViewModel @Inject constructor(
    private val resourceManager: ResourceManager,
    private val repository: RegistrationRepository,
    private val authInfoInteractor: AuthInfoInteractor
) : ViewModel() {

    /**
     * Set when the Facebook sign-in is handed to the screen. onBack uses it to swallow one back
     * press, clearing the flag instead of calling its callback.
     */
    private var fbVisible = false

    private val uiLiveData = MutableLiveData<UiState>()
    /**
     * The non-null assertion holds only because init assigns a UiState before anything else reads
     * it.
     */
    private fun currentState() = uiLiveData.value!!

    private val facebookEvent = MutableLiveData<Event<Boolean>>()
    private val googleEvent = MutableLiveData<Event<Boolean>>()

    val facebookLoginEvent: LiveData<Event<Boolean>> = facebookEvent
    val googleLoginEvent: LiveData<Event<Boolean>> = googleEvent

    val uiState: LiveData<UiState> = uiLiveData

    init {
        // This is assigned synchronously before initUiState, which reads currentState() and would
        // throw on a null value.
        uiLiveData.value = UiState()
        initUiState()
        AnalyticsTracker.trackEvent("registration_start")
    }

    private fun showError(errorMessage: String?) {
        debug("-> args: errorMessage: $errorMessage")
        // postValue is used because callers include doSkip, which runs on Dispatchers.IO.
        uiLiveData.postValue(currentState().copy(isLoading = false, errorMessage = errorMessage))
    }

    private fun setLoading(loading: Boolean) {
        uiLiveData.postValue(currentState().copy(isLoading = loading))
    }

    private fun initUiState() {
        uiLiveData.value = currentState().copy(showGoogle = resourceManager.isGoogleLoginAvailable())
    }

    /**
     * Any type other than FACEBOOK maps to "GOOGLE".
     */
    private fun SocialType.name() = if (this == SocialType.FACEBOOK) {
        "FACEBOOK"
    } else {
        "GOOGLE"
    }

    private fun SocialType.logEvent(message: String) {
        when (this) {
            SocialType.FACEBOOK -> AnalyticsTracker.logEvent("login_via_facebook", message)
            SocialType.GOOGLE -> AnalyticsTracker.logEvent("login_via_google", message)
        }
    }

    // TODO rewrite this ugly methods by making desition tree
    private fun launchFacebookLogin(
        onFinishAction: (Boolean) -> Unit
    ) {
        AnalyticsTracker.logEvent("login_via_facebook", "Launch auth flow")

        val accessToken = AccessToken.getCurrentAccessToken()
        // A missing or expired cached token makes the screen run the Facebook flow. A still-valid
        // token skips that flow and registers at once.
        if (accessToken == null || accessToken.isExpired) {
            fbVisible = true
            facebookEvent.value = Event(true)
        } else {
            finishRegistrationViaSocial(
                SocialType.FACEBOOK,
                accessToken.token,
                onFinishAction
            )
        }
    }

    private suspend fun socialLogin(
        type: SocialType,
        token: String,
        onFinishAction: (Boolean) -> Unit
    ) {
        AnalyticsTracker.logTry("registration_try", type.name())
        val userInfo =  repository.registerSocial(type, token)
        debug("-> finishRegistrationViaSocial uid ${userInfo.username}")

        type.logEvent("Successfully registered")

        repository.saveCredentials(
            userInfo.username,
            userInfo.accessToken
        )
        repository.syncProfile()
        // withTimeout throws after 5000 ms. That exception reaches the catch in
        // finishRegistrationViaSocial and shows as an error, even though credentials are already
        // saved by then.
        withTimeout(5_000) { authInfoInteractor.refresh() }

        // New users get true and skip the profile fetch and the login analytics. Existing users
        // get false only after the fetch on IO.
        if (userInfo.isNewUser) {
            withContext(Dispatchers.Main) {
                onFinishAction(true)
            }
            return
        }

        // TODO Move to immutable var to prevent side effect
        withContext(Dispatchers.IO) {
            // TODO remove username for required
            userInfo.username?.let { repository.fetchProfile(it) }
            AnalyticsTracker.logLogin("login", type.name(), userInfo.isNewUser)
        }

        withContext(Dispatchers.Main) {
            onFinishAction(false)
        }
    }

    fun finishRegistrationViaSocial(
        type:           SocialType,
        token:          String,
        onFinishAction: (Boolean) -> Unit
    ) {
        debug("-> ")
        setLoading(true)
        // viewModelScope runs on the main dispatcher, so socialLogin starts there unless the
        // repository switches context itself.
        viewModelScope.launch {
            try {
                socialLogin(type, token, onFinishAction)
            } catch (e: Throwable) {
                e.logThis()
                val message = e.message
                showError(message)
                // A null exception message reaches the UI as a null errorMessage. Only the
                // analytics log gets the ERROR_UNKNOWN fallback text.
                type.logEvent(message ?: resourceManager.getString(R.string.ERROR_UNKNOWN))
            }
        }
    }

    fun doSkip(onFinishAction: () -> Unit) {
        setLoading(true)
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val result = repository.registerGuest()
                AnalyticsTracker.logTry("registration_try", "GUEST")
                debug("-> result: ${result.message}")

                // A failed result whose message contains the NETWORK_ERROR_STUB text shows the
                // internet-unavailable message. Every other failure, including a null message,
                // shows ERROR_UNKNOWN.
                if (!result.isOk) {
                    val isNetworkError = result.message?.contains(
                        resourceManager.getString(R.string.NETWORK_ERROR_STUB)
                    ) ?: false

                    val message = if (isNetworkError) {
                        resourceManager.getString(R.string.ERROR_INTERNET_UNAVAILABLE)
                    } else {
                        resourceManager.getString(R.string.ERROR_UNKNOWN)
                    }
                    showError(message)
                } else {
                    val userInfo = result.body

                    // An OK result with no body is treated as an unknown error.
                    if (userInfo == null) {
                        showError(resourceManager.getString(R.string.ERROR_UNKNOWN))
                        return@launch
                    }

                    debug("-> user here: $userInfo")
                    repository.saveCredentials(userInfo.username, userInfo.accessToken)
                    repository.storeUsername(userInfo.username)

                    // The callback is switched to Main because this coroutine runs on IO.
                    // Analytics are logged only after it returns.
                    withContext(Dispatchers.Main) {
                        onFinishAction()
                    }

                    AnalyticsTracker.logLogin("login", "GUEST", userInfo.newUser)
                }
            } catch (e: Exception) {
                debug("-> error: ${e.message}")
                showError(resourceManager.getString(R.string.ERROR_UNKNOWN))
            }
        }
    }

    fun onFacebookLogin(onFinishAction: (Boolean) -> Unit) {
        debug("-> fbVisible: $fbVisible")
        launchFacebookLogin(onFinishAction)
    }

    fun onGoogleLogin() {
        AnalyticsTracker.logEvent("login_via_google", "Launch auth flow")
        googleEvent.value = Event(true)
    }

    fun onGoogleToken(tokenGoogle: String, onFinishAction: (Boolean) -> Unit) {
        finishRegistrationViaSocial(SocialType.GOOGLE, tokenGoogle, onFinishAction)
    }

    fun handleErrorIntent(intent: Intent?) {
        debug("-> error received: $intent")
        val extras = intent?.extras
        if (extras == null) {
            debug("-> extras is empty - do nothing")
            return
        }
        // The loop checks extras in key order. The first value whose text contains NETWORK_ERROR
        // shows the internet error. Anything else is only logged, and UiState is left unchanged.
        if (extras.isEmpty) {
            return
        }
        for (key in extras.keySet()) {
            val value = extras.get(key)
            debug("-> receive error: $key: $value")
            if (value != null && value.toString().contains("NETWORK_ERROR")) {
                showError(resourceManager.getString(R.string.ERROR_INTERNET_UNAVAILABLE))
                return
            }
        }
        debug("-> here we receive unknown error(look log higher): do nothing")
    }

    fun onError(e: Throwable) {
        logError(e.localizedMessage)
        showError(e.localizedMessage ?: e.message)
    }

    /**
     * After a Facebook launch, the first back press only resets fbVisible. The next one calls
     * onFinishAction.
     */
    fun onBack(onFinishAction: () -> Unit) {
        viewModelScope.launch {
            debug("-> fbVisible $fbVisible")
            if (fbVisible) {
                fbVisible = false
            } else {
                onFinishAction()
            }
        }
    }

    fun onErrorDismissed(errorContent: String, onFinishAction: () -> Unit) {
        debug("-> args: errorContent: $errorContent")
        // This is set directly rather than posted, so the method must be called on the main
        // thread.
        uiLiveData.value =
            currentState().copy(errorMessage = null)

        // Only the exact internet-unavailable text, as produced by doSkip or handleErrorIntent,
        // triggers the callback. Messages from social logins never match unless identical.
        if (errorContent == resourceManager.getString(R.string.ERROR_INTERNET_UNAVAILABLE)) {
            onFinishAction()
        } else {
            debug("-> proceed error: $errorContent here if needed")
        }
    }
}
