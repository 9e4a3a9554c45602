/*
 * Shows the email registration screen and passes the user's input to
 * RegistrationViaEmailViewModel. Each edit of the email field is trimmed and sent to the view
 * model, which publishes a new UiState. The fragment draws that state through the base class's
 * state handling, then sets the Next button's enabled state, opacity and text colour. Pressing
 * Next asks the view model to register the stored email and, on success, navigates to the next
 * screen with that email. The back button leaves the screen, and string events from the view model
 * appear as long toasts.
 */
package me.lordedex.feature.chats.presentation.register.via_email

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.viewModels
import extensions.ScreenRouter
import extensions.onClick
import extensions.setClickableSpans
import extensions.showKeyboard
import dagger.hilt.android.AndroidEntryPoint
import me.lordedex.core.utils.arch.EventObserver
import me.lordedex.core.utils.data.models.ui.registartion.ClickableSpansData
import me.lordedex.core.utils.ui.base.FragmentNavigator2
import com.zalrebex.lordedex.R
import me.lordedex.core.utils.ui.base.DialogResult
import media.MediaUrlUtils
import logging.Logger
import navigation.ChatsFragmentHelper
import me.lordedex.core.utils.ui.base.BaseTabFragment
import appconfig.DialogModes
import me.lordedex.core.utils.ui.base.UiState

@AndroidEntryPoint
class RegistrationViaEmailFragment : BaseTabFragment() {
    private val viewModel: RegistrationViaEmailViewModel by viewModels()
    private lateinit var etEmail: EditText
    private lateinit var btnNext: Button
    private lateinit var tvContinue: TextView
    private lateinit var ivBack: ImageButton

    override fun getLayoutId(): Int = R.layout.l_registration_via_email
    override fun findContainerView(viewRoot: View): View? = viewRoot.findViewById(R.id.parentContainer)

    override fun bindViews(viewRoot: View) {
        Logger.debug("-> ")
        etEmail = viewRoot.findViewById(R.id.etEmail)
        btnNext = viewRoot.findViewById(R.id.btnNext)
        tvContinue = viewRoot.findViewById(R.id.tvContinue)
        ivBack = viewRoot.findViewById(R.id.btn_back)
    }

    override fun observeViewModel() {
        // A null state is skipped, so applyUiState always gets a non-null value.
        viewModel.uiStateLiveData.observe(viewLifecycleOwner) { state ->
            state?.let(::applyUiState)
        }
        viewModel.eventLiveData.observe(viewLifecycleOwner, EventObserver(::showToast))
    }

    override fun setupViews() {
        Logger.debug("-> ")
        runAction {
            etEmail.showKeyboard()
            etEmail.requestFocus()
        }

        etEmail.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(editable: Editable?) {
                // A null Editable turns into the text "null", which the view model's email pattern
                // rejects, so Next stays disabled.
                viewModel.onEmailChanged(editable.toString().trim())
            }
        })

        btnNext.onClick {
            // The lambda is called only after a SUCCESS result from the view model's coroutine. It
            // gets the stored email, not the text currently in the field.
            viewModel.onNextClicked { email ->
                FragmentNavigator2.navigate(
                    this@RegistrationViaEmailFragment,
                    DialogModes.nextScreen(email = email)
                )
            }
        }

        ivBack.onClick {
            // The back button runs the same exit sequence as injectDependencies: it prepares the
            // router's exit and then pops this fragment.
            injectDependencies()
        }

        tvContinue.setClickableSpans(
            ClickableSpansData(
                string = getString(R.string.policy_privacy),
                clickListener = View.OnClickListener {
                    // Without a context, for example after the fragment is detached, tapping the
                    // policy span does nothing.
                    context?.let {
                        DialogResult.openUrl(
                            context = it,
                            url = MediaUrlUtils.getPolicyUrl()
                        )
                    }
                }
            )
        )
    }

    override fun injectDependencies() {
        ScreenRouter.prepareExit(this)
        ChatsFragmentHelper.back(fragment = this)
    }

    private fun applyUiState(state: UiState) {
        applyBaseUiState(state)
        setNextButtonEnabled(state.isNextEnabled)
        btnNext.setTextColor(state.buttonTextColor)
    }

    private fun setNextButtonEnabled(enabled: Boolean) {
        // The guard skips repeated states. When isNextEnabled is false twice in a row, the second
        // emission neither resets isEnabled nor restarts the fade.
        if (btnNext.isEnabled != enabled) {
            btnNext.isEnabled = enabled
            // An enabled button fades to full opacity and a disabled one to 0.65 over 300 ms.
            val newAlpha = if (enabled) 1f else 0.65f
            // While the button is held down, only isEnabled changes and its alpha stays as it was.
            if (!btnNext.isPressed) {
                btnNext.animate()
                    .setDuration(300L)
                    .alpha(newAlpha).start()
            }
        }
    }

    private fun showToast(message: String?) {
        // No toast is shown while the fragment has no activity.
        activity?.let { Toast.makeText(it, message, Toast.LENGTH_LONG).show() }
    }

    override fun handleError(errorContent: String) {
        // Clearing the error drops the message from the state. The error content is passed along,
        // but the view model uses it only for logging.
        viewModel.clearError(errorContent = errorContent)
    }
}
