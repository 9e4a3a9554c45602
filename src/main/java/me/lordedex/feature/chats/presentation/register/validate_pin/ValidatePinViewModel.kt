/*
 * Runs the code-confirmation step of registration: it takes a phone number or mail address,
 * chooses call, SMS or mail delivery, runs a countdown, submits the entered PIN and turns the
 * server answer into screen state and navigation effects. Addresses arrive through onPhoneReceived
 * or onMailReceived, which store the saved RegisterBundle and set a one-shot Event in private
 * LiveData watched by forever-observers that start the matching flow. All countdowns share one
 * timerJob, so starting any timer cancels the one before it. Each tick publishes a RegisterBundle
 * on registerBundleFlow, and the screen hands that bundle back to restore the countdown. Every
 * uiState change is a copy of currentState, which needs the value set in init.
 */
package me.lordedex.feature.chats.presentation.register.validate_pin

import androidx.lifecycle.LiveData
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import me.lordedex.core.utils.arch.Event
import me.lordedex.core.utils.arch.EventObserver
import me.lordedex.core.utils.data.DataClientApi
import me.lordedex.core.utils.data.models.server.RegistrationResult
import me.lordedex.core.utils.data.models.server.ServerUser
import me.lordedex.core.utils.data.models.ui.RegisterBundle
import me.lordedex.core.utils.data.models.ui.RegisterState
import me.lordedex.core.utils.ui.base.BaseViewModel
import resources.ResourceManager
import com.zalrebex.lordedex.R
import registration.RegisterUiState
import registration.RegistrationRepository
import utils.JidUtils
import analytics.AnalyticsTracker
import extensions.asImmutable
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

/**
 * Built by Hilt with constructor injection; navigation results leave through the inherited
 * sendEffect typed to NavigationEvent.
 */
@HiltViewModel
class ValidatePinViewModel @Inject constructor(
    private val resourceManager: ResourceManager,
    private val registrationRepository: RegistrationRepository,
    private val preferencesManager: PreferencesManager,
    private val dataClientApi: DataClientApi,
    private val timerFactory: TimerFactory
) : BaseViewModel<ValidatePinViewModel.NavigationEvent>() {

    /**
     * Three outcomes. Authorized follows three specific error texts in onErrorReceived or a
     * cancelled call in cancelAuthorizationCall; NewUser follows a new-user registration or a
     * skip; ExistingUser follows any other successful registration.
     */
    sealed interface NavigationEvent : BaseViewModel.Effect {
        object Authorized : NavigationEvent

        object NewUser : NavigationEvent

        object ExistingUser : NavigationEvent
    }

    /**
     * postValue applies later on the main thread, so a currentState read soon after a postValue
     * may still return the earlier state.
     */
    private val _uiState = MutableLiveData<RegisterUiState>()
    val uiState: LiveData<RegisterUiState>
        get() = _uiState.asImmutable()

    /**
     * Each address observer sets one of these two and clears the other; getLoginMethod treats a
     * non-null phone as "REG_CALL".
     */
    private var phone: String? = null
    private var mail: String? = null

    /**
     * Only onPinEntered assigns this, so a PIN equal to the last submitted one is ignored for the
     * life of the ViewModel.
     */
    private var lastPin = ""

    private val _mailEvent = MutableLiveData<Event<String>>()

    /**
     * Clearing phone here makes getLoginMethod report "EMAIL" for the analytics and error paths
     * that follow.
     */
    private val mailEventObserver = EventObserver<String> { mailString ->
        phone = null
        mail = mailString
        requestCodeByMail(mailString)
    }

    private val _phone = MutableLiveData<Event<String>>()

    /**
     * onPhoneReceived sets isCallFlow before it sets the event, and observeForever with setValue
     * runs this observer at once, so the flag always matches that call.
     */
    private val phoneEventObserver = EventObserver<String> { phoneString ->
        phone = phoneString
        mail = null
        if (isCallFlow) {
            requestCodeByPhone(phoneString)
        } else {
            startSmsMode(phoneString)
        }
    }

    /**
     * Carries the call countdown text on each call-timer tick, and null when SMS mode starts.
     */
    private val _smsEvent = MutableLiveData<Event<String?>>()
    val smsEvent: LiveData<Event<String?>>
        get() = _smsEvent

    /**
     * Replay of 1 gives a new collector the latest mode, remaining seconds and finished flag,
     * which is what the screen saves and hands back to onUiBroadcastReceiverRegistered.
     */
    private val _registerBundle = MutableSharedFlow<RegisterBundle>(replay = 1)
    val registerBundleFlow: Flow<RegisterBundle>
        get() = _registerBundle.asSharedFlow()

    /**
     * Only startTimer (mail and SMS) emits here, ending with Duration.ZERO; the call countdown
     * writes smsEvent instead.
     */
    private val _timerFlow = MutableSharedFlow<Duration>(replay = 1)
    val timerFlow: Flow<Duration>
        get() = _timerFlow

    /**
     * EMPTY means no saved countdown, so requestCodeByPhone and requestCodeByMail start a full
     * countdown; any other bundle restores one.
     */
    private var registerBundle = RegisterBundle.EMPTY

    private var isCallFlow = false

    /**
     * A fresh Job is neither cancelled nor finished. A timer job that ends normally is not
     * cancelled either, so the resume branch in onUiBroadcastReceiverRegistered fires only after
     * cancelTimer.
     */
    private var timerJob: Job = Job()

    /**
     * The initial state goes in before the observers are attached, because currentState throws on
     * a null value.
     */
    init {
        _uiState.value = createInitialState()
        _mailEvent.observeForever(mailEventObserver)
        _phone.observeForever(phoneEventObserver)
    }

    /**
     * Collects the countdown from timerFactory and mirrors each remaining duration into the
     * register bundle and timerFlow. Durations are cut to whole seconds, so 59.5 seconds is
     * published as 59. Only normal completion sends the finished bundle and calls
     * onFinishCallback.
     */
    private fun startTimer(estimate: Int, state: RegisterState, onFinishCallback: () -> Unit) {
        // Cancelling first keeps a single countdown writing the shared bundle and state.
        timerJob.cancel()
        timerJob = viewModelScope.launch {
            timerFactory.start(target = estimate.seconds)
                // runs when the countdown ends; a cancelled job skips the finish handling
                .onCompletion { cause ->
                    if (cause != null) return@onCompletion
                    // The finished flag with 0 seconds is what restartMailTimer and restartTimer
                    // later read to skip straight to the finish handling.
                    postRegisterState(state = state, value = 0, isFinished = true)
                    _timerFlow.tryEmit(Duration.ZERO)
                    onFinishCallback()
                }
                .collect { duration: Duration ->
                    postRegisterState(
                        state = state,
                        value = duration.inWholeSeconds.toInt()
                    )
                    _timerFlow.tryEmit(duration)
                }
        }
    }

    /**
     * Call countdown. Each tick writes the plural countdown text to smsEvent and a
     * ModeCallWithCode bundle. On normal completion it calls onTimerFinished, which asks for an
     * SMS. It sends no finished bundle and no timerFlow values.
     */
    private fun startCallTimer(estimate: Int = REG_CALL_CODE_TIME_ESTIMATE) {
        Logger.d("estimate = $estimate")
        timerJob.cancel()
        timerJob = viewModelScope.launch {
            timerFactory.start(target = estimate.seconds)
                .onCompletion { cause -> if (cause == null) onTimerFinished() }
                .collect { duration: Duration ->
                    val seconds = duration.inWholeSeconds.toInt()
                    // viewModelScope runs the collector on the main dispatcher, so setting the
                    // value directly is allowed here.
                    _smsEvent.value = Event(
                        resourceManager.getQuantityString(R.string.call_code_countdown, seconds)
                    )
                    postRegisterState(
                        state = RegisterState.ModeCallWithCode,
                        value = seconds
                    )
                }
        }
    }

    /**
     * Mail countdown. On finish it marks isFinished in the UI state through onMailTimerFinished.
     */
    private fun startMailTimer(estimate: Int = REG_MAIL_TIME_ESTIMATE) {
        Logger.d("estimate = $estimate")
        startTimer(
            estimate = estimate,
            state = RegisterState.ModeMail,
            onFinishCallback = ::onMailTimerFinished
        )
    }

    /**
     * SMS countdown. When it runs out it sets isSmsReady, and tryToReceiveSms clears it again
     * before asking for a new SMS.
     */
    private fun startSmsTimer(estimate: Int = REG_SMS_TIME_ESTIMATE) {
        Logger.d("estimate = $estimate")

        startTimer(
            estimate = estimate,
            state = RegisterState.ModeSms,
            onFinishCallback = {
                _uiState.postValue(
                    currentState.copy(
                        isSmsReady = true
                    )
                )
            }
        )
    }

    /**
     * Restores a call countdown from the saved bundle. A saved 25-second bundle resumes with
     * startCallTimer(25), and a finished one goes straight to the SMS request.
     */
    private fun restartTimer() {
        // The SMS countdown is not restored here, so a saved SMS bundle leaves the timer
        // untouched.
        if (registerBundle.mode == RegisterState.ModeSms) {
            return
        }

        if (registerBundle.isFinished) {
            onTimerFinished()
        } else {
            startCallTimer(registerBundle.value)
        }
    }

    /**
     * Resumes the mail countdown from the saved seconds, or marks the mail step finished if it had
     * already run out.
     */
    private fun restartMailTimer() {
        if (!registerBundle.isFinished) {
            startMailTimer(estimate = registerBundle.value)
        } else {
            onMailTimerFinished()
        }
    }

    private fun cancelTimer() {
        timerJob.cancel()
    }

    /**
     * The full 40-second bundle is published before the first tick, so a bundle exists to save
     * even if the screen stops right away.
     */
    private fun startCallWithCodeFlow() {
        postRegisterState(
            state = RegisterState.ModeCallWithCode,
            value = REG_CALL_CODE_TIME_ESTIMATE,
            isFinished = false
        )
        startCallTimer()
    }

    private fun startMailFlow() {
        postRegisterState(
            state = RegisterState.ModeMail,
            value = REG_MAIL_TIME_ESTIMATE,
            isFinished = false
        )
        startMailTimer()
    }

    /**
     * Called when the call countdown reaches zero. It switches to SMS delivery, which needs phone
     * to be set, as it always is in the phone flow.
     */
    private fun onTimerFinished() {
        Logger.v("->")

        tryToReceiveSms()

        AnalyticsTracker.trackEvent(
            key = "login_via_phone",
            message = "Timer reached zero"
        )
    }

    /**
     * Uses setValue, so it must run on the main thread. It does, because the timer collects in
     * viewModelScope.
     */
    private fun onMailTimerFinished() {
        Logger.v("->")

        _uiState.value = currentState.copy(
            isFinished = true
        )
    }

    /**
     * Every bundle carries mode, seconds and finished flag; seconds default to 0 and finished to
     * false.
     */
    private fun postRegisterState(state: RegisterState, value: Int = 0, isFinished: Boolean = false) {
        _registerBundle.tryEmit(
            RegisterBundle(
                mode = state,
                value = value,
                isFinished = isFinished
            )
        )
    }

    /**
     * Maps a server message to UI state. Blank or null gives the default error. Otherwise the
     * message is first logged to analytics under the current login method, and then the first
     * matching branch wins. Callers are on background dispatchers, which is why every branch posts
     * its state.
     */
    private fun handleRegisterError(message: String?) {
        Logger.i("-> args: message: $message")
        if (message.isNullOrBlank()) {
            showError()
        } else {
            if (getLoginMethod() == "REG_CALL") {
                AnalyticsTracker.trackEvent(
                    key = "login_via_phone",
                    message = message
                )
            } else {
                AnalyticsTracker.trackEvent(
                    key = "login_via_email",
                    message = message
                )
            }
            when {
                // This check comes first, so a message that ResourceManager already knows never
                // reaches the network or PIN branches.
                resourceManager.isKnownError(s = message) -> {
                    showError(resourceManager.getString(R.string.error_known))
                }

                resourceManager.isNetworkError(s = message) -> {
                    _uiState.postValue(
                        currentState.copy(
                            isLoading = false,
                            errorText = resourceManager.getNetworkErrorMessage()
                        )
                    )
                }

                // Only code-related messages turn the PIN red and set isPinError; onPinChanged and
                // onPinFocused clear it again.
                isKnownError(s = message) -> {
                    _uiState.postValue(
                        currentState.copy(
                            isLoading = false,
                            errorText = resourceManager.getString(R.string.error_code),
                            pinTextColor = R.color.pin_error,
                            isPinError = true
                        )
                    )
                }

                else -> {
                    Logger.i("-> implement message: $message here if needed")
                    showError()
                }
            }
        }
    }

    /**
     * Runs on Dispatchers.Default. The account is saved and the registration completed before the
     * switch to Main, so navigation is sent only after both repository calls return. Existing
     * users also get the first-login and sync flags cleared before ExistingUser is sent.
     */
    private suspend fun onRegisterDataSuccess(result: RegistrationResult) {
        registrationRepository.saveAccount(
            username = result.username,
            accessToken = result.accessToken
        )
        registrationRepository.completeRegistration()
        trackLogin(result)

        // setValue and the effect need the main thread, hence the switch.
        withContext(Dispatchers.Main) {
            _uiState.value = currentState.copy(
                isLoading = false,
                pinTextColor = R.color.pin_default,
                isSmsEnabled = false,
                isPinError = false
            )

            if (result.isNewUser) {
                sendEffect(NavigationEvent.NewUser)
            } else {
                dataClientApi.setFirstLogin(isFirstLogin = false)
                dataClientApi.setNeedSync(needSync = false)

                sendEffect(NavigationEvent.ExistingUser)
            }
        }
    }

    private fun createInitialState() = RegisterUiState()

    /**
     * Any state without a phone, including before any address arrives, counts as "EMAIL".
     */
    private fun getLoginMethod() = if (phone != null) {
        "REG_CALL"
    } else {
        "EMAIL"
    }

    /**
     * postValue lets background callers use it, and it copies the state as it is at the moment of
     * the call.
     */
    fun showLoading(enabled: Boolean = true) {
        _uiState.postValue(currentState.copy(isLoading = enabled))
    }

    /**
     * The !! depends on init having set a value.
     */
    private val currentState: RegisterUiState
        get() = _uiState.value!!


    private fun showError(text: String = resourceManager.getString(R.string.error_default)) {
        _uiState.postValue(currentState.copy(isLoading = false, errorText = text))
    }

    private fun getCodeErrorMessage(): String {
        return resourceManager.getString(R.string.error_code)
    }

    /**
     * Case-insensitive match against four code-error strings; for example the expired-code text in
     * upper case still counts.
     */
    private fun isKnownError(s: String): Boolean {
        return s.equals(resourceManager.getString(R.string.error_code_invalid), ignoreCase = true) ||
                s.equals(resourceManager.getString(R.string.error_code_expired), ignoreCase = true) ||
                s.equals(resourceManager.getString(R.string.error_code_not_found), ignoreCase = true) ||
                s.equals(getCodeErrorMessage(), ignoreCase = true)
    }

    /**
     * The bundle is stored before the event is set, because the observer runs at once and reads
     * registerBundle. setValue needs the main thread.
     */
    fun onMailReceived(emailString: String, registerState: RegisterBundle) {
        this.registerBundle = registerState
        _mailEvent.value = Event(emailString)
    }

    /**
     * Both fields are written before the event because the phone observer reads them
     * synchronously.
     */
    fun onPhoneReceived(phoneString: String, registerState: RegisterBundle, isCallFlow: Boolean) {
        this.registerBundle = registerState
        this.isCallFlow = isCallFlow
        _phone.value = Event(phoneString)
    }

    /**
     * Clears loading and any error text first. The three listed texts send Authorized; any other
     * content is only logged.
     */
    fun onErrorReceived(errorContent: String) {
        Logger.d("-> args: errorContent: $errorContent")
        _uiState.value = currentState.copy(
            isLoading = false,
            errorText = null
        )
        // The when subject is matched by string equality against resource texts read at call time.
        when (errorContent) {
            resourceManager.getString(R.string.error_known),
            resourceManager.getServerErrorMessage(),
            resourceManager.getNetworkErrorMessage()
                -> {
                sendEffect(NavigationEvent.Authorized)
            }

            else -> {
                Logger.d("-> if need - implement here error processing: $errorContent")
            }
        }
    }

    fun clearError() {
        _uiState.value = currentState.copy(errorText = null, isPinError = false)
    }

    /**
     * Resets the PIN colour and error flag so that a focus after a wrong code starts clean.
     */
    fun onPinFocused() {
        _uiState.postValue(
            currentState.copy(
                pinTextColor = R.color.pin_default,
                isPinFocused = true,
                isPinError = false
            )
        )
    }

    fun onPinFocusCleared() {
        _uiState.value = currentState.copy(
            isPinFocused = false
        )
    }

    /**
     * Below 6 characters the error styling is reset, so deleting one digit from a red 6-digit PIN
     * clears the red; at 6 or more nothing changes.
     */
    fun onPinChanged(trim: String) {
        val length = trim.length
        Logger.v("-> args: size: $length")

        if (length < 6) {
            _uiState.value = currentState.copy(
                pinTextColor = R.color.pin_default,
                isPinError = false
            )
        }
    }

    /**
     * Submits a PIN once. It marks loading, clears the stored last PIN, and registers on
     * Dispatchers.Default. Success needs a body with a non-blank username and access token. A body
     * missing either sends body.code to handleRegisterError, a null body shows the default error,
     * and a failed result sends its message.
     */
    fun onPinEntered(pinString: String, from: String) {
        Logger.d("onPinEntered() called with: from = $from")

        // Stops repeated submissions of the same PIN, such as one typed in and then replayed from
        // the stored last PIN.
        if (lastPin == pinString) return

        lastPin = pinString

        _uiState.value = currentState.copy(isLoading = true, pin = pinString, isPinError = false)
        showLoading(true)

        viewModelScope.launch {
            // Clearing the stored PIN keeps onUiBroadcastReceiverRegistered from submitting it
            // again later.
            preferencesManager.setLastPin("")

            withContext(Dispatchers.Default) {
                trackRegistrationTry()
                val result = registrationRepository.register(pinString, phone, mail)

                if (result.isOk) {
                    val body = result.body

                    if (body != null) {
                        val isUserNameOk = !body.username.isNullOrBlank()
                        val isTokenOk = !body.accessToken.isNullOrBlank()

                        if (isUserNameOk && isTokenOk) {
                            onRegisterDataSuccess(result = body)
                        } else {
                            Logger.w("-> username/token is not ok: $result")
                            handleRegisterError(body.code)
                        }
                    } else {
                        Logger.d("-> here body is null result: $result")
                        showError()
                    }
                } else {
                    handleRegisterError(message = result.message)
                }
            }
        }
    }

    /**
     * Forever-observers are not tied to any lifecycle, so they must be removed by hand; the
     * countdown is cancelled as well.
     */
    override fun onCleared() {
        _mailEvent.removeObserver(mailEventObserver)
        _phone.removeObserver(phoneEventObserver)
        cancelTimer()
        super.onCleared()
    }

    /**
     * Switches to SMS delivery. It publishes an SMS bundle, starts the 60-second SMS countdown,
     * then on the main thread clears smsEvent and applies the SMS state with the call button
     * dimmed. It can be called from the IO dispatcher in tryToReceiveSms, so all main-thread
     * writes happen inside the launched coroutine.
     */
    private fun startSmsMode(phoneString: String) {
        postRegisterState(
            state = RegisterState.ModeSms
        )
        startSmsTimer()

        viewModelScope.launch {
            _smsEvent.value = Event(null)
            // reduceState returns null from mail mode, for example, and then the UI state is left
            // as it was.
            val state = reduceState(
                state = RegisterState.ModeSms
            ) ?: return@launch

            _uiState.value = state.copy(
                isLoading = false,
                isSmsEnabled = true,
                callAlpha = 0.4f,
                callColor = RegisterUiState.inactiveColor(),
                phone = phoneString
            )
        }
    }

    /**
     * Transition table keyed first by the current mode, then by the requested one. Null means the
     * move is not allowed, and callers then keep the current state. Start to ModeMail gives the
     * mail state; ModeSms to ModeCallWithCode gives null.
     */
    private fun reduceState(state: RegisterState): RegisterUiState? {
        // The snapshot shadows the property, so the value is read once for the log and the branch.
        val currentState = currentState
        Logger.d("-> register state changed from: ${currentState.mode} to: $state")

        return when (currentState.mode) {
            RegisterState.Start -> {
                reduceStartState(state, currentState)
            }

            RegisterState.ModeCallWithCode -> {
                reduceCallWithCodeState(state, currentState)
            }

            RegisterState.ModeSms -> {
                reduceSmsState(state, currentState)
            }

            else -> {
                null
            }
        }
    }

    /**
     * From Start, any of the three delivery modes is accepted.
     */
    private fun reduceStartState(state: RegisterState, currentState: RegisterUiState): RegisterUiState? {
        return when (state) {
            RegisterState.ModeCallWithCode -> {
                createCallWithCodeState(currentState, state)
            }

            RegisterState.ModeSms -> {
                createSmsState(currentState, state)
            }

            RegisterState.ModeMail -> {
                createMailState(currentState, state)
            }

            else -> {
                null
            }
        }
    }

    /**
     * From call mode only a reset to Start or a move to SMS is accepted; asking for call mode
     * again returns null.
     */
    private fun reduceCallWithCodeState(state: RegisterState, currentState: RegisterUiState): RegisterUiState? {
        return when (state) {
            RegisterState.Start -> {
                createInitialState().copy(isLoading = false)
            }

            RegisterState.ModeSms -> {
                createSmsState(currentState, state)
            }

            else -> {
                null
            }
        }
    }

    /**
     * From SMS mode, a repeat SMS request rebuilds the SMS state and Start resets it.
     */
    private fun reduceSmsState(state: RegisterState, currentState: RegisterUiState): RegisterUiState? {
        return when (state) {
            RegisterState.Start -> {
                createInitialState().copy(isLoading = false)
            }

            RegisterState.ModeSms -> {
                createSmsState(currentState, state)
            }

            else -> {
                null
            }
        }
    }

    /**
     * Call mode: full-opacity call button, phone layout, and the shared call-code title.
     */
    private fun createCallWithCodeState(
        currentState: RegisterUiState,
        state: RegisterState
    ) = currentState.copy(
        isLoading = false,
        mode = state,
        title = resourceManager.getString(R.string.call_code_title),
        isCallMode = true,
        callAlpha = 1.0f,
        isPhoneMode = true
    )

    /**
     * Mail mode turns off the phone layout.
     */
    private fun createMailState(
        currentState: RegisterUiState,
        state: RegisterState
    ) = currentState.copy(
        isLoading = false,
        mode = state,
        title = resourceManager.getString(R.string.mail_title),
        isMailMode = true,
        isPhoneMode = false
    )

    /**
     * SMS mode turns off the call button and highlights SMS while keeping the call-code title.
     */
    private fun createSmsState(
        currentState: RegisterUiState,
        state: RegisterState
    ) = currentState.copy(
        isLoading = false,
        mode = state,
        title = resourceManager.getString(R.string.call_code_title),
        isSmsMode = true,
        isCallEnabled = false,
        smsAlpha = 1.0f,
        smsColor = RegisterUiState.activeColor(),
        isPhoneMode = true
    )

    /**
     * Starts or restores the call countdown, then moves the UI into call mode with the phone
     * shown. If the move is rejected, the timer still runs but the phone is not written.
     */
    private fun requestCodeByPhone(phone: String) {
        if (registerBundle == RegisterBundle.EMPTY) {
            startCallWithCodeFlow()
        } else {
            restartTimer()
        }
        val state = reduceState(
            state = RegisterState.ModeCallWithCode
        ) ?: return

        _uiState.value = state.copy(
            isLoading = false,
            phone = phone
        )
    }

    /**
     * Same pattern as the phone path; the mail address is shown through the formatted mail_sent
     * text.
     */
    private fun requestCodeByMail(mail: String) {
        if (registerBundle == RegisterBundle.EMPTY) {
            startMailFlow()
        } else {
            restartMailTimer()
        }

        val state = reduceState(
            state = RegisterState.ModeMail
        ) ?: return

        _uiState.value = state.copy(
            isLoading = false,
            mail = resourceManager.getFormattedString(R.string.mail_sent, mail)
        )
    }

    fun onResendMail() {
        // Throws IllegalArgumentException if no mail address has arrived.
        val mailNotNull = requireNotNull(mail) { "-> mail here is null" }

        showLoading(true)

        viewModelScope.launch {
            withContext(Dispatchers.Default) {
                val result = registrationRepository.resendMail(mailNotNull)
                if (result.isOk) {
                    withContext(Dispatchers.Main) {
                        _uiState.value = currentState.copy(
                            isLoading = false,
                            isFinished = false
                        )
                        // A full 60-second unfinished bundle replaces the finished one, so a saved
                        // bundle resumes the new countdown.
                        _registerBundle.emit(
                            RegisterBundle(
                                mode = RegisterState.ModeMail,
                                value = REG_MAIL_TIME_ESTIMATE,
                                isFinished = false
                            )
                        )
                        startMailTimer()
                    }
                } else {
                    handleRegisterError(result.message)
                }
            }
        }

    }

    /**
     * Asks the server to send an SMS to the current phone. isSmsReady is cleared first, then the
     * request runs on IO. Success clears the stored PIN and enters SMS mode; failure goes to
     * handleRegisterError.
     */
    fun tryToReceiveSms() {
        _uiState.postValue(currentState.copy(isSmsReady = false))

        // Throws IllegalArgumentException if called without a phone, for example in the mail flow.
        val value = requireNotNull(phone) { "phone in null here" }

        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                val result = registrationRepository.requestSms(value)
                if (result.isOk) {
                    preferencesManager.setLastPin("")
                    startSmsMode(value)
                } else {
                    handleRegisterError(result.message)
                }
            }
        }.invokeOnCompletion { e ->
            if (e != null) {
                // The cause is non-null both when the job was cancelled and when it failed with an
                // exception.
                Logger.d(e, "requestSmsWithCode JOB was cancelled")
            } else {
                Logger.d("requestSmsWithCode JOB was completed")
            }
        }
    }

    /**
     * Skips code entry. A non-null body is saved as the account and NewUser is sent. Unlike
     * onRegisterDataSuccess, it does not check the username or token, complete the registration or
     * track the login.
     */
    fun onSkip() {
        showLoading(true)

        viewModelScope.launch {
            withContext(Dispatchers.Default) {
                val result = registrationRepository.skip()

                if (result.isOk) {
                    val body: ServerUser? = result.body

                    if (body != null) {
                        registrationRepository.saveAccount(
                            username = body.username,
                            accessToken = body.accessToken
                        )
                        // Posted from Dispatchers.Default, so the loading flag may clear after the
                        // navigation effect has gone out.
                        showLoading(false)
                        withContext(Dispatchers.Main) {
                            sendEffect(NavigationEvent.NewUser)
                        }
                    } else {
                        Logger.e("-> body here is null result: $result")
                        showError()
                    }
                } else {
                    handleRegisterError(result.message)
                }
            }
        }
    }

    /**
     * Called as the screen starts or stops listening. When listening, a stored PIN is submitted
     * through onPinEntered and its duplicate check; otherwise the handed-back bundle becomes
     * registerBundle, and a countdown cancelled by an earlier stop resumes from its saved seconds.
     * A call bundle saved at 25 seconds resumes as startCallTimer(25).
     */
    fun onUiBroadcastReceiverRegistered(isUiListeningBroadcast: Boolean, bundle: RegisterBundle?) {
        Logger.d("-> args: isUiListeningBroadcast: $isUiListeningBroadcast bundle: $bundle")

        if (isUiListeningBroadcast) {
            viewModelScope.launch {
                // This local shadows the lastPin field, which onPinEntered compares against.
                val lastPin = preferencesManager.getLastPin()

                if (lastPin.isNotBlank()) {
                    onPinEntered(pinString = lastPin, from = "onUiBroadcastReceiverRegistered")
                } else {
                    // A null bundle resets to EMPTY, so the next address event starts a full
                    // countdown.
                    registerBundle = bundle ?: RegisterBundle.EMPTY
                    // A countdown the pause below cancelled goes on from the seconds it had left.
                    if (timerJob.isCancelled) {
                        when (registerBundle.mode) {
                            RegisterState.ModeCallWithCode -> startCallTimer(registerBundle.value)
                            RegisterState.ModeMail -> startMailTimer(registerBundle.value)
                            RegisterState.ModeSms -> startSmsTimer(registerBundle.value)
                            else -> Unit
                        }
                    }
                }
            }
        } else {
            // Cancelling stops the active timer without running its finish handler.
            cancelTimer()
        }
    }

    /**
     * Reports the attempt under the method chosen by getLoginMethod at the moment of the call.
     */
    private fun trackRegistrationTry() {
        AnalyticsTracker.trackRegistration("registration_try", getLoginMethod())
    }

    /**
     * Sends a generic login event with the new-user flag, plus a per-method success event.
     */
    private fun trackLogin(result: RegistrationResult) {
        AnalyticsTracker.trackLogin("login", getLoginMethod(), result.isNewUser)

        if (getLoginMethod() == "REG_CALL") {
            AnalyticsTracker.trackEvent(
                key = "login_via_phone",
                message = "Successfully registered"
            )
        } else {
            AnalyticsTracker.trackEvent(
                key = "login_via_email",
                message = "Successfully registered"
            )
        }
    }

    /**
     * Cancels the pending authorization call for the current phone and, on success, sends
     * Authorized. A null or blank phone only logs, and a phone that normalizes to blank shows the
     * default error.
     */
    fun cancelAuthorizationCall() {
        if (phone.isNullOrBlank()) {
            Logger.w("-> Cancel authorization call failed, current phone is null or empty, phone: $phone")
            return
        }

        val cleanPhone = JidUtils.normalizePhone(phone!!)

        if (cleanPhone.isBlank()) {
            showError()
            return
        }

        // The repository call and the effect both run on Dispatchers.Default.
        viewModelScope.launch(
            context = Dispatchers.Default
        ) {
            val result = registrationRepository.cancelCall(cleanPhone)
            if (result.isOk) {
                sendEffect(NavigationEvent.Authorized)
            } else {
                showError()
            }
        }
    }

    /**
     * Countdown lengths in seconds, turned into Duration through .seconds: 40 for call, 60 for
     * mail and SMS.
     */
    companion object {
        private const val REG_CALL_CODE_TIME_ESTIMATE = 40
        private const val REG_MAIL_TIME_ESTIMATE = 60
        private const val REG_SMS_TIME_ESTIMATE = 60
    }
}
