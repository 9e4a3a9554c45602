package me.lordedex.feature.chats.presentation.register.step_first

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.google.android.material.snackbar.Snackbar
import com.zalrebex.lordedex.R
import dagger.hilt.android.AndroidEntryPoint
import extensions.setSafeOnClickListener
import logging.Logger
import me.lordedex.core.utils.arch.EventObserver
import me.lordedex.core.utils.ui.base.navigate
import navigation.goBack
import utils.setVisible

/**
 * The first registration step: sign in by phone number or mail, with a social network, or skip as a
 * guest.
 */
@AndroidEntryPoint
class RegistrationFirstFragment : Fragment() {

    private val viewModel: RegistrationFirstViewModel by viewModels()

    private var shownError: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_registration_first, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.btnPhone).setSafeOnClickListener { navigate(RegistrationFirstFragmentDirections.toViaPhone()) }
        view.findViewById<Button>(R.id.btnEmail).setSafeOnClickListener { navigate(RegistrationFirstFragmentDirections.toViaEmail()) }
        view.findViewById<Button>(R.id.btnFacebook).setSafeOnClickListener { viewModel.onFacebookLogin(::onSignedIn) }
        view.findViewById<Button>(R.id.btnGoogle).setSafeOnClickListener { viewModel.onGoogleLogin() }
        view.findViewById<Button>(R.id.btnSkip).setSafeOnClickListener {
            viewModel.doSkip { navigate(RegistrationFirstFragmentDirections.toChats()) }
        }

        viewModel.uiState.observe(viewLifecycleOwner, ::render)
        // The sign-in clients of Facebook and Google are not part of this build, so a requested
        // sign-in flow has nothing to open.
        viewModel.facebookLoginEvent.observe(viewLifecycleOwner, EventObserver { Logger.warn("-> no Facebook sign-in client") })
        viewModel.googleLoginEvent.observe(viewLifecycleOwner, EventObserver { Logger.warn("-> no Google sign-in client") })

        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = viewModel.onBack { goBack() }
        })
    }

    private fun onSignedIn(isNewUser: Boolean) {
        navigate(
            if (isNewUser) RegistrationFirstFragmentDirections.toFinishRegistration()
            else RegistrationFirstFragmentDirections.toChats()
        )
    }

    private fun render(state: UiState) {
        val root = view ?: return
        root.findViewById<View>(R.id.vProgress).setVisible(state.isLoading)
        root.findViewById<View>(R.id.btnGoogle).setVisible(state.showGoogle)
        val error = state.errorMessage
        if (error == null || error == shownError) return
        shownError = error
        Snackbar.make(root, error, Snackbar.LENGTH_LONG)
            .addCallback(object : Snackbar.Callback() {
                override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                    shownError = null
                    viewModel.onErrorDismissed(error) { goBack() }
                }
            })
            .show()
    }
}
