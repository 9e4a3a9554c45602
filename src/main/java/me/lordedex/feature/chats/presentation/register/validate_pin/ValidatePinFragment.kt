/*
 * Runs the PIN-confirmation step of registration for a phone number or an email address, passed in
 * as navigation arguments. onCreate hands that argument and a RegisterBundle restored from saved
 * state to ValidatePinViewModel. The view model's uiState, timerFlow, registerBundleFlow and
 * effects then drive screen rendering, countdown text, the saved bundle and navigation. While the
 * fragment is resumed, a local-broadcast receiver and an SMS Retriever receiver write codes into
 * the PIN field, and each edit or completed entry goes back to the view model.
 */
package me.lordedex.feature.chats.presentation.register.validate_pin

import analytics.AnalyticsTracker
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.fragment.navArgs
import com.google.android.gms.auth.api.phone.SmsRetriever
import databinding.ValidatePinBinding
import extensions.ScreenRouter
import extensions.clickableTexts
import extensions.colorizeTexts
import extensions.hideKeyboard
import extensions.lazyUnsafe
import extensions.setAuthCode
import extensions.setDebouncedClick
import extensions.setIconRes
import extensions.showKeyboard
import extensions.textOrGone
import kotlinx.coroutines.flow.collect
import textinput.TextCompleteListener
import logging.Logger
import me.lordedex.R
import me.lordedex.core.utils.arch.EventObserver
import me.lordedex.core.utils.data.models.ui.ColorizeStringData
import me.lordedex.core.utils.data.models.ui.RegisterBundle
import me.lordedex.core.utils.data.models.ui.RegisterState
import me.lordedex.core.utils.data.models.ui.registartion.ClickableSpansData
import me.lordedex.core.utils.data.models.ui.registartion.ColorizeTextWithColorResourceIdData
import me.lordedex.core.utils.ui.base.FragmentNavigator2
import me.lordedex.core.utils.ui.views.LetterSpacingEditText
import me.lordedex.feature.chats.presentation.register.validate_pin.ValidatePinViewModel.NavigationEvent
import navigation.ChatsFragmentHelper
import resources.ResourceManager
import utils.JidUtils
import registration.BaseRegistrationFragment
import validatepin.SmsRetrieverReceiver
import registration.RegisterUiState
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import validatepin.ValidatePinArgs
import validatepin.ValidatePinDirections

@AndroidEntryPoint
class ValidatePinFragment : BaseRegistrationFragment() {

    /**
     * Must carry a non-blank phone or mail value; onCreate throws when both are null or blank.
     */
    val args: ValidatePinArgs by navArgs()

    @Inject
    lateinit var resourceManager: ResourceManager

    /**
     * The same three keys are written in onSaveInstanceState and read back in parseRegisterBundle,
     * so they must stay in step.
     */
    companion object Companion {
        private const val SAVE_STATE_MODE = "SAVE_STATE_MODE"
        private const val SAVE_STATE_VALUE = "SAVE_STATE_VALUE"
        private const val SAVE_STATE_FINISHED = "SAVE_STATE_FINISHED"
    }

    private val viewModel: ValidatePinViewModel by viewModels()

    override fun getSnackbarAnchorView(view: View): View {
        return view.findViewById(R.id.snackbar_anchor)
    }

    /**
     * Lazy, so requireContext runs on first use in setSmsListening from onResume, when the
     * fragment is attached.
     */
    private val localBroadcastManager by lazyUnsafe { LocalBroadcastManager.getInstance(requireContext()) }

    /**
     * Puts a received number into the PIN field, which fires the field's TextWatcher and so
     * onPinChanged. It relies on requireBinding, so it is only registered between onResume and
     * onPause.
     */
    private inner class PhoneNumberReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            Logger.debug("-> args: context: $context, intent: $intent")
            val phoneNumber = intent.getStringExtra("com.zalrebex.lordedex.PHONE_NUMBER_FOR_LOGIN")
            // Intents without the number extra are ignored.
            if (phoneNumber != null) {
                Logger.debug("-> captured number")
                AnalyticsTracker.logEvent("login_via_phone", "Received call")
                requireBinding.etPin.setText(phoneNumber)
            }
        }
    }

    /**
     * One lazily created instance, so unregisterReceiver gets the same object that
     * registerReceiver got.
     */
    private val phoneNumberReceiver: BroadcastReceiver by lazyUnsafe { PhoneNumberReceiver() }

    /**
     * Holds the latest value from registerBundleFlow and stays null until that flow emits; while
     * null, nothing is saved and the next restore yields RegisterBundle.EMPTY.
     */
    private var registerBundle: RegisterBundle? = null
    /**
     * Each retrieved SMS text is passed to onSmsReceived.
     */
    private val smsReceiver: BroadcastReceiver by lazyUnsafe {
        SmsRetrieverReceiver().apply {
            setOnSmsListener { onSmsReceived(it) }
        }
    }

    private var binding: ValidatePinBinding? = null
    /**
     * Throws outside the span from onCreateView to onDestroyView.
     */
    private val requireBinding get() = binding!!
    private val mainHandler by lazyUnsafe { Handler(Looper.getMainLooper()) }

    /**
     * The view model is told of the change first, with the current bundle. One try covers both
     * receiver calls, so an exception from the first call skips the second and is only logged.
     */
    private fun setSmsListening(flag: Boolean) {
        viewModel.onUiBroadcastReceiverRegistered(flag, registerBundle)

        try {
            if (flag) {
                localBroadcastManager.registerReceiver(
                    phoneNumberReceiver,
                    IntentFilter("com.zalrebex.lordedex.CALLING_PHONE_NUMBER_FOR_LOGIN2"))

                // Only broadcasts from holders of SmsRetriever.SEND_PERMISSION are delivered; when
                // context is null, registration is skipped.
                context?.registerReceiver(smsReceiver,
                    IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION),
                    SmsRetriever.SEND_PERMISSION,
                    null)
            } else {
                localBroadcastManager.unregisterReceiver(phoneNumberReceiver)
                context?.unregisterReceiver(smsReceiver)

            }
        } catch (e: Exception) {
            Logger.error(e)
        }
    }

    /**
     * Returns EMPTY when there is no saved state or the saved mode is missing or not a
     * RegisterState; otherwise value and finished are read from the keys saved alongside it.
     */
    private fun parseRegisterBundle(savedInstanceState: Bundle?): RegisterBundle {
        return savedInstanceState?.let {
            val mode = it.getSerializable(SAVE_STATE_MODE) as? RegisterState
                ?: return RegisterBundle.EMPTY
            val value = it.getInt(SAVE_STATE_VALUE)
            val finished = it.getBoolean(SAVE_STATE_FINISHED)
            RegisterBundle(mode, value, finished)
        } ?: RegisterBundle.EMPTY
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val registerBundle = parseRegisterBundle(savedInstanceState)

            // Phone takes precedence when both arguments are set, and only the phone path starts
            // the SMS retriever.
            when {
                !args.phone.isNullOrBlank() -> {
                    viewModel.onPhoneReceived(
                        args.phone.orEmpty(),
                        registerBundle,
                        args.isCall,
                    )
                    startSmsRetriever()
                }

                !args.mail.isNullOrBlank() -> {
                    viewModel.onMailReceived(
                        args.mail.orEmpty(),
                        registerBundle,
                    )
                }

                else -> throw Exception("-> here phone/mail args is null both")
            }

    }

    private fun startSmsRetriever() {
        // Starts a retriever session without checking its result; a matching SMS then arrives
        // through smsReceiver while it is registered.
        SmsRetriever.getClient(requireContext()).startSmsRetriever()
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = ValidatePinBinding.inflate(inflater, container, false)
        return requireBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears everything queued on mainHandler before the binding is dropped.
        mainHandler.removeCallbacksAndMessages(null)
        binding = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Written before super so the keys go into the same outState.
        registerBundle?.let {
            outState.putSerializable(SAVE_STATE_MODE, it.mode)
            outState.putInt(SAVE_STATE_VALUE, it.value)
            outState.putBoolean(SAVE_STATE_FINISHED, it.isFinished)
        }

        super.onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()
        // Receivers are active only while the screen is resumed.
        setSmsListening(true)
    }

    override fun onPause() {
        // Unregisters before super.onPause, mirroring registration after super.onResume.
        setSmsListening(false)
        super.onPause()
    }

    override fun observeViewModel() {
        with(viewModel) {
            // Each emission re-renders the whole screen through renderState.
            uiState.observe(viewLifecycleOwner) { it.renderState() }

            val smsMessageView = requireBinding.tvPhoneAuthMessageWithCountdown
            smsEvent.observe(viewLifecycleOwner, EventObserver {
                smsMessageView.textOrGone(it)
            })

            val timer = timerFlow
            // launchWhenResumed suspends collection while the view is not resumed; durations are
            // truncated to whole seconds, for example 59.8 s shows as 59.
            viewLifecycleOwner.lifecycleScope.launchWhenResumed {
                timer.collect {
                    setCountdownText(it.inWholeSeconds.toInt())
                }
            }

            val registerBundles = registerBundleFlow
            viewLifecycleOwner.lifecycleScope.launchWhenResumed {
                // Keeps the field current for onSaveInstanceState.
                registerBundles.collect {
                    registerBundle = it
                }
            }

            val events = effects
            viewLifecycleOwner.lifecycleScope.launchWhenResumed {
                events.collect {
                    // Navigation effects are routed through onStateEmitted.
                    onStateEmitted(it)
                }
            }
        }
    }

    override fun setupViews() {
        with(requireBinding) {
            btnBack.setDebouncedClick { navigateToChats() }
            lSkip.setDebouncedClick { viewModel.onSkip() }
            ivFailed.setDebouncedClick { viewModel.showLoading() }
            setupPinInput()

            setupClickableTexts()
        }
    }

    private fun setupPinInput() {
        with(requireBinding.etPin) {
            // Posting defers focus and keyboard until the field is attached to a window.
            post { focusAndShowKeyboard(this) }

            // Two input paths: a completed entry goes to onPinEntered tagged "onComplete", and
            // every edit, including setText from receivers or a cleared PIN, goes to onPinChanged
            // trimmed.
            setCompleteListener(object : TextCompleteListener {
                override fun onTextComplete(text: String) {
                    viewModel.onPinEntered(text, "onComplete")
                }
            })
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    viewModel.onPinChanged(s.toString().trim())
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            })
        }
    }

    override fun navigateToChats() {
        // Finishes this screen first, then opens chats.
        ScreenRouter.finish(this)
        ChatsFragmentHelper.openChats(this)
    }

    override fun onError(message: String) {
        viewModel.onErrorReceived(message)
    }

    private fun setupClickableTexts() {
        with(requireBinding) {
            tvMailCountdown.colorizeTexts(requireActivity().run {
                arrayOf(
                    ColorizeTextWithColorResourceIdData(getString(R.string.waiting_template_part),
                        R.color.waiting_template_color))
            })

            // Change-email triggers the activity's back press, while change-number instead asks
            // the view model to cancel the authorization call.
            tvMailChange.clickableTexts(requireActivity().run {arrayOf(ClickableSpansData(
                getString(R.string.change_email), { onBackPressed() }))})

            tvMailResend.clickableTexts(arrayOf(
                ClickableSpansData(getString(R.string.resend_confirmation_number),
                    { viewModel.onResendMail() })))

            tvPhoneAuthChangeNumber.clickableTexts(arrayOf(
                ClickableSpansData(getString(R.string.change_number),
                    { viewModel.cancelAuthorizationCall() })))

            tvSmsRequestCall.clickableTexts(arrayOf(
                ClickableSpansData(getString(R.string.resend_sms),
                    { viewModel.tryToReceiveSms() })))
        }
    }

    private fun focusAndShowKeyboard(editText: LetterSpacingEditText) {
        editText.requestFocus()
        editText.showKeyboard()
    }

    private fun onStateEmitted(state: NavigationEvent) {
        // Each navigation event maps to one destination: new and existing users go to their own
        // directions, authorized goes to chats.
        when (state) {
            is NavigationEvent.NewUser -> FragmentNavigator2.navigate(this, ValidatePinDirections.actionNewUser())
            is NavigationEvent.ExistingUser -> FragmentNavigator2.navigate(this, ValidatePinDirections.actionExistingUser())
            is NavigationEvent.Authorized -> navigateToChats()
        }
    }

    /**
     * Flags are compared with true or false, so a null flag counts as hidden, and most sections
     * also require isLoading == false; for example isMailVisible() true with isLoading null keeps
     * lMail hidden.
     */
    private fun RegisterUiState.renderState() = requireBinding.also { binding ->
        applyBaseState(this)
        binding.tvTitle.textOrGone(title())
        binding.lSkip.isVisible = isSkipVisible() == true && isLoading == false
        Logger.debug("checkme -> 281")
        binding.etPin.setAuthCode(this.pinText())
        // Clearing empties the field, which sends "" to onPinChanged, and then clears the view
        // model's error.
        if (isClearPin()) {
            binding.etPin.setText("")
            viewModel.clearError()
        }
        binding.etPin.invalidate()
        binding.lMail.isVisible = isMailVisible() == true && isLoading == false
        setIcon(binding.ivIconMail, mailIcon())
        binding.tvMailAddress.text = mailText()
        binding.lMailNotReceived.isVisible = isMailNotReceivedVisible() == true && isLoading == false
        // The mail countdown keeps its space but is not drawn while the not-received section is
        // shown.
        binding.tvMailCountdown.isInvisible = isMailNotReceivedVisible() == true
        binding.lPhoneAuth.isVisible = isPhoneAuthVisible() == true && isLoading == false
        binding.lPhoneAuth.alpha = phoneAuthAlpha()
        binding.tvPhoneAuthNumber.textOrGone(phoneAuthNumber())
        binding.ivPhoneAuthIcon.setIconRes(phoneAuthIcon())
        binding.lSms.isVisible = isSmsVisible() == true && isLoading == false
        binding.lSmsNotReceived.isVisible = isSmsNotReceivedVisible() == true && isLoading == false
        binding.lSms.alpha = smsAlpha()
        binding.ivSmsIcon.setIconRes(smsIcon())
        binding.ivFailed.isVisible = isFailed()
        binding.tvSmsCountdown.isGone = isCountdownHidden() == true
        binding.lSmsNotReceived.isVisible = binding.lSmsNotReceived.isVisible && isCountdownHidden() == true
        binding.lChangeNumberContainer.isGone = isChangeNumberVisible() == false
        // Focus and keyboard are decided only after the base state has been applied.
        afterStateApplied {
            if (isFocusable() == true) {
                binding.etPin.requestFocus()
                binding.etPin.showKeyboard()
            } else {
                binding.etPin.hideKeyboard()
            }
        }
    }

    /**
     * Formats the template with the remaining seconds, colors its waiting part, and puts the same
     * spanned text into both the mail and SMS countdown views; for example count 30 fills the
     * template with 30.
     */
    private fun setCountdownText(count: Int) = JidUtils.colorize(
        resourceManager.getFormattedString(R.string.resend_in_template,
            count),
        ColorizeStringData(resourceManager.getString(R.string.waiting_template_part),
            resourceManager.getColor(R.color.waiting_template_color))).let {
        requireBinding.tvMailCountdown.setText(it, TextView.BufferType.SPANNABLE)
        requireBinding.tvSmsCountdown.setText(it, TextView.BufferType.SPANNABLE)
    }


    private fun setIcon(ivIcon: ImageView, resId: Int) {
        ivIcon.setIconRes(resId)
    }

    // Keeps only the digits of the SMS body, at most six of them.
    private fun onSmsReceived(message: String) {
        // For example, a body of "Code: 12-34 56" becomes "123456".
        val number = message.replace("\\D".toRegex(), "").take(6)
        // Posted to the field's queue so the text is set on the main thread, and that edit then
        // reaches onPinChanged through the TextWatcher.
        requireBinding.etPin.post { setAuthCodeText(number) }
    }

    private fun setAuthCodeText(code: String) {
        requireBinding.etPin.setText(code)
    }
}
