/*
 * Drives the phone-number step of registration, turning view input into view-model events and
 * view-model states back into view updates. Text edits, clicks and focus changes are sent through
 * dispatchIntent as Event values. A collector that runs only while the view is resumed maps each
 * State to a view change or to navigation. The Next path either confirms at once or first asks for
 * call-log and phone-state permissions and reports the outcome as an event. Views are bound in
 * onViewCreated, so listeners and observers must run after it.
 */
package me.lordedex.feature.chats.presentation.register.via_phone

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.widget.addTextChangedListener
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import dagger.hilt.android.AndroidEntryPoint
import extensions.setClickListener
import extensions.setClickableSpans
import extensions.setOnFocusChangedListener
import extensions.getTintedDrawable
import extensions.hideKeyboard
import extensions.showKeyboard
import com.fondesa.kpermissions.allGranted
import com.fondesa.kpermissions.anyPermanentlyDenied
import com.fondesa.kpermissions.anyShouldShowRationale
import com.fondesa.kpermissions.coroutines.sendSuspend
import com.fondesa.kpermissions.extension.permissionsBuilder
import com.google.android.gms.auth.api.credentials.Credential
import me.lordedex.core.utils.data.models.ui.registartion.ClickableSpansData
import me.lordedex.core.utils.ui.base.navigate
import com.zalrebex.lordedex.R
import media.MediaUrlUtils
import media.openInBrowser
import navigation.goBack
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import me.lordedex.feature.chats.presentation.register.via_phone.RegistrationViaPhoneViewModel.Event
import me.lordedex.feature.chats.presentation.register.via_phone.RegistrationViaPhoneViewModel.State

@AndroidEntryPoint
class RegistrationViaPhoneFragment : RegistrationBaseFragment() {

    private val viewModel: RegistrationViaPhoneViewModel by viewModels()

    private lateinit var etCountryCode: TextView
    private lateinit var etNumber: EditText
    private lateinit var btnNext: Button
    private lateinit var btnBack: ImageButton
    private lateinit var tvContinue: TextView

    override val layoutRes get() = R.layout.chats_registration_via_phone_number_fragment
    override fun onCreateCustomView(view: View) = null

    override fun onViewCreated(view: View) {
        etCountryCode = view.findViewById(R.id.tv_country_code)
        etNumber = view.findViewById(R.id.et_phone_number)
        btnNext = view.findViewById(R.id.btn_next)
        btnBack = view.findViewById(R.id.btn_back)
        tvContinue = view.findViewById(R.id.tvContinue)
    }

    /**
     * Re-applies the view model's stored code on every resume, for example after coming back from
     * country selection; a null or empty code leaves the label as it is.
     */
    override fun onResume() {
        super.onResume()
        setCountryCode(viewModel.countryCode)
    }

    override fun bindListeners() {
        // setCountryCode also fires this listener, so every code set from code, such as the "+1"
        // default, is sent to the view model as CountryCodeChanged too.
        etCountryCode.addTextChangedListener(afterTextChanged = { onCountryCodeTextChanged() })
        etNumber.addTextChangedListener(afterTextChanged = {
            dispatchIntent(Event.NumberChanged(etNumber.text.toString()))
        })
        // Any focus callback from the number field goes down the same path as pressing Next.
        etNumber.setOnFocusChangedListener { onNextClicked() }
        btnNext.setClickListener(true, ::onNextClicked)
        btnBack.setClickListener(ripple = true) { onBackKeyReceived() }
        etCountryCode.setClickListener(ripple = false, ::onCountryCodeClicked)
        tvContinue.setClickableSpans(
            ClickableSpansData(
                getString(R.string.policy_privacy),
                ::onPolicyClicked
            )
        )
        // Posting defers showing the keyboard until the queued layout work has run, once the view
        // can take focus.
        etNumber.post(::focusPhoneNumberInput)
    }

    override fun observeViewModel() {
        // Collection pauses whenever the view lifecycle drops below resumed. collectLatest cancels
        // handling of a state that is still running when a newer state arrives.
        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            viewModel.state.collectLatest { state ->
                when (state) {
                    // Idle disables Next and shows "+1" as the code.
                    State.Idle -> resetToDefaultCountryCode()
                    is State.CountryCodeEntered -> onCountryCodeStateReceived(state)
                    is State.NumberValidated -> setNextButtonEnabled(state.isValid)
                    is State.Error -> showErrorMessage(state.error)
                    is State.NeedOpenValidation -> navigate(
                        RegisterFragmentDirections.toValidation(
                            state.phoneNumber,
                            useCalls = state.useCalls
                        )
                    )
                }
            }
        }
    }

    private fun onNextClicked() {
        hideKeyboard(etCountryCode)
        // With remote validation on, Confirm is never sent from here. The permission outcome comes
        // back instead as CallPermissionResult.
        if (viewModel.isRemoteValidationEnabled()) {
            requestCallPermissions()
        } else {
            dispatchIntent(Event.Confirm)
        }
    }

    private fun onCountryCodeClicked() {
        runSafely {
            hideKeyboard(etCountryCode)
            navigate(
                RegisterFragmentDirections.toCountrySelection()
            )
        }
    }

    private fun onPolicyClicked(v: View) {
        context?.openInBrowser(MediaUrlUtils.getPrivacyPath())
    }

    private fun onCountryCodeTextChanged() {
        dispatchIntent(Event.CountryCodeChanged(etCountryCode.text.toString()))
    }

    override fun onBackKeyReceived() {
        hideKeyboard(etNumber)
        goBack()
    }

    /**
     * The error text goes back to the view model as ErrorDismissed, so it can tell which error was
     * closed.
     */
    override fun onErrorMessage(errorContent: String) {
        dispatchIntent(Event.ErrorDismissed(errorContent))
    }

    private fun focusPhoneNumberInput() = showKeyboard(etNumber, doSmoothScroll = false)

    private fun onCountryCodeStateReceived(state: State.CountryCodeEntered) {
        setCountryCode(state.code)
        etNumber.post(::focusPhoneNumberInput)
    }

    /**
     * registerForActivityResult has to be called before the fragment is created, which is why this
     * is a field initializer and not set up in a lifecycle callback.
     */
    private val credentialLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ::onCredentialResult)

    private fun onCredentialResult(result: ActivityResult) {
        // Only an OK result that carries a Credential extra changes the field. The credential's id
        // is used as the phone number.
        if (result.resultCode == Activity.RESULT_OK) {
            result.data?.getParcelableExtra<Credential>("com.google.android.gms.credentials.Credential")?.let { credential ->
                setPhoneNumberFromCredential(credential.id)
            }
        }
    }

    private fun setPhoneNumberFromCredential(number: String) {
        // The shown code is removed only when it is an exact leading match. For example, id
        // "+441234567" with label "+44" gives "1234567", while a different prefix leaves the
        // number whole.
        val codePrefix = etCountryCode.text
        etNumber.setText(number.removePrefix(codePrefix))
    }

    private fun requestCallPermissions() {
        // sendSuspend suspends until the user answers the permission dialog. This coroutine is
        // tied to the fragment's lifecycle, not to the view's.
        lifecycleScope.launch {
            val result = permissionsBuilder(
                Manifest.permission.READ_CALL_LOG,
                Manifest.permission.READ_PHONE_STATE,
            ).build().sendSuspend()
            // Only a full grant allows validation by call; the other outcomes refuse it
            when {
                // When none of these three results holds, no event is dispatched.
                result.allGranted() -> dispatchIntent(Event.CallPermissionResult(true))
                result.anyPermanentlyDenied() -> dispatchIntent(Event.CallPermissionResult(false))
                result.anyShouldShowRationale() -> dispatchIntent(Event.CallPermissionResult(false))
            }
        }
    }

    private fun dispatchIntent(event: Event) {
        viewModel.onEvent(event)
    }

    private fun resetToDefaultCountryCode() {
        btnNext.isEnabled = false
        // Mirrors the disabled branch of setNextButtonEnabled, so after a reset Next looks the
        // same as when the number is invalid.
        btnNext.background = btnNext.getTintedDrawable(R.drawable.bg_button_disabled)
        btnNext.setTextColor(ContextCompat.getColor(btnNext.context, R.color.text_disabled))
        setCountryCode("1")
        etNumber.post(::focusPhoneNumberInput)
    }

    private fun setNextButtonEnabled(enabled: Boolean) {
        btnNext.isEnabled = enabled

        // One flag picks both the drawable and the text colour, so the background and label always
        // show the same enabled state as isEnabled.
        val nextButtonBackground = when {
            enabled -> R.drawable.bg_button_enabled
            else -> R.drawable.bg_button_disabled
        }

        val textColor = when {
            enabled -> R.color.text_enabled
            else -> R.color.text_disabled
        }

        btnNext.background = btnNext.getTintedDrawable(nextButtonBackground)
        btnNext.setTextColor(
            ContextCompat.getColor(btnNext.context, textColor)
        )
    }

    /**
     * A null or empty code leaves the label unchanged; otherwise exactly one leading plus is kept,
     * so "44" and "+44" both show as "+44".
     */
    @SuppressLint("SetTextI18n")
    private fun setCountryCode(code: String?) {
        // The code is a smart-cast String from here on, so startsWith needs no null check.
        if (code.isNullOrEmpty()) {
            return
        }
        etCountryCode.text = when {
            code.startsWith("+") -> code
            else -> "+$code"
        }
    }
}
